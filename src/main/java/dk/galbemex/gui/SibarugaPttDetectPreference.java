/*
 * A settings entry that, on click, opens a dialog asking for the hardware PTT key, with key events
 * from the dialog passed to a PttKeyCaptureListener built around this preference.
 */
package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.PttKeyCaptureListener;

public class SibarugaPttDetectPreference extends Preference {

    public SibarugaPttDetectPreference(Context ctx) {
        super(ctx);
    }

    public SibarugaPttDetectPreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void onClick() {
        super.onClick();

        TextView msg = new TextView(getContext());
        // 20 dp in pixels, rounded: at density 2.75, 20*2.75+0.5 = 55.5 truncates to 55.
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        msg.setPadding(pad, pad, pad, pad);
        msg.setText("Tekan tombol hardware PTT sekarang.\n\nKeycode yang terdeteksi akan disimpan otomatis.");
        msg.setTextSize(17);

        AlertDialog dlg = new AlertDialog.Builder(getContext())
            .setTitle("Deteksi tombol PTT")
            .setView(msg)
            .setNegativeButton("BATAL", null)
            .create();

        // Set on the dialog itself, so the listener gets key presses while the dialog is showing.
        dlg.setOnKeyListener(new PttKeyCaptureListener(this));

        dlg.show();
    }
}
