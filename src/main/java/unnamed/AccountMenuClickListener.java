/*
 * Handles a click either by opening an account dialog or, for any mode other than 0, by calling
 * exitApp() on the activity. The dialog is inflated fresh on each click and filled from the
 * "sibaruga_backend" preferences. A stored "member" account type gets profile, switch, sign-out
 * and delete actions, and anything else gets guest actions. Every action button gets a
 * StableServerDialogClickListener holding the activity, the new dialog and its own index, 0 to 3
 * for members and 4 to 6 for guests, so one listener class routes all choices.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaStableServerListActivity;

public final class AccountMenuClickListener implements View.OnClickListener {
    public final SibarugaStableServerListActivity activity;
    /**
     * Only 0 opens the dialog; every other value reaches the default branch and exits the app.
     */
    public final int mode;

    public AccountMenuClickListener(SibarugaStableServerListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                LayoutInflater inflater = LayoutInflater.from(activity);

                int layout = R.layout.dialog_sibaruga_account;
                // With no parent and attachToRoot false, the view comes back unattached and the
                // dialog takes it through setView.
                ViewGroup root = null;
                View dialogView = inflater.inflate(layout, root, false);

                TextView subtitle = dialogView.findViewById(R.id.account_subtitle);
                TextView primary = dialogView.findViewById(R.id.account_primary);
                TextView secondary = dialogView.findViewById(R.id.account_secondary);
                TextView tertiary = dialogView.findViewById(R.id.account_tertiary);
                TextView delete = dialogView.findViewById(R.id.account_delete);
                TextView close = dialogView.findViewById(R.id.account_close);

                // The dialog is built before the listeners because each listener below is handed
                // this same instance.
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
                SharedPreferences prefs = activity.getSharedPreferences("sibaruga_backend",
                        SibarugaStableServerListActivity.MODE_PRIVATE);

                String accountType = "guest";

                // A missing key falls back to "guest", so any stored value other than exactly
                // "member" shows the guest layout.
                if ("member".equals(prefs.getString("account_type", accountType))) {
                    String defaultUsername = "";
                    String memberUser = prefs.getString("member_username", defaultUsername).trim();
                    // A blank username falls back to the callsign; if both are blank, the subtitle
                    // ends right after "Masuk sebagai ".
                    if (memberUser.isEmpty()) {
                        defaultUsername = "";
                        memberUser = prefs.getString("member_callsign", defaultUsername).trim();
                    }

                    subtitle.setText("Masuk sebagai " + memberUser);
                    primary.setText("EDIT PROFIL");
                    secondary.setText("GANTI AKUN");
                    tertiary.setText("KELUAR → TAMU");
                    delete.setVisibility(View.VISIBLE);

                    primary.setOnClickListener(new StableServerDialogClickListener(activity,
                            dialog, 0));
                    secondary.setOnClickListener(new StableServerDialogClickListener(activity,
                            dialog, 1));
                    tertiary.setOnClickListener(new StableServerDialogClickListener(activity,
                            dialog, 2));
                    delete.setOnClickListener(new StableServerDialogClickListener(activity, dialog,
                            3));
                } else {
                    String guestName = prefs.getString("guest_nickname", "").trim();
                    String subText = guestName.isEmpty() ? "Akses sebagai tamu" :
                            "Tamu: " + guestName;
                    subtitle.setText(subText);
                    primary.setText("MASUK AKUN EXAMPLEAPP");
                    secondary.setText("DAFTAR ANGGOTA");
                    tertiary.setText("GANTI NICKNAME TAMU");
                    // GONE rather than INVISIBLE, so the delete row takes no space for guests.
                    delete.setVisibility(View.GONE);
                    primary.setOnClickListener(new StableServerDialogClickListener(activity, dialog,
                            4));
                    secondary.setOnClickListener(new StableServerDialogClickListener(activity,
                            dialog, 5));
                    tertiary.setOnClickListener(new StableServerDialogClickListener(activity,
                            dialog, 6));
                }

                close.setText("TUTUP");
                close.setOnClickListener(new IndexedClickListener(10, dialog));

                // The show listener is set before show() so that it runs for this showing.
                dialog.setOnShowListener(new DialogShowListener(activity, dialog, 9));
                dialog.show();
                break;
            }

            default:
                activity.exitApp();
        }
    }
}
