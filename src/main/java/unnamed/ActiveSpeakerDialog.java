/*
 * Builds and shows a stage-action dialog for one channel when the view it is attached to is
 * clicked. onClick checks the owning panel's activity, the two ids and the token, then queues an
 * entitlement refresh for the channel. It then assembles a scrolling layout with a title, the
 * channel image, two tabs, an item list and a status line. The two tab refreshers and a
 * preferences listener all receive the same dialog, list, status view and one-element vipSelected
 * array, so a change one of them makes to these is visible to the others.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;

import java.lang.ref.WeakReference;

/**
 * Captures the panel, ids, token, channel and flag at construction so a later click can build the
 * dialog from them; every field is final.
 */
public final class ActiveSpeakerDialog implements View.OnClickListener {
   public final SibarugaActiveSpeakerPanel panel;
   public final int channelId;
   public final int sessionId;
   public final String accessToken;
   public final Channel channel;
   public final int channelFlag;

   public ActiveSpeakerDialog(SibarugaActiveSpeakerPanel panel, int channelId, int sessionId, String accessToken, Channel channel, int channelFlag) {
      this.panel = panel;
      this.channelId = channelId;
      this.sessionId = sessionId;
      this.accessToken = accessToken;
      this.channel = channel;
      this.channelFlag = channelFlag;
   }

   @Override
   public final void onClick(View view) {
      WeakReference activeRef = SibarugaActiveSpeakerPanel.activePanelRef;
      MainActivity activity = this.panel.getMainActivity();
      // The dialog opens only when the activity exists and is not finishing, both ids are positive
      // and the token has non-whitespace text; for example, sessionId 0 or a token of spaces makes
      // the click do nothing.
      if (activity != null) {
         Channel channel = this.channel;
         // Name and topic may be null here; they are normalised further down, before the image
         // load uses them.
         String name = channel.szName;
         String topic = channel.szTopic;
         if (!activity.isFinishing()) {
            if (this.channelId > 0 && this.sessionId > 0) {
               String token = this.accessToken;
               // The trim is only used for the emptiness test; the untrimmed token is what gets
               // passed to the cache and image loader.
               if (!token.trim().isEmpty()) {
                  int id = this.channelId;
                  Object lock = FeatureEntitlementCache.lock;
                  // The refresh is queued with the application context rather than the activity,
                  // before any view is built.
                  FeatureEntitlementCache.enqueueRefresh(id, activity.getApplicationContext(), token);
                  LinearLayout content = new LinearLayout(activity);
                  content.setOrientation(LinearLayout.VERTICAL);
                  content.setGravity(Gravity.CENTER_HORIZONTAL);
                  content.setPadding(ChangeEvent.dpToPx(activity, 14), ChangeEvent.dpToPx(activity, 9), ChangeEvent.dpToPx(activity, 14), ChangeEvent.dpToPx(activity, 10));
                  // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the label spans
                  // the dialog and is as tall as its text.
                  content.addView(ChangeEvent.createLabel(activity, "AKSI PANGGUNG", -8849665, true), new LinearLayout.LayoutParams(-1, -2));
                  ImageView image = new ImageView(activity);
                  image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  // Clipping to the outline makes the image take the shape supplied by the outline
                  // provider instead of a plain rectangle.
                  image.setOutlineProvider(new ClipOutlineProvider());
                  image.setClipToOutline(true);
                  ViewGroup.MarginLayoutParams imageParams = new LinearLayout.LayoutParams(ChangeEvent.dpToPx(activity, 42), ChangeEvent.dpToPx(activity, 42));
                  imageParams.setMargins(0, ChangeEvent.dpToPx(activity, 5), 0, ChangeEvent.dpToPx(activity, 8));
                  content.addView(image, imageParams);
                  String trimmedName;
                  // Null name or topic become "" so the image loader always receives non-null,
                  // trimmed strings.
                  if (name == null) {
                     trimmedName = "";
                  } else {
                     trimmedName = name.trim();
                  }

                  String trimmedTopic;
                  if (topic == null) {
                     trimmedTopic = "";
                  } else {
                     trimmedTopic = topic.trim();
                  }

                  ChannelImageCache.loadChannelImage(activity, image, this.channelId, this.sessionId, token, trimmedName, trimmedTopic, this.channelFlag, null);
                  LinearLayout tabRow = new LinearLayout(activity);
                  tabRow.setOrientation(LinearLayout.HORIZONTAL);
                  tabRow.setGravity(Gravity.CENTER);
                  TextView generalTab = ChangeEvent.createLabel(activity, "UMUM", -8849665, true);
                  TextView vipTab = ChangeEvent.createLabel(activity, "VIP \u2605", -11205, true);
                  // Zero width with weight 1.0 on both tabs splits the row evenly between them,
                  // each 38 dp tall.
                  tabRow.addView(generalTab, new LinearLayout.LayoutParams(0, ChangeEvent.dpToPx(activity, 38), 1.0F));
                  tabRow.addView(vipTab, new LinearLayout.LayoutParams(0, ChangeEvent.dpToPx(activity, 38), 1.0F));
                  content.addView(tabRow, new LinearLayout.LayoutParams(-1, -2));
                  LinearLayout itemList = new LinearLayout(activity);
                  itemList.setOrientation(LinearLayout.VERTICAL);
                  content.addView(itemList, new LinearLayout.LayoutParams(-1, -2));
                  // The status label starts empty and is handed, together with the list, to the
                  // listener and both refreshers below.
                  TextView statusView = ChangeEvent.createLabel(activity, "", -5194043, false);
                  statusView.setGravity(Gravity.CENTER);
                  content.addView(statusView, new LinearLayout.LayoutParams(-1, -2));
                  ScrollView scrollView = new ScrollView(activity);
                  scrollView.setFillViewport(false);
                  scrollView.addView(content, new FrameLayout.LayoutParams(-1, -2));
                  // A negative button with a null listener still closes the dialog, because
                  // AlertDialog buttons dismiss it after the click.
                  AlertDialog dialog = new AlertDialog.Builder(activity).setView(scrollView).setNegativeButton("TUTUP", null).create();
                  // A one-element array is used so that several objects created here can share one
                  // mutable flag by reference.
                  boolean[] vipSelected = new boolean[]{false};
                  SharedPreferences prefs = activity.getSharedPreferences("sibaruga_feature_entitlements", 0);
                  UpdatedAtPrefListener prefListener = new UpdatedAtPrefListener(dialog, activity, itemList, statusView, vipSelected);
                  // The listener is registered before the dialog is shown, and the dismiss
                  // listener receives the same prefs and listener instance.
                  prefs.registerOnSharedPreferenceChangeListener(prefListener);
                  dialog.setOnDismissListener(new MultiDismissListener(prefs, 1, prefListener));
                  RoleRefresher generalRefresher = new RoleRefresher(vipSelected, activity, dialog, itemList, statusView, 0);
                  RoleRefresher vipRefresher = new RoleRefresher(vipSelected, activity, dialog, itemList, statusView, 1);
                  generalTab.setOnClickListener(new IndexedClickListener(11, generalRefresher));
                  vipTab.setOnClickListener(new IndexedClickListener(12, vipRefresher));
                  // The refresher built with mode 0 runs once, synchronously on the click thread,
                  // before the dialog appears.
                  generalRefresher.run();
                  // The show listener must be set before show() so that it fires for this showing.
                  dialog.setOnShowListener(new DialogShowListener2(dialog, 4));
                  dialog.show();
               }
            }
         }
      }
   }
}
