package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.util.Map;

/**
 * Lazily creates a lifecycle registry and saved state controller for its owner and exposes the
 * owner's view model store.
 */
public final class ActivityLifecycleOwnerDelegate implements
        cn,
        g20,
        pk0 {
    /**
     * Null until ensureInitialized runs. A(), c() and w() initialize first.
     */
    public androidx.lifecycle.a mLifecycleRegistry = null;
    public uk mSavedStateRegistryController = null;
    public final rj mOwner;
    public final ok0 mViewModelStore;
    public final p mRestoreOrchestrator;

    /**
     * Constructs a delegate object for the registry and view model store.
     *
     * @param owner                 the owning component
     * @param viewModelStore        the owner's view model store
     * @param restoreOrchestrator   run once right after the registries are created
     */
    public ActivityLifecycleOwnerDelegate(rj owner, ok0 viewModelStore,
            p restoreOrchestrator) {
        mOwner = owner;
        mViewModelStore = viewModelStore;
        mRestoreOrchestrator = restoreOrchestrator;
    }

    @Override
    public final androidx.lifecycle.a A() {
        ensureInitialized();
        return mLifecycleRegistry;
    }

    /**
     * Does not initialize, so it needs an earlier ensureInitialized call.
     */
    public final void addObserver(cp event) {
        mLifecycleRegistry.d(event);
    }

    public final void ensureInitialized() {
        // Guarded by the registry being null, so the controller setup and the restore run only
        // once, in this order.
        if (mLifecycleRegistry == null) {
            mLifecycleRegistry = new androidx.lifecycle.a(this);
            mSavedStateRegistryController = new uk(this);
            mSavedStateRegistryController.a();
            mRestoreOrchestrator.run();
        }
    }

    @Override
    public final f3 c() {
        ensureInitialized();
        return (f3) mSavedStateRegistryController.c;
    }

    /**
     * Builds a new extras object on every call and does not initialize the registries.
     */
    @Override
    public final iu l() {
        Context context = mOwner.L().getApplicationContext();
        Application application = null;
        // Unwraps ContextWrappers until the first Application is found. If none is found, the
        // application entry is left out.
        while (context instanceof ContextWrapper) {
            if (context instanceof Application) {
                application = (Application) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        iu extras = new iu();
        Map map = extras.a;
        if (application != null) {
            map.put(kg.f, application);
        }
        map.put(ix.q, mOwner);
        map.put(ix.r, this);
        Bundle arguments = mOwner.h;
        // Only added when non-null.
        if (arguments != null) {
            map.put(ix.s, arguments);
        }
        return extras;
    }

    @Override
    public final ok0 w() {
        ensureInitialized();
        return mViewModelStore;
    }
}
