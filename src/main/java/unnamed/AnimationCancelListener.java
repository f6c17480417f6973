/*
 * Runs when an animation is cancelled. It clears the view's animation, ends the view transition on
 * the container's ViewGroup, then marks the effect complete, and logs the cancelled operation only
 * when verbose logging is enabled.
 */
package unnamed;

import android.util.Log;
import android.view.View;

public final class AnimationCancelListener implements CancelCallback {
    public final EffectCompletion completion;
    public final TransitionContainer container;
    public final EffectOperation operation;
    public final View view;

    public AnimationCancelListener(EffectCompletion completion, TransitionContainer container, EffectOperation operation, View view) {
        this.completion = completion;
        this.container = container;
        this.operation = operation;
        this.view = view;
    }

    public final void onCancel() {
        // Clearing the animation before ending the transition makes sure the view is no longer
        // animating when the ViewGroup finishes its transition.
        this.view.clearAnimation();
        this.container.viewGroup.endViewTransition(this.view);
        this.completion.complete();
        if (FragmentHost.isLoggable(2)) {
            String operationText = String.valueOf(this.operation);
            Log.v("FragmentManager", "Animation from operation " + operationText + " has been cancelled.");
        }

    }
}
