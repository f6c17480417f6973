/*
 * Creates threads named by mode. Mode 0 gives "sibaruga-entitlement", mode 1 gives
 * "sibaruga-reactions", and any other mode gives a daemon thread named "sibaruga-audio-test".
 */
package unnamed;

import dk.galbemex.backend.SibarugaTeamTalkService;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                return new Thread(runnable, "sibaruga-entitlement");
            case 1:
                return new Thread(runnable, "sibaruga-reactions");
            default:
                Thread thread = new Thread(runnable, "sibaruga-audio-test");
                // Only the audio-test thread is forced to daemon, so it alone never keeps the JVM
                // alive. The other two inherit the daemon status of the creating thread.
                thread.setDaemon(true);
                return thread;
        }
    }
}
