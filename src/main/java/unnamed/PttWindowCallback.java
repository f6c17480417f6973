/*
 * Wraps an activity's window callback to turn one configurable hardware key into push-to-talk and
 * to trim the options menu while connected. Keys other than the chosen one, and all keys when the
 * feature preference is off, go to the wrapped callback unchanged; otherwise the chosen key is
 * consumed in every case. A first key-down starts voice transmission unless a safety lock, status
 * lock or channel TX block applies, and key-up calls releasePtt. pttHeld and pttLocked carry state
 * from down to up, so release only stops transmission that the key-down started.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaPttButton;

public final class PttWindowCallback extends WindowCallbackDelegate {

    public final MainActivity activity;
    /**
     * True from an accepted key-down until releasePtt, so a second down without an up has no
     * effect.
     */
    public boolean pttHeld = false;
    /**
     * True when transmission was already on at key-down, which tells releasePtt to leave it on.
     */
    public boolean pttLocked = false;
    /**
     * Wall-clock millis of the last lock or block toast; a new one shows only after more than 1200
     * ms.
     */
    public long lastToastTime = 0;

    public PttWindowCallback(Window.Callback wrapped, MainActivity activity) {
        super(wrapped);
        this.activity = activity;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        final MainActivity a = (MainActivity) activity;
        // A null event is passed on before any preference is read.
        if (event == null)
            return wrapped.dispatchKeyEvent(event);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        if (!prefs.getBoolean("sibaruga_ptt_key_enabled", true))
            return wrapped.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();
        int targetKeyCode = 305;
        String keyCodePref = prefs.getString("sibaruga_ptt_keycode", String.valueOf(305));
        try {
            // Unparsable, zero or negative values keep the default: "abc" or "-4" give 305, while
            // " 24 " gives 24.
            int parsed = Integer.parseInt(keyCodePref == null ? "" : keyCodePref.trim());
            if (parsed > 0)
                targetKeyCode = parsed;
        } catch (NumberFormatException ignored) {
            // keep the default key code
        }

        if (keyCode != targetKeyCode)
            return wrapped.dispatchKeyEvent(event);

        // The PTT key is consumed even while disconnected.
        if (a.activityState == null || !a.activityState.connected || a.getClient() == null) {
            // On key-up releasePtt still runs, so the talking flag and held state are reset if the
            // connection dropped mid-press.
            if (event.getAction() == KeyEvent.ACTION_UP)
                releasePtt();
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first down of a press counts; auto-repeat downs and downs while already
            // held are consumed without effect.
            if (event.getRepeatCount() == 0 && !pttHeld) {
                // The checks run in this order: safety lock, status lock, TX block; each forces
                // talking off and stops any active transmission, but only the safety lock and TX
                // block show a throttled toast.
                if (SibarugaPttButton.isSafetyLocked(a)) {
                    SibarugaPttButton.setChannelListTalking(a, false);
                    if (a.getClient().isVoiceTxEnabled())
                        a.getClient().enableVoiceTransmission(false);
                    long now = System.currentTimeMillis();
                    if (now - lastToastTime > 1200) {
                        lastToastTime = now;
                        Toast.makeText(a, "PTT terkunci. Buka dengan long-press gembok atau tombol PTT layar.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (SibarugaPttButton.isLockedByStatus(a)) {
                    SibarugaPttButton.setChannelListTalking(a, false);
                    if (a.getClient().isVoiceTxEnabled())
                        a.getClient().enableVoiceTransmission(false);
                } else if (SibarugaPttButton.isTxBlocked(a)) {
                    SibarugaPttButton.setChannelListTalking(a, false);
                    if (a.getClient().isVoiceTxEnabled())
                        a.getClient().enableVoiceTransmission(false);
                    long now = System.currentTimeMillis();
                    if (now - lastToastTime > 1200) {
                        lastToastTime = now;
                        Toast.makeText(a, "TX diblokir oleh kebijakan channel", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pttHeld = true;
                    SibarugaPttButton.setChannelListTalking(a, true);
                    // When transmission is already on, it is left as is, and pttLocked keeps
                    // release from switching it off.
                    pttLocked = a.getClient().isVoiceTxEnabled();
                    if (!pttLocked) {
                        // Voice activation is switched off before transmission is forced on.
                        if (a.getClient().isVoiceActivated())
                            a.getClient().enableVoiceActivation(false);
                        a.getClient().enableVoiceTransmission(true);
                    }
                }
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            releasePtt();
            return true;
        }

        // Other actions on the chosen key are consumed too.
        return true;
    }

    public final void releasePtt() {
        final MainActivity a = (MainActivity) activity;
        // The talking indicator is cleared even when nothing is held, so a repeated call only
        // clears it again.
        SibarugaPttButton.setChannelListTalking(a, false);
        if (!pttHeld)
            return;
        // Transmission is turned off only if the key-down turned it on and the client is still
        // connected.
        if (!pttLocked && a.activityState != null && a.activityState.connected && a.getClient() != null)
            a.getClient().enableVoiceTransmission(false);
        pttHeld = false;
        pttLocked = false;
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        // The wrapped callback prepares the panel first and its result is returned unchanged; this
        // method only adjusts items.
        boolean ret = wrapped.onPreparePanel(featureId, view, menu);
        if (menu != null) {
            final MainActivity a = (MainActivity) activity;
            if (a.activityState != null && a.activityState.connected &&
                a.getClient() != null && a.getClient() != null) {
                a.getClient().getMyUserAccount(new UserAccount());
                boolean isOperator = (a.currentChannel != null) &&
                    a.getClient().isChannelOperator(
                        a.getClient().getMyUserID(), a.currentChannel.nChannelID);

                // While connected, six actions are hidden and disabled and the server browser item
                // is retitled.
                hideMenuItem(R.id.action_newchannel, menu);
                hideMenuItem(R.id.action_edit, menu);
                hideMenuItem(R.id.action_upload, menu);
                hideMenuItem(R.id.action_broadcast, menu);
                hideMenuItem(R.id.action_join, menu);
                hideMenuItem(R.id.action_leave, menu);
                MenuItem logout = menu.findItem(R.id.action_server_browser);
                if (logout != null) logout.setTitle("PUTUSKAN KONEKSI");
            }
        }
        return ret;
    }

    /**
     * Ids not in the menu are ignored; found items are both hidden and disabled so they can no
     * longer be selected.
     */
    public static void hideMenuItem(int itemId, Menu menu) {
        MenuItem mi = menu.findItem(itemId);
        if (mi != null) {
            mi.setVisible(false);
            mi.setEnabled(false);
        }
    }
}
