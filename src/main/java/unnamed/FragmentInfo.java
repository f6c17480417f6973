package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.savedstate.SavedStateRegistryController;

/**
 * The view state that a fragment keeps privately: its container, the saved view state, and the view
 * lifecycle owner's saved-state controller (RunnableTask 7, SwitchRunnable 11).
 */
public abstract class FragmentInfo {
    public ViewGroup container;
    public Bundle savedState;
    public ViewOwner viewLifecycleOwner;

    public abstract void applyPendingState();

    /**
     * The fragment's view lifecycle owner; only its saved-state controller is named.
     */
    public static final class ViewOwner {
        public SavedStateRegistryController savedStateController;
    }
}
