/*
 * Adapts several animatable view attributes to Android's Property interface, with index choosing
 * which one is read or written. Indexes 0 and 1 set the top-left and bottom-right corners of an
 * AnimationPoints holder. Its view gets new bounds only when both corners have been set equally
 * often. Indexes 2 to 4 move a view's bottom-right corner, its top-left corner or its whole
 * position. Index 5 is a SwitchCompat thumb position, 6 is the transition alpha, and any other
 * index is the clip bounds.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import java.util.WeakHashMap;

public final class ViewProperty extends Property {
    /**
     * Selects the attribute in get and set. It must match the object type the property is used
     * with, or the casts fail.
     */
    public final int index;

    public ViewProperty(Class clazz, String str, int index) {
        super(clazz, str);
        this.index = index;
    }

    @Override
    public final Object get(Object obj) {
        // Indexes 0 to 4 are write-only, so get returns null for them.
        switch (this.index) {
            case 0:
                AnimationPoints animationPoints = (AnimationPoints) obj;
                return null;
            case 1:
                AnimationPoints animationPoints2 = (AnimationPoints) obj;
                return null;
            case 2:
                View view = (View) obj;
                return null;
            case 3:
                View view2 = (View) obj;
                return null;
            case 4:
                View view3 = (View) obj;
                return null;
            case 5:
                // The thumb position is read straight from the field that setThumbPosition writes.
                return Float.valueOf(((SwitchCompat) obj).mThumbPosition);
            case 6:
                return Float.valueOf(TransitionImplProvider.impl.getTransitionAlpha((View) obj));
            default:
                WeakHashMap weakHashMap = ViewAttributeHelper.animatorMap;
                return ((View) obj).getClipBounds();
        }
    }

    @Override
    public final void set(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                AnimationPoints animationPoints = (AnimationPoints) obj;
                PointF pointF = (PointF) obj2;
                animationPoints.getClass();
                // Coordinates are rounded to whole pixels, so 2.5 becomes 3.
                animationPoints.left = Math.round(pointF.x);
                int iRound = Math.round(pointF.y);
                animationPoints.top = iRound;
                animationPoints.topLeftCalls++;
                // Bounds are applied only once the bottom-right setter has run the same number of
                // times; both counts then reset. For example, counts go from 1,0 (no apply) to 1,1
                // (apply), then back to 0,0.
                if (animationPoints.bottomRightCalls == animationPoints.topLeftCalls) {
                    TransitionImplProvider.setLeftTopRightBottom(animationPoints.view, animationPoints.left, iRound, animationPoints.right, animationPoints.bottom);
                    animationPoints.topLeftCalls = 0;
                    animationPoints.bottomRightCalls = 0;
                    return;
                }
                return;
            case 1:
                AnimationPoints animationPoints2 = (AnimationPoints) obj;
                PointF pointF2 = (PointF) obj2;
                animationPoints2.getClass();
                animationPoints2.right = Math.round(pointF2.x);
                int iRound2 = Math.round(pointF2.y);
                animationPoints2.bottom = iRound2;
                animationPoints2.bottomRightCalls++;
                // Mirrors case 0 for the bottom-right corner: whichever setter runs second applies
                // both corners.
                if (animationPoints2.topLeftCalls == animationPoints2.bottomRightCalls) {
                    TransitionImplProvider.setLeftTopRightBottom(animationPoints2.view, animationPoints2.left, animationPoints2.top, animationPoints2.right, iRound2);
                    animationPoints2.topLeftCalls = 0;
                    animationPoints2.bottomRightCalls = 0;
                    return;
                }
                return;
            case 2:
                View view = (View) obj;
                PointF pointF3 = (PointF) obj2;
                // Keeps the view's left and top and moves its right and bottom to the rounded
                // point.
                TransitionImplProvider.setLeftTopRightBottom(view, view.getLeft(), view.getTop(), Math.round(pointF3.x), Math.round(pointF3.y));
                return;
            case 3:
                View view2 = (View) obj;
                PointF pointF4 = (PointF) obj2;
                // Keeps the view's right and bottom and moves its left and top to the rounded
                // point.
                TransitionImplProvider.setLeftTopRightBottom(view2, Math.round(pointF4.x), Math.round(pointF4.y), view2.getRight(), view2.getBottom());
                return;
            case 4:
                View view3 = (View) obj;
                PointF pointF5 = (PointF) obj2;
                int iRound3 = Math.round(pointF5.x);
                int iRound4 = Math.round(pointF5.y);
                // Keeps the width and height. For example, a 100x40 view moved to (10.4, 20.6)
                // gets bounds 10, 21, 110 and 61.
                TransitionImplProvider.setLeftTopRightBottom(view3, iRound3, iRound4, view3.getWidth() + iRound3, view3.getHeight() + iRound4);
                return;
            case 5:
                ((SwitchCompat) obj).setThumbPosition(((Float) obj2).floatValue());
                return;
            case 6:
                View view4 = (View) obj;
                float fFloatValue = ((Float) obj2).floatValue();
                // Alpha goes through the same implementation that get reads from, so reads and
                // writes stay consistent.
                TransitionImplProvider.impl.setTransitionAlpha(view4, fFloatValue);
                return;
            default:
                View view5 = (View) obj;
                Rect rect = (Rect) obj2;
                WeakHashMap weakHashMap = ViewAttributeHelper.animatorMap;
                // A null Rect removes clipping, as setClipBounds defines.
                view5.setClipBounds(rect);
                return;
        }
    }
}
