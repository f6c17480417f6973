/*
 * Saves the profile dialog on a worker thread in two steps. First a PUT to /me sends display name
 * and status, and the returned profile becomes a LoginResult. When the address is locked, the
 * address text is the one from that profile. Otherwise updateMyProfile sends location, regency and
 * province, and the address text is its response body. Success moves to the main thread as
 * MultiTaskRunnable mode 9. Any exception re-enables the dialog's positive button and shows a
 * localized error.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import dk.galbemex.gui.SibarugaServerListActivity;

import org.json.JSONObject;

/**
 * Saves the profile dialog (on the executor): display name and status, and the address unless it
 * is locked; MultiTaskRunnable 9 then stores the result and uploads a chosen photo.
 */
public final class ProfileSaveTask implements Runnable {
    public final SibarugaServerListActivity activity;
    public final boolean addressLocked;
    public final String token, displayName, status, location, username;
    public final AddressItem regency;
    public final RegionItem province;
    public final AlertDialog dialog;

    public ProfileSaveTask(SibarugaServerListActivity activity, boolean addressLocked, String token, String displayName, String status, String location,
            AddressItem regency, RegionItem province, String username, AlertDialog dialog) {
        this.activity = activity;
        this.addressLocked = addressLocked;
        this.token = token;
        this.displayName = displayName;
        this.status = status;
        this.location = location;
        this.regency = regency;
        this.province = province;
        this.username = username;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject().put("display_name", displayName).put("status_message", status);
            LoginResult profile = SibarugaApi.buildUserFromJson(SibarugaApi.requestJson("PUT", "/me", token, body).optJSONObject("profile"), username);
            // When the address is not locked, regency and province are dereferenced here. If
            // either is null, the exception stays inside the try and ends in the error toast.
            String address = addressLocked ? profile.addressDisplay
                    : SibarugaApi.updateMyProfile(token, null, profile.publicId, location, regency.id, regency.label, province.id, province.label).body;
            activity.runOnUiThread(new MultiTaskRunnable(activity, profile, address, dialog, 9));
        } catch (Exception e) {
            activity.runOnUiThread(() -> {
                // Turns the positive button back on so the user can correct the input and save
                // again.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                activity.showToast("Gagal menyimpan profil: " + SibarugaServerListActivity.localizeError(e));
            });
        }
    }
}
