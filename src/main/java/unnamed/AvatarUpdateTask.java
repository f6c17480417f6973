/*
 * Runnable that either deletes or uploads the member avatar through SibarugaApi, then mirrors the
 * result in the member_avatar_url preference. After the request succeeds, it invalidates the
 * username's profile image and empties every AvatarLoader cache. It then posts either
 * MainActivityTask or AvatarUpdateFailedTask to the activity's UI thread. All inputs are captured
 * in the constructor and read once in run.
 */
package unnamed;

import android.content.SharedPreferences;

import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaProfileImageView;

import org.json.JSONObject;

public final class AvatarUpdateTask implements Runnable {
    public final SibarugaMainActivity activity;
    public final boolean clearAvatar;
    public final String imageData;
    public final SharedPreferences prefs;
    public final String token;
    public final String username;

    public AvatarUpdateTask(SibarugaMainActivity sibarugaMainActivity, boolean clearAvatar, String token, SharedPreferences sharedPreferences, String imageData, String username) {
        this.activity = sibarugaMainActivity;
        this.clearAvatar = clearAvatar;
        this.token = token;
        this.prefs = sharedPreferences;
        this.imageData = imageData;
        this.username = username;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String imageData = this.imageData;
        String username = this.username;
        SibarugaMainActivity sibarugaMainActivity = this.activity;
        // Calling getClass on a null activity throws NullPointerException here, before the try
        // block, so no request is sent and no failure task is posted.
        sibarugaMainActivity.getClass();
        boolean clearAvatar = this.clearAvatar;
        String token = this.token;
        SharedPreferences sharedPreferences = this.prefs;
        try {
            if (clearAvatar) {
                SibarugaApi.requestJson("DELETE", "/me/avatar", token, null);
                sharedPreferences.edit().remove("member_avatar_url").apply();
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("image_base64", SibarugaApi.readAvatarPayload(imageData));
                // If the response has no avatar_url, the empty default is stored instead of
                // keeping the previous URL.
                String optString = SibarugaApi.requestJson("POST", "/me/avatar", token, jSONObject).optString("avatar_url", "");
                sharedPreferences.edit().putString("member_avatar_url", optString).apply();
            }
            // The caches are cleared only after the request has returned, so a failed upload or
            // delete leaves them as they were.
            SibarugaProfileImageView.invalidateCallsign(username);
            AvatarLoader.bitmapCache.evictAll();
            AvatarLoader.expiresAt.clear();
            AvatarLoader.loadedAt.clear();
            AvatarLoader.scaledCache.clear();
            AvatarLoader.tagCache.clear();
            AvatarLoader.inFlight.clear();
            sibarugaMainActivity.runOnUiThread(new MainActivityTask(sibarugaMainActivity, username, clearAvatar));
        } catch (Exception ex) {
            sibarugaMainActivity.runOnUiThread(new AvatarUpdateFailedTask(sibarugaMainActivity, clearAvatar));
        }
    }
}
