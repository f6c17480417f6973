/*
 * Mutable record of one drag: pointer, start point, active flag, target fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class DragState {
    public int pointerId;
    public float startX;
    public float startY;
    public boolean dragging;
    public Fragment target;
}
