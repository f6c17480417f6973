/*
 * Long-press handler that flips the push-to-talk safety lock, shows a short toast and refreshes
 * the toggle's icon.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.SibarugaPttStickyToggle;

public final class PttStickyLongClickListener implements View.OnLongClickListener {
    public final SibarugaPttStickyToggle toggle;

    public PttStickyLongClickListener(SibarugaPttStickyToggle toggle) {
        this.toggle = toggle;
    }

    @Override public final boolean onLongClick(View v) {
        boolean locked = SibarugaPttButton.isSafetyLocked(toggle.getContext());
        SibarugaPttButton.setSafetyLocked(toggle.getContext(), !locked);
        // The message is chosen from the state read before the flip.
        Toast.makeText(toggle.getContext(), locked ? "PTT dibuka" : "PTT dikunci",
                Toast.LENGTH_SHORT).show();
        toggle.refreshIcon();
        // Returning true consumes the long press.
        return true;
    }
}
