/*
 * Fills an open user-info dialog. Three text views get trimmed strings, with "-" standing in for
 * blanks, and a status view shows the trimmed topic. A role badge, a visibility flag and the
 * avatar are applied last. Nothing is touched once the dialog is no longer showing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaStableStatusTextView;

public final class DialogInfoUpdater implements Runnable {
   public final AlertDialog dialog;
   public final TextView nameView;
   public final TextView statusView;
   public final TextView addressView;
   public final String name;
   public final String address;
   public final String status;
   public final SibarugaStableStatusTextView statusText;
   public final String topic;
   public final TextView extraView;
   public final String extra;
   public final TextView visibilityView;
   public final boolean visible;
   public final MainActivity activity;
   public final ImageView avatar;

   public DialogInfoUpdater(AlertDialog dialog, TextView nameView, TextView statusView, TextView addressView, String name, String address, String status, SibarugaStableStatusTextView statusText, String topic, TextView extraView, String extra, TextView visibilityView, boolean visible, MainActivity activity, ImageView avatar) {
      this.dialog = dialog;
      this.nameView = nameView;
      this.statusView = statusView;
      this.addressView = addressView;
      this.name = name;
      this.address = address;
      this.status = status;
      this.statusText = statusText;
      this.topic = topic;
      this.extraView = extraView;
      this.extra = extra;
      this.visibilityView = visibilityView;
      this.visible = visible;
      this.activity = activity;
      this.avatar = avatar;
   }

   @Override
   public final void run() {
      // The dialog may have been dismissed before this runnable ran; in that case its views are
      // left alone.
      if (!this.dialog.isShowing()) {
         return;
      }
      // The local names don't match their contents: name is shown in nameView, address in
      // statusView and status in addressView.
      String nick = this.name;
      String topicOnly = UserListBuilder.trimOrEmpty(nick);
      if (topicOnly.isEmpty()) {
         topicOnly = "-";
      }
      nameView.setText(topicOnly);
      String safeNick = UserListBuilder.trimOrEmpty(address);
      if (safeNick.isEmpty()) {
         safeNick = "-";
      }
      statusView.setText(safeNick);
      String safeUsername = UserListBuilder.trimOrEmpty(status);
      if (safeUsername.isEmpty()) {
         safeUsername = "-";
      }
      addressView.setText(safeUsername);
      String safeStatus = UserListBuilder.trimOrEmpty(topic);
      statusText.setResolvedText(safeStatus);
      statusText.setSelected(true);
      // GONE rather than INVISIBLE, so an empty topic takes no space in the layout.
      statusText.setVisibility((safeStatus.isEmpty()) ? View.GONE : View.VISIBLE);
      UserDialogs.setRoleBadge(extraView, extra);
      // 8 is View.GONE and 0 is View.VISIBLE.
      int visibility = (!visible) ? 8 : 0;
      visibilityView.setVisibility(visibility);
      // Clears any cached avatar for the untrimmed name before loading it into the ImageView.
      AvatarLoader.clearNickCache(nick);
      AvatarLoader.loadCallPhoto(activity, avatar, nick);
   }
}
