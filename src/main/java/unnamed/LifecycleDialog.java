/*
 * A Dialog that is its own lifecycle owner, saved-state registry owner and back-press dispatcher
 * owner, so views inside it can find all three through the view tree. The lifecycle registry is
 * created lazily and released on stop, so a start after a stop gets a new registry. onStart
 * reports the resume event and onStop the destroy event. Every back press goes through the
 * dispatcher, while callSuperOnBackPressed still lets callers reach the platform behaviour that
 * the override hides. Saved state is restored in onCreate and written into the platform bundle in
 * onSaveInstanceState.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.window.OnBackInvokedDispatcher;

import com.latimjong.tt5.R;

public class LifecycleDialog extends Dialog implements ObserverEvent, SavedStateRegistryOwner {
    /**
     * Created lazily by getLifecycle, onCreate or onStart, and set to null in onStop.
     */
    public androidx.lifecycle.a lifecycle;
    public final ChannelPropResult savedState = new ChannelPropResult(this);
    /**
     * Receives every back press through onBackPressed; it is built with a SwitchRunnable over this
     * dialog.
     */
    public final androidx.activity.b backDispatcher = new androidx.activity.b(new SwitchRunnable(6, this));

    public LifecycleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // Runs the platform back handling, bypassing the dispatcher.
    public static final void callSuperOnBackPressed(LifecycleDialog dialog) {
        dialog.invokeSuperOnBackPressed();
    }

    @Override
    public final androidx.lifecycle.a getLifecycle() {
        androidx.lifecycle.a registry = this.lifecycle;
        if (registry != null) {
            return registry;
        }
        androidx.lifecycle.a created = new androidx.lifecycle.a(this);
        this.lifecycle = created;
        return created;
    }

    /**
     * Tags the decor view so view-tree lookups for the lifecycle, back dispatcher and saved state
     * resolve to this dialog. Each setContentView and addContentView overload calls this before
     * content is attached.
     */
    public final void initViewTreeOwners() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        Window window2 = getWindow();
        View decorView2 = window2.getDecorView();
        decorView2.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, this);
        Window window3 = getWindow();
        View decorView3 = window3.getDecorView();
        decorView3.setTag(R.id.view_tree_saved_state_registry_owner, this);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        initViewTreeOwners();
        super.addContentView(view, layoutParams);
    }

    @Override
    public final CompoundButtonTintHelper getSavedStateRegistry() {
        return this.savedState.registry;
    }

    @Override
    public final void onBackPressed() {
        // Replaces the platform handling: the dispatcher decides what a back press does.
        this.backDispatcher.b();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only API 33 and later provide getOnBackInvokedDispatcher, so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher onBackInvokedDispatcher = getOnBackInvokedDispatcher();
            androidx.activity.b dispatcher = this.backDispatcher;
            dispatcher.e = onBackInvokedDispatcher;
            dispatcher.c(dispatcher.g);
        }
        // Saved state is restored before the create event is sent, so observers that react to it
        // already see the restored values.
        this.savedState.performRestore(bundle);
        androidx.lifecycle.a registry = this.lifecycle;
        if (registry == null) {
            registry = new androidx.lifecycle.a(this);
            this.lifecycle = registry;
        }
        registry.d(EventType.ON_CREATE);
    }

    @Override
    public final Bundle onSaveInstanceState() {
        // The registry writes into the platform's own bundle, so both sets of state are saved and
        // restored together.
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        this.savedState.performSave(onSaveInstanceState);
        return onSaveInstanceState;
    }

    @Override
    public final void onStart() {
        super.onStart();
        androidx.lifecycle.a registry = this.lifecycle;
        if (registry == null) {
            registry = new androidx.lifecycle.a(this);
            this.lifecycle = registry;
        }
        // Start is reported to observers as the resume event.
        registry.d(EventType.ON_RESUME);
    }

    @Override
    public void onStop() {
        androidx.lifecycle.a registry = this.lifecycle;
        if (registry == null) {
            registry = new androidx.lifecycle.a(this);
            this.lifecycle = registry;
        }
        // Stop is reported as the destroy event and the registry is released. A later start builds
        // a new registry, so observers added before the stop are not carried over.
        registry.d(EventType.ON_DESTROY);
        this.lifecycle = null;
        super.onStop();
    }

    @Override
    public void setContentView(View view) {
        initViewTreeOwners();
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        initViewTreeOwners();
        super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        initViewTreeOwners();
        super.setContentView(view, layoutParams);
    }

    private void invokeSuperOnBackPressed() {
        super.onBackPressed();
    }
}
