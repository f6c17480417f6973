/*
 * Draws a VIP glow ring and a crown image over an avatar slot. setDecoration chooses a crown and a
 * ring colour by index from two parallel seven-entry tables, and hides the view when both indices
 * are 0. onDraw paints the ring with a shadow glow at a fixed dp radius, then draws the crown
 * shifted upward.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.latimjong.tt5.R;

public class SibarugaVipAvatarDecorationView extends View {
    /**
     * Index 0 means no ring; onDraw draws only for indices above 0, so the transparent entry is
     * never drawn.
     */
    public static final int[] RING_COLORS = {
            0x00000000,
            0xFFFFD54F,
            0xFF78F6FF,
            0xFFFF66D9,
            0xFF8CFF66,
            0xFFFF8A3D,
            0xFFFFFFFF
    };

    /**
     * Index 0 means no crown and is never loaded as a drawable.
     */
    public static final int[] CROWN_DRAWABLES = {
            0,
            R.drawable.sibaruga_vip_crown_royal,
            R.drawable.sibaruga_vip_crown_ice,
            R.drawable.sibaruga_vip_crown_fire,
            R.drawable.sibaruga_vip_crown_forest,
            R.drawable.sibaruga_vip_crown_celestial,
            R.drawable.sibaruga_vip_crown_radio
    };

    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int crownIndex;
    public int ringColorIndex;
    public Drawable crownDrawable;

    public SibarugaVipAvatarDecorationView(final Context context) {
        super(context);
        init();
    }

    public SibarugaVipAvatarDecorationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A software layer lets the ring's shadow-layer glow render; the view is decorative, so it
        // is hidden from accessibility.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Both indices are clamped to 0..6 to match the table entries, so out-of-range values take the
     * nearest end. It returns early when nothing would change, and the crown drawable is reloaded
     * only when the crown index changes.
     */
    public final void setDecoration(final int crownIndex, final int ringColorIndex) {
        final int normalizedCrown = Math.max(0, Math.min(6, crownIndex));
        final int normalizedRing = Math.max(0, Math.min(6, ringColorIndex));
        final int nextVisibility = normalizedCrown == 0 && normalizedRing == 0 ? GONE : VISIBLE;

        if (this.crownIndex == normalizedCrown
                && this.ringColorIndex == normalizedRing
                && getVisibility() == nextVisibility) {
            return;
        }

        if (this.crownIndex != normalizedCrown) {
            this.crownIndex = normalizedCrown;
            crownDrawable = normalizedCrown == 0
                    ? null
                    : getResources().getDrawable(CROWN_DRAWABLES[this.crownIndex]);
        }
        this.ringColorIndex = normalizedRing;
        setVisibility(nextVisibility);
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();

        final float density = getResources().getDisplayMetrics().density;
        final float centerX = width * 0.5f;
        final float centerY = height * 0.5f;

        final boolean portraitViewport = getHeight() > getWidth();
        // The ring radius is a fixed 23 dp when the view is taller than wide and 26 dp otherwise,
        // independent of the view's size.
        final float ringRadius = (portraitViewport ? 23.0f : 26.0f) * density;

        if (ringColorIndex > 0) {
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(1.4f * density);
            ringPaint.setColor(RING_COLORS[ringColorIndex]);
            ringPaint.setShadowLayer(4.0f * density, 0f, 0f, RING_COLORS[ringColorIndex]);
            canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
            // Clearing the shadow after drawing keeps the glow from carrying over to later uses of
            // the paint.
            ringPaint.clearShadowLayer();
        }

        if (crownDrawable != null) {
            // Mahkota digeser ke atas agar meluap di atas slot avatar.
            final float crownLift = portraitViewport ? 4.0f : 2.0f;
            // The crown fills the view's bounds lifted by 4 dp in portrait or 2 dp otherwise; at
            // density 3, the 4 dp lift is 12 px.
            final int lift = Math.round(crownLift * density);
            crownDrawable.setBounds(0, -lift, getWidth(), getHeight() - lift);
            crownDrawable.draw(canvas);
        }
    }
}
