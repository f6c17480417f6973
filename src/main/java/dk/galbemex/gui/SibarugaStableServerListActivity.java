/*
 * Server list screen that hands a finished login over to the main room screen, and reopens that
 * screen when the launcher is used while a room is live. onLoginComplete consumes the pending
 * server, marks the service handed off, starts the main screen and posts ackWatchdog; onResume
 * posts resumeCheck 180 ms later while no room is live. SibarugaUtils.initialized is the state
 * shared with the main screen, which sets it on service attach; this class clears it on login
 * hand-off and on exit. exitApp disables voice, disconnects, stops the service and removes the
 * task.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import dk.galbemex.UserAccount;
import dk.galbemex.backend.SibarugaTeamTalkService;

import unnamed.AccountMenuClickListener;
import unnamed.ChatHost;
import unnamed.HandoffRunnable;
import unnamed.ServerEntry;
import unnamed.ServerListTask;
import unnamed.SibarugaApi;
import unnamed.SibarugaUtils;

public class SibarugaStableServerListActivity extends SibarugaServerListActivity {
    public static final int NO_REQUEST_CODE = 0;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Once true, further login callbacks are ignored until destroy or exitApp clears it.
     */
    public boolean loginHandled;
    /**
     * Limits the launcher restore to once until exitApp resets it.
     */
    public boolean launcherRestored;
    public long loginCompletedAt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindTopBarButtons();
        handleLauncherIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the getIntent call in onResume sees it rather than the old one.
        setIntent(intent);
        handleLauncherIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        bindTopBarButtons();
        handleLauncherIntent(getIntent());
        // The static flag starts the update check at most once per process, on its own thread.
        if (!isFinishing() && !SibarugaApi.updateCheckStarted) {
            SibarugaApi.updateCheckStarted = true;
            new Thread(new ServerListTask(this, 1), "sibaruga-update-check").start();
        }
        // Removing first leaves at most one resumeCheck queued however often the screen resumes.
        uiHandler.removeCallbacks(resumeCheck);
        if (!SibarugaUtils.initialized && !loginHandled) {
            uiHandler.removeCallbacks(ackWatchdog);
            uiHandler.postDelayed(resumeCheck, 180);
        }
    }

    @Override
    public final void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        loginHandled = false;
        super.onDestroy();
    }

    @Override
    public final void onLoginComplete(int cmdid, UserAccount userAccount) {
        // Does not call super; the stable Main UI is launched instead.
        if (loginHandled || !connecting || pendingServer == null) return;

        // The connect timeout is cancelled and the pending server consumed before hand-off, so the
        // timeout cannot fire afterwards.
        handler.removeCallbacks(connectTimeout);
        connecting = false;
        ServerEntry serverEntry = pendingServer;
        pendingServer = null;

        if (activityState != null && activityState.connected) {
            activityState.getService().handedOff = true;
        }
        // Stays false until the main screen's service attaches, so handleLauncherIntent does
        // nothing during the hand-off.
        SibarugaUtils.initialized = false;

        Intent intent = new Intent(this, SibarugaStableMainActivity.class);
        intent.putExtra("servername", serverEntry.name);
        startActivity(intent);
        loginHandled = true;
        loginCompletedAt = SystemClock.uptimeMillis();
        Log.i("SIBARUGA_HANDOFF", "Login complete; stable Main UI launched; waiting for service ACK");
        uiHandler.post(ackWatchdog);
    }

    /**
     * Each runnable is created once per instance so removeCallbacks can find the same object it
     * posted.
     */
    public final HandoffRunnable ackWatchdog = new HandoffRunnable(this, 0);

    public final HandoffRunnable resumeCheck = new HandoffRunnable(this, 1);

    public final void bindTopBarButtons() {
        View account = findViewById(com.latimjong.tt5.R.id.sibaruga_top_account);
        View exit = findViewById(com.latimjong.tt5.R.id.sibaruga_top_exit);
        if (account != null) account.setOnClickListener(new AccountMenuClickListener(this, 0));
        if (exit != null) exit.setOnClickListener(new AccountMenuClickListener(this, 1));
    }

    public void exitFromFirstUse(View view) {
        exitApp();
    }

    public final void handleLauncherIntent(Intent intent) {
        // Only a launcher MAIN intent qualifies; other intents leave the screen as is.
        if (intent == null || !Intent.ACTION_MAIN.equals(intent.getAction()) || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)) return;
        if (!SibarugaUtils.initialized || launcherRestored) return;
        launcherRestored = true;
        Log.i("SIBARUGA_HANDOFF", "Launcher reopened while live room exists; restoring Main UI");
        Intent main = new Intent(this, SibarugaStableMainActivity.class);
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing main screen forward instead of
        // stacking a new one.
        main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(main);
        uiHandler.postDelayed(new ServerListTask(this, 0), 350);
    }

    public final void exitApp() {
        loginHandled = false;
        launcherRestored = false;
        uiHandler.removeCallbacksAndMessages(null);
        SibarugaUtils.initialized = false;
        try {
            if (activityState != null && activityState.connected) {
                ChatHost service = activityState.getService();
                if (service != null) {
                    service.cancelReconnect();
                    if (service.teamTalk != null) {
                        // Each teardown step has its own try, so one failing call does not skip
                        // the following ones.
                        try { service.teamTalk.enableVoiceTransmission(false); } catch (Exception ignored) {}
                        try { service.teamTalk.enableVoiceActivation(false); } catch (Exception ignored) {}
                        try { service.teamTalk.disconnect(); } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SIBARUGA_HANDOFF", "TeamTalk cleanup during app exit failed", e);
        }
        // The service is stopped only after the connection teardown above, then the whole task is
        // removed.
        try { stopService(new Intent(this, SibarugaTeamTalkService.class)); } catch (Exception ignored) {}
        finishAndRemoveTask();
    }

}
