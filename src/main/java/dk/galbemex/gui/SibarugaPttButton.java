/*
 * Implements a push-to-talk button that switches the chat service's transmitting flag from touch
 * events and draws one of five looks: safety-locked, locked by the user's status, blocked by
 * channel policy, transmitting, or idle. handleTouch checks conditions in a fixed order (no
 * connection, local safety lock, status lock, the longPressFired flag, policy block) and only then
 * applies hold-to-talk or, when the sticky preference is set, tap-to-toggle. refreshState works
 * out the same conditions again, stops any transmission they forbid, and may start a background
 * policy fetch, at most one every five seconds per channel. Both paths end in applyState, which
 * skips calls that repeat the last applied flags.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;

import java.util.HashMap;
import java.util.Locale;

import unnamed.ChannelPathUtil;
import unnamed.ModerationApi;
import unnamed.ChannelPermissions;
import unnamed.ChannelPolicy;
import unnamed.ChannelPolicyClient;
import unnamed.ActivityState;
import unnamed.ChatHost;
import unnamed.MicGainConverter;
import unnamed.OperatorActionTask;
import unnamed.RunnableTask;
import unnamed.SwitchRunnable;

public class SibarugaPttButton extends AppCompatButton {
    /**
     * Preference key for tap-to-toggle mode. It is read on every touch, so a change takes effect
     * on the next press, and setSafetyLocked clears it in the same write that sets the lock.
     */
    public static final String PREF_STICKY = "sibaruga_ptt_sticky";
    /**
     * Preference key for the local safety lock. isSafetyLocked reads it fresh from default shared
     * preferences on each call instead of keeping a copy.
     */
    public static final String PREF_SAFETY_LOCKED = "sibaruga_ptt_safety_locked";

    private static final String BTN_TEXT_TX_BLOCKED = "TX DIBLOKIR";

    /**
     * Carries refreshRunnable. pressHandler below carries only longPressRunnable, and both run on
     * the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler pressHandler = new Handler(Looper.getMainLooper());
    public SharedPreferences prefs;
    public boolean attached;
    /**
     * Set on ACTION_DOWN in sticky mode and required on ACTION_UP, so in sticky mode a release
     * without a matching press never toggles transmission.
     */
    public boolean stickyHeld;
    /**
     * txOn, txBlocked, safetyLocked and dimmed hold the tx, blocked, local and locked arguments of
     * the last applyState call; with stateApplied they let applyState skip redraws that would
     * change nothing.
     */
    public boolean txOn;
    public boolean txBlocked;
    public boolean safetyLocked;
    public boolean dimmed;
    public boolean stateApplied;
    /**
     * True while a safety-locked press is down; cleared on UP, CANCEL and detach.
     */
    public boolean pressPending;
    /**
     * While true, handleTouch ignores the events of the current gesture until UP or CANCEL clears
     * it; a safety-locked DOWN also resets it.
     */
    public boolean longPressFired;
    /**
     * Earliest wall-clock time of the next policy fetch. It is reset to 0 when the current channel
     * changes, so the new channel is fetched on the next refresh.
     */
    public long nextPolicyFetchAt;
    /**
     * Time of the last "blocked" toast, used to show at most one every 1200 ms.
     */
    public long lastBlockToast;
    public int policyChannelId;
    /**
     * Volatile because the policy fetch runs on its own thread; while it is true, refreshState
     * starts no further fetch.
     */
    public volatile boolean policyFetching;

    public SibarugaPttButton(Context context) {
        super(context);
        init();
    }

    public SibarugaPttButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.buttonStyle);
        init();
    }

    /**
     * Installs the only touch listener through super, because this class's setOnTouchListener
     * discards outside listeners. The listener consumes every event, so the base button's own
     * click handling never runs from touches; clicks come only from the explicit performClick
     * calls in handleTouch.
     */
    public final void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return true;
            }
        });
        setTextColor(Color.WHITE);
        // Only the idle or safety-locked look can be chosen here. Status and policy locks are
        // applied later by refreshState and handleTouch.
        applyState(false, false, isSafetyLocked(getContext()), false);
    }

    /**
     * A null context counts as unlocked.
     */
    public static boolean isSafetyLocked(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(PREF_SAFETY_LOCKED, false);
    }

    /**
     * Writes the lock flag and, when locking, clears sticky mode in the same apply() so both land
     * together. Locking also clears the channel list's talking marker and stops a live
     * transmission in the current activity. Unlocking only writes the flag.
     */
    public static void setSafetyLocked(Context context, boolean locked) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(PREF_SAFETY_LOCKED, locked);

        if (locked) {
            editor.putBoolean(PREF_STICKY, false);
        }
        editor.apply();

        if (locked) {
            // When no current activity is returned, only the preferences change.
            MainActivity activity = ThemeApplication.getCurrentActivity();
            if (activity != null) {
                setChannelListTalking(activity, false);
            }
            if (activity != null) {
                ActivityState binding = activity.activityState;
                if (binding != null && binding.connected
                        && activity.getService() != null && activity.getService().isTransmitting()) {
                    activity.getService().setTransmitting(false);
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Removing before posting keeps at most one pending refresh, even if the view is attached
        // again.
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.post(refreshRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels both pending runnables and resets the press flags, so a long-press timer from a
        // press in progress cannot fire after the view leaves the window, and the next attach
        // starts with a clean gesture state.
        attached = false;
        mainHandler.removeCallbacks(refreshRunnable);
        pressHandler.removeCallbacks(longPressRunnable);
        pressPending = false;
        longPressFired = false;
        super.onDetachedFromWindow();
    }

    public final void refreshState() {
        MainActivity activity = getContext() instanceof MainActivity
            ? (MainActivity) getContext()
            : null;
        // The local lock overrides everything: when it is set, no fetch starts, the status and
        // policy checks are skipped, and tx is forced to false.
        boolean local = isSafetyLocked(getContext());

        // Refresh the channel's TX policy in the background, at most every 5 seconds per channel.
        if (!local && activity != null) {
            ActivityState binding = activity.activityState;
            if (binding != null && binding.connected) {
                ChatHost chatHost = activity.getService();
                TeamTalkBase client = activity.getClient();
                if (chatHost != null && client != null) {
                    int myChannelId = client.getMyChannelID();
                    // A channel id of 0 or below means the user is not in a channel, so nothing is
                    // fetched.
                    if (myChannelId > 0) {
                        long now = System.currentTimeMillis();
                        // Example: moving from channel 3 to channel 7 sets policyChannelId to 7
                        // and nextPolicyFetchAt to 0, so the check below passes at once instead of
                        // waiting out channel 3's window.
                        if (myChannelId != policyChannelId) {
                            policyChannelId = myChannelId;
                            nextPolicyFetchAt = 0L;
                        }
                        if (!policyFetching && now >= nextPolicyFetchAt) {
                            policyFetching = true;
                            // The deadline is set before the thread starts, so a refresh 2 s later
                            // is skipped whether or not the fetch has finished.
                            nextPolicyFetchAt = now + 5000L;
                            Context appContext = getContext().getApplicationContext();
                            String channelPath = ChannelPathUtil.getChannelPath(activity, myChannelId);
                            User me = null;
                            // The username comes from the service's user map, keyed by the own
                            // user id, and is empty when the user is unknown.
                            HashMap users = chatHost.usersById;
                            if (users != null) {
                                me = (User) users.get(client.getMyUserID());
                            }
                            String myUsername;
                            if (me != null && me.szUsername != null) {
                                myUsername = me.szUsername.trim();
                            } else {
                                myUsername = "";
                            }
                            // The task receives the application context, not the activity, along
                            // with the channel path and the trimmed username.
                            new Thread(new OperatorActionTask(this, appContext, myChannelId, channelPath, myUsername),
                                "sibaruga-ptt-policy").start();
                        }
                    }
                }
            }
        }

        // Priority order is local lock, then status lock, then policy block; blocked is evaluated
        // only when neither earlier condition holds, so at most one of the three is true.
        boolean locked = !local && isLockedByStatus(activity);
        boolean blocked = !local && !locked && isTxBlocked(activity);

        // Any of the three conditions cuts an active transmission; for example, a policy block
        // that appears mid-talk stops TX on the next refresh.
        if ((local || locked || blocked) && activity != null && activity.activityState != null
                && activity.activityState.connected
                && activity.getService() != null && activity.getService().isTransmitting()) {
            setChannelListTalking(activity, false);
            activity.getService().setTransmitting(false);
        }

        // tx reflects the service's actual transmitting state, not the button's last look.
        boolean tx = !local && !locked && !blocked && activity != null && activity.activityState != null
            && activity.activityState.connected
            && activity.getService() != null && activity.getService().isTransmitting();
        applyState(tx, blocked, local, locked);
    }

    public final void applyState(boolean tx, boolean blocked, boolean local, boolean locked) {
        // Cegah re-apply kalau state visual belum berubah.
        if (stateApplied && txOn == tx && txBlocked == blocked
                && safetyLocked == local && dimmed == locked) {
            return;
        }
        stateApplied = true;
        txOn = tx;
        txBlocked = blocked;
        safetyLocked = local;
        dimmed = locked;

        // When several flags are true, branch order decides the look: local beats locked, locked
        // beats blocked, and tx counts only when none is set. The locked look reuses the
        // safety-lock background with the normal TX text at alpha 0.58.
        if (local) {
            super.setBackgroundResource(R.drawable.sibaruga_ptt_safety_locked_bg);
            setText("PTT TERKUNCI");
            setAlpha(0.92f);
        } else if (locked) {
            super.setBackgroundResource(R.drawable.sibaruga_ptt_safety_locked_bg);
            setText(R.string.button_tx);
            setAlpha(0.58f);
        } else if (blocked) {
            super.setBackgroundResource(R.drawable.sibaruga_ptt_blocked_bg);
            setText(BTN_TEXT_TX_BLOCKED);
            setAlpha(0.88f);
        } else {
            super.setBackgroundResource(tx
                ? R.drawable.sibaruga_ptt_tx_bg
                : R.drawable.sibaruga_bottom_control_bg);
            setText(R.string.button_tx);
            setAlpha(1.0f);
        }
        setTextColor(Color.WHITE);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Never uses the colour directly; it maps it to one of two drawables. For example,
        // 0xFF00C853 (red 0, green 200) picks the transmit background and 0xFFFF0000 picks the
        // normal one. Calls here bypass applyState's cached flags.
        boolean greenTransmit = Color.green(color) > 170 && Color.red(color) < 100;
        super.setBackgroundResource(greenTransmit
            ? R.drawable.sibaruga_ptt_tx_bg
            : R.drawable.sibaruga_bottom_control_bg);
    }

    /**
     * Compares the low byte of the own user's nStatusMode with 1; for example, 0x101 counts as
     * locked. A missing connection, service, client, user map or user gives false.
     */
    public static boolean isLockedByStatus(MainActivity activity) {
        if (activity == null || activity.activityState == null || !activity.activityState.connected) {
            return false;
        }
        ChatHost chatHost = activity.getService();
        TeamTalkBase client = activity.getClient();
        if (chatHost == null || client == null) {
            return false;
        }
        HashMap map = chatHost.usersById;
        if (map == null) {
            return false;
        }
        User user = (User) map.get(client.getMyUserID());
        return user != null && (user.nStatusMode & 0xff) == 1;
    }

    public static boolean isTxBlocked(MainActivity activity) {
        if (activity == null || activity.activityState == null || !activity.activityState.connected) {
            return false;
        }
        // Connection gate in front of isTxBlockedOnChannel.
        return isTxBlockedOnChannel(activity.getService(), activity.getClient());
    }

    /**
     * Uses three sources in order. If the current channel is in channelsById, the user-right check
     * with value 1 alone decides. Otherwise the cached channel policy blocks when it belongs to
     * this channel and either sets selfTxBlocked or lists the username. Finally the cached
     * moderation list of TX-blocked usernames is checked. Non-positive ids, or a missing user map
     * or user, give false.
     */
    public static boolean isTxBlockedOnChannel(ChatHost chatHost, TeamTalkBase ttInstance) {
        if (chatHost == null || ttInstance == null) {
            return false;
        }

        int myChannelId = ttInstance.getMyChannelID();
        int myUserId = ttInstance.getMyUserID();
        if (myChannelId <= 0 || myUserId <= 0) {
            return false;
        }
        HashMap users = chatHost.usersById;
        if (users == null) {
            return false;
        }

        User me = (User) users.get(myUserId);
        if (me == null) {
            return false;
        }

        HashMap channels = chatHost.channelsById;
        Channel currentChannel = channels == null ? null : (Channel) channels.get(myChannelId);
        if (currentChannel != null) {
            return !MicGainConverter.hasUserRight(me, currentChannel, 1);
        }

        // Upper-cased with Locale.ROOT so the result does not depend on the device locale; each
        // cache's own normalize function is applied again before lookup.
        String myUsername = me.szUsername == null ? "" : me.szUsername.trim().toUpperCase(Locale.ROOT);
        ChannelPolicy policy = ChannelPolicyClient.getCachedPolicy(myChannelId);
        if (policy != null && policy.channelId == myChannelId
                && (policy.selfTxBlocked
                || (!myUsername.isEmpty()
                && policy.autoTxBlockedUsernames.contains(ChannelPolicyClient.normalizeUsername(myUsername))))) {
            return true;
        }
        // An empty username can match neither list; selfTxBlocked has already been honoured above
        // even with an empty name.
        if (myUsername.isEmpty()) {
            return false;
        }
        ChannelPermissions permissions = ModerationApi.getCachedModeration(myChannelId);
        return permissions != null
            && permissions.txBlockedUsernames.contains(ModerationApi.normalizeKey(myUsername));
    }

    public final void handleTouch(MotionEvent event) {
        MainActivity main = getContext() instanceof MainActivity
            ? (MainActivity) getContext()
            : null;

        // Without a connection or service, touches only reset the look and never transmit.
        if (main == null || main.activityState == null || !main.activityState.connected
                || main.getService() == null) {
            applyState(false, false, isSafetyLocked(getContext()), false);
            return;
        }

        // Every event here forces TX off. DOWN arms longPressRunnable 650 ms later on
        // pressHandler, and UP or CANCEL disarms it. An UP while longPressFired is still false
        // shows a hint toast; CANCEL never does.
        if (isSafetyLocked(getContext())) {
            int action = event.getActionMasked();
            setChannelListTalking(main, false);
            if (main.getService() != null && main.getService().isTransmitting()) {
                main.getService().setTransmitting(false);
            }
            applyState(false, false, true, false);

            if (action == MotionEvent.ACTION_DOWN) {
                longPressFired = false;
                pressPending = true;
                setPressed(true);
                pressHandler.removeCallbacks(longPressRunnable);
                pressHandler.postDelayed(longPressRunnable, 650);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pressPending = false;
                pressHandler.removeCallbacks(longPressRunnable);
                setPressed(false);
                if (!longPressFired && action == MotionEvent.ACTION_UP) {
                    Toast.makeText(main,
                        "PTT terkunci. Long-press PTT atau gembok untuk membuka.",
                        Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        // Clearing stickyHeld means a sticky press that started before the status lock cannot
        // toggle TX on its later UP.
        if (isLockedByStatus(main)) {
            stickyHeld = false;
            setPressed(false);
            setChannelListTalking(main, false);
            if (main.getService() != null && main.getService().isTransmitting()) {
                main.getService().setTransmitting(false);
            }
            applyState(false, false, false, true);
            return;
        }

        // Checked only after both locks. It drops each event of the gesture, and UP or CANCEL
        // clears the flag so the next gesture is handled normally.
        if (longPressFired) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                longPressFired = false;
            }
            return;
        }

        if (isTxBlocked(main)) {
            stickyHeld = false;
            setPressed(false);
            setChannelListTalking(main, false);
            if (main.getService() != null && main.getService().isTransmitting()) {
                main.getService().setTransmitting(false);
            }
            applyState(false, true, false, false);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                long now = System.currentTimeMillis();
                // Example: taps at 0, 500 and 1300 ms show toasts at 0 and 1300 only. The channel
                // suffix is zero-padded to three digits (channel 7 reads CH007) and is left out
                // when the id is 0.
                if (now - lastBlockToast >= 1200) {
                    lastBlockToast = now;
                    ActivityState binding = main.activityState;
                    TeamTalkBase txt = binding != null && binding.connected ? main.getClient() : null;
                    int ch = txt == null ? 0 : txt.getMyChannelID();
                    Toast.makeText(main,
                        "TX diblokir oleh kebijakan" + (ch > 0 ? String.format(Locale.ROOT, " CH%03d", Integer.valueOf(ch)) : ""),
                        Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        boolean sticky = prefs.getBoolean(PREF_STICKY, false);
        int action = event.getActionMasked();
        if (sticky) {
            if (action == MotionEvent.ACTION_DOWN) {
                stickyHeld = true;
                setPressed(true);
                return;
            }
            if (action == MotionEvent.ACTION_UP && stickyHeld) {
                stickyHeld = false;
                setPressed(false);
                // The new state is the inverse of the service's current state, so an UP while
                // transmitting stops TX and one while idle starts it; voice activation is turned
                // off first either way.
                boolean transmit = !main.getService().isTransmitting();
                stopTransmitting(main);
                setChannelListTalking(main, transmit);
                main.getService().setTransmitting(transmit);
                applyState(transmit, false, false, false);
                super.performClick();
                return;
            }
            // CANCEL never changes transmission here; it only resyncs the look from the service
            // through refreshState.
            if (action == MotionEvent.ACTION_CANCEL) {
                stickyHeld = false;
                setPressed(false);
                refreshState();
                return;
            }
            // Moves and any other actions are ignored in sticky mode.
            return;
        }

        // Hold-to-talk: DOWN starts TX after turning voice activation off, UP or CANCEL stops it,
        // and only UP counts as a click.
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            stopTransmitting(main);
            setChannelListTalking(main, true);
            main.getService().setTransmitting(true);
            applyState(true, false, false, false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            setChannelListTalking(main, false);
            main.getService().setTransmitting(false);
            applyState(false, false, false, false);
            if (action == MotionEvent.ACTION_UP) {
                super.performClick();
            }
        }
    }

    /**
     * Turns off voice activation, not transmission, and only when connected with a service where
     * it is on; callers run it right before changing the transmitting flag.
     */
    public static void stopTransmitting(MainActivity main) {
        ActivityState binding = main.activityState;
        if (binding != null && binding.connected && main.getService() != null
                && main.getService().isVoiceActivated()) {
            main.getService().setVoiceActivated(false);
        }
    }

    public static void setChannelListTalking(MainActivity main, boolean talking) {
        // Does nothing when listChannels is absent or is not a SibarugaChannelListView.
        View v = main.findViewById(R.id.listChannels);
        if (v instanceof SibarugaChannelListView) {
            ((SibarugaChannelListView) v).setTalking(talking);
        }
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled. handleTouch calls the base performClick directly,
        // so this override runs only for callers outside the class.
        super.performClick();
        return true;
    }

    // Touch handling is installed in init(); listeners set from outside are ignored.
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    }

    /**
     * Posted by handleTouch 650 ms after a safety-locked DOWN and removed on UP, CANCEL and
     * detach.
     */
    public final Runnable longPressRunnable = new SwitchRunnable(19, this);

    /**
     * Posted on mainHandler when the view attaches and removed when it detaches.
     */
    public final RunnableTask refreshRunnable = new RunnableTask(16, this);
}
