/*
 * Turns a stored exception into user feedback. For most kinds it hides the loading indicator,
 * shows a toast combining a fixed prefix with the localized error, and for some kinds reopens the
 * dialog the request came from. Kind 7 works differently: it cancels the connection and, when the
 * error message mentions member_only, shows a guest-access-denied dialog built by reusing the
 * onboarding layout.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.Locale;

/**
 * Reports a failed background request of SibarugaServerListActivity on the UI;
 * {@code kind} selects the message and the follow-up dialog.
 */
public final class ServerErrorNotifier implements Runnable {

    public final SibarugaServerListActivity activity;
    public final Exception error;
    public final int kind;

    public ServerErrorNotifier(SibarugaServerListActivity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final SibarugaServerListActivity a = activity;
        final Exception e = error;
        // Cases match by value, not by their order; kinds 0 to 8 each have a case, and the default
        // takes any other kind.
        switch (kind) {
            case 1:
                a.showLoading(false);
                // Kinds 1 and 3 only hide the loading indicator and show a toast, without opening
                // a follow-up dialog.
                a.showToast("Gagal memuat profil: ".concat(SibarugaServerListActivity.localizeError(e)));
                break;
            default:
                a.showLoading(false);
                a.showToast("Gagal memperbarui foto profil: ".concat(SibarugaServerListActivity.localizeError(e)));
                break;
            case 8:
                a.showLoading(false);
                a.showToast("Login Google gagal: ".concat(SibarugaServerListActivity.localizeError(e)));
                a.showOnboardingDialog();
                break;
            case 7: {
                // The match ignores case through the root locale, so MEMBER_ONLY also matches,
                // while a null message takes the else branch.
                String message = e.getMessage();
                if (message != null && message.toLowerCase(java.util.Locale.ROOT).contains("member_only")) {
                    // Unlike the other kinds, kind 7 never calls showLoading(false); here the
                    // connection is cancelled with no message before the dialog is built.
                    a.cancelConnection(null, false);
                    // Only show the dialog while the activity is still alive.
                    if (!a.isFinishing() && !a.isDestroyed()) {
                        // Inflated with a null parent because the AlertDialog supplies the
                        // container through setView.
                        View view = LayoutInflater.from(a).inflate(R.layout.dialog_sibaruga_onboarding, null, false);
                        TextView title = view.findViewById(R.id.onboarding_title);
                        TextView subtitle = view.findViewById(R.id.onboarding_subtitle);
                        TextView google = view.findViewById(R.id.onboarding_google);
                        TextView login = view.findViewById(R.id.onboarding_login);
                        TextView register = view.findViewById(R.id.onboarding_register);
                        TextView guest = view.findViewById(R.id.onboarding_guest);
                        TextView reset = view.findViewById(R.id.onboarding_manual);
                        title.setText("Akses Tamu Belum Diizinkan");
                        subtitle.setText("Tamu Belum dizinkan saat ini. Silahkan login akun Kanalku atau Mendaftar jika belum punya akun!");
                        subtitle.setVisibility(View.VISIBLE);
                        // Only the subtitle and the bottom button stay visible; the sign-in
                        // options are hidden and that button is relabeled to close the dialog.
                        google.setVisibility(View.GONE);
                        login.setVisibility(View.GONE);
                        register.setVisibility(View.GONE);
                        guest.setVisibility(View.GONE);
                        reset.setVisibility(View.VISIBLE);
                        reset.setText("TUTUP");
                        AlertDialog dialog = new AlertDialog.Builder(a).setView(view).create();
                        // The listeners capture the dialog they belong to; hideSystemUi runs each
                        // time the dialog is shown.
                        reset.setOnClickListener(v -> dialog.dismiss());
                        dialog.setOnShowListener(ignored -> a.hideSystemUi(dialog));
                        dialog.show();
                    }
                } else {
                    // Any other failure cancels the connection with a prefixed, localized error as
                    // its message.
                    a.cancelConnection("Gagal mendapatkan konfigurasi koneksi: ".concat(SibarugaServerListActivity.localizeError(e)), false);
                }
            }
            break;
            case 6:
                a.showLoading(false);
                a.showToast("Gagal mengirim kode: ".concat(SibarugaServerListActivity.localizeError(e)));
                // Kinds 6 and 0 both reopen the account recovery dialog after the toast so the
                // user can retry.
                a.showRecoverAccountDialog();
                break;
            case 0:
                a.showLoading(false);
                a.showToast("Gagal memperbarui password: ".concat(SibarugaServerListActivity.localizeError(e)));
                a.showRecoverAccountDialog();
                break;
            case 5:
                a.showLoading(false);
                a.showToast("Pendaftaran gagal: ".concat(SibarugaServerListActivity.localizeError(e)));
                // Kinds 5 and 2 both return the user to the registration dialog.
                a.showRegisterDialog();
                break;
            case 4:
                a.showLoading(false);
                a.showToast("Login gagal: ".concat(SibarugaServerListActivity.localizeError(e)));
                // A failed login reopens the login dialog for another attempt.
                a.showLoginDialog();
                break;
            case 2:
                a.showLoading(false);
                a.showToast("Pendaftaran Google gagal: ".concat(SibarugaServerListActivity.localizeError(e)));
                a.showRegisterDialog();
                break;
            case 3:
                a.showLoading(false);
                a.showToast("Backend Kanalku tidak dapat dihubungi: ".concat(SibarugaServerListActivity.localizeError(e)));
                break;
        }
    }
}
