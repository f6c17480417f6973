package unnamed;

import android.view.ViewGroup;

/**
 * Holder of the container whose view transition a fragment animation ends (UiTaskRunnable kind 0).
 */
public final class ViewTransitionHolder {
    public ViewGroup container;
}
