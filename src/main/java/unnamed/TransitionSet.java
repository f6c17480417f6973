/*
 * Groups child Transition objects and forwards settings, value capture, animator creation and
 * cancellation to each child. mChangeFlags records which shared settings have been set on the
 * group, so addTransition can apply them to children added later. runAnimators either starts all
 * children at once or chains them so each starts when the previous one ends, as mPlayTogether
 * decides. Most methods assume mTransitions is non-null; only setInterpolator, setPathMotion and
 * setDuration check it.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Transition yang menjalankan beberapa transition anak, bersamaan atau berurutan.
 */
public final class TransitionSet extends Transition {
    /**
     * Bits in mChangeFlags, one for each setting that addTransition must copy to children added
     * later.
     */
    private static final int FLAG_INTERPOLATOR = 1;
    private static final int FLAG_PROPAGATION = 2;
    private static final int FLAG_PATH_MOTION = 4;
    private static final int FLAG_EPICENTER = 8;
    public boolean mStarted;
    public int mChangeFlags;
    /**
     * Child Transitions in play order; each child's mParent points back to this set.
     */
    public ArrayList mTransitions;
    /**
     * True runs all children in parallel, and false runs them one after another.
     */
    public boolean mPlayTogether;
    /**
     * Set by runAnimators to the child count when the shared listener is attached.
     */
    public int mCurrentListeners;

    @Override
    public final void setInterpolator(TimeInterpolator interpolator) {
        // The flag is set even when there are no children yet, so children added later still
        // inherit the interpolator.
        mChangeFlags |= FLAG_INTERPOLATOR;
        ArrayList transitions = mTransitions;
        if (transitions != null) {
            int numTransitions = transitions.size();

            for (int i = 0; i < numTransitions; ++i) {
                ((Transition) mTransitions.get(i)).setInterpolator(interpolator);
            }
        }

        // The interpolator is also kept on the set so addTransition can pass it on later.
        mInterpolator = interpolator;
    }

    @Override
    public final void setPathMotion(PathMotion pathMotion) {
        super.setPathMotion(pathMotion);
        mChangeFlags |= FLAG_PATH_MOTION;
        if (mTransitions != null) {
            for (int i = 0; i < mTransitions.size(); ++i) {
                ((Transition) mTransitions.get(i)).setPathMotion(pathMotion);
            }
        }

    }

    @Override
    public final void C() {
        // The flag is set before forwarding so children added later also receive C().
        mChangeFlags |= FLAG_PROPAGATION;
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).C();
        }

    }

    @Override
    public final void setStartDelay(long startDelay) {
        // Only stores the delay; createAnimators adds it to the children when animators are built.
        mStartDelay = startDelay;
    }

    @Override
    public final String toString(String prefix) {
        // Each child's text is added on a new line with its prefix indented two more spaces, so
        // nested sets indent by two spaces per level.
        String result = super.toString(prefix);

        for (int i = 0; i < mTransitions.size(); ++i) {
            result = new StringBuilder(result).append("\n").append(
                    ((Transition) mTransitions.get(i)).toString(prefix.concat("  "))).toString();
        }

        return result;
    }

    public final void addTransition(Transition transition) {
        mTransitions.add(transition);
        transition.mParent = this;
        // A negative duration counts as unset and is not copied to the new child.
        long duration = mDuration;
        if (duration >= 0) {
            transition.setDuration(duration);
        }

        if ((mChangeFlags & FLAG_INTERPOLATOR) != 0) {
            transition.setInterpolator(mInterpolator);
        }

        if ((mChangeFlags & FLAG_PROPAGATION) != 0) {
            transition.C();
        }

        if ((mChangeFlags & FLAG_PATH_MOTION) != 0) {
            transition.setPathMotion(mPathMotion);
        }

        if ((mChangeFlags & FLAG_EPICENTER) != 0) {
            // The epicenter branch passes null instead of a stored callback object.
            transition.z(null);
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).cancel();
        }

    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // Only views that are valid for the set reach the children. Each child that accepts the
        // view records itself in mTargetedTransitions, so later steps know which transitions
        // captured it.
        if (isValidTarget(view)) {
            ArrayList transitions = mTransitions;
            int numTransitions = transitions.size();
            int i = 0;

            while (i < numTransitions) {
                Transition transition = (Transition) transitions.get(i);
                i++;
                if (transition.isValidTarget(view)) {
                    transition.captureStartValues(transitionValues);
                    transitionValues.mTargetedTransitions.add(transition);
                }
            }
        }

    }

    @Override
    public final void capturePropagationValues(TransitionValues transitionValues) {
        // Propagation values go to every child with no target check.
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).capturePropagationValues(transitionValues);
        }

    }

    @Override
    public final void captureEndValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (isValidTarget(view)) {
            ArrayList transitions = mTransitions;
            int numTransitions = transitions.size();
            int i = 0;

            while (i < numTransitions) {
                Transition transition = (Transition) transitions.get(i);
                i++;
                if (transition.isValidTarget(view)) {
                    transition.captureEndValues(transitionValues);
                    transitionValues.mTargetedTransitions.add(transition);
                }
            }
        }

    }

    @Override
    public final Transition clone() {
        TransitionSet clone = (TransitionSet) super.clone();
        // A new list keeps the clone from sharing children with the original. Each child is cloned
        // and re-parented to the clone.
        clone.mTransitions = new ArrayList<>();
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            Transition childClone =
                    ((Transition) mTransitions.get(i)).clone();
            clone.mTransitions.add(childClone);
            childClone.mParent = clone;
        }

        return clone;
    }

    @Override
    public final void createAnimators(
            ViewGroup sceneRoot, TransitionValuesMaps startValues, TransitionValuesMaps endValues,
            ArrayList startValuesList, ArrayList endValuesList) {
        long startDelay = mStartDelay;
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            Transition transition =
                    (Transition) mTransitions.get(i);
            // jeda set ditambahkan ke anak (semua anak bila bersamaan, hanya anak pertama bila berurutan)
            if (startDelay > 0 && (mPlayTogether || i == 0)) {
                long childStartDelay = transition.mStartDelay;
                if (childStartDelay > 0) {
                    transition.setStartDelay(childStartDelay + startDelay);
                } else {
                    transition.setStartDelay(startDelay);
                }
            }

            transition.createAnimators(sceneRoot, startValues, endValues, startValuesList,
                    endValuesList);
        }

    }

    @Override
    public final void u(FrameLayout container) {
        super.u(container);
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).u(container);
        }

    }

    @Override
    public final void w(View target) {
        super.w(target);
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).w(target);
        }

    }

    @Override
    public final void runAnimators() {
        // An empty set starts and ends at once, so its listeners still see a complete
        // start-and-end cycle.
        if (mTransitions.isEmpty()) {
            start();
            end();
        } else {
            ChildTransitionListener listener = new ChildTransitionListener();
            listener.owner = this;

            ArrayList transitions = mTransitions;
            int count = transitions.size();
            for (int i = 0; i < count; ++i) {
                ((Transition) transitions.get(i)).addListener(listener);
            }

            mCurrentListeners = mTransitions.size();
            if (!mPlayTogether) {
                // tiap anak memicu anak berikutnya setelah selesai
                for (int i = 1; i < mTransitions.size(); ++i) {
                    Transition current =
                            (Transition) mTransitions.get(i - 1);
                    Transition next =
                            (Transition) mTransitions.get(i);
                    current.addListener(new ChildTransitionListener(1, next));
                }

                Transition first = (Transition) mTransitions.get(0);
                if (first != null) {
                    first.runAnimators();
                }
            } else {
                ArrayList all = mTransitions;
                int size = all.size();
                for (int i = 0; i < size; ++i) {
                    ((Transition) all.get(i)).runAnimators();
                }
            }

        }
    }

    @Override
    public final void setDuration(long duration) {
        // The duration is stored even when it is negative, but it is forwarded to the children
        // only when it is zero or more.
        mDuration = duration;
        if (duration >= 0) {
            if (mTransitions != null) {
                int numTransitions = mTransitions.size();

                for (int i = 0; i < numTransitions; ++i) {
                    ((Transition) mTransitions.get(i)).setDuration(duration);
                }
            }

        }
    }

    @Override
    public final void z(ChannelApi callback) {
        // The flag is set so addTransition also calls z on children added later.
        mChangeFlags |= FLAG_EPICENTER;
        int numTransitions = mTransitions.size();

        for (int i = 0; i < numTransitions; ++i) {
            ((Transition) mTransitions.get(i)).z(callback);
        }

    }
}
