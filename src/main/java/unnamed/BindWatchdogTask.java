/*
 * Runs one of two deferred jobs for the main activity, picked by mode. Mode 0 waits 12 seconds,
 * then checks that the bind attempt tagged by requestId is still the current connection generation
 * and that neither the service nor the activity state reports a connection. If so, it dumps the
 * main thread's stack to the log, clears the handoff flag and schedules a fresh server-list
 * launch. Any other mode rehydrates the room UI at once, but only when requestId still matches the
 * activity's rehydrate token and the activity is not finishing.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import dk.galbemex.gui.SibarugaStableMainActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

/**
 * Delayed work for {@link SibarugaStableMainActivity}. Mode 0 is the TeamTalk service bind
 * watchdog; any other mode rehydrates the room UI if the request is still the current one.
 */
public final class BindWatchdogTask implements Runnable {
    public final int mode;

    public final SibarugaStableMainActivity activity;

    /**
     * Compared with connectionGeneration in mode 0 and with rehydrateToken otherwise. A task whose
     * id no longer matches does nothing, which is how stale tasks are skipped.
     */
    public final int requestId;

    public BindWatchdogTask(SibarugaStableMainActivity activity, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            try {
                // Blocks the thread running this task for the full 12 seconds; an interrupt ends
                // the task with no recovery.
                Thread.sleep(12000L);
            } catch (InterruptedException e) {
                return;
            }
            if (requestId == activity.connectionGeneration && !activity.serviceAttached) {
                ActivityState connection = activity.activityState;
                if (connection == null || !connection.connected) {
                    Log.e("SIBARUGA_HANDOFF", "TeamTalk service bind watchdog expired; using soft browser recovery");
                    try {
                        // The stack shows what the main thread was doing when the bind failed to
                        // finish. Failures here are caught so they cannot stop the recovery below.
                        Thread mainThread = Looper.getMainLooper().getThread();
                        Log.e("SIBARUGA_HANDOFF", "MAIN_THREAD_STACK_BEGIN state=" + mainThread.getState());
                        for (StackTraceElement stackFrame : mainThread.getStackTrace()) {
                            Log.e("SIBARUGA_HANDOFF", "MAIN_THREAD_STACK at " + stackFrame.toString());
                        }
                        Log.e("SIBARUGA_HANDOFF", "MAIN_THREAD_STACK_END");
                    } catch (Throwable e) {
                        Log.e("SIBARUGA_HANDOFF", "Unable to capture main-thread stack", e);
                    }
                    HandoffState.inProgress = false;
                    // Relaunch the server browser in a fresh task shortly after recovery.
                    try {
                        Context appContext = activity.getApplicationContext();
                        Intent relaunch = new Intent(appContext, SibarugaStableServerListActivity.class);
                        relaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                        // request code. FLAG_IMMUTABLE exists only from API 23, hence the version
                        // check.
                        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_CANCEL_CURRENT;
                        PendingIntent pending = PendingIntent.getActivity(appContext, 9021, relaunch, piFlags);
                        AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        if (alarm != null) {
                            // Fires 600 ms from now on the elapsed-time clock, waking the device
                            // if needed; with no AlarmManager nothing is scheduled.
                            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    SystemClock.elapsedRealtime() + 600L, pending);
                            Log.i("SIBARUGA_HANDOFF", "Clean server-browser relaunch scheduled after soft watchdog recovery");
                        }
                    } catch (Throwable e) {
                        Log.e("SIBARUGA_HANDOFF", "Unable to schedule clean server-browser relaunch", e);
                    }
                }
            }
            break;
        default:
            int i = requestId;
            SibarugaStableMainActivity activity = this.activity;
            if (i == activity.rehydrateToken && !activity.isFinishing()) {
                activity.rehydrateRoomUi();
            }
        }
    }
}
