/*
 * Stand-in for the glnk SDK's renderer into an AView.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AViewRenderer implements VideoRenderer {
    private final AView view;
    private OnVideoSizeChangedListener listener;
    private int width, height;

    public AViewRenderer(Context context, AView view) {
        this.view = view;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.listener = listener;
    }

    /** The live drawing matrix: changes to it apply to the next frame. */
    public Matrix getMatrix() {
        return view.matrix;
    }

    void render(Bitmap frame) {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            width = frame.getWidth();
            height = frame.getHeight();
            if (listener != null) listener.onVideoSizeChanged(this, width, height);
        }
        view.show(frame);
    }
}
