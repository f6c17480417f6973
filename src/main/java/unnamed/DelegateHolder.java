package unnamed;

/**
 * Holder of one delegate object: the context of the emoji loader (UiTaskRunnable kind 2), the
 * overlay of AnimatorUpdateHandler's default kind, the bottom sheet behavior of RunnableTask 1.
 */
public final class DelegateHolder {
    public Object delegate;
}
