package com.taltalia.bell.callback;

public interface LoadingView {
    /**
     * The loading of model is running, changing view state to loading
     */
    void showLoading();

    /**
     * The remaining callbacks end or reset the loading state; data may carry the outcome.
     */
    void finishLoading(Object data);

    void failLoading(Object data);

    void completeLoading(Object data);

    void hideLoading(Object data);

    void stopLoading();

    void reset();
}
