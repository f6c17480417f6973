/*
 * Runnable that carries out one step of the sign-in flow, chosen by mode. Mode 0 fetches a profile
 * for a username and password, 1 starts a guest session, 2 signs in with a Google id token, 3
 * verifies a recovery code, and any other value shows the new-password dialog. The network modes
 * report back by posting a task to the activity's UI thread. Mode 3 chains into the dialog by
 * posting a new ServerAuthTask with mode 4. The username and password fields carry different data
 * in each mode, as each branch shows.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import dk.galbemex.gui.SibarugaServerListActivity;

import org.json.JSONObject;

public final class ServerAuthTask implements Runnable {
    public final SibarugaServerListActivity activity;
    public final int mode;
    public final String password;
    public final String username;

    public ServerAuthTask(SibarugaServerListActivity sibarugaServerListActivity, String username, String password, int mode) {
        this.mode = mode;
        this.activity = sibarugaServerListActivity;
        this.username = username;
        this.password = password;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        String password = this.password;
        String username = this.username;
        SibarugaServerListActivity activity = this.activity;
        switch (mode) {
            case 0: {
                try {
                    LoginResult result = ProfileLookup.fetchProfile(username, password);
                    // Entitlements are refreshed before the success task is posted, so a failure
                    // here also goes to the error notifier even though the profile was already
                    // fetched.
                    FeatureEntitlementCache.refreshBlocking(activity);
                    activity.runOnUiThread(new MultiTaskRunnable(activity, result, username, password, 5));
                } catch (Exception ex) {
                    activity.runOnUiThread(new ServerErrorNotifier(activity, ex, 1));
                }
                return;
            }
            case 1: {
                try {
                    JSONObject body = new JSONObject();
                    body.put("nickname", username);
                    JSONObject response = SibarugaApi.requestJson("POST", "/auth/guest", null, body);
                    // getString throws when token is missing, which skips all preference writes
                    // and reaches the error notifier. The nickname, by contrast, falls back to the
                    // requested name.
                    String token = response.getString("token");
                    String nickname = response.optString("nickname", username);
                    SibarugaServerListActivity.rememberGuestSession(password, token);
                    ProfileLookup.publicIdByUsername.clear();
                    // Switch the stored account to guest and drop all member data
                    activity.prefs().edit().putString("guest_token", token).putString("account_type", "guest")
                            .putString("guest_nickname", nickname).remove("member_public_id").remove("member_username")
                            .remove("member_display_name").remove("member_callsign").remove("member_name")
                            .remove("member_role").remove("member_avatar_url").remove("member_current_nickname")
                            .remove("member_address_display").apply();
                    // completeLogin is called on the current thread rather than through
                    // runOnUiThread, after the preference changes have been queued with apply.
                    activity.completeLogin(token, false);
                } catch (Exception ex) {
                    activity.runOnUiThread(new ServerErrorNotifier(activity, ex, 3));
                }
                return;
            }
            case 2: {
                try {
                    JSONObject body = new JSONObject();
                    // In this mode the username field holds the Google id token.
                    body.put("id_token", username);
                    MemberAuthResult authResponse = ApiClient.parseAuthResponse(SibarugaApi.requestJson("POST", "/auth/google", null, body));
                    activity.runOnUiThread(new MultiTaskRunnable(activity, authResponse, username, password, 8));
                } catch (Exception ex) {
                    activity.runOnUiThread(new ServerErrorNotifier(activity, ex, 8));
                }
                return;
            }
            case 3: {
                try {
                    JSONObject body = new JSONObject();
                    // Here username carries the recovery request id and password carries the code
                    // the user entered.
                    body.put("request_id", username);
                    body.put("code", password);
                    String resetToken = SibarugaApi.requestJson("POST", "/auth/recovery/verify", null, body).getString("reset_token");
                    // On success, the reset token takes the place of the password field in the
                    // follow-up task, which runs the dialog branch on the UI thread.
                    activity.runOnUiThread(new ServerAuthTask(activity, username, resetToken, 4));
                } catch (Exception ex) {
                    // Any failure, including a missing reset_token, goes back to
                    // RecoveryRequestTask with the request id.
                    activity.runOnUiThread(new RecoveryRequestTask(activity, username, 2));
                }
                return;
            }
            default: {
                activity.showLoading(false);
                ViewGroup group = activity.createDialogContainer("PASSWORD BARU", "Gunakan minimal 8 karakter.");
                // 129: text input with password variation
                EditText newPassword = activity.createInput(129, "Password baru");
                group.addView(newPassword);
                EditText confirmPassword = activity.createInput(129, "Ulangi password");
                // The cast assumes createInput attached LinearLayout.LayoutParams; any other
                // params type would throw ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) confirmPassword.getLayoutParams();
                // Converts 8 dp to pixels: density 1.5 gives 12 and density 2.625 gives 21, with
                // any fraction truncated.
                layoutParams.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 8.0F);
                confirmPassword.setLayoutParams(layoutParams);
                group.addView(confirmPassword);
                View saveButton = activity.createButton("SIMPAN PASSWORD");
                group.addView(saveButton);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(group).create();
                // The listener receives the recovery request id and the reset token, because this
                // task was built with those in its fields.
                saveButton.setOnClickListener(new PasswordResetClickListener(activity, newPassword, confirmPassword, dialog, this.username, this.password));
                dialog.setOnCancelListener(new ServerCancelListener(activity, 2));
                dialog.setOnShowListener(new DialogShowListener(activity, dialog, 8));
                dialog.show();
                return;
            }
        }
    }
}
