/*
 * Keeps the main room screen tied to the background chat service and rebuilds the room view
 * whenever attach, login, channel or join events suggest it may be stale. Attach, detach and
 * destroy bump connectionGeneration and rehydrateToken, and the watchdog thread and delayed tasks
 * are each handed the value that was current when they were created. Each room event calls
 * scheduleRoomRehydrate, which posts a burst of delayed tasks on mainHandler. rehydrateRoomUi
 * finds the channel through currentChannelId, copies the user map and selects the channel. Back
 * closes the header panel, popup menu or drawer before moving the task to the background, and
 * finish is refused for five seconds after attach.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import unnamed.ActiveSpeakerPanels;
import unnamed.BindWatchdogTask;
import unnamed.ChatHost;
import unnamed.DelayedViewUpdate;
import unnamed.SibarugaApi;
import unnamed.SibarugaUtils;
import unnamed.SwitchRunnable;

public class SibarugaStableMainActivity extends SibarugaMainActivity {
    /**
     * Six delays, all measured from the same scheduling moment rather than added up, so the last
     * rehydrate attempt runs about 4000 ms after the triggering event.
     */
    public static final long[] BACKOFF_DELAYS_MS = new long[] {80, 250, 600, 1200, 2200, 4000};
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because startServiceConnectWatchdog hands this activity to a separate thread.
     */
    public volatile boolean serviceAttached;
    /**
     * Incremented when the watchdog is armed and on attach, detach and destroy, so its value moves
     * on from the one a watchdog was armed with.
     */
    public volatile int connectionGeneration;
    /**
     * Uptime of the last service attach; 0 means never attached, which finish treats as unlimited
     * elapsed time.
     */
    public long mainUiAttachedAt;
    public boolean leavingForServerBrowser;
    public boolean resumed;
    /**
     * Bumped by every scheduleRoomRehydrate call and by detach, leaving for the server browser and
     * destroy; each posted task receives the value current when it was posted.
     */
    public int rehydrateToken;
    /**
     * True while the single 1200 ms "no channel yet" retry is queued, so repeated calls do not
     * stack more retries.
     */
    public boolean rehydratePending;
    public boolean rehydrateRetrying;

    void startServiceConnectWatchdog() {
        // Pre-increment, so the new watchdog gets a value no earlier watchdog holds.
        final int generation = ++connectionGeneration;
        Log.i("SIBARUGA_HANDOFF", "Independent TeamTalk service bind watchdog armed for 12000ms");
        Thread watchdog = new Thread(new BindWatchdogTask(this, generation, 0), "SibarugaBindWatchdog");
        // Daemon, so this thread alone does not keep the runtime from exiting.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A null activityState counts as not connected, so the watchdog is armed then too.
        if (activityState == null || !activityState.connected) {
            startServiceConnectWatchdog();
        }
    }

    @Override
    public final void onResume() {
        // onServiceConnected reads this to decide whether to restart the status timer.
        resumed = true;
        super.onResume();
        try {
            if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
        if (activityState == null || !activityState.connected) {
            // The timer is cancelled and nulled while detached; onServiceConnected restarts it
            // only if it is still null and the activity is resumed.
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer = null;
                Log.i("SIBARUGA_HANDOFF", "Status timer suspended until TeamTalk service is attached");
            }
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onServiceConnected(ChatHost se) {
        serviceAttached = true;
        connectionGeneration++;
        mainUiAttachedAt = SystemClock.uptimeMillis();
        leavingForServerBrowser = false;
        rehydratePending = false;
        rehydrateRetrying = false;
        // Static flag shared with the server list screen: while true, finish is guarded here and a
        // launcher intent there reopens this screen.
        SibarugaUtils.initialized = true;
        SystemClock.uptimeMillis();
        Log.i("SIBARUGA_HANDOFF", "Main UI attached to TeamTalk service");
        super.onServiceConnected(se);
        try {
            if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
        scheduleRoomRehydrate("service-connected");
        // Restarts the timer only when the activity is in the foreground and onResume had
        // suspended it.
        if (resumed && statusTimer == null) {
            startStatusTimer();
            Log.i("SIBARUGA_HANDOFF", "Status timer resumed after TeamTalk service attach");
        }
        invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ChatHost se) {
        serviceAttached = false;
        connectionGeneration++;
        // Moves the token on so every rehydrate task posted before detach holds an outdated value,
        // and clears both retry flags.
        rehydrateToken++;
        rehydratePending = false;
        rehydrateRetrying = false;
        SibarugaUtils.initialized = false;
        Log.i("SIBARUGA_HANDOFF", "Main UI detached from TeamTalk service");
        super.onServiceDisconnected(se);
    }

    @Override
    public final void onChannelNew(Channel channel) {
        super.onChannelNew(channel);
        // Only reschedules while no room is shown; once both channel fields are set, new channels
        // do not trigger a rebuild.
        if (currentChannel == null || selectedChannel == null) scheduleRoomRehydrate("channel-new");
    }

    @Override
    public final void onUserJoinedChannel(User user) {
        super.onUserJoinedChannel(user);
        try {
            // With no client the id falls back to 0, the same value currentChannelId treats as no
            // user.
            int myUserId = getClient() == null ? 0 : getClient().getMyUserID();
            if (user.nUserID == myUserId) {
                // Clearing both flags first lets rehydrateRoomUi queue a fresh retry if the
                // channel id still reads 0 right after our own join.
                rehydratePending = false;
                rehydrateRetrying = false;
                scheduleRoomRehydrate("my-user-joined-channel");
            } else if (currentChannel == null || selectedChannel == null) {
                scheduleRoomRehydrate("user-joined-channel");
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onChannelUpdated(Channel channel) {
        super.onChannelUpdated(channel);
        try {
            if (channel != null) {
                int currentId = currentChannelId(getService());
                // currentId is 0 when unknown, so an update then only triggers a rebuild if no
                // room is shown yet.
                if (channel.nChannelID == currentId || currentChannel == null) scheduleRoomRehydrate("channel-update");
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onLoginComplete(int type, UserAccount account) {
        super.onLoginComplete(type, account);
        try {
            if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
        scheduleRoomRehydrate("login-complete");
    }

    @Override
    public final boolean handleBackPressed() {
        // Close visible menus/drawers first.
        SibarugaMainHeader header = findMainHeader(findViewById(android.R.id.content));
        // Order is header panel, popup menu, channel drawer, then background; each branch returns
        // true, so one press closes only one layer.
        if (header != null && header.panel != null && header.itemContainer != null &&
                header.panel.getVisibility() == View.VISIBLE) {
            header.slideOutPanel();
            return true;
        }

        PopupMenu popupMenu = SibarugaApi.popupMenu;
        if (popupMenu != null) {
            // The shared reference is cleared before dismissing, so it is gone even if dismiss
            // throws.
            SibarugaApi.popupMenu = null;
            try { popupMenu.dismiss(); } catch (Exception ignored) {}
            return true;
        }

        SibarugaPresentationLayout layout = findPresentationLayout2(findViewById(android.R.id.content));
        if (layout != null) {
            try {
                // The drawer view is read from a private field by reflection; if that fails, the
                // warning is logged and back falls through to moving the task back.
                Field drawer = SibarugaPresentationLayout.class.getDeclaredField("drawerRoot");
                drawer.setAccessible(true);
                View view = (View) drawer.get(layout);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    layout.hideDrawer();
                    return true;
                }
            } catch (Exception e) {
                Log.w("SIBARUGA_HANDOFF", "Unable to inspect channel drawer state", e);
            }
        }

        // Back from a running room moves the task to the background instead of finishing.
        moveTaskToBack(true);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // While detached, returns true without letting the superclass prepare its items.
        if (activityState == null || !activityState.connected) {
            Log.i("SIBARUGA_HANDOFF", "Menu preparation deferred until TeamTalk service is attached");
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == com.latimjong.tt5.R.id.action_server_browser) {
            // Set before the finish call below, which would otherwise be blocked within five
            // seconds of attach.
            leavingForServerBrowser = true;
            // Moving the token on and clearing the flags puts every rehydrate task posted so far
            // out of date before the screen is left.
            rehydrateToken++;
            rehydratePending = false;
            rehydrateRetrying = false;
            try {
                // A connected service is disconnected with reconnect cancelled and its server
                // entry cleared; without one, only the client is disconnected.
                if (activityState != null && activityState.connected && getService() != null) {
                    ChatHost service = getService();
                    service.cancelReconnect();
                    service.disconnectServer();
                    service.serverEntry = null;
                } else if (getClient() != null) {
                    getClient().disconnect();
                }
            } catch (Exception e) {
                Log.w("SIBARUGA_HANDOFF", "Disconnect before server browser failed", e);
            }
            Intent intent = new Intent(this, SibarugaStableServerListActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing server list instance in the task,
            // delivering this intent to its onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void finish() {
        // Example: attached at uptime 10000 and finish at 12500 gives 2500, which is blocked;
        // never attached gives Long.MAX_VALUE, which passes.
        long elapsed = mainUiAttachedAt == 0 ? Long.MAX_VALUE : SystemClock.uptimeMillis() - mainUiAttachedAt;
        if (!leavingForServerBrowser && SibarugaUtils.initialized && elapsed >= 0 && elapsed < 5000) {
            // The Throwable is never thrown; it only records the caller's stack in the log.
            Log.w("SIBARUGA_HANDOFF", "Blocked premature Main UI finish at " + elapsed + "ms",
                new Throwable("Premature Main UI finish caller"));
            return;
        }
        super.finish();
    }

    @Override
    public final void onDestroy() {
        resumed = false;
        serviceAttached = false;
        connectionGeneration++;
        rehydrateToken++;
        rehydratePending = false;
        rehydrateRetrying = false;
        // Drops every pending rehydrate and retry task so none runs against the destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null);
        SibarugaUtils.initialized = false;
        super.onDestroy();
    }

    public final void scheduleRoomRehydrate(String reason) {
        // Each call takes a new token, so tasks from earlier calls hold an older value than the
        // latest.
        final int token = ++rehydrateToken;
        Log.i("SIBARUGA_HANDOFF", "Room UI rehydrate scheduled: " + reason);
        for (long delay : BACKOFF_DELAYS_MS) mainHandler.postDelayed(new BindWatchdogTask(this, token, 1), delay);
    }

    public final void rehydrateRoomUi() {
        // Returns silently while detached; later tasks of the same burst call again.
        if (activityState == null || !activityState.connected || getService() == null || getClient() == null) return;

        ChatHost service = getService();
        int channelId = currentChannelId(service);
        // A channel id of 0 or below means the user is logged in but not placed in a channel.
        if (channelId <= 0) {
            Log.i("SIBARUGA_HANDOFF", "Room UI rehydrate: logged in but no channel assigned yet");
            if (!rehydratePending && !rehydrateRetrying && !isFinishing()) {
                rehydratePending = true;
                // A single retry 1200 ms later; rehydratePending stays true until a call gets past
                // the channel check or state is reset, so at most one is queued.
                mainHandler.postDelayed(new SwitchRunnable(21, this), 1200);
            }
            return;
        }

        // The id can be known before the channel object arrives; later burst tasks or onChannelNew
        // try again.
        Channel channel = service.channelsById.get(channelId);
        if (channel == null) {
            Log.i("SIBARUGA_HANDOFF", "Room UI rehydrate waiting for channel object id=" + channelId);
            return;
        }

        rehydratePending = false;
        rehydrateRetrying = false;

        // A new map built from service.usersById, so later changes to the service's map do not show up
        // in it.
        userMap = new HashMap<Integer, User>(service.usersById);
        try {
            // Selection goes through MainActivity's private selectChannel by reflection; any
            // failure falls back to assigning both channel fields directly.
            Method b0Method = MainActivity.class.getDeclaredMethod("selectChannel", Channel.class);
            Method c0Method = MainActivity.class.getDeclaredMethod("selectChannel", Channel.class);
            b0Method.setAccessible(true);
            c0Method.setAccessible(true);
            b0Method.invoke(this, channel);
            c0Method.invoke(this, channel);
        } catch (Exception e) {
            currentChannel = channel;
            selectedChannel = channel;
            Log.w("SIBARUGA_HANDOFF", "Fell back to direct room-state assignment", e);
        }

        if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
        SibarugaApi.setupActionBar(this);
        // The value is unused; reading it loads ActiveSpeakerPanels if needed.
        WeakReference targetRef = ActiveSpeakerPanels.panelRef;
        View content = findViewById(android.R.id.content);
        // The content view update runs 350 ms later, after the selection above has been applied.
        if (content != null) content.postDelayed(new DelayedViewUpdate(content, 0), 350);
        invalidateOptionsMenu();

        Log.i("SIBARUGA_HANDOFF", "Room UI rehydrated channel=" + channel.szName + " users=" + userMap.size());
    }

    /**
     * Tries three sources in order: the client's channel id, the cached user record, then a fresh
     * user lookup; 0 if none gives a positive id. Example: the client reports 0, my user id is 5
     * and the cache has user 5 in channel 12, so 12 is returned.
     */
    public final int currentChannelId(ChatHost service) {
        if (service == null || getClient() == null) return 0;
        int channelId = getClient().getMyChannelID();
        if (channelId > 0) return channelId;

        int myUserId = getClient().getMyUserID();
        if (myUserId <= 0) return 0;

        User me = service.usersById == null ? null : service.usersById.get(myUserId);
        if (me != null && me.nChannelID > 0) return me.nChannelID;

        try {
            User sdkUser = new User();
            if (getClient().getUser(myUserId, sdkUser) && sdkUser.nChannelID > 0) return sdkUser.nChannelID;
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Depth-first search in child order, checking the view itself first; returns the first match,
     * or null if none, including for a null view.
     */
    public static SibarugaMainHeader findMainHeader(View view) {
        if (view instanceof SibarugaMainHeader) return (SibarugaMainHeader) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SibarugaMainHeader match = findMainHeader(group.getChildAt(i));
                if (match != null) return match;
            }
        }
        return null;
    }

    public static SibarugaPresentationLayout findPresentationLayout2(View view) {
        if (view instanceof SibarugaPresentationLayout) return (SibarugaPresentationLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SibarugaPresentationLayout match = findPresentationLayout2(group.getChildAt(i));
                if (match != null) return match;
            }
        }
        return null;
    }
}
