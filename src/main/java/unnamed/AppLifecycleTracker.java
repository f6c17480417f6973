package unnamed;

import androidx.lifecycle.LifecycleRegistry;

/**
 * The process lifecycle counters and registry that ProcessLifecycleOwner keeps privately;
 * SwitchRunnable (tag 12) sends the delayed pause and stop through them.
 */
public final class AppLifecycleTracker {
    public LifecycleRegistry registry;
    public int resumedCount;
    public int startedCount;
    public boolean pauseSent;
    public boolean stopSent;
}
