/*
 * Main screen activity that builds on its parent activity's client callbacks. It adds channel path
 * building, active speaker panel updates, menu gating by channel permission, background lookups
 * and handling of avatar and channel logo picker results. Three main-looper handlers carry the
 * timed tasks: onCreate schedules the self-refresh, deferred presence and startup tasks, onResume
 * reposts the poll task, and onDestroy removes them. Join, leave, state and transmission callbacks
 * update the channel list caches and the speaker panel, then start worker threads for
 * receive-policy refresh, identity sync and presence updates. Server id, token, account type and
 * username are read from the private "sibaruga_backend" preferences on every call rather than
 * cached here.
 */
package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import unnamed.BackgroundLoadTask;
import unnamed.ChannelLogoUpdater;
import unnamed.ActivityResultCallback;
import unnamed.LookupTask;
import unnamed.PeriodicSpeakerTask;
import unnamed.StringUtils;
import unnamed.SibarugaApi;
import unnamed.ActivityState;
import unnamed.RunnableTask;
import unnamed.ChannelPolicy;
import unnamed.ChannelPolicyClient;
import unnamed.FeatureEntitlementCache;
import unnamed.ActivityTask;
import unnamed.ConfirmDialogClickListener;
import unnamed.ChatHost;
import unnamed.ChannelUserTask;
import unnamed.ActivityLoadRunnable;
import unnamed.DialogShowListener2;
import unnamed.DelayedViewUpdate;
import unnamed.PositiveClickListener;
import unnamed.UiTaskRunnable;
import unnamed.VipSettings;

/**
 * Most state is kept in public mutable fields. The two volatile flags guard against overlapping
 * worker threads, and the logo fields must be filled in before the channel logo picker result
 * comes back.
 */
public class SibarugaMainActivity extends MainActivity {
    /**
     * activeChannelHint is reset to 0 whenever the local user joins a channel. logoChannelId,
     * together with the three logo strings below, names the target of a channel logo result. A
     * non-positive id makes onActivityResult drop that result.
     */
    public int activeChannelHint, logoChannelId;
    /**
     * Cleared in onActivityResult once a picked preview has decoded into a bitmap.
     */
    public boolean avatarPreviewStale;
    public String logoChannelKey = "";
    public String logoChannelName = "";
    public String logoChannelSource = "";
    /**
     * Holds the normalized payload of the last preview that decoded successfully. It stays empty
     * until then and is not overwritten when decoding fails.
     */
    public String avatarBase64 = "";
    /**
     * A weak reference, so a preview ImageView from a closed screen can be collected. When the
     * view is gone, onActivityResult recycles the decoded bitmap instead of showing it.
     */
    public WeakReference<ImageView> avatarPreviewRef =
            new WeakReference<ImageView>(null);
    /**
     * All three handlers run on the main looper. Keeping them as separate objects matters:
     * removeCallbacksAndMessages(null) in onDestroy clears only what was posted to pollHandler.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler pollHandler = new Handler(Looper.getMainLooper());
    public final Handler presenceHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposted in onResume, rescheduled by onRefreshRequested and removed in onSessionReset. That
     * way at most one instance is pending on pollHandler.
     */
    public final ActivityTask pollTask = new ActivityTask(this, 0);

    /**
     * Removed from uiHandler in both onCreate and onDestroy.
     */
    public final PeriodicSpeakerTask channelUpdateTask =
            new PeriodicSpeakerTask(this, 0);

    /**
     * Posted once to pollHandler, with no delay, from onCreate.
     */
    public final PeriodicSpeakerTask selfRefreshTask =
            new PeriodicSpeakerTask(this, 1);

    /**
     * Posted to presenceHandler 2000 ms after onCreate.
     */
    public final PeriodicSpeakerTask deferredPresenceTask =
            new PeriodicSpeakerTask(this, 2);

    public String lastStatusText = "";
    /**
     * lastRefreshTime holds the largest value accepted by onRefreshRequested and is reset to 0 on
     * session reset. lastRefreshElapsed is an elapsedRealtime reading used to space poll runs
     * about 1000 ms apart.
     */
    public long lastRefreshElapsed, lastRefreshTime;
    /**
     * Posted to pollHandler 1500 ms after onCreate.
     */
    public final ActivityTask startupTask = new ActivityTask(this, 5);
    public static final int NO_FLAGS = 0;
    /**
     * Volatile so that a value written on one thread is visible on others. Both flags are set to
     * true here just before their worker threads start.
     */
    public volatile boolean identitySyncRunning,
            refreshInProgress;
    /**
     * Sticky: once a forced refresh is requested while another refresh is running, this stays
     * true. A later unforced request cannot turn it off.
     */
    public boolean refreshForcePending;

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting keeps a single pending pollTask, even if the activity is resumed
        // repeatedly without running the task in between.
        pollHandler.removeCallbacks(pollTask);
        pollHandler.post(pollTask);
    }

    @Override
    public void onDestroy() {
        // Every scheduled task is cancelled and the receive mute is cleared before
        // super.onDestroy. Otherwise queued runnables could fire against a destroyed activity.
        uiHandler.removeCallbacks(channelUpdateTask);
        pollHandler.removeCallbacks(selfRefreshTask);
        presenceHandler.removeCallbacks(deferredPresenceTask);
        pollHandler.removeCallbacksAndMessages(null);
        ChannelPolicyClient.clearRxMute(this);

        super.onDestroy();
    }

    /**
     * Returns true, and shows a toast, only when the service exists and reports an active
     * transmission. A missing service counts as not transmitting. onOptionsItemSelected calls this
     * first, so no menu action can run during TX.
     */
    public final boolean rejectIfTransmitting() {
        final ChatHost currentChatHost = getService();
        boolean rejected =
                currentChatHost != null && currentChatHost.isTransmitting();

        if (rejected) {
            Toast.makeText(this,
                    "Selesaikan TX terlebih dahulu",
                    Toast.LENGTH_SHORT).show();
        }

        return rejected;
    }

    /**
     * Behaves exactly like rejectIfTransmitting, including the toast, so callers see the message
     * as a side effect.
     */
    public boolean isTransmitBlocked() {
        return rejectIfTransmitting();
    }

    /**
     * Returns null when the client or service is missing or the client's channel id is 0 or
     * negative, meaning not in a channel. A positive id can still give null if channelsById has no
     * entry for it.
     */
    public final Channel getMyChannel() {
        final ChatHost currentChatHost = getService();

        if (getClient() == null ||
                currentChatHost == null) {
            return null;
        }

        int channelId =
                getClient().getMyChannelID();

        if (channelId <= 0) {
            return null;
        }

        return (Channel) currentChatHost.channelsById.get(channelId);
    }

    /**
     * Builds a slash-joined path from the highest ancestor below root down to the given channel.
     * For root 1, "Ops" (5) under root and " Team A " (9) under 5, the loop collects "Team A",
     * then "Ops", stops at root and returns "Ops/Team A". The root itself gives "__ROOT__". Null
     * inputs, or a chain of nameless channels, give "", which callers treat as not ready.
     */
    public final String buildChannelPath(Channel currentChannel) {
        final ChatHost currentChatHost = getService();

        if (currentChannel == null ||
                currentChatHost == null ||
                getClient() == null) {
            return "";
        }

        final int rootChannelId =
                getClient().getRootChannelID();

        // Root is checked first because the loop stops on reaching root and would otherwise return
        // an empty path for it.
        if (currentChannel.nChannelID == rootChannelId) {
            return "__ROOT__";
        }

        final ArrayList<String> names = new ArrayList<String>();

        final HashMap<Integer, Channel> channels =
                currentChatHost.channelsById;

        Channel currentPathChannel = currentChannel;

        int iteration = 0;

        // Walks up to the root, at most 32 levels deep
        while (currentPathChannel != null &&
                currentPathChannel.nChannelID != rootChannelId &&
                iteration++ < 32) {

            // A null name counts as empty, and blank names are skipped entirely, so no doubled
            // slashes appear.
            final String channelName =
                    currentPathChannel.szName == null ?
                            "" :
                            currentPathChannel.szName.trim();

            if (!channelName.isEmpty()) {
                names.add(channelName);
            }

            // If the parent id has no entry in channelsById, the walk ends early and the path
            // holds only the names gathered so far.
            currentPathChannel =
                    channels.get(currentPathChannel.nParentID);
        }

        // Names were gathered from leaf to root, so they are reversed to read from top to bottom.
        Collections.reverse(names);

        final StringBuilder builder = new StringBuilder();

        for (int index = 0;
             index < names.size();
             index++) {

            if (index > 0) {
                builder.append('/');
            }

            builder.append(names.get(index));
        }

        return builder.toString();
    }

    public final void showBackgroundGuide() {
        // Showing a dialog from a finishing or destroyed activity fails because its window is
        // gone, so the method returns early.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        final SharedPreferences preferences =
                getSharedPreferences("sibaruga_backend",
                        MODE_PRIVATE);

        // The guide appears at most once: after this flag is stored, every later call returns
        // here.
        if (preferences.getBoolean(
                "background_runtime_guide_v1",
                false)) {
            return;
        }

        final PowerManager powerManager =
                (PowerManager)
                        getSystemService(
                                POWER_SERVICE);

        // Battery optimization exemption exists only from API 23 (M), and
        // isIgnoringBatteryOptimizations needs that level. Below it, or when the app is already
        // exempt, the guide is marked done without being shown.
        if (Build.VERSION.SDK_INT <
                Build.VERSION_CODES.M ||
                (powerManager != null &&
                powerManager
                        .isIgnoringBatteryOptimizations(
                                getPackageName()))) {

            // apply() writes the flag asynchronously, so the UI thread is not blocked on disk.
            preferences.edit()
                    .putBoolean(
                            "background_runtime_guide_v1",
                            true)
                    .apply();

            return;
        }

        // Both button listeners receive the same preferences object. The positive button opens
        // settings and the negative button defers, so whether the flag gets set after a button
        // press depends on those listeners.
        final AlertDialog
                guideDialog =
                new AlertDialog.Builder(this)
                        .setTitle(
                                "Izinkan aktivitas latar belakang")
                        .setMessage(
                                "Agar koneksi PTT tetap aktif saat "
                                        + "layar mati, izinkan Sibaruga "
                                        + "berjalan di latar belakang.\n\n"
                                        + "Pada Oppo/ColorOS: "
                                        + "Manajemen aplikasi \u2192 Sibaruga \u2192 "
                                        + "Penggunaan baterai \u2192 aktifkan "
                                        + "Izinkan aktivitas latar belakang.")
                        .setPositiveButton(
                                "BUKA PENGATURAN",
                                new PositiveClickListener(
                                        this,
                                        preferences, 1))
                        .setNegativeButton(
                                "NANTI",
                                new ConfirmDialogClickListener(1, preferences))
                        .create();

        // The show listener is attached before show() so that it runs on the first display.
        guideDialog.setOnShowListener(
                new DialogShowListener2(guideDialog, 2));

        guideDialog.show();
    }

    /**
     * Opens ChannelPropActivity in moderator editor mode for the given channel, jumping to
     * initialSection. It needs a positive "active_server_id" and a non-empty channel path. For
     * example, server id 0 or an unnamed channel chain produces the "not ready" toast and no
     * launch. The root channel passes, with key "__ROOT__".
     */
    public final void openChannelProperties(
            Channel targetChannel,
            String initialSection) {
        if (targetChannel == null) {
            return;
        }

        final SharedPreferences backendPreferences =
                getSharedPreferences("sibaruga_backend", MODE_PRIVATE);

        final int backendServerId =
                backendPreferences.getInt(
                        "active_server_id",
                        0);

        final String channelKey =
                buildChannelPath(targetChannel);

        if (backendServerId <= 0 || channelKey.isEmpty()) {
            Toast.makeText(
                    this,
                    "Konteks channel belum siap",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(
                new Intent(
                        this,
                        ChannelPropActivity.class)
                        .putExtra(
                                "channelid",
                                targetChannel.nChannelID)
                        .putExtra(
                                "sibaruga_moderator_editor",
                                true)
                        .putExtra(
                                "sibaruga_server_id",
                                backendServerId)
                        .putExtra(
                                "sibaruga_channel_key",
                                channelKey)
                        .putExtra(
                                "sibaruga_section",
                                initialSection));
    }

    /**
     * Stores the user id in the panel's pendingIndex and, if the panel is attached, runs its
     * attach runnable. If the panel is not attached, the id simply waits in pendingIndex. Ids of 0
     * or below, and screens without a panel, are ignored.
     */
    public final void showSpeakerHint(int userId) {
        if (userId <= 0) {
            return;
        }

        final SibarugaActiveSpeakerPanel panel =
                findActiveSpeakerPanel(
                        findViewById(android.R.id.content));

        if (panel == null) {
            return;
        }

        final RunnableTask updateTask =
                panel.attachRunnable;

        final Handler speakerHandler =
                panel.handler;

        // Written before the post, so the runnable reads the newest id when it runs.
        panel.pendingIndex = userId;

        if (panel.attached) {
            // Removing before posting merges a burst of hints into one pending run, and that run
            // sees only the last id written.
            speakerHandler.removeCallbacks(updateTask);
            speakerHandler.post(updateTask);
        }

        Log.i(
                "SIBARUGA_SPK",
                "t=" + SystemClock.uptimeMillis() +
                        " HINT uid=" + userId);
    }

    /**
     * Needs the client in order to learn the local user id. The log line is written only when
     * every reflective step succeeded and the panel was actually holding the local user.
     */
    public final void clearLocalSpeaker(
            SibarugaActiveSpeakerPanel panel) {
        if (getClient() == null) {
            return;
        }

        try {
            final int localUserId =
                    getClient().getMyUserID();

            // These members are reached by name through reflection. Renaming "retryCount", "pendingIndex", "statusText" or "resetAll"
            // in the panel makes this method do nothing, because every failure is swallowed below.
            // Nothing is reset unless "retryCount" currently holds the local user ID.
            Field pulseField =
                    SibarugaActiveSpeakerPanel.class
                            .getDeclaredField("retryCount");

            pulseField.setAccessible(true);

            if (pulseField.getInt(panel) !=
                    localUserId) {
                return;
            }

            pulseField.setInt(panel, 0);

            Field pendingIndexField =
                    SibarugaActiveSpeakerPanel.class
                            .getDeclaredField("pendingIndex");

            pendingIndexField.setAccessible(true);

            // "pendingIndex" is cleared only when it still points at the local user, so a remote speaker hint
            // set in the meantime survives.
            if (pendingIndexField.getInt(panel) ==
                    localUserId) {
                pendingIndexField.setInt(panel, 0);
            }

            Field statusField =
                    SibarugaActiveSpeakerPanel.class
                            .getDeclaredField("statusText");

            statusField.setAccessible(true);
            statusField.set(panel, "");

            Method resetMethod =
                    SibarugaActiveSpeakerPanel.class
                            .getDeclaredMethod("resetAll");

            resetMethod.setAccessible(true);
            resetMethod.invoke(panel);

            Log.i(
                    "SIBARUGA_SPK",
                    "t=" + SystemClock.uptimeMillis() +
                            " CLEAR_LOCAL uid=" +
                            localUserId);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onVoiceTransmissionChanged(boolean transmitting, boolean transmitFailure) {
        super.onVoiceTransmissionChanged(transmitting, transmitFailure);

        Log.i(
                "SIBARUGA_SPK",
                "t=" + SystemClock.uptimeMillis() +
                        " LOCAL_CALLBACK tx=" +
                        transmitting +
                        " suspended=" +
                        transmitFailure +
                        " raw=" +
                        (getService() != null &&
                                getService().isTransmitting()));

        View leftDrawer =
                findViewById(R.id.listChannels);

        if (leftDrawer
                instanceof SibarugaChannelListView) {
            ((SibarugaChannelListView) leftDrawer)
                    .setTalking(
                    transmitting &&
                            !transmitFailure);
        }

        final ActivityState state = activityState;

        // Below this point the panel is touched only while connected with a client present, since
        // its handling needs the local user id.
        if (state == null || !state.connected || getClient() == null) {
            return;
        }

        // guard is true whenever the local user is not really speaking. For example, tx=true with
        // failure=true gives guard true: pendingRefresh is set, the highlight is turned off and
        // the local speaker is cleared. tx=true with failure=false gives guard false, so the
        // highlight is left alone and the hint below runs.
        boolean guard =
                !transmitting || transmitFailure;

        SibarugaActiveSpeakerPanel panel =
                findActiveSpeakerPanel(
                        findViewById(android.R.id.content));

        if (panel != null) {
            try {
                Field pendingRefreshField =
                        SibarugaActiveSpeakerPanel.class
                                .getDeclaredField("pendingRefresh");

                pendingRefreshField.setAccessible(true);
                pendingRefreshField.setBoolean(
                        panel,
                        guard);

                if (guard) {
                    Field highlightedField =
                            SibarugaActiveSpeakerPanel.class
                                    .getDeclaredField("speakerHighlighted");

                    highlightedField.setAccessible(true);
                    highlightedField.setBoolean(
                            panel,
                            false);

                    clearLocalSpeaker(panel);
                }

                Log.i(
                        "SIBARUGA_SPK",
                        "t=" + SystemClock.uptimeMillis() +
                                " GUARD=" +
                                guard +
                                " raw=" +
                                (getService() != null &&
                                        getService().isTransmitting()) +
                                " enabled=" +
                                (getService() != null &&
                                        getService().isTransmitEnabled()));
            } catch (Exception ignored) {
            }
        }

        // A speaker hint is shown for the local user only on a real transmission. This happens
        // even when no panel exists, in which case showSpeakerHint returns without doing anything.
        if (transmitting && !transmitFailure) {
            showSpeakerHint(
                    getClient().getMyUserID());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The back callback is registered against this activity's lifecycle, so it is dropped
        // automatically when the activity is destroyed.
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this,
                new ActivityResultCallback(this));

        // viewPager and tabLayout come from the parent activity and are null-checked, because the
        // layout may not contain them.
        if (viewPager != null) {
            final SibarugaChannelPagerAdapter adapter =
                    new SibarugaChannelPagerAdapter(
                            this,
                            getSupportFragmentManager());

            viewPager.setAdapter(adapter);

            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
            }

            // Starts on the first tab without scroll animation, so no transition shows on launch.
            viewPager.setCurrentItem(0, false);
        }

        final View rootView =
                findViewById(
                        android.R.id.content);

        if (rootView != null) {
            // The view update is delayed 350 ms, giving the first layout pass time to finish
            // before it runs.
            rootView.postDelayed(
                    new DelayedViewUpdate(rootView, 0),
                    350);
        }

        // Each removal comes before the matching post, so a recreate does not leave a duplicate
        // task queued. Startup order is: self-refresh immediately, startup task at 1500 ms,
        // deferred presence at 2000 ms.
        uiHandler.removeCallbacks(
                channelUpdateTask);

        pollHandler.removeCallbacks(selfRefreshTask);

        pollHandler.post(selfRefreshTask);

        presenceHandler.postDelayed(
                deferredPresenceTask,
                2000);

        pollHandler.postDelayed(startupTask, 1500);
    }

    /**
     * Depth-first, pre-order search that returns the first match. A null view fails both
     * instanceof checks and returns null. Each call walks the tree again, and this runs on every
     * menu preparation and channel-menu click.
     */
    public static SibarugaPresentationLayout findPresentationLayout(View view) {
        if (view instanceof SibarugaPresentationLayout) {
            return (SibarugaPresentationLayout) view;
        }

        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group =
                    (android.view.ViewGroup) view;

            for (int index = 0;
                 index < group.getChildCount();
                 index++) {

                final SibarugaPresentationLayout found =
                        findPresentationLayout(
                                group.getChildAt(index));

                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same depth-first search as findPresentationLayout, but for the speaker panel. It
     * runs on every speaker hint and transmission change, so its cost grows with the number of
     * views.
     */
    public static SibarugaActiveSpeakerPanel findActiveSpeakerPanel(View view) {
        if (view instanceof SibarugaActiveSpeakerPanel) {
            return (SibarugaActiveSpeakerPanel) view;
        }

        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group =
                    (android.view.ViewGroup) view;

            for (int index = 0;
                 index < group.getChildCount();
                 index++) {

                final SibarugaActiveSpeakerPanel found =
                        findActiveSpeakerPanel(
                                group.getChildAt(index));

                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The parent's return value is kept and returned unchanged; this override only adjusts
        // item visibility.
        boolean visible = super.onPrepareOptionsMenu(menu);

        // These five parent items are hidden on every preparation, whatever the state.
        hideMenuItem(R.id.action_join, menu);
        hideMenuItem(R.id.action_leave, menu);
        hideMenuItem(R.id.action_stream, menu);
        hideMenuItem(R.id.action_pause, menu);
        hideMenuItem(R.id.action_upload, menu);

        final Channel myChannel = getMyChannel();

        final boolean authenticated = myChannel != null;

        SibarugaPresentationLayout presentationLayout;

        // Short-circuit order matters. The view tree is searched only when in a channel, and
        // addChannelToDrawer is called only when a layout was found; its boolean result is used as
        // the permission.
        final boolean canManageMyChannel =
                authenticated && myChannel != null
                        && (presentationLayout = findPresentationLayout(findViewById(android.R.id.content))) != null
                        && presentationLayout.addChannelToDrawer(myChannel);

        setMenuItemVisible(
                menu,
                R.id.action_statusnick,
                authenticated);

        MenuItem memberVipItem =
                menu.findItem(R.id.action_member_vip);

        // The item is added when the inflated menu lacks it, at order 102 in the overflow. After
        // that it is always titled, enabled and visible.
        if (memberVipItem == null ) {
            memberVipItem = menu.add(
                    0,
                    R.id.action_member_vip,
                    102,
                    "MEMBER VIP");
            memberVipItem.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }

        memberVipItem.setTitle("MEMBER VIP");
        memberVipItem.setEnabled(true);
        memberVipItem.setVisible(true);

        setMenuItemVisible(
                menu,
                R.id.action_channel_logo,
                canManageMyChannel);

        setMenuItemVisible(
                menu,
                R.id.action_channel_topic_policy,
                canManageMyChannel);

        setMenuItemVisible(
                menu,
                R.id.action_channel_overlay,
                canManageMyChannel);

        setMenuItemVisible(
                menu,
                R.id.action_channel_running_text,
                canManageMyChannel);

        return visible;
    }

    /**
     * Missing ids are ignored, so one helper works for menus that may or may not contain the item.
     */
    public static void hideMenuItem(int itemId, Menu menu) {
        final MenuItem menuItem = menu.findItem(itemId);

        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        final MenuItem menuItem = menu.findItem(itemId);

        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true consumes the click, so nothing else handles it during TX.
        if (rejectIfTransmitting()) {
            return true;
        }

        final int itemId = item.getItemId();
        final Channel myChannel = getMyChannel();

        if (itemId == R.id.action_statusnick) {
            final ChatHost currentChatHost = getService();

            // Missing client, service or own User entry consumes the click without doing anything.
            if (getClient() == null || currentChatHost == null) {
                return true;
            }

            final User me =
                    (User) currentChatHost.usersById.get(getClient().getMyUserID());

            if (me == null) {
                return true;
            }

            SibarugaApi.showProfileDialog(this, me);
            return true;
        }

        SibarugaPresentationLayout permissionLayout;

        // Permission is computed again at click time with the same check as the menu, because
        // channel or layout state may have changed since the menu was prepared.
        final boolean canManageMyChannel =
                myChannel != null
                        && (permissionLayout = findPresentationLayout(findViewById(android.R.id.content))) != null
                        && permissionLayout.addChannelToDrawer(myChannel);

        // Only the four channel-management items are gated. Every other id falls through to the
        // branches below and then to super.
        if (!canManageMyChannel &&
                (itemId == R.id.action_channel_logo ||
                itemId == R.id.action_channel_topic_policy ||
                itemId == R.id.action_channel_overlay ||
                itemId == R.id.action_channel_running_text)) {
            Toast.makeText(
                    this,
                    "Tidak memiliki izin pada channel aktif",
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        if (itemId == R.id.action_channel_logo) {
            final SibarugaPresentationLayout presentationLayout =
                    findPresentationLayout(findViewById(android.R.id.content));

            if (presentationLayout != null && myChannel != null) {
                // inflateDrawer is called before drawerChannelList is read, and the list is still
                // null-checked after that.
                presentationLayout.inflateDrawer();

                final SibarugaDrawerChannelListView channelList =
                        presentationLayout.drawerChannelList;

                if (channelList != null) {
                    channelList.showChannelDialog(myChannel);
                }
            }

            return true;
        }

        if (itemId == R.id.action_channel_topic_policy) {
            openChannelProperties(myChannel, "topic_policy");
            return true;
        }

        if (itemId == R.id.action_channel_overlay) {
            openChannelProperties(myChannel, "overlay");
            return true;
        }

        if (itemId == R.id.action_channel_running_text) {
            openChannelProperties(myChannel, "running_text");
            return true;
        }

        if (itemId == R.id.action_member_vip) {
            // The backend's VIP style decides whether the dialog may change it (none: not VIP).
            final SharedPreferences backend = getSharedPreferences("sibaruga_backend", MODE_PRIVATE);
            // Preferences are read on the UI thread before the worker starts, so the thread
            // captures fixed values.
            final String token = backend.getString("guest_token", "").trim();
            final String callsign = backend.getString("member_callsign", "");
            new Thread(() -> {
                VipSettings settings = null;
                try {
                    // Any failure, such as a network error, a missing "vip_style" key or a parse
                    // error, leaves settings null. The UI runnable still runs in that case, with
                    // null.
                    settings = new VipSettings(SibarugaApi.requestJson("GET", "/me/vip-style", token, null).getJSONObject("vip_style"));
                } catch (Exception ignored) {
                }
                // Posted back to the main thread because the dialog it shows must be created
                // there.
                runOnUiThread(new UiTaskRunnable(this, callsign, settings, 12));
            }, "sibaruga-vip-style").start();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While a refresh is running, the call only records force and returns. Two calls during one
     * refresh, first false then true, leave refreshForcePending true. When disconnected, without
     * client or service, or not in a channel, the receive mute is cleared instead.
     */
    public final void refreshSelfRx(boolean force) {
        if (refreshInProgress) {
            refreshForcePending = refreshForcePending || force;
            return;
        }

        final ActivityState state = activityState;

        if (state == null || !state.connected) {
            ChannelPolicyClient.clearRxMute(this);
            return;
        }

        if (getClient() == null || getService() == null
        ) {
            ChannelPolicyClient.clearRxMute(this);
            return;
        }

        final int chId = getClient().getMyChannelID();

        if (chId <= 0) {
            ChannelPolicyClient.clearRxMute(this);
            return;
        }

        final ChannelPolicy cached =
                ChannelPolicyClient.getCachedSessionPolicy(
                        chId);

        // The entry's own channelId is checked against the current channel, so a policy for
        // another channel is never applied. The cached policy is applied at once, before the fresh
        // lookup finishes.
        if (cached != null && cached.channelId == chId) {
            ChannelPolicyClient.applyRxBlock(this, cached);
        }

        // The username is resolved here on the UI thread because it reads the service's user map.
        final String csUser = resolveUsername();

        final Context appContext =
                getApplicationContext();

        final SharedPreferences preferences =
                getSharedPreferences(
                        "sibaruga_backend",
                        MODE_PRIVATE);

        final int serverId = preferences.getInt(
                "active_server_id",
                0);
        Log.i(
                "SIBARUGA_RX",
                "refresh start sid=" +
                        serverId +
                        " ch=" +
                        chId +
                        " cs=" +
                        csUser +
                        " force=" +
                        force);

        // Set before the thread starts, so any call arriving in the meantime takes the
        // early-return path above.
        refreshInProgress = true;

        new Thread(
                new LookupTask(this,
                        force,
                        appContext,
                        chId,
                        csUser,
                        serverId),
                "sibaruga-self-rx").start();
    }

    /**
     * Runs only for "member" accounts with a non-empty token; a missing account_type defaults to
     * "guest" and skips the sync. A second call while one sync is running returns at once.
     */
    public final void startIdentitySync() {
        if (identitySyncRunning ||
                isFinishing() ||
                isDestroyed()) {
            return;
        }

        final SharedPreferences preferences =
                getSharedPreferences(
                        "sibaruga_backend",
                        MODE_PRIVATE);

        if (!"member".equals(
                preferences.getString(
                        "account_type",
                        "guest"))) {
            return;
        }

        final String guestToken =
                preferences.getString(
                        "guest_token",
                        "")
                        .trim();

        if (guestToken.isEmpty()) {
            return;
        }

        identitySyncRunning = true;

        new Thread(
                new BackgroundLoadTask(this,
                        19,
                        guestToken),
                "sibaruga-identity-sync").start();
    }

    /**
     * Channel ids of 0 or below and gender values above 6 are rejected. Events for a channel other
     * than the current one are dropped, so a stale update after leaving starts no thread. The
     * thread name is built from a fixed prefix and the user id.
     */
    public final void startPresenceUpdate(
            int userId,
            int channelId,
            int gender) {
        if (channelId <= 0 ||
                gender > 6) {
            return;
        }

        final ActivityState state = activityState;

        if (state == null ||
                !state.connected ||
                getClient() == null ||
                getService() == null) {
            return;
        }

        final int activeChannelId =
                getClient().getMyChannelID();

        if (activeChannelId != channelId) {
            return;
        }

        final String csUser = resolveUsername();

        final Context appContext =
                getApplicationContext();

        new Thread(new ActivityLoadRunnable(
                this,
                appContext,
                channelId,
                csUser,
                userId,
                gender),
                StringUtils.prefixed(userId, "sibaruga-presence-")).start();
    }

    /**
     * A saved "member_username" wins and is trimmed and uppercased. Otherwise the own nickname is
     * cut at the first " - " and then at the first space, so "budi - VIP" becomes "BUDI" and "Andi
     * Putra" becomes "ANDI". An empty result falls back to szUsername. Locale.ROOT keeps the
     * casing independent of the device locale.
     */
    public final String resolveUsername() {
        final SharedPreferences prefs =
                getSharedPreferences("sibaruga_backend", MODE_PRIVATE);

        String saved = prefs.getString("member_username", "");

        if (saved != null && !saved.trim().isEmpty()) {
            return saved.trim().toUpperCase(Locale.ROOT);
        }

        final ActivityState state = activityState;

        if (state == null || !state.connected ||
                getService() == null || getClient() == null) {
            return "";
        }

        final User me =
                (User) getService().usersById.get(
                        getClient().getMyUserID());

        if (me == null) {
            return "";
        }

        String nick =
                me.szNickname == null ? "" : me.szNickname.trim();

        if (!nick.isEmpty()) {
            // Strip a " - " suffix and anything after the first word
            int badge =
                    nick.indexOf(" - ");

            // Only a separator after the first character counts, so a nickname beginning with " -
            // " is not cut here.
            if (badge > 0) {
                nick = nick.substring(0, badge);
            }

            nick = nick.trim();

            int space =
                    nick.indexOf(' ');

            if (space > 0) {
                nick = nick.substring(0, space);
            }

            nick = nick.trim();

            if (!nick.isEmpty()) {
                return nick.toUpperCase(Locale.ROOT);
            }
        }

        return me.szUsername == null ?
                "" : me.szUsername.trim().toUpperCase(Locale.ROOT);
    }

    @Override
    public final void onRefreshRequested(long chId) {

        if (chId <= lastRefreshTime ||
                isFinishing() ||
                isDestroyed()) {
            return;
        }

        lastRefreshTime = chId;

        // Removing first makes a burst of requests collapse into a single scheduled poll.
        pollHandler.removeCallbacks(pollTask);

        pollHandler.postDelayed(
                pollTask,
                Math.max(
                        100,
                        1000 -
                                (SystemClock.elapsedRealtime() -
                                        lastRefreshElapsed)));
        }

    @Override
    public final void onUserLeftChannel(
            int channelId,
            User user) {
        // A null user or missing client is never treated as self.
        final boolean self =
                user != null &&
                        getClient() != null &&
                        user.nUserID ==
                                getClient().getMyUserID();

        final View view =
                findViewById(R.id.listChannels);

        if (view instanceof SibarugaChannelListView) {
            final SibarugaChannelListView channelList =
                    (SibarugaChannelListView) view;

            // For the local user, the adapter's user keys are cached before super handles the
            // leave, while the old member list is still in place.
            if (self) {
                if (channelId > 0 &&
                        channelList.channelAdapter != null) {
                    channelList.channelAdapter.cacheUserKeys();
                }
            } else if (
                    user != null &&
                            channelId > 0) {
                String identity =
                        channelList.getNickname(user);

                if (!identity.isEmpty()) {
                    // The key has the form server key, then '|', channel id, '|', identity.
                    // Entries are removed under this key from both the per-list start times and
                    // the shared static rank cache. An empty identity removes nothing.
                    String key = channelList.serverKey() +
                            '|' +
                            channelId +
                            '|' +
                            identity;

                    channelList.refreshStartMs.remove(key);

                    SibarugaChannelListView.rankCache.remove(key);
                }
            }
        }

        super.onUserLeftChannel(channelId, user);

        // After super, a self leave clears the receive mute and schedules a follow-up task after
        // 250 ms.
        if (self) {
            ChannelPolicyClient.clearRxMute(this);

            pollHandler.postDelayed(
                    new ActivityTask(this, 6),
                    250);
        }
    }

    @Override
    public final void onSessionReset() {
        int channelId = 0;

        // Reading the channel id is wrapped in a try, so an exception from the client during reset
        // falls back to 0 and skips the key caching.
        try {
            if (getClient() != null) {
                channelId = getClient().getMyChannelID();
            }
        } catch (Exception ignored) {
        }

        if (channelId > 0) {
            final View view =
                    findViewById(R.id.listChannels);

            if (view instanceof SibarugaChannelListView) {
                final SibarugaChannelListView channelList =
                        (SibarugaChannelListView) view;

                if (channelId > 0 && channelList.channelAdapter != null) {

                    channelList.channelAdapter.cacheUserKeys();
                }
            }
        }

        // Set to 0 so that the next onRefreshRequested with any positive value is accepted after
        // the reset. The pending poll is also removed before super runs.
        lastRefreshTime = 0;

        pollHandler.removeCallbacks(pollTask);

        super.onSessionReset();
    }

    @Override
    public final void onUserListChanged(User user) {
        refreshViews();

        // A new task instance is posted on each call. Removing callbacks would not match earlier
        // instances, so rapid changes queue several runs.
        pollHandler.postDelayed(new ActivityTask(this, 7), 250);
    }

    @Override
    public void onUserJoinedChannel(User user) {
        boolean self = user != null && getClient() != null &&
                user.nUserID ==
                        getClient().getMyUserID();

        View view = findViewById(R.id.listChannels);

        SibarugaChannelListView channelList =
                view instanceof SibarugaChannelListView ?
                        (SibarugaChannelListView) view : null;

        if (self) {
            if (channelList != null) {
                int channelId = user.nChannelID;

                String currentUsername = resolveUsername();

                if (channelId > 0) {
                    // The pending join records channel, wall-clock time and normalized username,
                    // and is recorded only for a positive channel id.
                    channelList.pendingChannelId = channelId;

                    channelList.pendingSince = System.currentTimeMillis();

                    channelList.pendingUsername =

                            currentUsername == null ?
                                    "" :
                                    currentUsername.trim()
                                            .toUpperCase(Locale.ROOT);

                    if (channelList.channelAdapter != null) {
                        channelList.channelAdapter.cacheUserKeys();
                    }
                }
            }

            activeChannelHint = 0;
        } else if (user != null && getClient() != null) {
            final int trackedChannelId = getClient().getMyChannelID();

            // Other users are tracked only when they join the local user's current channel and
            // that channel is not suppressed in the list.
            if (trackedChannelId > 0 && user.nChannelID == trackedChannelId && channelList != null
                    && !channelList.isChannelSuppressed(trackedChannelId)
                    && user.nChannelID > 0) {

                String identity =
                        channelList.presenceKey(user);

                if (!identity.isEmpty()) {
                    // The join time is stored by presence key and any cached rank is dropped, so
                    // refreshOrder recomputes this user's position.
                    channelList.refreshStartMs.put(identity,
                            System.currentTimeMillis());

                    SibarugaChannelListView.rankCache.remove(identity);

                    if (channelList.channelAdapter != null) {
                        channelList.channelAdapter.refreshOrder();
                    }
                }
            }
        }

        super.onUserJoinedChannel(user);

        if (getClient() != null) {
            final int myChannelId = getClient().getMyChannelID();

            if (self) {
                // For a self join, identity sync, a feature entitlement refresh keyed by server
                // and channel path, and a forced receive refresh all start here.
                startIdentitySync();

                final SharedPreferences preferences =
                        getSharedPreferences(
                                "sibaruga_backend",
                                MODE_PRIVATE);

                final int serverId =
                        preferences.getInt(
                                "active_server_id",
                                0);

                Channel joinedChannel =
                        (Channel) getService().channelsById.get(myChannelId);

                // If the channel is missing from channelsById, the path is "" and the entitlement
                // refresh receives an empty key.
                String channelKey =
                        buildChannelPath(joinedChannel);

                FeatureEntitlementCache.enqueueRefresh(
                        serverId,
                        getApplicationContext(),
                        channelKey);

                refreshSelfRx(true);
            } else if (user.nChannelID == myChannelId) {

                ChannelPolicy channelPolicy =
                        ChannelPolicyClient.getCachedSessionPolicy(
                                myChannelId);

                if (channelPolicy != null) {
                    // A cached policy is applied again when someone joins the current channel, so
                    // that the receive block covers the newcomer.
                    ChannelPolicyClient.applyRxBlock(this, channelPolicy);
                }

                if (channelList != null && !channelList.isChannelSuppressed(myChannelId)) {
                    int userId =
                            user.nUserID;

                    // The per-user task runs 250 ms later, only when the list exists and the
                    // channel is not suppressed.
                    pollHandler.postDelayed(
                            new ChannelUserTask(this, userId, myChannelId),
                            250);
                }
            }
        }
    }

    @Override
    public final void onSessionChanged() {
        refreshViews();

        pollHandler.postDelayed(new ActivityTask(this, 7), 250);
    }

    @Override
    public final void onUserStateChanged(User user) {
        super.onUserStateChanged(user);

        final ActivityState currentActivityState =
                activityState;

        // Own state changes, and users outside the current channel, are ignored. The check also
        // returns early when disconnected or when client or service is missing.
        if (currentActivityState == null ||
                !currentActivityState.connected ||
                getService() == null ||
                getClient() == null ||
                user.nUserID == getClient().getMyUserID() ||
                user.nChannelID != getClient().getMyChannelID()) {
            return;
        }

        // Lowest user state bit marks an active voice stream
        boolean voiceActive =
                (user.uUserState & 1) != 0;

        Log.i(
                "SIBARUGA_SPK",
                "t=" + SystemClock.uptimeMillis() +
                        " REMOTE_EVENT uid=" +
                        user.nUserID +
                        " voice=" +
                        voiceActive +
                        " nick=" +
                        (user.szNickname == null ? "" : user.szNickname));

        // Only voice-on produces a hint; voice-off is not handled here.
        if (voiceActive) {
            showSpeakerHint(user.nUserID);
        }
    }

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7210 is an avatar preview. The payload is normalized, Base64-decoded and
        // turned into a bitmap. avatarBase64 changes only after all three steps succeed.
        if (requestCode == 7210) {
            if (resultCode != RESULT_OK ||
                    data == null) {
                return;
            }

            final String previewBase64 =
                    data.getStringExtra(
                            "sibaruga_avatar_base64");

            if (previewBase64 == null ||
                    previewBase64.isEmpty()) {
                return;
            }

            try {
                final String normalizedBase64 =
                        SibarugaApi.readAvatarPayload(previewBase64);
                final byte[] avatarBytes =
                        Base64.decode(
                                normalizedBase64,
                                Base64.DEFAULT);
                final Bitmap previewBitmap =
                        BitmapFactory.decodeByteArray(
                                avatarBytes,
                                0,
                                avatarBytes.length);

                // decodeByteArray returns null for bytes that are not an image. Throwing here
                // sends that case to the same toast as a Base64 error.
                if (previewBitmap == null) {
                    throw new IllegalArgumentException(
                            "avatar_preview_invalid");
                }

                avatarBase64 = normalizedBase64;
                avatarPreviewStale = false;

                final ImageView previewView =
                        avatarPreviewRef.get();

                if (previewView != null) {
                    previewView.setImageBitmap(previewBitmap);
                } else {
                    // Nothing will display the bitmap, so its pixel memory is freed at once.
                    previewBitmap.recycle();
                }
            } catch (Exception exception) {
                Toast.makeText(
                        this,
                        "Pratinjau foto tidak dapat ditampilkan. Silakan pilih ulang.",
                        Toast.LENGTH_LONG)
                        .show();
            }

            return;
        }

        // Request code 7211 is a channel logo choice. Any other code is ignored after super has
        // seen it.
        if (requestCode != 7211) {
            return;
        }

        if (resultCode != RESULT_OK ||
                data == null) {
            return;
        }

        final String chosenAvatarBase64 =
                data.getStringExtra("sibaruga_avatar_base64");

        // The logo fields are copied into locals before the thread starts, so later changes to the
        // fields do not affect this upload. logoChannelSource is passed as the success message.
        final int channelId = logoChannelId;
        final String channelKey = logoChannelKey;
        final String channelName = logoChannelName;
        final String successMessage = logoChannelSource;

        if (chosenAvatarBase64 == null ||
                chosenAvatarBase64.isEmpty() ||
                channelId <= 0 ||
                channelKey.isEmpty()) {
            return;
        }

        final SharedPreferences preferences =
                getSharedPreferences("sibaruga_backend", MODE_PRIVATE);

        // The token is trimmed and may be empty; the upload thread is started either way.
        final String authorizationToken =
                preferences.getString(
                        "guest_token",
                        "")
                        .trim();

        new Thread(new ChannelLogoUpdater(this, authorizationToken, channelId, channelKey, channelName, successMessage, chosenAvatarBase64),
                        "sibaruga-channel-logo-upload")
                .start();
    }
}
