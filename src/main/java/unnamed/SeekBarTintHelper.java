/*
 * Adds a tick-mark drawable to the base seek-bar attribute handling. loadFromAttributes sets the
 * thumb, swaps in the new tick mark, reads an optional tint list and mode, and applies them via
 * updateTickMarkTint; drawTickMarks then paints the stored mark across the track on a given
 * canvas.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.latimjong.tt5.R;

public final class SeekBarTintHelper extends ConstructorConstructor {

    public final BaseSeekBar seekBar;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    public boolean hasTickMarkTintList = false;
    public boolean hasTickMarkTintMode = false;
    public Drawable tickMark;

    public SeekBarTintHelper(BaseSeekBar seekBar) {
        super(seekBar);

        this.seekBar = seekBar;
    }

    @Override
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, R.attr.seekBarStyle);

        Context context = seekBar.getContext();
        TypedArrayWrapper a = TypedArrayWrapper.obtain(context, attrs, CompoundButtonAttrs.SEEK_BAR, R.attr.seekBarStyle);
        TypedArray typedArray = (TypedArray) a.typedArray;
        ViewAttributeHelper.saveAttributeDataForStyleable(this.seekBar, this.seekBar.getContext(), CompoundButtonAttrs.SEEK_BAR, attrs, (TypedArray) a.typedArray, R.attr.seekBarStyle);
        // The thumb is replaced only when the style supplies one, so the bar keeps its default
        // thumb otherwise.
        final Drawable thumb = a.getThumb(0);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable newTickMark = a.getTickMark(1);
        // Detaching the old tick mark stops it from invalidating the seek bar after it is
        // replaced.
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }

        this.tickMark = newTickMark;
        if (newTickMark != null) {
            newTickMark.setCallback(seekBar);

            ChangeEvent.setLayoutDirection(newTickMark, seekBar.getLayoutDirection());
            if (newTickMark.isStateful()) {
                newTickMark.setState(seekBar.getDrawableState());
            }
            updateTickMarkTint();
        }
        seekBar.invalidate();
        if (typedArray.hasValue(3)) {
            tickMarkTintMode = TintModeConverter.parseTintMode(typedArray.getInt(3, -1), tickMarkTintMode);
            hasTickMarkTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            tickMarkTintList = a.getColorStateList(2);
            hasTickMarkTintList = true;
        }
        a.recycle();
        // Tint is applied again now that this attribute set's tint list and mode are known.
        updateTickMarkTint();
    }

    public final void updateTickMarkTint() {
        // Without a tint list or mode the tick mark is left as loaded.
        if (tickMark != null && (hasTickMarkTintList || hasTickMarkTintMode)) {
            // mutate() gives this bar its own drawable state, so tinting does not change other
            // drawables built from the same resource.
            tickMark = ChangeEvent.wrapDrawable(tickMark.mutate());

            if (hasTickMarkTintList) {
                tickMark.setTintList(tickMarkTintList);
            }

            if (hasTickMarkTintMode) {
                tickMark.setTintMode(tickMarkTintMode);
            }

            // The drawable (or one of its children) may not have been
            // stateful before applying the tint, so let's try again.
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (tickMark != null) {
            final int count = seekBar.getMax();
            if (count > 1) {
                final int w = tickMark.getIntrinsicWidth();
                final int h = tickMark.getIntrinsicHeight();
                // A negative intrinsic size, meaning none, gives a half-size of 1, so the mark is
                // still a 2x2 box centered on its position.
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                tickMark.setBounds(-halfW, -halfH, halfW, halfH);

                // count + 1 marks are drawn, one per value 0..max: width 220 with padding 10 each
                // and max 4 gives spacing 50 and marks at x 10, 60, 110, 160, 210.
                final float spacing =
                        (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / (float) count;
                final int saveCount = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= count; i++) {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
