/*
 * Stand-in for the glnk SDK's video view: draws the current frame through the renderer's matrix.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class AView extends View {
    final Matrix matrix = new Matrix();
    private volatile Bitmap frame;

    public AView(Context context) {
        super(context);
    }

    void show(Bitmap bitmap) {
        frame = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b = frame;
        if (b != null) canvas.drawBitmap(b, matrix, null);
    }
}
