/*
 * Dialog click handler whose mode picks one of four actions on target. It can delete a channel
 * from ChannelPropActivity, set a flag in SharedPreferences, clear the avatar in
 * SibarugaMainActivity, or open an account deletion page from SibarugaStableServerListActivity.
 * target must have the type its mode casts to, or onClick throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

public final
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * 0 deletes the channel, 1 stores the guide flag, 2 clears the avatar, and any other value opens
   * the account deletion page.
   */
  public final int mode;
  public final Object target;

  public
  ConfirmDialogClickListener(
    final int mode,
    final Object target
  ) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void
  onClick(DialogInterface dialog, int which){
    switch (mode) {
      case 0:
        // Removes the channel on the server; on success the backend metadata is deleted in the background.
        final ChannelPropActivity activity = (ChannelPropActivity)target;

        // Nothing happens unless the channel has a positive ID and a client exists. A result of 0
        // or less from doRemoveChannel shows the failure toast instead.
        if(activity.channel != null && activity.channel.nChannelID > 0){
          if(activity.getClient() != null) {
            if(activity.getClient().doRemoveChannel(activity.channel.nChannelID) > 0){

    // The server ID comes from the intent extra, falling back to active_server_id in the
    // sibaruga_backend preferences and then to 0.
    int ownerStableServerId = activity.getIntent().getIntExtra("sibaruga_server_id", activity.getSharedPreferences("sibaruga_backend", 0).getInt("active_server_id", 0));
    String sibarugaChannelKeyForDelete = activity.getIntent().getStringExtra("sibaruga_channel_key");
    // A missing or blank key is rebuilt from the channel ID; otherwise the supplied key is
    // trimmed.
    if(sibarugaChannelKeyForDelete == null || sibarugaChannelKeyForDelete.trim().isEmpty()){
      sibarugaChannelKeyForDelete = activity.buildChannelKey(activity.channel.nChannelID);
    }else{
      sibarugaChannelKeyForDelete = sibarugaChannelKeyForDelete.trim();
    }
    String backendGuestTokenForDelete = activity.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "").trim();

    // The background task starts only when the server ID, key and token are all present. The
    // activity still finishes with RESULT_OK when any of them is missing.
    if(ownerStableServerId > 0 && !sibarugaChannelKeyForDelete.isEmpty() && !backendGuestTokenForDelete.isEmpty()){

    // A separate named thread keeps this task off the main thread, so finish() below does not wait
    // for it.
    new Thread(new ViewUpdateTask(backendGuestTokenForDelete, ownerStableServerId, sibarugaChannelKeyForDelete, 0), "sibaruga-channel-meta-delete").start();
    }
    activity.setResult(Activity.RESULT_OK);activity.finish();
            }else{
Toast.makeText(activity, "TeamTalk menolak penghapusan channel", Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 1:
        SharedPreferences prefs = (SharedPreferences) target;
        // apply stores the flag asynchronously, so the click does not block on disk.
        prefs.edit().putBoolean("background_runtime_guide_v1", true).apply();

        break;
      case 2:
        final SibarugaMainActivity rmAvatarA = (SibarugaMainActivity)target;
        // Nothing changes while transmitting. Otherwise the avatar data is emptied and marked
        // stale for a later save.
        if (!rmAvatarA.rejectIfTransmitting()) {
          rmAvatarA.avatarBase64 = "";
          rmAvatarA.avatarPreviewStale = true;

          // The preview is held weakly and may already be gone; the state above changes either
          // way.
          ImageView avatarImg = rmAvatarA.avatarPreviewRef.get();
          if (avatarImg != null) {
            avatarImg.setImageResource(R.drawable.man_blue);
          }

          Toast.makeText(rmAvatarA, "Foto akan dihapus setelah menekan SIMPAN", Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        final SibarugaStableServerListActivity accountDeleteActivity = (SibarugaStableServerListActivity) target;
        // If no app can handle the view intent, the exception is logged instead of crashing the
        // dialog.
        try {
            accountDeleteActivity.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://accounts.example/delete-account")
            ));
        } catch (Exception e) {
            Log.w("SIBARUGA_HANDOFF", "Unable to open account deletion page", e);
        }
    }
  }

}
