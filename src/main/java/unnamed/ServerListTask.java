/*
 * Runs background work for the server list screen, chosen by kind, and the three string fields
 * mean different things in each. Kind 0 posts a password reset. Kind 1 logs in with a password,
 * calls logoutRemote, saves the session and hands the key to handleLoginResponse. Kind 3 clears
 * launcherRestored, and kind 4 compares the backend's version code with the installed one. Any
 * other kind, including 2, uploads an avatar. Results and errors reach the screen through
 * runOnUiThread with ServerListRunnable or ServerErrorNotifier, whose kind differs per job.
 */
package unnamed;

import androidx.core.content.pm.PackageInfoCompat;

import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

import org.json.JSONObject;

public final class ServerListTask implements Runnable {
   public final int kind;
   public final SibarugaServerListActivity activity;
   /**
    * Passed as the first argument of loginWithPassword in kind 1 and as the third argument of
    * requestJson in the avatar upload.
    */
   public final String requestId;
   public final String value;
   public final String text;

   public ServerListTask(SibarugaServerListActivity activity, String requestId, String value, String text, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.requestId = requestId;
      this.value = value;
      this.text = text;
   }

   /**
    * The launcher's own tasks, as kinds 3 and 4: 0 (posted 350 ms after the room was brought back
    * from the launcher) lets a later launcher reopen bring it back again; 1 (on its own thread,
    * once per process) asks the backend for the latest version and tells of a newer one.
    */
   public ServerListTask(SibarugaStableServerListActivity activity, int kind) {
      this(activity, null, null, null, 3 + kind);
   }

   @Override
   public final void run() {
      int kind = this.kind;
      String text = this.text;
      String value = this.value;
      String requestId = this.requestId;
      SibarugaServerListActivity activity = this.activity;
      switch (kind) {
         case 0: {
            try {
               JSONObject body = new JSONObject();
               body.put("request_id", requestId);
               body.put("reset_token", value);
               body.put("password", text);
               // The response body is ignored; any exception, including JSON or network failures,
               // goes to ServerErrorNotifier kind 0.
               SibarugaApi.requestJson("POST", "/auth/recovery/reset", null, body);
               activity.runOnUiThread(new ServerListRunnable(activity, 1));
            } catch (Exception e) {
               activity.runOnUiThread(new ServerErrorNotifier(activity, e, 0));
            }
            return;
         }
         case 1: {
            try {
               ListItemInfo session = SibarugaApi.loginWithPassword(requestId, value);
               String key = session.key;
               // logoutRemote gets text and the new session key before the session is saved. The
               // getDisplayNickname result is unused, and handleLoginResponse is called on this
               // worker thread, not through runOnUiThread.
               SibarugaServerListActivity.logoutRemote(text, key);
               activity.saveMemberSession(session);
               activity.getDisplayNickname();
               activity.handleLoginResponse(key, true);
            } catch (Exception e) {
               activity.runOnUiThread(new ServerErrorNotifier(activity, e, 4));
            }
            return;
         }
         // Relies on the activity being a SibarugaStableServerListActivity, which the launcher
         // constructor guarantees.
         case 3:
            ((SibarugaStableServerListActivity) activity).launcherRestored = false;
            return;
         case 4: {
            try {
               JSONObject latest = SibarugaApi.requestJson("GET", "/app/version", null, null);
               // A missing version_name gives an empty string, and a missing version_code gives 0,
               // which is never newer. Example: a version_code of 42 with 41 installed shows the
               // message.
               String version = latest.optString("version_name", "").trim();
               long installed = PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
               if (latest.optLong("version_code", 0) > installed) {
                  activity.runOnUiThread(() -> activity.showMessage("Versi baru Sibaruga tersedia: V" + version + ". Silakan perbarui aplikasi."));
               }
            } catch (Exception e) {
               // Without an answer there is nothing to tell.
            }
            return;
         }
         default: {
            try {
               JSONObject body = new JSONObject();
               // The stored avatar URL becomes an empty string when the response lacks avatar_url;
               // the callsign from text is invalidated only after the URL is saved.
               body.put("image_base64", SibarugaApi.readAvatarPayload(value));
               String avatarUrl = SibarugaApi.requestJson("POST", "/me/avatar", requestId, body).optString("avatar_url", "");
               activity.prefs().edit().putString("member_avatar_url", avatarUrl).apply();
               SibarugaProfileImageView.invalidateCallsign(text);
               activity.runOnUiThread(new ServerListRunnable(activity, 2));
            } catch (Exception e) {
               activity.runOnUiThread(new ServerErrorNotifier(activity, e, 9));
            }
            return;
         }
      }
   }
}
