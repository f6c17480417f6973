/*
 * Runnable with two jobs, chosen by mode, that each make network calls and then hand the outcome
 * to the UI thread. Mode 0 uploads a channel logo as base64 through SibarugaApi, evicts that
 * channel's entries from ChannelImageCache, and reports success or failure with LogoUploadResult.
 * Mode 1 refreshes a channel's policy and moderation state, falling back to cached values, and
 * also fetches the caller's permissions. It then posts a ChannelInfoDialogBinder to fill the info
 * dialog. Each constructor fixes the mode, and the three extra fields hold different types per
 * mode, so run casts them back.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

import org.json.JSONObject;

public final class ChannelLogoUpdater implements Runnable {
   /**
    * Set only by the constructors: 0 for the logo upload, 1 for the dialog refresh; run treats any
    * value other than 0 as the refresh.
    */
   public final int mode;
   public final int channelId;
   public final MainActivity activity;
   public final String accessToken;
   public final String channelKey;
   /**
    * In mode 1 these hold the AlertDialog, its LinearLayout content and the User. In mode 0 they
    * hold the first field, the second field and the image source strings. The casts in run rely on
    * this pairing.
    */
   public final Object extraA;
   public final Object extraB;
   public final Object extraC;

   /**
    * Builds the dialog-refresh task (mode 1).
    */
   public ChannelLogoUpdater(int channelId, MainActivity activity, String accessToken, String channelKey, AlertDialog dialog, LinearLayout dialogView, User user) {
      this.mode = 1;
      this.channelId = channelId;
      this.activity = activity;
      this.accessToken = accessToken;
      this.channelKey = channelKey;
      this.extraA = dialog;
      this.extraB = dialogView;
      this.extraC = user;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Object extraC = this.extraC;
      Object extraB = this.extraB;
      Object extraA = this.extraA;
      switch (mode) {
      case 0: {
         SibarugaMainActivity mainActivity = (SibarugaMainActivity) this.activity;
         String accessToken = this.accessToken;
         int channelId = this.channelId;
         String channelKey = this.channelKey;
         String firstField = (String) extraA;
         String secondField = (String) extraB;
         String imageSource = (String) extraC;
         try {
            // The body carries the channel id, key and both text fields, and the encoded image is
            // added under image_base64.
            JSONObject body = SibarugaApi.channelRequestBody(channelId, channelKey, firstField, secondField);
            body.put("image_base64", SibarugaApi.readAvatarPayload(imageSource));
            JSONObject channel = SibarugaApi.requestJson("POST", "/channels/logo", accessToken, body).optJSONObject("channel");
            if (channel != null) {
               channel.optInt("server_id", 0);
            }
            if (channel != null) {
               channel.optInt("channel_id", 0);
            }
            if (channel != null) {
               channel.optString("ch_uid", "");
            }
            if (channel != null) {
               channel.optString("ch_no", "");
            }
            if (channel != null) {
               channel.optString("channel_key", "");
            }
            if (channel != null) {
               channel.optString("channel_name", "");
            }
            if (channel != null) {
               channel.optString("topic", "");
            }
            if (channel != null) {
               channel.optString("logo_url", "");
            }
            if (channel != null) {
               channel.optString("logo_updated_at", "");
            }
            if (channel != null) {
               channel.optString("updated_at", "");
            }
            if (channel != null) {
               channel.optBoolean("is_global_admin", false);
            }
            if (channel != null) {
               channel.optBoolean("is_channel_admin", false);
            }
            if (channel != null) {
               channel.optBoolean("can_manage_logo", false);
            }
            if (channel != null) {
               channel.optBoolean("can_edit_channel", false);
            }
            if (channel != null) {
               channel.optBoolean("can_edit_channel_no", false);
            }
            if (channel != null) {
               channel.optBoolean("can_delete_channel", false);
            }
            // Drops the cached URL, bitmap and pending request under this channel's cache key, so
            // later lookups don't return the previous logo.
            String cacheKey = ChannelImageCache.channelKey(channelId, channelKey);
            ChannelImageCache.channelImageUrls.remove(cacheKey);
            ChannelImageCache.bitmapCache.remove(cacheKey);
            ChannelImageCache.pendingRequests.remove(cacheKey);
            // Code 1 reports success; an exception anywhere in building, sending or reading the
            // request lands in the catch and sends code 2.
            mainActivity.runOnUiThread(new LogoUploadResult(mainActivity, 1));
         } catch (Exception e) {
            mainActivity.runOnUiThread(new LogoUploadResult(mainActivity, 2));
         }
         return;
      }
      default: {
         MainActivity activity = this.activity;
         String accessToken = this.accessToken;
         String channelKey = this.channelKey;
         AlertDialog dialog = (AlertDialog) extraA;
         LinearLayout dialogView = (LinearLayout) extraB;
         User user = (User) extraC;
         int channelId = this.channelId;
         // Starts from the cached policy and moderation state, so a failed fetch below still
         // leaves the cached values. access has no cached value and stays null if its fetch fails.
         ChannelPolicy summary = ChannelPolicyClient.getCachedPolicy(channelId);
         ChannelPermissions details = ModerationApi.getCachedModeration(channelId);
         try {
            summary = ChannelPolicyClient.getPolicy(activity, channelId, accessToken, null);
         } catch (Exception e) {
         }
         try {
            details = ModerationApi.getModerationState(channelId, activity, accessToken);
         } catch (Exception e) {
         }
         UserPermissions access = null;
         try {
            access = ChannelPolicyClient.fetchTarget(activity, channelId, accessToken, channelKey);
         } catch (Exception e) {
         }
         // The binder runs through UiHelper2.mainHandler and receives whatever values survived the
         // three fetches.
         UiHelper2.mainHandler.post(new ChannelInfoDialogBinder(channelId, details, access, summary, dialog, dialogView, user, activity, channelKey, accessToken));
         return;
      }
      }
   }

   /**
    * Builds the logo-upload task (mode 0); its parameter order differs from the other constructor.
    */
   public ChannelLogoUpdater(SibarugaMainActivity activity, String accessToken, int channelId, String channelKey, String firstField, String secondField, String imageSource) {
      this.mode = 0;
      this.activity = activity;
      this.accessToken = accessToken;
      this.channelId = channelId;
      this.channelKey = channelKey;
      this.extraA = firstField;
      this.extraB = secondField;
      this.extraC = imageSource;
   }
}
