/*
 * Stand-in for the glnk SDK's video renderer interface.
 */
package glnk.media;

public interface VideoRenderer {
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }
}
