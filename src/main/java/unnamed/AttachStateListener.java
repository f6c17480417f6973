/*
 * One attach-state listener class serves several targets, with kind choosing how target is cast
 * and handled. Kind 1 registers a touch-exploration listener on the accessible view's
 * AccessibilityManager while the view is attached and removes it on detach. Kind 2 acts once, on
 * the first attach, by removing itself and requesting insets for the target view. Kind 0 and any
 * kind above 2 act only on detach, removing the popup's global layout listener and then this
 * listener.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    // Selects how the target object is handled on attach and detach.
    public final int kind;
    /**
     * Cast by kind: CascadePopup for 0, AccessibleView for 1, View for 2, SimplePopup for any
     * other value; a mismatched pair throws ClassCastException when the callback runs.
     */
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void noOpAttach(View view) {}

    private final void noOpDetach(View view) {}

    private final void noOpView(View view) {}

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
                break;
            case 1: {
                AccessibleView accessibleView = (AccessibleView) this.target;
                AccessibilityManager accessibilityManager = accessibleView.accessibilityManager;
                if (accessibleView.touchExplorationListener != null && accessibilityManager != null) {
                    WeakHashMap weakhashmap = ViewAttributeHelper.viewAnimators;
                    // Registration only happens while the view reports itself attached.
                    if (accessibleView.isAttachedToWindow()) {
                        TouchExplorationHandler listener = accessibleView.touchExplorationListener;
                        accessibilityManager.addTouchExplorationStateChangeListener(new TouchStateListener(listener));
                    }
                }
                break;
            }
            case 2: {
                final View v = (View) this.target;
                // Removing itself first makes this one-shot, so insets are requested on the first
                // attach only.
                v.removeOnAttachStateChangeListener(this);
                WeakHashMap weakhashmap2 = ViewAttributeHelper.viewAnimators;
                InsetsRequester.requestApplyInsets(v);
                return;
            }
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0: {
                CascadePopup popup = (CascadePopup) this.target;
                ViewTreeObserver treeObserver = popup.treeObserver;
                if (treeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws when listeners are
                    // removed, so it is replaced with the detaching view's current observer first.
                    if (!treeObserver.isAlive()) {
                        popup.treeObserver = view.getViewTreeObserver();
                    }
                    popup.treeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
                }
                // The popup cleanup is one-shot; the listener unregisters itself after it.
                view.removeOnAttachStateChangeListener(this);
                return;
            }
            case 1: {
                AccessibleView accessibleView = (AccessibleView) this.target;
                TouchExplorationHandler listener = accessibleView.touchExplorationListener;
                if (listener != null) {
                    AccessibilityManager accessibilityManager = accessibleView.accessibilityManager;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(new TouchStateListener(listener));
                    }
                }
                return;
            }
            // Kind 2 has nothing to do on detach.
            case 2:
                break;
            // Every kind other than 0, 1 and 2 gets the same cleanup as kind 0, but on a
            // SimplePopup.
            default: {
                SimplePopup popup = (SimplePopup) this.target;
                ViewTreeObserver treeObserver = popup.treeObserver;
                if (treeObserver != null) {
                    if (!treeObserver.isAlive()) {
                        popup.treeObserver = view.getViewTreeObserver();
                    }
                    popup.treeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                break;
            }
        }
    }
}
