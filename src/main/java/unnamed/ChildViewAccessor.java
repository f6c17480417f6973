/*
 * Gives access to children by index, their start and end positions, and the available space.
 */
package unnamed;

import android.view.View;

public interface ChildViewAccessor {

    int getChildCount();

    int getChildStart(View view);

    View getChildAt(int index);

    int getSpace();

    int getChildEnd(View view);
}
