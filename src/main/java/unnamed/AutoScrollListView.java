package unnamed;

import android.content.Context;
import android.widget.ListView;

/**
 * The drop-down list of a popup, which AppCompat keeps private; only its pending hover runnable is
 * named (RunnableTask 0 and 5).
 */
public abstract class AutoScrollListView extends ListView {
    public Runnable hoverRunnable;

    public AutoScrollListView(Context context) {
        super(context);
    }
}
