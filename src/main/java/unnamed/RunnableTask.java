/*
 * Runs one of many UI and client jobs, chosen by taskId, on the object held in target, which each
 * case casts to the type it expects. Cases 11 to 19, including the three private methods they
 * call, are polling loops. Each loop reposts this same instance on the target's handler after a
 * fixed delay, most of them only while the target reports itself attached. These loops read the
 * connected client through ThemeApplication.getCurrentActivity() and its service's usersById and
 * channelsById maps, and keep their per-view caches in fields of the target view. The other cases
 * are one-shot callbacks on framework objects such as lists, fragments, LiveData, ViewPager and
 * API client connections.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaBusyBadgeView;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaGlobalBackgroundLayout;
import dk.galbemex.gui.SibarugaOnlineUsersBackgroundLayout;
import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.SibarugaRoleBadgeView;
import dk.galbemex.gui.SibarugaStableStatusTextView;
import dk.galbemex.gui.SibarugaUserRowLayout;
import dk.galbemex.gui.SibarugaVipAvatarDecorationView;
import dk.galbemex.gui.ThemeApplication;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RunnableTask implements Runnable
{
    /**
     * Selects the job run() performs. Each value fixes the runtime type target must have, and any
     * value outside 0 to 25 falls through to the sign-in failure branch.
     */
    public final int taskId;
    /**
     * Cast without a check on every run, so pairing a taskId with the wrong type throws
     * ClassCastException. The polling jobs repost this same instance, so the id and target pair
     * stays fixed for the life of each loop.
     */
    public final Object target;

    public RunnableTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Refreshes the role, star, TX-block, RX-block and home badges of the user row containing this
     * badge, then reposts itself every 1.2 s while the badge is attached. The row's user is found
     * first from the row's bound id, then from the id cached in the badge's retryCount and
     * lastName fields, then by scanning all users. Role data is read from the moderation and
     * policy caches, and a background fetch per channel starts at most once every 5 s.
     */
    private final void updateRoleBadge() {
        SibarugaRoleBadgeView badge = (SibarugaRoleBadgeView) this.target;
        View parent = (View) badge.getParent();
        // Walks up the ancestors until a SibarugaUserRowLayout is found or the chain ends; a badge
        // outside such a row changes nothing and only reschedules.
        while (true) {
            if (parent == null || parent instanceof SibarugaUserRowLayout) {
                if (parent instanceof SibarugaUserRowLayout) {
                    SibarugaUserRowLayout row = (SibarugaUserRowLayout) parent;
                    TextView nicknameView = (TextView) row.findViewById(R.id.nickname);
                    TextView starView = (TextView) row.findViewById(R.id.sibaruga_role_star);
                    ImageView txBlockBadge = (ImageView) row.findViewById(R.id.sibaruga_tx_block_badge);
                    ImageView rxBlockBadge = (ImageView) row.findViewById(R.id.sibaruga_rx_block_badge);
                    ImageView homeBadge = (ImageView) row.findViewById(R.id.sibaruga_home_badge);
                    // If any of the five sibling views is missing from the row, every badge is
                    // left exactly as it is.
                    if (nicknameView != null && starView != null && txBlockBadge != null && rxBlockBadge != null
                            && homeBadge != null) {
                        MainActivity activity = ThemeApplication.getCurrentActivity();
                        if (activity != null) {
                            ActivityState state = activity.activityState;
                            // Without a live connection and client, control falls to the reset
                            // after this block, which hides every badge and clears the cache.
                            if (state != null && state.connected && activity.getService() != null
                                    && activity.getService().teamTalk != null) {
                                String nickname;
                                if (nicknameView.getText() == null) {
                                    nickname = "";
                                } else {
                                    nickname = nicknameView.getText().toString().trim();
                                }
                                // callsign is the text before the first " - " in the canonical
                                // nickname: for "AB1 - Ann" it becomes "AB1". A separator at index
                                // 0, or none at all, gives an empty callsign.
                                String normalizedNickname = SibarugaRoleBadgeView.canonicalName(nickname);
                                int separator = normalizedNickname.indexOf(" - ");
                                String callsign;
                                if (separator > 0) {
                                    callsign = normalizedNickname.substring(0, separator).trim();
                                } else {
                                    callsign = "";
                                }
                                ChatHost chatHost = activity.getService();
                                int boundUserId = row.getBoundUserId();
                                User user;
                                // The row's own bound id wins and is cached in the badge, with
                                // retryCount holding the user id and lastName the nickname it was
                                // found under.
                                if (boundUserId > 0) {
                                    badge.retryCount = boundUserId;
                                    badge.lastName = nickname;
                                    user = (User) chatHost.usersById.get(boundUserId);
                                } else {
                                    user = null;
                                }
                                // The cached id is reused only while the row's nickname is
                                // unchanged. The user is kept only if its display name still
                                // equals the nickname or its canonical username equals a non-empty
                                // parsed callsign.
                                if (user == null && nickname.equals(badge.lastName)) {
                                    int cachedUserId = badge.retryCount;
                                    if (cachedUserId > 0) {
                                        user = (User) chatHost.usersById.get(cachedUserId);
                                        if (user != null) {
                                            String displayName = MicGainConverter.getDisplayName(activity.getBaseContext(), user);
                                            String username = SibarugaRoleBadgeView.canonicalName(user.szUsername);
                                            if (!nickname.equals(displayName) && (callsign.isEmpty() || !callsign.equals(username))) {
                                                user = null;
                                            }
                                        }
                                    }
                                }
                                User rowUser;
                                // On leaving this labelled block, rowUser is the user found so
                                // far. If none was found, it is the first user whose display name
                                // equals the nickname or whose canonical username equals a
                                // non-empty callsign, in the map's iteration order, so with
                                // duplicate names the first match wins.
                                lookup: {
                                    if (user == null) {
                                        // The cache is cleared before scanning, so a scan that
                                        // finds nobody leaves no stale id behind.
                                        badge.retryCount = 0;
                                        badge.lastName = nickname;
                                        Iterator iterator = chatHost.usersById.values().iterator();
                                        while (iterator.hasNext()) {
                                            rowUser = (User) iterator.next();
                                            if (rowUser == null) {
                                                continue;
                                            }
                                            String displayName = MicGainConverter.getDisplayName(activity.getBaseContext(), rowUser);
                                            String username = SibarugaRoleBadgeView.canonicalName(rowUser.szUsername);
                                            if (nickname.equals(displayName) || !callsign.isEmpty() && callsign.equals(username)) {
                                                // Caching the match lets later ticks skip the full
                                                // scan while the nickname stays the same.
                                                badge.retryCount = rowUser.nUserID;
                                                break lookup;
                                            }
                                        }
                                    }
                                    rowUser = user;
                                }
                                // A row with no resolved user, or a user whose channel id is 0 or
                                // below, ends in the hide-all block further down.
                                if (rowUser != null) {
                                    int channelId = rowUser.nChannelID;
                                    if (channelId > 0) {
                                        String username = SibarugaRoleBadgeView.canonicalName(rowUser.szUsername);
                                        if (!username.isEmpty()) {
                                            // The user's real canonical username replaces the
                                            // callsign parsed from the nickname whenever it is not
                                            // empty.
                                            callsign = username;
                                        }
                                        // refreshTimes maps a channel id to the earliest
                                        // wall-clock time at which the next role fetch may start.
                                        long now = System.currentTimeMillis();
                                        ConcurrentHashMap refreshTimes = SibarugaRoleBadgeView.channelRoles;
                                        Long nextRefresh = (Long) refreshTimes.get(channelId);
                                        // Role lookups per channel are throttled to one every 5 seconds
                                        if ((nextRefresh == null || now >= nextRefresh)
                                                && SibarugaRoleBadgeView.pendingLookups.add(channelId)) {
                                            // pendingLookups.add returns false while a fetch for
                                            // this channel is still pending, so no second thread
                                            // starts. The next allowed time moves 5 s ahead only
                                            // when a fetch actually starts.
                                            refreshTimes.put(channelId, now + 5000L);
                                            // The application context is handed to the fetch
                                            // thread rather than the view's own context.
                                            Context applicationContext = badge.getContext().getApplicationContext();
                                            String channelKey = ChannelPathUtil.getChannelPath(activity, channelId);
                                            // The own callsign sent with the fetch comes from the
                                            // stored member_callsign, then the own username, then
                                            // the text before " - " in the own canonical nickname.
                                            // Each later source is used only while the earlier
                                            // ones gave an empty string.
                                            String storedCallsign = activity.getSharedPreferences("sibaruga_backend", 0)
                                                    .getString("member_callsign", "");
                                            User myUser;
                                            if (activity.getService() != null && activity.getClient() != null) {
                                                myUser = (User) activity.getService().usersById.get(activity.getClient().getMyUserID());
                                            } else {
                                                myUser = null;
                                            }
                                            String myCallsign;
                                            if (storedCallsign == null) {
                                                myCallsign = "";
                                            } else {
                                                myCallsign = storedCallsign.trim();
                                            }
                                            if (myCallsign.isEmpty() && myUser != null) {
                                                String szUsername = myUser.szUsername;
                                                if (szUsername != null) {
                                                    myCallsign = szUsername.trim();
                                                }
                                            }
                                            if (myCallsign.isEmpty() && myUser != null) {
                                                String szNickname = myUser.szNickname;
                                                if (szNickname != null) {
                                                    String ownNickname = SibarugaRoleBadgeView.canonicalName(szNickname);
                                                    int ownSeparator = ownNickname.indexOf(" - ");
                                                    if (ownSeparator > 0) {
                                                        myCallsign = ownNickname.substring(0, ownSeparator).trim();
                                                    } else {
                                                        myCallsign = "";
                                                    }
                                                }
                                            }
                                            // The fetch runs on its own thread named after the
                                            // channel id. The code below reads the caches straight
                                            // away, whatever they hold at this moment.
                                            new Thread(new OperatorActionTask(applicationContext, channelId, channelKey, myCallsign, activity),
                                                    StringUtils.prefixed(channelId, "sibaruga-role-")).start();
                                        }
                                        // The session policy is preferred over the general cached
                                        // policy. Either may be null, and every check below treats
                                        // a null roles or policy object as matching nobody.
                                        ChannelPermissions roles = ModerationApi.getCachedModeration(channelId);
                                        ChannelPolicy policy = ChannelPolicyClient.getCachedSessionPolicy(channelId);
                                        if (policy == null) {
                                            policy = ChannelPolicyClient.getCachedPolicy(channelId);
                                        }
                                        // Without a callsign none of the name-keyed lists can
                                        // match, so all badges are hidden and break leaves the
                                        // ancestor loop.
                                        if (callsign.isEmpty()) {
                                            badge.setTag(null);
                                            badge.setText("");
                                            badge.setVisibility(View.GONE);
                                            starView.setText("");
                                            starView.setVisibility(View.GONE);
                                            txBlockBadge.setVisibility(View.GONE);
                                            rxBlockBadge.setVisibility(View.GONE);
                                            homeBadge.setVisibility(View.GONE);
                                            break;
                                        }
                                        boolean txBlockedByRole = roles != null && roles.txBlockedUsernames.contains(ModerationApi.normalizeKey(callsign));
                                        boolean txBlockedByPolicy = policy != null && policy.autoTxBlockedUsernames.contains(ChannelPolicyClient.normalizeUsername(callsign));
                                        Channel channel = (Channel) chatHost.channelsById.get(channelId);
                                        boolean hasChannel = channel != null;
                                        // When the channel is in channelsById, the TX badge
                                        // depends only on the user lacking channel right 1, and
                                        // the role and policy lists are ignored. Those lists
                                        // decide only when the channel is missing from the map.
                                        boolean txBlocked = hasChannel && !MicGainConverter.hasUserRight(rowUser, channel, 1);
                                        if (!hasChannel) {
                                            txBlocked = txBlockedByRole || txBlockedByPolicy;
                                        }
                                        Set homeChannels;
                                        boolean home;
                                        // home starts true when the callsign's home memberships
                                        // include this channel, or when the policy lists the
                                        // callsign among citizen usernames.
                                        if ((channelId <= 0
                                                || (homeChannels = (Set) ChannelPolicyClient.homeMemberships.get(ChannelPolicyClient.normalizeUsername(callsign))) == null
                                                || !homeChannels.contains(channelId))
                                                && (policy == null || !policy.citizenUsernames.contains(ChannelPolicyClient.normalizeUsername(callsign)))) {
                                            home = false;
                                        } else {
                                            home = true;
                                        }
                                        // Further home sources, tried only when the first test
                                        // failed: the own user when selfCitizen is set, or else a
                                        // homeBadges entry whose value parses to this channel id.
                                        // For channel 12, the entry "12" sets home, while a
                                        // non-numeric entry is ignored by the empty catch.
                                        if (!home && policy != null) {
                                            if (rowUser.nUserID == chatHost.teamTalk.getMyUserID() && policy.selfCitizen) {
                                                home = true;
                                            } else {
                                                String homeChannel = (String) policy.homeBadges.get(ChannelPolicyClient.normalizeUsername(callsign));
                                                if (homeChannel == null) {
                                                    homeChannel = "";
                                                }
                                                if (!homeChannel.isEmpty()) {
                                                    try {
                                                        home = Integer.parseInt(homeChannel) == channelId;
                                                    } catch (NumberFormatException e) {}
                                                }
                                            }
                                        }
                                        boolean isSelf = rowUser.nUserID == chatHost.teamTalk.getMyUserID();
                                        // Users in the role moderator list count as home for the
                                        // home badge and the RX rule below, even when home itself
                                        // is false.
                                        boolean homeByRole = roles != null && roles.moderatorUsernames.contains(ModerationApi.normalizeKey(callsign));
                                        boolean rxBlockedByPolicy = policy != null && policy.rxBlockedUsernames.contains(ChannelPolicyClient.normalizeUsername(callsign));
                                        // With autoRxBlockNonCitizen set, everyone shows as receive-blocked
                                        // except home users (by policy or by role) and the own
                                        // user when the policy grants self authority, a session RX allowance or
                                        // policy management. Those users fall back to the per-user
                                        // rxBlockedUsernames list.
                                        boolean rxBlocked = policy != null && policy.autoRxBlockNonCitizen && !home && !homeByRole
                                                && (!isSelf || !policy.selfAuthority && !policy.sessionAllowRx && !policy.canManagePolicy) ? true : rxBlockedByPolicy;
                                        txBlockBadge.setVisibility(txBlocked ? View.VISIBLE : View.GONE);
                                        rxBlockBadge.setVisibility(rxBlocked ? View.VISIBLE : View.GONE);
                                        // The home badge shows when either home or homeByRole
                                        // holds.
                                        homeBadge.setVisibility(!home && !homeByRole ? View.GONE : View.VISIBLE);
                                        // Any non-empty role other than "MOD" is labelled "OP";
                                        // "PERM_OP" changes only the colours and background, not
                                        // the text.
                                        String role = SibarugaRoleBadgeView.resolveRole(channelId, callsign, roles);
                                        String previousRole;
                                        // The badge tag stores the role shown on the previous
                                        // tick, so a role change can be detected without an extra
                                        // field.
                                        if (badge.getTag() instanceof String) {
                                            previousRole = (String) badge.getTag();
                                        } else {
                                            previousRole = "";
                                        }
                                        if (!role.isEmpty()) {
                                            boolean moderator = "MOD".equals(role);
                                            boolean permanentOperator = "PERM_OP".equals(role);
                                            badge.setText(!moderator ? "OP" : "MOD");
                                            badge.setTag(role);
                                            starView.setText("\u2605");
                                            starView.setVisibility(View.VISIBLE);
                                            if (moderator) {
                                                badge.setTextColor(-26624);
                                                badge.setBackgroundResource(R.drawable.sibaruga_role_badge_mod);
                                                starView.setTextColor(-26624);
                                            } else if (permanentOperator) {
                                                badge.setTextColor(-16121);
                                                badge.setBackgroundResource(R.drawable.sibaruga_role_badge_permanent_operator);
                                                starView.setTextColor(-16121);
                                            } else {
                                                badge.setTextColor(-1);
                                                badge.setBackgroundResource(R.drawable.sibaruga_role_badge);
                                                starView.setTextColor(-1);
                                            }
                                            badge.setVisibility(View.VISIBLE);
                                            // The channel list is notified only when the role
                                            // differs from the previous tick, not on every 1.2 s
                                            // repost.
                                            if (!role.equals(previousRole)) {
                                                SibarugaChannelListView.notifyRolesChanged(activity);
                                            }
                                            break;
                                        }
                                        // Clearing the role notifies the list only if a role had
                                        // been shown before; previousRole is empty both for a
                                        // missing tag and for a non-String tag.
                                        boolean hadNoRole = previousRole.isEmpty();
                                        badge.setTag(null);
                                        badge.setTag(null);
                                        badge.setText("");
                                        badge.setVisibility(View.GONE);
                                        starView.setText("");
                                        starView.setVisibility(View.GONE);
                                        if (!hadNoRole) {
                                            SibarugaChannelListView.notifyRolesChanged(activity);
                                        }
                                        break;
                                    }
                                }
                                // Reached when no user was resolved or the user's channel id is 0
                                // or less. Unlike the disconnected case below, the cached id and
                                // name in the badge are kept.
                                badge.setTag(null);
                                badge.setText("");
                                badge.setVisibility(View.GONE);
                                starView.setText("");
                                starView.setVisibility(View.GONE);
                                txBlockBadge.setVisibility(View.GONE);
                                rxBlockBadge.setVisibility(View.GONE);
                                homeBadge.setVisibility(View.GONE);
                                break;
                            }
                        }
                        // Reached with no current activity or no connected service and client. The
                        // cached id and name are also reset here, so the next connection starts
                        // with a fresh lookup.
                        badge.setTag(null);
                        badge.setText("");
                        badge.setVisibility(View.GONE);
                        starView.setText("");
                        starView.setVisibility(View.GONE);
                        txBlockBadge.setVisibility(View.GONE);
                        rxBlockBadge.setVisibility(View.GONE);
                        homeBadge.setVisibility(View.GONE);
                        badge.retryCount = 0;
                        badge.lastName = "";
                    }
                }
                break;
            }
            // The walk stops at the top of the hierarchy, where the parent is no longer a View.
            if (!(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View) parent.getParent();
        }
        // Only the attached flag ends this loop; each run schedules exactly one follow-up.
        if (badge.attached) {
            badge.handler.postDelayed(this, 1200L);
        }
    }

    /**
     * Lowers other users' voice volume while the own client transmits and restores it afterwards,
     * repeating every 80 ms. savedVolumes maps each user id to the volume read before lowering,
     * and ducking records whether any user is currently lowered.
     */
    private final void updateVolumes() {
        VolumeController controller = (VolumeController) this.target;
        HashMap savedVolumes = controller.savedVolumes;
        SharedPreferences preferences = SibarugaUtils.getAppPreferences(controller.context);
        boolean hardMute = preferences.getBoolean("sibaruga_hard_mute_speaker_tx", true);
        // The receive share during transmit is clamped to 0 to 100, with 50 as the default; hard
        // mute, on by default, forces it to 0.
        int percent = Math.max(0, Math.min(100, preferences.getInt("sibaruga_teamtalk_rx_tx_percent", 50)));
        MainActivity activity = ThemeApplication.getCurrentActivity();
        ActivityState state;
        ChatHost chatHost;
        if (activity != null && (state = activity.activityState) != null && state.connected) {
            chatHost = state.getService();
        } else {
            chatHost = null;
        }
        TeamTalkBase client;
        // Lowering applies only while connected, transmitting and with a client present; any other
        // state takes the restore branch.
        if (chatHost != null && chatHost.isTransmitting() && (client = chatHost.teamTalk) != null) {
            if (hardMute) {
                percent = 0;
            }
            HashMap users = chatHost.usersById;
            if (users != null) {
                int myUserID = client.getMyUserID();
                TeamTalkBase ttclient = chatHost.teamTalk;
                for (User user : (Collection<User>) users.values()) {
                    if (user != null) {
                        int nUserID = user.nUserID;
                        // The own user and ids of 0 or below are never lowered.
                        if (nUserID > 0 && nUserID != myUserID) {
                            // Each user's volume is read once, on the first tick that sees the
                            // user during a transmission. Later ticks scale from that original
                            // value, so repeated runs do not compound, and users who join
                            // mid-transmission are added on their first tick.
                            Integer volume = (Integer) savedVolumes.get(nUserID);
                            if (volume == null) {
                                // Remember the original voice volume before lowering it
                                try {
                                    // The nVolumeVoice field is looked up once and cached in the
                                    // controller. If reading it fails, the user is skipped this
                                    // tick and tried again on the next one.
                                    if (controller.volumeField == null) {
                                        (controller.volumeField = user.getClass().getField("nVolumeVoice")).setAccessible(true);
                                    }
                                    volume = controller.volumeField.getInt(user);
                                } catch (Exception e) {}
                                if (volume == null) {
                                    continue;
                                }
                                savedVolumes.put(user.nUserID, volume);
                            }
                            // Example: percent 50 and a saved volume of 1000 give 500; hard mute
                            // with percent 0 gives 0.
                            int scaledVolume = Math.max(0, Math.round(percent / 100.0F * volume.intValue()));
                            controller.setUserVolume(ttclient, user.nUserID, scaledVolume);
                        }
                    }
                }
                controller.ducking = !savedVolumes.isEmpty();
            }
        } else if (controller.ducking || !savedVolumes.isEmpty()) {
            // After transmission ends, every saved volume is written back when a client exists.
            // The map is then cleared either way, so a value not written back is not retried.
            if (chatHost != null) {
                TeamTalkBase ttclient = chatHost.teamTalk;
                if (ttclient != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) savedVolumes.entrySet()) {
                        controller.setUserVolume(ttclient, (Integer) entry.getKey(), (Integer) entry.getValue());
                    }
                }
            }
            savedVolumes.clear();
            controller.ducking = false;
        }
        // This loop has no stop condition of its own; it reposts on the controller's handler every
        // 80 ms.
        controller.handler.postDelayed(this, 80L);
    }

    /**
     * Keeps a user row in step with the client every 1.5 s while attached. It binds the row to a
     * user by display name and updates the avatar, status and address text, RX badge and talking
     * highlight. When a user starts talking, it also pushes that user into the active speaker
     * panel.
     */
    private final void updateUserRow() {
        SibarugaUserRowLayout row = (SibarugaUserRowLayout) this.target;
        MainActivity activity = ThemeApplication.getCurrentActivity();
        ActivityState state;
        if (activity != null && (state = activity.activityState) != null && state.connected
                && activity.getService() != null && activity.getService().teamTalk != null) {
            ChatHost chatHost = activity.getService();
            boolean voiceActive = chatHost.isVoiceActive();
            HashMap users = chatHost.usersById;
            long now = SystemClock.uptimeMillis();
            // The 350 ms tail after isVoiceActive() survives only for the own row. Remote rows
            // take talking from the lowest bit of uUserState, and rows with no user are never
            // talking.
            if (voiceActive) {
                row.lastActivityTime = 350L + now;
            }
            boolean talking = voiceActive || now < row.lastActivityTime;
            TextView nicknameView = (TextView) row.findViewById(R.id.nickname);
            if (nicknameView == null) {
                row.setTalking(false);
            } else {
                TextView statusView = (TextView) row.findViewById(R.id.status);
                String name;
                if (nicknameView.getText() == null) {
                    name = "";
                } else {
                    name = nicknameView.getText().toString();
                }
                int myUserID = chatHost.teamTalk.getMyUserID();
                // The bound id is reused only while that user still exists and its display name
                // equals the row text. Otherwise the id is cleared and all users are scanned,
                // binding the first match in map order.
                int cachedUserId = row.boundUserId;
                User user;
                if (cachedUserId > 0) {
                    user = (User) users.get(cachedUserId);
                    if (user == null || !name.equals(MicGainConverter.getDisplayName(activity.getBaseContext(), user))) {
                        row.boundUserId = 0;
                        user = null;
                    }
                } else {
                    user = null;
                }
                if (user == null) {
                    for (Map.Entry entry : (Set<Map.Entry>) users.entrySet()) {
                        User value = (User) entry.getValue();
                        if (value == null || !name.equals(MicGainConverter.getDisplayName(activity.getBaseContext(), value))) {
                            continue;
                        }
                        row.boundUserId = value.nUserID;
                        user = value;
                        break;
                    }
                }
                if (user != null) {
                    if (user.nUserID != myUserID) {
                        talking = (user.uUserState & 1) != 0;
                    }
                } else {
                    talking = false;
                }
                SibarugaProfileImageView avatar = (SibarugaProfileImageView) row.findViewById(R.id.usericon);
                if (avatar != null) {
                    boolean isSelf = user != null && user.nUserID == myUserID;
                    String callsign;
                    // For the own row, the callsign comes from the member callsign, then the
                    // normalized username, then the callsign parsed from the row name. For others
                    // it comes from the normalized username, then the parsed name; with no user it
                    // is empty.
                    if (isSelf) {
                        callsign = row.getMemberCallsign();
                        if (callsign.isEmpty() && user != null) {
                            callsign = SibarugaProfileImageView.normalizeCallsign(user.szUsername);
                        }
                        if (callsign.isEmpty()) {
                            callsign = SibarugaUserRowLayout.callsignOf(name);
                        }
                    } else if (user != null) {
                        callsign = SibarugaProfileImageView.normalizeCallsign(user.szUsername);
                        if (callsign.isEmpty()) {
                            callsign = SibarugaUserRowLayout.callsignOf(name);
                        }
                    } else {
                        callsign = "";
                    }
                    // The row fields nickname, highlighted and statusText remember what the avatar
                    // was last set up for; when all three still match, only a profile reload is
                    // considered.
                    if (name.equals(row.nickname) && isSelf == row.highlighted && callsign.equals(row.statusText)) {
                        if (!isSelf && !name.isEmpty()) {
                            long currentTime = System.currentTimeMillis();
                            // Remote profiles reload at most every 20 s, with timestamp holding
                            // the next allowed wall-clock time. Any change resets timestamp to 0,
                            // so the first unchanged tick after a change reloads at once.
                            if (currentTime >= row.timestamp) {
                                row.timestamp = currentTime + 20000L;
                                avatar.loadProfile();
                            }
                        }
                    } else {
                        row.nickname = name;
                        row.highlighted = isSelf;
                        row.statusText = callsign;
                        row.timestamp = 0L;
                        if (!callsign.isEmpty()) {
                            avatar.setProfileCallsign(callsign);
                        } else {
                            avatar.clearProfile();
                        }
                    }
                    if (statusView != null && user != null) {
                        ConcurrentHashMap addressCache = SibarugaUserRowLayout.statusTexts;
                        String callsignKey = SibarugaProfileImageView.normalizeCallsign(callsign);
                        String szStatusMsg = user.szStatusMsg;
                        String statusMsg;
                        if (szStatusMsg == null) {
                            statusMsg = "";
                        } else {
                            statusMsg = szStatusMsg.trim();
                        }
                        // The status and address views are tagged with the callsign key they
                        // currently show, each with its own prefix.
                        statusView.setTag("sibaruga-status:".concat(callsignKey));
                        if (statusView instanceof SibarugaStableStatusTextView) {
                            ((SibarugaStableStatusTextView) statusView).setResolvedText(SibarugaUserRowLayout.displayName(callsignKey, statusMsg));
                        } else {
                            statusView.setText(SibarugaUserRowLayout.displayName(callsignKey, statusMsg));
                        }
                        String memberCallsign = row.getMemberCallsign();
                        MainActivity mainForPresence = ThemeApplication.getCurrentActivity();
                        int rowUserId;
                        boolean isSelfRow;
                        // isSelfRow compares the row's bound id with the client's own user id,
                        // rather than the user resolved above.
                        if (mainForPresence != null && mainForPresence.getClient() != null && (rowUserId = row.boundUserId) > 0
                                && rowUserId == mainForPresence.getClient().getMyUserID()) {
                            isSelfRow = true;
                        } else {
                            isSelfRow = false;
                        }
                        // Only the own row seeds the shared address cache from
                        // member_address_display. putIfAbsent keeps an earlier entry for the same
                        // callsign, so later changes to the preference do not replace a cached
                        // value.
                        if (isSelfRow || !callsignKey.isEmpty() && callsignKey.equals(memberCallsign)) {
                            String addressDisplay = row.getPreferences().getString("member_address_display", "");
                            String memberAddressDisplay;
                            if (addressDisplay == null) {
                                memberAddressDisplay = "";
                            } else {
                                memberAddressDisplay = addressDisplay.trim();
                            }
                            if (!memberAddressDisplay.isEmpty() && !callsignKey.isEmpty()) {
                                addressCache.putIfAbsent(callsignKey, memberAddressDisplay);
                            }
                        }
                        TextView tvAddress = (TextView) row.findViewById(R.id.sibaruga_address);
                        if (tvAddress != null) {
                            tvAddress.setTag("sibaruga-address:".concat(callsignKey));
                            // Every row reads its address from the shared cache, so rows for other
                            // callsigns show whatever has been stored for them, or null.
                            SibarugaUserRowLayout.setAddressText(tvAddress, (String) addressCache.get(callsignKey));
                        }
                        boolean vipActive = row.isVipActive(callsignKey, isSelfRow);
                        row.setAddressBadgeVisible(vipActive);
                        row.updateNicknameStyle(callsignKey, vipActive);
                        row.requestStatus(callsignKey, statusMsg, statusView);
                    }
                }
                row.updateRxBlockBadge(chatHost, user, name, myUserID);
                // Runs only on the transition into talking, while speakingActive is still false,
                // so the panel is pushed once per talk spurt and not on every tick.
                if (talking && !row.speakingActive && user != null) {
                    // Push the new talker straight into the active speaker panel
                    try {
                        // Any reflection or lookup failure is swallowed; only this push is lost
                        // and the row update continues.
                        SibarugaActiveSpeakerPanel speakerPanel = SibarugaUserRowLayout.findSpeakerPanel(activity.findViewById(android.R.id.content));
                        if (speakerPanel != null) {
                            // retryCount, pendingIndex, statusText and createdAt are the fields
                            // case 11 uses for the last shown speaker, the chosen speaker, its
                            // name and the time it was chosen. Setting them makes the panel treat
                            // this user as freshly selected.
                            Field userIdField = SibarugaActiveSpeakerPanel.class.getDeclaredField("retryCount");
                            userIdField.setAccessible(true);
                            userIdField.setInt(speakerPanel, user.nUserID);
                            Field pendingIndexField = SibarugaActiveSpeakerPanel.class.getDeclaredField("pendingIndex");
                            pendingIndexField.setAccessible(true);
                            pendingIndexField.setInt(speakerPanel, user.nUserID);
                            Field nameField = SibarugaActiveSpeakerPanel.class.getDeclaredField("statusText");
                            nameField.setAccessible(true);
                            nameField.set(speakerPanel, name == null ? "" : name);
                            Field timeField = SibarugaActiveSpeakerPanel.class.getDeclaredField("createdAt");
                            timeField.setAccessible(true);
                            timeField.setLong(speakerPanel, SystemClock.uptimeMillis());
                            Method bindMethod = SibarugaActiveSpeakerPanel.class
                                    .getDeclaredMethod("bindUser", User.class, String.class, boolean.class);
                            bindMethod.setAccessible(true);
                            bindMethod.invoke(speakerPanel, user, name != null ? name : "", Boolean.TRUE);
                        }
                    } catch (Exception e) {}
                }
                // speakingActive keeps this tick's result for the rising-edge test above.
                row.speakingActive = talking;
                row.setTalking(talking);
            }
        } else {
            // When disconnected, the row is unbound, the talking tail is cleared and the highlight
            // is turned off.
            row.lastActivityTime = 0L;
            row.boundUserId = 0;
            row.setTalking(false);
        }
        if (row.attached) {
            row.handler.postDelayed(this, 1500L);
        }
    }

    /**
     * Dispatches on taskId. The polling cases repost this same instance, so each loop keeps its id
     * and target.
     */
    @Override
    public final void run() {
        switch (this.taskId) {
            // Scrolls a list one animation frame at a time, with the envelope in helper.scroller
            // shaping the speed.
            case 0: {
                MathUtils helper = (MathUtils) this.target;
                AutoScrollListView targetView = helper.targetView;
                AmplitudeEnvelope vab = helper.scroller;
                if (helper.animating) {
                    // A reset restarts the envelope at the current time, with releaseStart -1
                    // meaning no release has begun yet.
                    if (helper.needsReset) {
                        helper.needsReset = false;
                        long startTime = vab.startTime = AnimationUtils.currentAnimationTimeMillis();
                        vab.releaseStart = -1L;
                        vab.endTime = startTime;
                        vab.sustainLevel = 0.5F;
                    }
                    // Stops once the ramp-down after releaseStart has fully elapsed, or once the
                    // helper reports it should no longer animate. Otherwise the body reposts
                    // itself for the next animation frame.
                    if (vab.releaseStart > 0L && AnimationUtils.currentAnimationTimeMillis() > vab.releaseStart + vab.releaseDuration
                            || !helper.shouldAnimate()) {
                        helper.animating = false;
                    } else {
                        if (helper.needsCancel) {
                            helper.needsCancel = false;
                            long t0 = SystemClock.uptimeMillis();
                            // The cancel ends any touch gesture the
                            // view was tracking before scrolling starts.
                            MotionEvent cancelEvent = MotionEvent.obtain(t0, t0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                            targetView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // endTime holds the time of the previous frame; 0 means the envelope was
                        // never started.
                        if (vab.endTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long vad = AnimationUtils.currentAnimationTimeMillis();
                        float vaf = vab.levelAt(vad);
                        // dt is the time since the last frame, and endTime moves forward so the
                        // next frame measures only its own interval.
                        long dt = vad - vab.endTime;
                        vab.endTime = vad;
                        // The factor 4f(1-f) is 0 at levels 0 and 1 and peaks at 1 for level 0.5.
                        // Example: dt 16 ms, level 0.5 and volume 2 give 16 × 1 × 2 = 32; the cast
                        // truncates toward zero.
                        int delta = (int) (dt * (vaf * 4.0F + -4.0F * vaf * vaf) * vab.volume);
                        helper.listView.scrollListBy(delta);
                        // Reposting on the animation timer gives one step per frame until the stop
                        // test above clears animating.
                        targetView.postOnAnimation(this);
                    }
                }
                break;
            }
            case 1: {
                BottomSheetBehavior behavior = (BottomSheetBehavior) ((DelegateHolder) this.target).delegate;
                // The settling state is private to the behavior and has no public setter; it is only
                // read here.
                int a0 = behavior.getState();
                break;
            }
            // Sends a back press and swallows only two framework exceptions, matched by exact
            // message text: the state-loss error after onSaveInstanceState and a null host
            // handler. Any other exception, or the same type with another message, is rethrown.
            case 2:
                try {
                    ((ComponentActivity) this.target).onBackPressed();
                }
                catch (IllegalStateException exception) {
                    if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw exception;
                    }
                }
                catch (NullPointerException e0) {
                    if (!TextUtils.equals(e0.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e0;
                    }
                }
                break;
            // Delivers the dismiss callback with the fragment's current dialog, which getDialog()
            // may return as null.
            case 3: {
                DialogFragment dialogFragment = (DialogFragment) this.target;
                dialogFragment.onDismiss(dialogFragment.getDialog());
                break;
            }
            // Advances the drawable's animation, then invalidates it so the new frame is drawn.
            case 4: {
                AnimatedDrawableContainer drawable = (AnimatedDrawableContainer) this.target;
                drawable.animate(true);
                drawable.invalidateSelf();
                break;
            }
            // The stored hover callback reference is cleared once it has run, and the drawable
            // state is refreshed so state-dependent drawables update.
            case 5: {
                AutoScrollListView listView = (AutoScrollListView) this.target;
                listView.hoverRunnable = null;
                listView.refreshDrawableState();
                break;
            }
            // Fades the scrollbar out. Only states 1 and 2 proceed, and in state 1 the running
            // animator is cancelled first; any other state returns without change.
            case 6: {
                ScrollbarAnimatorState scrollbarDecoration = (ScrollbarAnimatorState) this.target;
                ValueAnimator hideAnimator = scrollbarDecoration.showHideAnimator;
                int state_2 = scrollbarDecoration.animationState;
                if (state_2 != 1) {
                    if (state_2 != 2) {
                        return;
                    }
                }
                else {
                    hideAnimator.cancel();
                }

                // The state becomes 3 before the animator restarts from its current value, so a
                // partly shown bar fades from where it is and reaches 0 after 500 ms.
                scrollbarDecoration.animationState = 3;
                hideAnimator.setFloatValues(new float[]{((Float) hideAnimator.getAnimatedValue()).floatValue(), 0f});
                hideAnimator.setDuration(500L);
                hideAnimator.start();
                break;
            }
            // Pending state is applied only while the fragment has a container.
            case 7: {
                FragmentInfo viewHierarchy = (FragmentInfo) this.target;
                if (viewHierarchy.container != null) {
                    viewHierarchy.applyPendingState();
                }
                break;
            }
            // Runs all queued fragment transactions synchronously.
            case 8:
                ((FragmentManager) this.target).executePendingTransactions();
                break;
            // Reports the list view as a focusable view to its own parent chain, so focus can move
            // into it.
            case 9: {
                ViewGroup viewGroup = ((ListFragment) this.target).getListView();
                viewGroup.focusableViewAvailable(viewGroup);
                break;
            }
            // Delivers a value queued by postValue. Resetting the slot to NOT_SET lets a later
            // post schedule a new dispatch, and setValue notifies observers on this thread.
            case 10: {
                MutableLiveData liveData = (MutableLiveData) this.target;
                Object pendingValue;
                // The posted value and its lock are not public in LiveData, so they are reached by
                // reflection. The read and the reset happen under the same lock, and the call that
                // follows runs outside it.
                try {
                    Field lockField = LiveData.class.getDeclaredField("mDataLock");
                    Field pendingField = LiveData.class.getDeclaredField("mPendingData");
                    Field notSetField = LiveData.class.getDeclaredField("NOT_SET");
                    lockField.setAccessible(true);
                    pendingField.setAccessible(true);
                    notSetField.setAccessible(true);
                    synchronized (lockField.get(liveData)) {
                        pendingValue = pendingField.get(liveData);
                        pendingField.set(liveData, notSetField.get(null));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                liveData.setValue(pendingValue);
                break;
            }
            // Refreshes the active speaker panel. It restores the saved nickname and status once
            // per user id, rejoins the last channel used on the server, and updates the channel
            // name, user count, image and test progress. It then picks the speaker to show and
            // reposts itself after 60 ms or 750 ms.
            case 11: {
                SibarugaActiveSpeakerPanel p = (SibarugaActiveSpeakerPanel) this.target;
                String speakerName = "";
                MainActivity main = p.getMainActivity();
                ActivityState ctx;
                if (main != null && (ctx = main.activityState) != null && ctx.connected) {
                    ChatHost chatHost = ctx.getService();
                    TeamTalkBase client;
                    if (chatHost != null && (client = chatHost.teamTalk) != null) {
                        int channelId = client.getMyChannelID();
                        int userId = chatHost.teamTalk.getMyUserID();
                        // now_ is uptime milliseconds and is used for every timer in this case.
                        long now_ = SystemClock.uptimeMillis();
                        throttled: {
                            // The identity and channel block runs at most once per second; the
                            // view updates and speaker selection below run on every tick.
                            if (now_ - p.lastRefreshAt >= 1000L) {
                                p.lastRefreshAt = now_;

                                // A non-positive own id clears the identity state, so the restore
                                // starts over for the next valid id.
                                if (userId <= 0) {
                                    p.pulseStep = 0;
                                    p.refreshQueued = false;
                                    p.refreshQueuedAt = 0L;
                                }
                                else {
                                    User zVar = (User) chatHost.usersById.get(userId);
                                    if (zVar != null) {
                                        String identityGroupKey = SibarugaActiveSpeakerPanel.serverPrefsKey(main);
                                        SharedPreferences identityPrefs = p.getContext().getSharedPreferences("sibaruga_identity", 0);
                                        // The saved identity is stored per server under the key
                                        // from serverPrefsKey, with the suffixes _saved,
                                        // _nickname, _status and _mode.
                                        boolean hasSavedIdentity = identityPrefs.getBoolean(identityGroupKey.concat("_saved"), false);
                                        // pulseStep holds the user id the identity logic last
                                        // handled. A new id clears the queued refresh, so the
                                        // restore runs again for it.
                                        if (p.pulseStep != userId) {
                                            p.pulseStep = userId;
                                            p.refreshQueued = false;
                                            p.refreshQueuedAt = 0L;
                                        }

                                        String nickname = zVar.szNickname != null ? zVar.szNickname.trim() : "";
                                        String statusmsg = zVar.szStatusMsg != null ? zVar.szStatusMsg : "";
                                        // Only the low byte of nStatusMode is saved and restored;
                                        // higher bits are left as the server reports them.
                                        int statusMode = zVar.nStatusMode & 0xff;
                                        String desiredNickname = p.getDisplayName();
                                        String profileUsername = p.getAccountUsername();
                                        SharedPreferences backendPrefs = p.getBackendPrefs();

                                        String callsign = backendPrefs.getString("member_callsign", "").trim().toUpperCase(Locale.ROOT);
                                        String memberName = backendPrefs.getString("member_name", "").trim().toUpperCase(Locale.ROOT);

                                        // The uppercased "CALLSIGN - NAME" form is built only when
                                        // both parts are non-empty, and it counts as another
                                        // nickname of the same identity.
                                        String normalizedUsernameOfSomethingAndNick = (!callsign.isEmpty() && !memberName.isEmpty())
                                                ? StringUtils.concat(callsign, " - ", memberName) : "";

                                        // On the first visit to this server, the desired nickname,
                                        // or the current one when none is set, is saved with the
                                        // current status and mode. The nickname is changed if it
                                        // differs, and a follow-up is queued 3 s later.
                                        if (!hasSavedIdentity) {
                                            if (desiredNickname.isEmpty()) {
                                                desiredNickname = nickname;
                                            }

                                            identityPrefs.edit()
                                                    .putBoolean(identityGroupKey.concat("_saved"), true)
                                                    .putString(identityGroupKey.concat("_nickname"), desiredNickname)
                                                    .putString(identityGroupKey.concat("_status"), statusmsg)
                                                    .putInt(identityGroupKey.concat("_mode"), statusMode)
                                                    .apply();

                                            if (!desiredNickname.isEmpty() && !desiredNickname.equals(nickname)) {
                                                chatHost.teamTalk.doChangeNickname(desiredNickname);
                                            }

                                            p.refreshQueued = true;
                                            p.refreshQueuedAt = now_ + 3000L;
                                        }
                                        else {
                                            String savedNickname = identityPrefs.getString(identityGroupKey.concat("_nickname"), "");
                                            String savedStatus = identityPrefs.getString(identityGroupKey.concat("_status"), "");
                                            int savedMode = identityPrefs.getInt(identityGroupKey.concat("_mode"), 0);

                                            String cleanSavedName = savedNickname != null ? savedNickname.trim() : "";

                                            // The saved nickname belongs to this account when it
                                            // equals the profile username or the callsign-name
                                            // form, ignoring case. Only then may a newer desired
                                            // nickname replace it.
                                            boolean sameIdentity = profileUsername.equalsIgnoreCase(cleanSavedName) ||
                                                    (!normalizedUsernameOfSomethingAndNick.isEmpty() && normalizedUsernameOfSomethingAndNick.equalsIgnoreCase(cleanSavedName));

                                            if (!desiredNickname.isEmpty() && sameIdentity && !desiredNickname.equals(savedNickname)) {
                                                identityPrefs.edit()
                                                        .putString(identityGroupKey.concat("_nickname"), desiredNickname)
                                                        .apply();
                                                savedNickname = desiredNickname;
                                            }

                                            // refreshQueued is false here only after pulseStep has
                                            // just changed, so the restore runs once per user id
                                            // and then queues the 3 s follow-up.
                                            if (!p.refreshQueued) {
                                                // Restore the saved identity once per session
                                                if (savedNickname != null && !savedNickname.isEmpty() && !savedNickname.equals(nickname)) {
                                                    chatHost.teamTalk.doChangeNickname(savedNickname);
                                                }

                                                // Example: an nStatusMode of 0x0101 with saved mode
                                                // 0 gives 0x0100; the high bits are kept and the low
                                                // byte is replaced.
                                                int newMode = zVar.nStatusMode & ~0xff | savedMode;
                                                String finalSavedStatus = savedStatus != null ? savedStatus : "";

                                                if (newMode != zVar.nStatusMode || !finalSavedStatus.equals(statusmsg)) {
                                                    chatHost.teamTalk.doChangeStatus(newMode, finalSavedStatus);
                                                }

                                                p.refreshQueued = true;
                                                p.refreshQueuedAt = now_ + 3000L;
                                            }
                                            else if (now_ >= p.refreshQueuedAt) {
                                                String safeSaved = savedNickname != null ? savedNickname : "";
                                                String safeCurrent = nickname != null ? nickname : "";
                                                String safeSavedStatus = savedStatus != null ? savedStatus : "";

                                                if (!safeSaved.equals(safeCurrent) || !safeSavedStatus.equals(statusmsg) || savedMode != statusMode) {
                                                    identityPrefs.edit()
                                                            .putString(identityGroupKey.concat("_nickname"), nickname)
                                                            .putString(identityGroupKey.concat("_status"), statusmsg)
                                                            .putInt(identityGroupKey.concat("_mode"), statusMode)
                                                            .apply();
                                                }
                                            }
                                        }
                                    }
                                }

                                // The panel counts as in a channel only for a logged-in user with
                                // bit 0x8000 set in the client flags.
                                int flags = chatHost.teamTalk.getFlags();
                                boolean onChannel = userId > 0 && (flags & 0x8000) == 32768;
                                if (onChannel) {
                                    if (!p.hasLevel) {
                                        // TEPAT SAAT MASUK CHANNEL, RESET SEMUA
                                        p.hasLevel = true;
                                        p.hasTopic = false;
                                        p.hasRefreshed = false;
                                        p.lastSpeakerName = "";
                                        // topicTime gives the saved channel 10 s after entry to
                                        // appear in the channel list before the rejoin gives up.
                                        p.topicTime = now_ + 10000L;
                                        p.topicSeq = 0;
                                    }

                                    SharedPreferences channelPrefs =
                                            p.getContext().getSharedPreferences("sibaruga_last_channel", 0);
                                    String srvGroup = SibarugaActiveSpeakerPanel.serverPrefsKey(main);

                                    // hasRefreshed means a rejoin was sent, and lastSpeakerName
                                    // holds the target path. It ends when the current path equals
                                    // that path, which saves the channel as last used, or when
                                    // topicTime, 8 s after the join, has passed.
                                    if (p.hasRefreshed) {
                                        String currentActualPath = SibarugaActiveSpeakerPanel.buildChannelPath(chatHost, channelId);

                                        if (!currentActualPath.isEmpty() && currentActualPath.equals(p.lastSpeakerName)) {
                                            p.hasRefreshed = false;
                                            p.hasTopic = true;
                                            SibarugaActiveSpeakerPanel.saveChannelPrefs(channelPrefs, srvGroup, chatHost, channelId);
                                            p.topicSeq = channelId;
                                        } else if (now_ >= p.topicTime) {
                                            p.hasRefreshed = false;
                                            p.hasTopic = true;
                                        }
                                    }
                                    else {
                                        // hasTopic false means the saved channel has not been
                                        // handled yet since entering. It is set true once an
                                        // outcome is reached, so the rejoin is tried at most once
                                        // per entry.
                                        if (!p.hasTopic) {
                                            String savedPath = channelPrefs.getString(srvGroup.concat("_path"), "");
                                            if (savedPath == null || savedPath.trim().isEmpty()) {
                                                p.hasTopic = true;
                                            } else {
                                                savedPath = savedPath.trim();
                                                String currentPath = SibarugaActiveSpeakerPanel.buildChannelPath(chatHost, channelId);

                                                // Already in the saved channel, so there is nothing
                                                // to join; break throttled skips saving the prefs,
                                                // and topicSeq stops later ticks from saving them
                                                // again.
                                                if (savedPath.equals(currentPath)) {
                                                    p.hasTopic = true;
                                                    p.topicSeq = channelId;
                                                    break throttled;
                                                }
                                                // Rejoin the channel that was last used on this server
                                                Channel tujuanPindah = null;
                                                // The join target is the first channel, in map
                                                // order, whose built path equals the saved path.
                                                if (chatHost.channelsById != null) {
                                                    for (Channel c : (Collection<Channel>) chatHost.channelsById.values()) {
                                                        if (c != null && savedPath.equals(SibarugaActiveSpeakerPanel.buildChannelPath(chatHost, c.nChannelID))) {
                                                            tujuanPindah = c;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (tujuanPindah != null) {
                                                    String savedPassword = channelPrefs.getString(srvGroup.concat("_password"), "");
                                                    if (savedPassword == null) savedPassword = "";
                                                    // A sent join is registered in pendingCommands as
                                                    // CMD_COMPLETE_JOIN, with the password stored on the
                                                    // channel. A command id of 0 or below means nothing
                                                    // was sent, and the panel gives up without retrying.
                                                    int cmdId = chatHost.teamTalk.doJoinChannelByID(tujuanPindah.nChannelID, savedPassword);
                                                    if (cmdId > 0) {
                                                        main.pendingCommands.put(cmdId, CommandCompletion.CMD_COMPLETE_JOIN);
                                                        tujuanPindah.szPassword = savedPassword;
                                                        chatHost.pendingChannel = tujuanPindah;
                                                        p.lastSpeakerName = savedPath;
                                                        p.hasRefreshed = true;
                                                        p.hasTopic = true;
                                                        p.topicTime = now_ + 8000L;
                                                        break throttled;
                                                    }
                                                    p.hasTopic = true;
                                                } else {
                                                    // The saved channel is not in the list yet; the
                                                    // panel keeps waiting until topicTime before giving
                                                    // up.
                                                    if (now_ < p.topicTime) {
                                                        break throttled;
                                                    }
                                                    p.hasTopic = true;
                                                }
                                            }
                                        }

                                        // Whenever the current channel differs from the one
                                        // recorded in topicSeq, the overlay is reset and the
                                        // channel is saved as the last used on this server. While
                                        // a rejoin is pending, this step is not reached, so the
                                        // channel being left is not saved.
                                        if (channelId > 0 && channelId != p.topicSeq) {
                                            ReactionLimiter overlayView = p.overlayView;
                                            if (overlayView != null) {
                                                overlayView.reset();
                                            }
                                            SibarugaActiveSpeakerPanel.saveChannelPrefs(channelPrefs, srvGroup, chatHost, channelId);
                                            p.topicSeq = channelId;
                                        }
                                    }
                                }
                                else {
                                    // Outside a channel only the talk state is cleared here; the
                                    // views are handled below.
                                    p.resetTalkState();
                                }
                            }
                        }
                        // Everything below runs on every tick, outside the one-second throttle.
                        if (channelId <= 0) {
                            p.resetViews();
                        }
                        else {
                            TeamTalkBase rootClient = chatHost.teamTalk;
                            HashMap channels = chatHost.channelsById;
                            boolean isRootChannel = rootClient != null && channelId == rootClient.getRootChannelID();
                            Channel channelInfo = (Channel) channels.get(channelId);
                            // The name falls back to "SIBARUGA" when the channel is unknown or its
                            // name is blank. A non-empty name cached for this server and channel
                            // path replaces it.
                            String channelName = (channelInfo == null || channelInfo.szName == null || channelInfo.szName.trim().isEmpty()) ? "SIBARUGA" : channelInfo.szName.trim();
                            int serverId = p.getBackendPrefs().getInt("active_server_id", 0);
                            String wrapperIndex = SibarugaActiveSpeakerPanel.channelPathOrRoot(chatHost, channelId);

                            if (ChannelImageCache.hasChannelName(serverId, p.getContext(), wrapperIndex)) {
                                String cachedName = ChannelImageCache.cachedValue(p.getContext(), serverId, wrapperIndex, ChannelImageCache.channelNames, "channel_name:");
                                if (!cachedName.isEmpty()) {
                                    channelName = cachedName;
                                }
                            }

                            TextView nameLabel = p.nameLabel;
                            CharSequence labelText = channelName;

                            // Non-root channels get a styled code prefix, while the root shows the
                            // plain name.
                            if (!isRootChannel) {
                                String code = ChannelImageCache.getChannelCode(channelId);
                                String channelNameWithCode = (channelName == null) ? "" : channelName.trim();
                                // Example: code "A1" and name "Lobby" give "A1  Lobby". The code
                                // spans 0 to 2 in bold with one colour, the name spans 4 to 9 with
                                // another, and the two spaces stay unstyled. With a blank name the
                                // label is the code alone.
                                String textWithoutBadge = channelNameWithCode.isEmpty() ? code : StringUtils.concat(code, "  ", channelNameWithCode);

                                SpannableString sp3 = new SpannableString(textWithoutBadge);
                                sp3.setSpan(new ForegroundColorSpan(-14249), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sp3.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                if (!channelNameWithCode.isEmpty()) {
                                    sp3.setSpan(new ForegroundColorSpan(-8849665), code.length() + 2, textWithoutBadge.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                labelText = sp3;
                            }

                            nameLabel.setText(labelText);
                            p.nameLabel.setVisibility(View.VISIBLE);

                            Channel channelForUi = (Channel) channels.get(channelId);
                            SibarugaPresentationLayout presentationView = p.findPresentationLayout();
                            boolean clickValid = channelForUi != null && presentationView != null;
                            // The long click is enabled only when addChannelToDrawer returns true
                            // for this channel, and that call runs on every tick.
                            boolean longClickCanAdd = clickValid && presentationView.addChannelToDrawer(channelForUi);

                            // Listeners are rebuilt only when the channel or either enabled state
                            // changes, not on every tick.
                            if (p.entryStage != channelId || p.nameClickable != clickValid || p.labelClickable != longClickCanAdd) {
                                p.entryStage = channelId;
                                p.nameClickable = clickValid;
                                p.labelClickable = longClickCanAdd;

                                p.nameLabel.setClickable(clickValid);
                                p.nameLabel.setLongClickable(longClickCanAdd);
                                p.nameLabel.setFocusable(false);

                                if (clickValid) {
                                    p.nameLabel.setOnClickListener(new PanelClickListener(p, channelId, 0));
                                } else {
                                    p.nameLabel.setOnClickListener(null);
                                }

                                if (longClickCanAdd) {
                                    p.nameLabel.setOnLongClickListener(new ChannelLongClickListener(p, channelId));
                                } else {
                                    p.nameLabel.setOnLongClickListener(null);
                                }
                            }

                            // Counts every user whose channel id equals the current one, the own
                            // user included.
                            int channelUserCount = 0;
                            if (chatHost.usersById != null) {
                                for (User user : (Collection<User>) chatHost.usersById.values()) {
                                    if (user != null && user.nChannelID == channelId) {
                                        channelUserCount++;
                                    }
                                }
                            }

                            p.channelLabel.setText(channelUserCount + " User");
                            p.channelLabel.setVisibility(View.VISIBLE);
                            // The root channel shows no image: spinning stops, the reload throttle
                            // is reset, and the icon is hidden with its listeners removed.
                            if (isRootChannel) {
                                p.stopSpin();
                                p.pendingSeq = 0;
                                p.lastClickTime = 0L;
                                p.pinIcon.setOnClickListener(null);
                                p.pinIcon.setOnLongClickListener(null);
                                p.pinIcon.setVisibility(View.GONE);
                            } else if (p.pinIcon != null && channelId > 0) {
                                Channel imgChannel = (Channel) channels.get(channelId);
                                if (imgChannel == null) {
                                    p.stopSpin();
                                    // INVISIBLE hides the icon but keeps its
                                    // space in the layout.
                                    p.pinIcon.setVisibility(View.INVISIBLE);
                                } else {
                                    int serverId_ = p.getBackendPrefs().getInt("active_server_id", 0);
                                    String channelPath = SibarugaActiveSpeakerPanel.channelPathOrRoot(chatHost, channelId);
                                    // The image needs a positive server id and a non-empty channel
                                    // path; otherwise the icon is made invisible and spinning
                                    // stops.
                                    if (serverId_ > 0 && !channelPath.isEmpty()) {
                                        // Password-protected channels use a different fallback
                                        // drawable.
                                        int fallbackImageRes = imgChannel.bPassword ? R.drawable.channel_pink : R.drawable.channel_orange;
                                        // pendingSeq and lastClickTime hold the channel and the
                                        // uptime of the last image load.
                                        long iconNow = SystemClock.uptimeMillis();
                                        // Channel image is reloaded at most once a minute
                                        if (p.pendingSeq != channelId || iconNow - p.lastClickTime >= 60000L) {
                                            p.pendingSeq = channelId;
                                            p.lastClickTime = iconNow;
                                            ChannelImageCache.loadChannelImage(p.getContext(), p.pinIcon, serverId_, channelId, channelPath, imgChannel.szName, imgChannel.szTopic, fallbackImageRes, null);
                                        }

                                        p.pinIcon.setVisibility(View.VISIBLE);
                                        // Once the bitmap is cached, a spin is posted 2.8 s later
                                        // under the key "serverId|path", for example "7|/a/" for
                                        // server 7. A spin already running for the same key is not
                                        // restarted, so the delay is not pushed back on every
                                        // tick.
                                        if (ChannelImageCache.isBitmapCached(serverId_, channelPath)) {
                                            String channelOfKey = serverId_ + "|" + channelPath;
                                            if (!channelOfKey.isEmpty() && (!p.isSpinning || !channelOfKey.equals(p.pendingUsername))) {
                                                p.stopSpin();
                                                p.isSpinning = true;
                                                p.pendingUsername = channelOfKey;
                                                p.pinIcon.setCameraDistance(p.dp(700));
                                                p.handler.postDelayed(p.spinRunnable, 2800L);
                                            }
                                        } else {
                                            p.stopSpin();
                                        }

                                        // Click and long-click listeners are replaced on every
                                        // tick with the current channel data.
                                        p.pinIcon.setOnClickListener(new ActiveSpeakerDialog(p, serverId_, channelId, channelPath, imgChannel, fallbackImageRes));
                                        p.pinIcon.setOnLongClickListener(new ActiveSpeakerLongClickListener(p, serverId_, channelId, channelPath));
                                    } else {
                                        p.stopSpin();
                                        p.pinIcon.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                p.stopSpin();
                            }
                        }

                        boolean isSibarugaService = chatHost instanceof SibarugaTeamTalkService;
                        SibarugaTeamTalkService testService = isSibarugaService ? (SibarugaTeamTalkService) chatHost : null;
                        // The progress bar shows only while the test service is capturing in its
                        // target channel.
                        if (p.progressBar != null && testService != null && testService.capturing && testService.isInTargetChannel()) {
                            ProgressBar progressBar = p.progressBar;
                            float progress;
                            if (testService.capturing && testService.isInTargetChannel() && testService.captureStartTime > 0L) {
                                // duration is at least 1 ms so the division never divides by zero,
                                // and the fraction is clamped to 0 to 1, then scaled to 0 to 1000.
                                // Example: start 10 000, deadline 20 000 and now 15 000 give 0.5
                                // and a progress of 500.
                                long duration = Math.max(1L, testService.captureDeadline - testService.captureStartTime);
                                progress = Math.max(0.0F, Math.min(1.0F,
                                        (float) Math.max(0L, SystemClock.elapsedRealtime() - testService.captureStartTime) / duration));
                            } else {
                                progress = 0.0F;
                            }
                            progressBar.setProgress(Math.round(progress * 1000.0F));
                            p.progressBar.setVisibility(View.VISIBLE);
                        }
                        else {
                            ProgressBar progressBar = p.progressBar;
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                                p.progressBar.setVisibility(View.GONE);
                            }
                        }

                        SibarugaTeamTalkService playbackService = isSibarugaService ? (SibarugaTeamTalkService) chatHost : null;
                        // During test playback the speaker area switches to a fixed label.
                        // audioTestPlayback makes that switch run once, while the level meter
                        // updates on every tick.
                        if (playbackService != null && playbackService.uploadPending && playbackService.isInTargetChannel()) {
                            if (!p.audioTestPlayback) {
                                p.bindChannel(playbackService, channelId);
                                p.audioTestPlayback = true;
                                p.stopPulse();
                                ImageView avatarView = p.avatarView;
                                if (avatarView instanceof ChannelAvatarView) {
                                    ((ChannelAvatarView) avatarView).setAudioTestPlaybackMode(true);
                                }
                                SibarugaVipAvatarDecorationView decoration = p.vipDecoration;
                                if (decoration != null) {
                                    decoration.setDecoration(0, 0);
                                }
                                p.userNameLabel.setTextColor(-8849665);
                                p.userNameLabel.setText("PLAYBACK AUDIO TEST");
                                p.userNameLabel.setVisibility(View.VISIBLE);
                                p.statusLabel.setText("");
                                p.statusLabel.setVisibility(View.INVISIBLE);
                            }
                            p.audioLevelView.setVisibility(View.VISIBLE);
                            p.audioLevelView.setActive(true);
                            // A level older than 250 ms counts as silence, so the meter drops to 0
                            // when updates stop.
                            p.audioLevelView.setAudioLevel(playbackService.uploadPending && playbackService.isInTargetChannel()
                                    && SystemClock.elapsedRealtime() - playbackService.audioLevelTime <= 250L ? playbackService.audioLevel : 0.0F);
                        }
                        else {
                            // Outside test playback, the panel leaves playback mode and picks a
                            // speaker.
                            p.stopAudioTestPlayback();
                            HashSet hashSet1 = p.speakingUsers;
                            HashMap users = chatHost.usersById;
                            User foundUser;
                            selection: {
                                noSpeaker: {
                                    if (users != null) {
                                        // set collects every user speaking in the current channel.
                                        // newSpeakerId ends as the last such user, in map order,
                                        // who was not speaking on the previous tick.
                                        HashSet<Integer> set = new HashSet<>();
                                        int newSpeakerId = 0;
                                        for (User speaker : (Collection<User>) users.values()) {
                                            if (SibarugaActiveSpeakerPanel.isUserSpeakingInChannel(speaker, channelId, userId)) {
                                                set.add(speaker.nUserID);
                                                if (!hashSet1.contains(speaker.nUserID)) {
                                                    newSpeakerId = speaker.nUserID;
                                                }
                                            }
                                        }

                                        boolean transmitting = chatHost.isTransmitting();
                                        boolean refreshPending = p.pendingRefresh;
                                        // pendingRefresh holds back the own user as speaker until
                                        // the own transmission stops, and is cleared at that
                                        // point.
                                        if (refreshPending && !transmitting) {
                                            p.pendingRefresh = false;
                                            refreshPending = false;
                                        }

                                        // hasSpeaker is the own transmission; on its rising edge
                                        // the own user becomes the new speaker.
                                        boolean hasSpeaker = transmitting && !refreshPending;
                                        if (hasSpeaker && !p.speakerHighlighted) {
                                            newSpeakerId = userId;
                                        }

                                        // speakingUsers is replaced with this tick's set, for
                                        // comparison on the next tick.
                                        hashSet1.clear();
                                        hashSet1.addAll(set);
                                        p.speakerHighlighted = hasSpeaker;
                                        if (newSpeakerId > 0) {
                                            p.pendingIndex = newSpeakerId;
                                        }

                                        // The current choice in pendingIndex stays while it is
                                        // still talking: the own user while transmitting, and
                                        // others while speaking in the channel.
                                        foundUser = (User) users.get(p.pendingIndex);
                                        if (p.pendingIndex == userId ? hasSpeaker && foundUser != null
                                                : SibarugaActiveSpeakerPanel.isUserSpeakingInChannel(foundUser, channelId, userId)) {
                                            break selection;
                                        }

                                        // Otherwise the choice falls to the own user while
                                        // transmitting, then to the first speaking user in map
                                        // order. With none, clearSpeakers runs and foundUser ends
                                        // as null.
                                        p.pendingIndex = 0;
                                        if (hasSpeaker) {
                                            foundUser = (User) users.get(userId);
                                            if (foundUser != null) {
                                                p.pendingIndex = userId;
                                                break selection;
                                            }
                                        }

                                        Iterator iterator = users.values().iterator();
                                        do {
                                            if (!iterator.hasNext()) {
                                                break noSpeaker;
                                            }
                                            foundUser = (User) iterator.next();
                                        } while (!SibarugaActiveSpeakerPanel.isUserSpeakingInChannel(foundUser, channelId, userId));
                                        p.pendingIndex = foundUser.nUserID;
                                        break selection;
                                    }
                                    p.clearSpeakers();
                                }
                                foundUser = null;
                            }

                            // retryCount and statusText keep the last shown speaker, and createdAt
                            // keeps the time it was chosen, for the hold below. A blank nickname
                            // falls back to the display name or "Saya" for the own user, and
                            // "Pengguna" for others.
                            if (foundUser != null) {
                                p.retryCount = foundUser.nUserID;
                                String szNickname = foundUser.szNickname;
                                if (szNickname != null) {
                                    speakerName = szNickname.trim();
                                }
                                p.statusText = speakerName;
                                if (speakerName.isEmpty()) {
                                    String fallbackName;
                                    if (foundUser.nUserID == userId) {
                                        fallbackName = p.getDisplayName();
                                        if (fallbackName.isEmpty()) {
                                            fallbackName = "Saya";
                                        }
                                    } else {
                                        fallbackName = "Pengguna";
                                    }
                                    p.statusText = fallbackName;
                                }

                                p.createdAt = now_;
                                p.bindUser(foundUser, p.statusText, true);
                            }
                            else {
                                // With no speaker and a previous one within the last second, the
                                // panel keeps showing it. It binds without highlight if the user
                                // is still present, or shows a placeholder avatar with the last
                                // name if the user has gone.
                                long elapsedSinceChange = now_ - p.createdAt;
                                int lastUserId = p.retryCount;
                                if (lastUserId > 0 && elapsedSinceChange <= 1000L) {
                                    User userPulse = (User) chatHost.usersById.get(lastUserId);
                                    String lastName = p.statusText;
                                    if (userPulse != null) {
                                        p.bindUser(userPulse, lastName, false);
                                    } else {
                                        p.stopAudioTestPlayback();
                                        p.stopPulse();
                                        ImageView avatarView = p.avatarView;
                                        if (avatarView instanceof ChannelAvatarView) {
                                            ChannelAvatarView speakerAvatar = (ChannelAvatarView) avatarView;
                                            if (speakerAvatar.currentCallTag.isEmpty()) {
                                                speakerAvatar.showCallAvatar(R.drawable.man_blue, "");
                                            }
                                        } else {
                                            avatarView.setImageResource(R.drawable.man_blue);
                                        }
                                        p.avatarView.setVisibility(View.VISIBLE);
                                        SibarugaVipAvatarDecorationView decoration = p.vipDecoration;
                                        if (decoration != null) {
                                            decoration.setDecoration(0, 0);
                                        }
                                        p.userNameLabel.setTextColor(-8849665);
                                        p.userNameLabel.setText(lastName);
                                        p.userNameLabel.setVisibility(View.VISIBLE);
                                        p.statusLabel.setText("");
                                        p.statusLabel.setVisibility(View.INVISIBLE);
                                        p.audioLevelView.setVisibility(View.VISIBLE);
                                        p.audioLevelView.setActive(false);
                                    }
                                }
                                else if (elapsedSinceChange >= 10000L) {
                                    // Past 10 s the channel itself is shown, and between the two
                                    // limits everything is reset. Example: with the last change at
                                    // 0, a tick at 500 holds, one at 5000 resets and one at 12000
                                    // shows the channel.
                                    p.bindChannel(chatHost, channelId);
                                }
                                else {
                                    p.resetAll();
                                }
                            }
                        }
                    } else {
                        // When connected but without a service or client, every panel state and
                        // view is cleared; the branch below does the same with no activity or no
                        // connection.
                        p.resetTalkState();
                        p.pulseStep = 0;
                        p.refreshQueued = false;
                        p.refreshQueuedAt = 0L;
                        p.clearSpeakers();
                        p.resetViews();
                        p.resetAll();
                    }
                } else {
                    p.resetTalkState();
                    p.pulseStep = 0;
                    p.refreshQueued = false;
                    p.refreshQueuedAt = 0L;
                    p.clearSpeakers();
                    p.resetViews();
                    p.resetAll();
                }

                // Reposting continues only while the panel is attached.
                SibarugaActiveSpeakerPanel speakerPanel = (SibarugaActiveSpeakerPanel) this.target;
                if (speakerPanel.attached) {
                    // Poll fast while someone talks or an audio test runs
                    boolean fastPoll;
                    // A selected speaker, an own transmission, any speaking user, or a test
                    // capturing or playing back in its target channel selects the 60 ms delay;
                    // otherwise the delay is 750 ms.
                    if (speakerPanel.pendingIndex <= 0 && !speakerPanel.speakerHighlighted && speakerPanel.speakingUsers.isEmpty()) {
                        MainActivity main2 = ((SibarugaActiveSpeakerPanel) this.target).getMainActivity();
                        ChatHost h3;
                        ActivityState state2;
                        if (main2 != null && (state2 = main2.activityState) != null && state2.connected) {
                            h3 = state2.getService();
                        } else {
                            h3 = null;
                        }
                        SibarugaTeamTalkService testService2 = h3 instanceof SibarugaTeamTalkService ? (SibarugaTeamTalkService) h3 : null;
                        if (testService2 == null || (!testService2.capturing || !testService2.isInTargetChannel())
                                && (!testService2.uploadPending || !testService2.isInTargetChannel())) {
                            fastPoll = false;
                        } else {
                            fastPoll = true;
                        }
                    } else {
                        fastPoll = true;
                    }
                    ((SibarugaActiveSpeakerPanel) this.target).handler.postDelayed(this, fastPoll ? 60L : 750L);
                }
                break;
            }
            // Shows the busy badge for the user bound to the enclosing row and dims the row's
            // other views, repeating every 1.6 s while running.
            case 12: {
                SibarugaBusyBadgeView badgeView = (SibarugaBusyBadgeView) this.target;
                View v10_4 = badgeView;
                SibarugaUserRowLayout userRow;
                // Walks up from the badge to the nearest SibarugaUserRowLayout; userRow is null
                // when none is found.
                while (true) {
                    if (v10_4 != null && !(v10_4 instanceof SibarugaUserRowLayout)) {
                        if (v10_4.getParent() instanceof View) {
                            v10_4 = (View) v10_4.getParent();
                            continue;
                        }
                    } else if (v10_4 instanceof SibarugaUserRowLayout) {
                        userRow = (SibarugaUserRowLayout) v10_4;
                        break;
                    }
                    userRow = null;
                    break;
                }

                MainActivity activity = ThemeApplication.getCurrentActivity();
                ActivityState state;
                if (userRow != null && activity != null && (state = activity.activityState) != null && state.connected
                        && activity.getService() != null) {
                    ChatHost chatHost = activity.getService();
                    int boundUserId = userRow.getBoundUserId();
                    User foundUser;
                    if (boundUserId > 0) {
                        foundUser = (User) chatHost.usersById.get(boundUserId);
                    } else {
                        foundUser = null;
                    }
                    // Busy means the low byte of the user's nStatusMode equals 1. An unbound row
                    // or a missing user counts as not busy.
                    boolean busy = foundUser != null && (foundUser.nStatusMode & 0xff) == 1;
                    badgeView.setVisibility(busy ? View.VISIBLE : View.GONE);
                    // Busy rows dim the listed views to 0.46 alpha, and other rows restore 1.0.
                    // The address keeps full alpha and changes text colour instead, and the badge
                    // itself stays opaque.
                    float alpha = busy ? 0.46f : 1.0f;

                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.usericon), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.sibaruga_role_star), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.sibaruga_tx_block_badge), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.sibaruga_rx_block_badge), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.sibaruga_home_badge), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.sibaruga_role_badge), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.nickname), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.status), alpha);
                    SibarugaBusyBadgeView.applyAlpha(userRow.findViewById(R.id.msg_btn), alpha);

                    TextView addressFound = (TextView) userRow.findViewById(R.id.sibaruga_address);
                    if (addressFound != null) {
                        addressFound.setTextColor(busy ? -7697782 : -5971797);
                        addressFound.setAlpha(1.0f);
                    }

                    badgeView.setTextColor(-50384);
                    badgeView.setAlpha(1.0f);
                }
                else {
                    // Without a row or a connected service the badge is only hidden; alphas set on
                    // an earlier tick stay as they were.
                    badgeView.setVisibility(View.GONE);
                }

                if (badgeView.running) {
                    badgeView.handler.postDelayed(this, 1600L);
                }
                break;
            }
            // Reloads the channel list every two minutes while the list is attached to a window.
            case 13: {
                SibarugaChannelListView channelList = (SibarugaChannelListView) this.target;
                channelList.reload(false);
                if (channelList.isAttachedToWindow()) {
                    channelList.handler.postDelayed(this, 120000L);
                }
                break;
            }
            // Requests the background again every 10 s while the layout is attached.
            case 14: {
                SibarugaGlobalBackgroundLayout ui = (SibarugaGlobalBackgroundLayout) this.target;
                ui.requestBackground();
                if (ui.attached) {
                    ui.handler.postDelayed(this, 10000L);
                }
                break;
            }
            // Reloads the online users every 30 s while the layout is attached.
            case 15: {
                SibarugaOnlineUsersBackgroundLayout home = (SibarugaOnlineUsersBackgroundLayout) this.target;
                home.loadUsers();
                if (home.attached) {
                    home.handler.postDelayed(this, 30000L);
                }
                break;
            }
            // Refreshes the push-to-talk button every 250 ms through its mainHandler while
            // attached.
            case 16: {
                SibarugaPttButton button_ = (SibarugaPttButton) this.target;
                button_.refreshState();
                if (button_.attached) {
                    button_.mainHandler.postDelayed(this, 250L);
                }
                break;
            }
            // Cases 17 to 19 are the polling loops defined above, and each reposts itself.
            case 17:
                updateRoleBadge();
                break;
            case 18:
                updateVolumes();
                break;
            case 19:
                updateUserRow();
                break;
            case 20:
                // The gap check is not public API; a new layout pass closes the gaps.
                ((StaggeredGridLayoutManager) this.target).requestLayout();
                break;
            // Clicks the text field's end icon, then jumps its drawables to their final state so
            // no press animation is left showing.
            case 21: {
                View endIcon = ((TextInputLayout) this.target).findViewById(R.id.text_input_end_icon);
                endIcon.performClick();
                endIcon.jumpDrawablesToCurrentState();
                break;
            }
            // Opens the toolbar's overflow menu.
            case 22: {
                ((Toolbar) this.target).showOverflowMenu();
                break;
            }
            case 23: {
                ViewPager pager = (ViewPager) this.target;
                // Setting the idle scroll state and repopulating are not public API, so they are
                // looked up by name; a layout pass also repopulates the pages.
                try {
                    Method setScrollState = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
                    setScrollState.setAccessible(true);
                    setScrollState.invoke(pager, ViewPager.SCROLL_STATE_IDLE);
                    Method populate = ViewPager.class.getDeclaredMethod("populate");
                    populate.setAccessible(true);
                    populate.invoke(pager);
                } catch (Exception e) {}
                // The layout request runs even when the reflective calls fail, since their
                // exceptions are ignored.
                pager.requestLayout();
                break;
            }
            // Forwards to the connection's connected handler.
            case 24:
                ((ApiClientConnection) this.target).handleConnected();
                break;
            // Disconnects the API client of the signed-out connection, with a reason naming the
            // client's class.
            case 25: {
                Api.Client apiClient = ((ApiClientConnection) ((SignOutCallback) this.target).connection).client;
                apiClient.disconnect(apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                break;
            }
            // Every other id, including any outside 0 to 25, reports a sign-in failure to the
            // coordinator's callback with connection result code 4.
            default:
                ((SignInCoordinator) this.target).callback.onSignInFailed(new ConnectionResult(4));
                break;
        }
    }
}
