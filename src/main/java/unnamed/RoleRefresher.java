/*
 * One Runnable whose two constructors choose its job. The first takes mode 0 or 1: it writes the
 * VIP choice into the shared flag array and redraws the stage dialog's reaction list through
 * ChangeEvent.refreshDialog. The second always sets mode 2 and copies the crown, frame and color
 * spinner picks onto the VIP preview and name label. Fields the chosen constructor does not use
 * are left null.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaVipAvatarDecorationView;

/**
 * Two jobs by constructor: a tab of the stage dialog (mode 0 UMUM, 1 VIP) that selects itself and
 * relists the reactions, or (mode 2) the MEMBER VIP preview following its three spinners.
 */
public final class RoleRefresher implements Runnable {
    public final int mode;
    /**
     * A one-element array, so the flag written in run() is seen by every holder of the same array.
     */
    public final boolean[] vipSelected;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final LinearLayout itemList;
    public final TextView label;
    public final SibarugaVipAvatarDecorationView decoration;
    public final Spinner crown;
    public final Spinner frame;
    public final Spinner color;

    public RoleRefresher(boolean[] vipSelected, MainActivity activity, AlertDialog dialog, LinearLayout itemList, TextView status, int mode) {
        this.mode = mode;
        this.vipSelected = vipSelected;
        this.activity = activity;
        this.dialog = dialog;
        this.itemList = itemList;
        this.label = status;
        this.decoration = null;
        this.crown = this.frame = this.color = null;
    }

    public RoleRefresher(SibarugaVipAvatarDecorationView decoration, Spinner crown, Spinner frame, TextView name, Spinner color) {
        this.mode = 2;
        this.vipSelected = null;
        this.activity = null;
        this.dialog = null;
        this.itemList = null;
        this.label = name;
        this.decoration = decoration;
        this.crown = crown;
        this.frame = frame;
        this.color = color;
    }

    @Override
    public void run() {
        if (mode == 2) {
            decoration.setDecoration(crown.getSelectedItemPosition(), frame.getSelectedItemPosition());
            // getSelectedItemPosition can return -1 when nothing is selected. Math.max turns that
            // into 0, so the first name color applies instead of an out-of-range index.
            label.setTextColor(ColorNames.colorForName(ColorMatrices.NAME_COLOR_KEYS[Math.max(0, color.getSelectedItemPosition())]));
            return;
        }
        // Mode 1 selects VIP (true) and mode 0 selects UMUM (false), and the dialog is refreshed
        // for that tab.
        vipSelected[0] = mode == 1;
        ChangeEvent.refreshDialog(activity, dialog, itemList, label, vipSelected[0]);
    }
}
