/*
 * Runs one of three self-rescheduling loops on the main activity, picked by taskId. Task 1
 * refreshes the user's own receive state. Any taskId other than 0 or 1 starts an identity sync.
 * Each of these reposts itself every two minutes on its own handler. Task 0 ticks every 120 ms on
 * the UI handler. While the client is connected, it builds a one-line snapshot of the transmit
 * state, the other speakers in the user's channel and the active speaker panel's internal fields,
 * and logs it only when it differs from the last snapshot stored on the activity.
 */
package unnamed;

import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaMainActivity;

import java.util.Collection;
import java.util.HashMap;

/**
 * Periodic {@link Runnable} for the main activity, selected by {@code taskId}.
 */
public final class PeriodicSpeakerTask implements Runnable {
    public final SibarugaMainActivity activity;

    public final int taskId;

    public PeriodicSpeakerTask(SibarugaMainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        SibarugaMainActivity activity = this.activity;

        // A taskId other than 0 or 1, such as 2, takes the identity-sync branch.
        if (taskId != 0) {
            if (taskId != 1) {
                activity.startIdentitySync();
                // 2 * 60 * 1000 = 120000 ms, so the sync repeats every two minutes while the
                // handler holds the callback.
                activity.presenceHandler.postDelayed(this, 2L * 60L * 1000L);
                return;
            }

            activity.refreshSelfRx(false);
            activity.pollHandler.postDelayed(this, 2L * 60L * 1000L);
            return;
        }

        // If any precondition fails or no panel is found, the snapshot is skipped, but the repost
        // at the end still runs. The loop therefore keeps polling until the client connects.
        if (activity.activityState != null && activity.activityState.connected && activity.getService() != null && activity.getClient() != null) {
            SibarugaActiveSpeakerPanel panel = SibarugaMainActivity.findActiveSpeakerPanel(activity.findViewById(android.R.id.content));
            if (panel != null) {
                final int myUserId = activity.getClient().getMyUserID();
                final int myChannelId = activity.getClient().getMyChannelID();
                final StringBuilder remoteB = new StringBuilder();
                HashMap users = activity.getService().usersById;
                if (users != null) {
                    for (dk.galbemex.User userB : (Collection<dk.galbemex.User>) users.values()) {
                        if (userB == null) continue;
                        if (userB.nUserID == myUserId) continue;
                        if (userB.nChannelID != myChannelId) continue;
                        // Only users other than self, in the same channel, with bit 0 of
                        // uUserState set are listed; for example, users 5 and 9 give "5,9".
                        if ((userB.uUserState & 1) != 0) {
                            if (remoteB.length() > 0) remoteB.append(',');
                            remoteB.append(userB.nUserID);
                        }
                    }
                }
                boolean rawB = activity.getService().isTransmitting();
                boolean basB = activity.getService().isTransmitEnabled();

                // These defaults stay when a reflective read fails, so -1 or "?" in the log means
                // the field could not be read. A null speaker name is logged as an empty string
                // instead.
                int newestB = -1;
                int lastB = -1;
                boolean guardB = false;
                String nameB = "?";

                // private panel state is read via reflection for the state log
                try {
                    java.lang.reflect.Field field = SibarugaActiveSpeakerPanel.class.getDeclaredField("pendingIndex");
                    field.setAccessible(true);
                    newestB = field.getInt(panel);
                } catch (Exception ignored) {
                }

                try {
                    java.lang.reflect.Field field = SibarugaActiveSpeakerPanel.class.getDeclaredField("retryCount");
                    field.setAccessible(true);
                    lastB = field.getInt(panel);
                } catch (Exception ignored) {
                }

                try {
                    java.lang.reflect.Field field = SibarugaActiveSpeakerPanel.class.getDeclaredField("pendingRefresh");
                    field.setAccessible(true);
                    guardB = field.getBoolean(panel);
                } catch (Exception ignored) {
                }

                try {
                    java.lang.reflect.Field field = SibarugaActiveSpeakerPanel.class.getDeclaredField("lastSpeakerName");
                    field.setAccessible(true);
                    Object value = field.get(panel);
                    nameB = value == null ? "" : String.valueOf(value);
                } catch (Exception ignored) {
                }

                final String statusB = "raw=" + rawB
                        + " enabled=" + basB
                        + " guard=" + guardB
                        + " remote=[" + remoteB + "]"
                        + " newest=" + newestB
                        + " last=" + lastB
                        + " name=" + nameB;

                // Comparing with the last snapshot stops the 120 ms loop from writing a line every
                // tick. A line appears only when some part changes, such as a new speaker in the
                // remote list.
                if (!statusB.equals(activity.lastStatusText)) {
                    activity.lastStatusText = statusB;
                    android.util.Log.i("SIBARUGA_SPK", "t=" + android.os.SystemClock.uptimeMillis() + " STATE " + statusB);
                }
            }
        }

        // The repost happens on every path through task 0, so the loop ends only if the handler
        // drops the callback.
        activity.uiHandler.postDelayed(this, 120L);
    }
}
