package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import dk.galbemex.gui.SibarugaPttDetectPreference;

/**
 * Menangkap tombol yang ditekan saat dialog terbuka dan menyimpannya sebagai
 * keycode PTT untuk {@link SibarugaPttDetectPreference}.
 */
public final class PttKeyCaptureListener implements DialogInterface.OnKeyListener {

    public final SibarugaPttDetectPreference preference;

    public PttKeyCaptureListener(SibarugaPttDetectPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes null events, key-ups and auto-repeats, so only a key's first
        // press is recorded.
        if (event == null) {
            return true;
        }
        // These keys are never saved as the PTT key. Their key-ups pass too: the dialog closes
        // on back's key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return false; // biarkan ditangani bawaan dialog
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // The keycode is stored as a string, and the PTT key is enabled in the same edit.
        prefs.edit()
             .putString("sibaruga_ptt_keycode", String.valueOf(keyCode))
             .putBoolean("sibaruga_ptt_key_enabled", true)
             .apply();
        preference.setSummary("Terdeteksi keycode: " + keyCode);
        // The dialog closes after the first key it captures.
        dialog.dismiss();
        return true;
    }
}
