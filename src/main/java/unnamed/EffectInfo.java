package unnamed;

/**
 * A fragment's special effect, which the fragment library keeps private; UiTaskRunnable (kind 0)
 * marks it complete when its animation ends.
 */
public abstract class EffectInfo {
    public abstract void complete();
}
