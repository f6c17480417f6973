/*
 * Supplies a saved-state Bundle for one of three owners, chosen by kind. Kind 0 saves an
 * activity's result-registry bookkeeping. Kind 1 flushes fragment state and moves the fragment
 * lifecycle to stop. Any other value asks a FragmentHost for all of its state. kind must match the
 * type of source, or the casts fail.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

public final class SavedStateProvider
        implements SavedStateSource {
    public final int kind;
    public final Object source;

    public SavedStateProvider(int n, Object object) {
        this.kind = n;
        this.source = object;
    }

    @Override
    public final Bundle saveState() {
        int n = this.kind;
        Object object = this.source;
        switch (n) {
            case 0: {
                androidx.activity.a activity = (ComponentHost) object;
                Bundle bundle = new Bundle();
                ActivityResultRegistry activityResultRegistry = activity.k;
                activityResultRegistry.getClass();
                // Request codes and keys are saved as two lists from the same unchanged map, so
                // their orders line up when restored.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList(activityResultRegistry.mKeyToRc.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList(activityResultRegistry.mKeyToRc.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList(activityResultRegistry.mLaunchedKeys));
                // A shallow clone is saved, so later changes to the registry's own Bundle do not
                // alter the saved one.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) activityResultRegistry.mPendingResults.clone());
                return bundle;
            }
            case 1: {
                ComponentHost componentHost = (ComponentHost) object;
                // The loop body is empty: markStateCreated is called until it returns false.
                do {
                } while (ComponentHost.markStateCreated(componentHost.getSupportFragmentManager()));
                componentHost.fragmentLifecycleRegistry.handleLifecycleEvent(EventType.ON_STOP);
                // This case works only through side effects and returns an empty Bundle.
                return new Bundle();
            }
        }
        FragmentHost fragmentHost = (FragmentHost) object;
        return fragmentHost.saveAllState();
    }
}
