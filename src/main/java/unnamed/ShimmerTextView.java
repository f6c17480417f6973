/*
 * Draws the text through a moving gradient shader and schedules the next frame 40 ms later, about
 * 25 frames a second. Frames keep coming only while the view has a width and non-empty text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.widget.TextView;

/** A label with a light band sweeping over its text every two seconds. */
public class ShimmerTextView extends TextView {
    final Matrix matrix = new Matrix();

    public ShimmerTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (width > 0 && getText().length() > 0) {
            int color = getCurrentTextColor();
            // The band is one third of the width wide and runs from the text colour to white and
            // back. CLAMP extends the edge colour, so text outside the band keeps its normal
            // colour.
            LinearGradient band = new LinearGradient(0, 0, width / 3f, 0, new int[]{color, 0xFFFFFFFF, color}, null, Shader.TileMode.CLAMP);
            // Over each 2000 ms cycle the offset moves from -width/3 to width. For example, with
            // width 300 at 1000 ms the offset is 0.5×400−100 = 100, so the band covers x 100 to
            // 200.
            matrix.setTranslate((SystemClock.uptimeMillis() % 2000L) / 2000f * width * 4 / 3f - width / 3f, 0);
            band.setLocalMatrix(matrix);
            getPaint().setShader(band);
            super.onDraw(canvas);
            // Clears the shader after drawing, so the paint keeps no shader between frames.
            getPaint().setShader(null);
            postInvalidateDelayed(40L);
        } else {
            super.onDraw(canvas);
        }
    }
}
