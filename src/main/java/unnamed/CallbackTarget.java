package unnamed;

/**
 * Callback of a credential selector controller, which receives its launch error (SwitchRunnable tags
 * 7 and 8), and holder of the side sheet behavior that tag 24 settles.
 */
public abstract class CallbackTarget {
    public Object owner;

    public abstract void onError(SelectorLaunchError error);
}
