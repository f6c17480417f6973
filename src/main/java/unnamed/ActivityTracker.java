/*
 * Tracks which room activity is current for the whole app through a weak reference in
 * ThemeApplication.currentActivity. Creation and resume both set it, and only for MainActivity
 * instances. Destruction clears it only when the destroyed activity is the current one, so an
 * older room that closes late does not drop a newer one.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ThemeApplication;

import java.lang.ref.WeakReference;

/**
 * Keeps ThemeApplication.currentActivity on the room activity that was last created or resumed,
 * and clears it when that activity is destroyed.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public ActivityTracker(ThemeApplication application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation counts as a resume, so a new room becomes current before its first resume.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) ThemeApplication.currentActivity = new WeakReference(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check compares against the referenced activity, which a finished room may
        // no longer be.
        if (ThemeApplication.currentActivity.get() == activity) ThemeApplication.currentActivity = new WeakReference(null);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
