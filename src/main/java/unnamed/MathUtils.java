package unnamed;

import android.widget.ListView;

/**
 * The auto-scroll state of a list that AndroidX's auto-scroll helper keeps privately: the list, its
 * scroll envelope and the flags that RunnableTask's task 0 steps each animation frame.
 */
public abstract class MathUtils {
    public AutoScrollListView targetView;
    public ListView listView;
    public AmplitudeEnvelope scroller;
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public abstract boolean shouldAnimate();
}
