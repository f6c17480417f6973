/*
 * One Runnable type carries four background or UI jobs, selected by mode. Mode 0 saves channel
 * metadata for ChannelPropActivity. Mode 1 refreshes moderation, policy and cached channel state
 * for the drawer channel list. Mode 2 applies a refreshed channel policy inside
 * SibarugaMainActivity. Any other mode saves a VIP style for MainActivity. The shared fields mean
 * different things per mode and per constructor, so each branch casts target and payload to the
 * type its constructor stored. Modes 0, 1 and the default make network calls and send UI work back
 * through runOnUiThread or a Handler. Mode 2 changes views directly and posts only follow-up
 * refresh tasks.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;

import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.ExecutorService;

public final class UiTask implements Runnable {

    public final int mode;
    public final KeyEvent.Callback target;
    public final String callsign;
    public final int serverId;
    public final int channelId;
    public final String name;
    public final Object payload;

    /**
     * Always builds a mode 1 task; payload is the Channel whose name and topic are sent when
     * channel state is fetched again.
     */
    public UiTask(SibarugaDrawerChannelListView target, int serverId, String callsign, String name, int channelId, Channel channel) {
        this.mode = 1;
        this.target = target;
        this.serverId = serverId;
        this.callsign = callsign;
        this.name = name;
        this.channelId = channelId;
        this.payload = channel;
    }

    /**
     * The caller picks the mode; the name argument lands in callsign and accountId lands in name,
     * which is how modes 0 and 2 read them back.
     */
    public UiTask(AppCompatActivity target, String name, int serverId, int channelId, String accountId, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.callsign = name;
        this.serverId = serverId;
        this.channelId = channelId;
        this.name = accountId;
        this.payload = payload;
    }

    /**
     * Sets mode 3, which matches no case label and so runs the default branch; payload is the
     * dialog passed on after a successful save.
     */
    public UiTask(String name, int serverId, String accountId, int channelId, MainActivity target, AlertDialog dialog) {
        this.mode = 3;
        this.callsign = name;
        this.serverId = serverId;
        this.name = accountId;
        this.channelId = channelId;
        this.target = target;
        this.payload = dialog;
    }

    @Override
    public final void run() {
        String name;
        String callsign;

        switch (mode) {
            case 0: {
                ChannelPropActivity activity = (ChannelPropActivity)target;
                callsign = this.callsign;
                int serverId = this.serverId;
                int channelId = this.channelId;
                name = this.name;
                String channelNo = (String)payload;
                try {
                    Channel channel = activity.channel;
                    // The returned record's channelNo is reused in the local name variable, so
                    // name no longer holds the account value after this line.
                    name = SibarugaApi.updateChannelMeta(callsign, serverId, channelId, name, name, channel.szName, channel.szTopic, channelNo).channelNo;
                    // A non-blank channel number from the server replaces the one the caller gave,
                    // trimmed; a blank one keeps the caller's value.
                    if (name != null && !name.trim().isEmpty()) channelNo = name.trim();
                    ExecutorService executor = ChannelImageCache.ioExecutor;
                    // Only positive channel IDs with codes like "CH0042" are cached; "CH12" has
                    // too few digits and "ch0042" fails the upper-case pattern.
                    if (channelId > 0 && channelNo != null && channelNo.matches("CH[0-9]{3,6}")) {
                        ChannelImageCache.channelCodes.put(channelId, channelNo);
                    }
                    // Success and failure each post their own UI runnable, so the activity hears
                    // back exactly once.
                    activity.runOnUiThread(new ChannelPropRunnable(activity, 2));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new ChannelSaveErrorToast(activity, e, 3));
                    return;
                }
            }
            case 1: {
                SibarugaDrawerChannelListView view = (SibarugaDrawerChannelListView)target;
                int serverId = this.serverId;
                callsign = this.callsign;
                name = this.name;
                int channelId = this.channelId;
                Channel channel = (Channel)payload;
                ConcurrentHashMap controlCache = SibarugaDrawerChannelListView.channelControls;
                Handler handler = view.mainHandler;

                // Controls are cached per server ID, and the freshness check below decides whether
                // this entry is reused or fetched again.
                ChannelInfo controls = (ChannelInfo)controlCache.get(serverId);
                ChannelPermissions moderation = null;
                // A failed moderation lookup leaves moderation null, and that null is what an edit
                // task receives.
                try {
                    moderation = ModerationApi.getModerationState(serverId, view.getContext(), callsign);
                } catch (Exception ignored) {
                }

                try {
                    ChannelPolicyClient.getPolicy(view.getContext(), serverId, callsign, "");
                    // The mode 7 refresh is posted only when the policy fetch did not throw.
                    handler.post(new ChannelListRunnable(view, 7));
                } catch (Exception ignored) {
                }

                Long synced = (Long)SibarugaDrawerChannelListView.lastSyncTimes.get(serverId);
                // A fetch runs when there is no cached entry, no sync time, or the last sync is at
                // least 60,000 ms old; a sync 30,000 ms ago reuses the cache.
                if (controls == null || synced == null || System.currentTimeMillis() - synced >= 60_000L) {
                    try {
                        controls = SibarugaApi.fetchChannelState(name, channelId, 0, callsign, channel.szName, channel.szTopic);
                        controlCache.put(serverId, controls);
                        String metaKey = ChannelImageCache.channelKey(channelId, callsign);
                        // Number, name and topic are saved under keys built from the same channel
                        // key, so each channel gets its own three entries.
                        view.getContext().getSharedPreferences("sibaruga_backend", 0).edit().putString("channel_no:" + metaKey, controls.channelNo)
                                .putString("channel_name:" + metaKey, controls.channelName).putString("channel_topic:" + metaKey, controls.topic).apply();
                        // The sync time is recorded only after a successful fetch, so a failure
                        // makes the next run try again.
                        SibarugaDrawerChannelListView.lastSyncTimes.put(serverId, System.currentTimeMillis());
                        // The list refresh with mode 8 is posted only for the root channel.
                        if (view.isRootChannel(channel))
                            handler.post(new ChannelListRunnable(view, 8));
                    } catch (Exception ignored) {
                    }
                }
                // The pending mark for this server is cleared on every run, whether or not the
                // fetches succeeded.
                SibarugaDrawerChannelListView.pendingChannelIds.remove(serverId);
                // The forced flag is consumed here, and only a forced request opens the edit task,
                // possibly with stale or null controls.
                if (SibarugaDrawerChannelListView.forcedChannelIds.remove(serverId)) {
                    handler.post(new ChannelEditTask(view, controls, channel, channelId, callsign, moderation));
                    return;
                }
                return;
            }
            case 2: {
                SibarugaMainActivity activity = (SibarugaMainActivity)target;
                callsign = this.callsign;
                int serverId = this.serverId;
                int channelId = this.channelId;
                name = this.name;
                ChannelPolicy policy = (ChannelPolicy)payload;
                // The in-progress flag is cleared before anything else so a new refresh can start
                // even if this one returns early.
                activity.refreshInProgress = false;
                // A forced refresh queued during this one is started before the finishing check,
                // but only while the activity is still alive.
                if (activity.refreshForcePending && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshForcePending = false;
                    activity.pollHandler.post(new ActivityTask(activity, 3));
                }
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // In this mode the callsign field carries error text, so a non-empty value is
                // logged as a failed refresh.
                if (!callsign.isEmpty()) Log.e("SIBARUGA_RX", "refresh FAIL sid=" + serverId + " ch=" + channelId + " cs=" + name + " err=" + callsign);
                // A result for a channel the client has already left is dropped without applying
                // it.
                if (activity.getClient() == null || activity.getClient().getMyChannelID() != channelId) {
                    Log.w("SIBARUGA_RX", "refresh dropped: channel changed from " + channelId);
                    return;
                } else {
                    if (policy == null) {
                        Log.w("SIBARUGA_RX", "refresh NULL sid=" + serverId + " ch=" + channelId + " cs=" + name);
                        return;
                    }
                    Log.i("SIBARUGA_RX", "refresh OK sid=" + policy.serverId + " ch=" + policy.channelId + " cs=" + name + " autoRx=" + policy.autoRxBlockNonCitizen + " selfCitizen=" + policy.selfCitizen + " selfAuthority=" + policy.selfAuthority + " selfAllowRx=" + policy.sessionAllowRx + " selfRx=" + policy.selfRxBlocked + " listed=" + policy.rxBlockedUsernames.contains(ChannelPolicyClient.normalizeUsername(name)) + " rxList=" + policy.rxBlockedUsernames);
                    // The RX block is applied before icons and list order are refreshed, so those
                    // views read the new policy.
                    ChannelPolicyClient.applyRxBlock(activity, policy);
                    SibarugaPresentationLayout layout = SibarugaMainActivity.findPresentationLayout(activity.findViewById(android.R.id.content));
                    if (layout != null) layout.updateIcons(layout.currentChannelId());
                    View row = activity.findViewById(R.id.listChannels);
                    if (row instanceof SibarugaChannelListView) {
                        SibarugaChannelListView channelList = (SibarugaChannelListView)row;
                        // Only a list still waiting on this channel is resolved; a pending mark
                        // for another channel is left alone.
                        if (channelList.pendingChannelId == channelId) {
                            boolean remove = false;
                            // The pending mark is cleared only when at least 600 ms have passed, a
                            // policy fetch happened at or after pendingSince, and the user appears
                            // in the policy; with pendingSince 1000, now 1700 and a fetch at 1200,
                            // all three time checks pass.
                            if (channelId > 0 && System.currentTimeMillis() - channelList.pendingSince >= 600L) {
                                Long policyTime = (Long)ChannelPolicyClient.policyFetchTimes.get(channelId);
                                long safePolicyTime = policyTime != null ? policyTime.longValue() : 0L;
                                Long sessionTime = (Long)ChannelPolicyClient.sessionPolicyFetchTimes.get(channelId);
                                // The newer of the two fetch times is used, and a channel with
                                // neither counts as time 0, which fails the check.
                                long policyTimestamp = Math.max(safePolicyTime, sessionTime != null ? sessionTime.longValue() : 0L);
                                if (policyTimestamp >= channelList.pendingSince) {
                                    String activeUser = channelList.pendingUsername;
                                    // An empty pending name falls back to the list's current user;
                                    // if that is also empty, the mark is not cleared.
                                    if (activeUser.isEmpty()) activeUser = channelList.findCurrentUsername();
                                    // presenceRank returning Integer.MAX_VALUE is taken to mean
                                    // the user is not present in the policy.
                                    if (!activeUser.isEmpty() && policy.presenceRank(activeUser) != Integer.MAX_VALUE)
                                        remove = true;
                                }
                            }
                            if (remove) {
                                channelList.pendingChannelId = 0;
                                channelList.pendingSince = 0L;
                                channelList.pendingUsername = "";
                                if (channelList.channelAdapter != null) {
                                    channelList.channelAdapter.refreshOrder();
                                }
                            } else {
                                // The check is retried up to six times, 350 ms apart; the seventh
                                // failure clears the pending mark anyway so the list does not wait
                                // forever.
                                if (activity.activeChannelHint < 6) {
                                    ++activity.activeChannelHint;
                                    activity.pollHandler.postDelayed(new ActivityTask(activity, 4), 350L);
                                    return;
                                }
                                if (channelList.pendingChannelId == channelId) {
                                    channelList.pendingChannelId = 0;
                                    channelList.pendingSince = 0L;
                                    channelList.pendingUsername = "";
                                    if (channelList.channelAdapter != null) {
                                        channelList.channelAdapter.refreshOrder();
                                    }
                                }
                            }
                        }
                        // The retry counter is reset only when this path ends without scheduling a
                        // retry; if the channel list view is absent, it keeps its value.
                        activity.activeChannelHint = 0;
                        return;
                    }
                    return;
                }
            }
            default: {
                callsign = this.callsign;
                int serverId = this.serverId;
                name = this.name;
                int accountId = this.channelId;
                MainActivity activity = (MainActivity)target;
                AlertDialog dialog = (AlertDialog)payload;
                String displayName;
                try {
                    // The account ID travels in channelId for this mode, as the third constructor
                    // stored it.
                    SaveResult profile = SibarugaApi.updateVipStyle(serverId, callsign, name, accountId);
                    // The member callsign comes from preferences and is "" if it was never saved.
                    displayName = activity.getSharedPreferences("sibaruga_backend", 0).getString("member_callsign", "");
                    // The returned colour and style are recorded locally before the dialog
                    // runnable is posted.
                    ColorNames.putColor(profile.username, displayName, profile.color, profile.style);
                    activity.runOnUiThread(new ShowDialogRunnable(activity, dialog, 1));
                    return;
                } catch (Exception e) {
                    // Any failure in the update or the local save posts the error task instead, so
                    // the dialog runnable is not run.
                    activity.runOnUiThread(new ActivityUiTask(activity, 5));
                    return;
                }
            }
        }
    }
}
