/*
 * Runnable that performs one of eight UI or network actions chosen by kind, with its arguments
 * packed into two Object fields and one int. Each constructor fixes what those fields hold. The
 * first sets kind 5, the second sets kind 7, which falls to the default branch, and the two
 * four-argument constructors take kind from the caller. run casts the fields to the types its case
 * expects, so a kind paired with the wrong arguments fails with a ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.profileinstaller.ProfileInstaller;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaOnlineUsersBackgroundLayout;
import dk.galbemex.gui.SibarugaPresentationLayout;

import org.json.JSONObject;

public final class ViewUpdateTask implements Runnable {
  public final int kind;
  public final Object second;
  public final int number;
  public final Object first;
  
  /**
   * Kind 5 packing: number is reactionCount, second is the Context and first is baseUrl; run later
   * passes them to FeatureEntitlementCache.enqueueRefresh.
   */
  public ViewUpdateTask(int reactionCount, Context context, String baseUrl) {
    this.kind = 5;
    this.second = context;
    this.number = reactionCount;
    this.first = baseUrl;
  }

  /**
   * Kind 7 packing for the default marquee branch: second is the layout, first is the speaker name
   * and number is the minimum text width used for the slide distance.
   */
  public ViewUpdateTask(SibarugaPresentationLayout layout, String name, int speakerTextWidth) {
    this.kind = 7;
    this.second = layout;
    this.first = name;
    this.number = speakerTextWidth;
  }
  
  /**
   * Generic packing: mainView goes to first, emitterChannelId to number and channelPicker to
   * second, whatever kind is given.
   */
  public ViewUpdateTask(Object mainView, int emitterChannelId, Object channelPicker, int kind) {
    this.kind = kind;
    this.first = mainView;
    this.number = emitterChannelId;
    this.second = channelPicker;
  }
  
  /**
   * The same fields in another argument order. Kind 0 reads them as the string passed to
   * requestJson, the channel key and the server id.
   */
  public ViewUpdateTask(Object channelId, Object channelKey, int serverId, int kind) {
    this.kind = kind;
    this.first = channelId;
    this.second = channelKey;
    this.number = serverId;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    int number = this.number;
    Object first = this.first;
    Object second = this.second;
    switch (kind) {
      case 0:
        String str = (String) first;
        String channelKey = (String) second;
        // Sends DELETE /channels/meta with server_id and channel_key. Any failure is swallowed, so
        // the task ends silently.
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("server_id", number);
          jsonObject.put("channel_key", channelKey);
          SibarugaApi.requestJson("DELETE", "/channels/meta", str, jsonObject);
        } catch (Exception e) {
        }
        break;
      case 1:
        ((ProfileInstaller.DiagnosticsCallback) first).onResultReceived(number, second);
        break;
      case 2:
        SibarugaChannelListView channelPicker = (SibarugaChannelListView) first;
        ChannelPolicy policy = (ChannelPolicy) second;
        // A null policy skips only the policy step; the adapter order is still refreshed when an
        // adapter exists.
        if (policy != null) {
          channelPicker.applyChannelPolicy(number, policy);
        }
        if (channelPicker.channelAdapter != null) {
          channelPicker.channelAdapter.refreshOrder();
          break;
        }
        break;
      case 3:
        String userId = (String) first;
        ImageView imageView = (ImageView) second;
        // Only touches the view if its tag still equals this id, so a view rebound to another item
        // in the meantime keeps its own image.
        if (userId.equals(imageView.getTag())) {
          ChannelImageCache.setPlaceholder(imageView, number);
        }
        break;
      case 4:
        Channel channel = (Channel) second;
        MainActivity mainActivity = ((SibarugaDrawerChannelListView) first).getMainActivity();
        // The denial is shown only when the client's current channel id equals number and differs
        // from the target channel's nChannelID.
        if (mainActivity != null && mainActivity.getClient().getMyChannelID() == number && mainActivity.getClient().getMyChannelID() != channel.nChannelID) {
          ((SibarugaDrawerChannelListView) first).showJoinDenied(channel);
        }
        break;
      case 5:
        Context context = (Context) second;
        String scope = (String) first;
        // The queue receives the application context rather than the one given.
        FeatureEntitlementCache.enqueueRefresh(number, context.getApplicationContext(), scope);
        break;
      case 6:
        SibarugaOnlineUsersBackgroundLayout layout = (SibarugaOnlineUsersBackgroundLayout) first;
        ImageOptions result = (ImageOptions) second;
        // Only the result whose sequence number still equals layout.requestSeq is applied, so
        // results of older requests are dropped.
        if (number == layout.requestSeq) {
          GifView gifView = layout.usersView;
          if (gifView != null && result != null) {
            gifView.backgroundId = result.id;
            gifView.applyOptions(result);
            // The view is made visible only when applying the options leaves it with an image.
            if (gifView.hasImage()) {
              gifView.setVisibility(View.VISIBLE);
              gifView.invalidate();
            }
          }
        }
        break;
      default:
        SibarugaPresentationLayout presentationLayout = (SibarugaPresentationLayout) second;
        String speakerName = (String) first;
        // The marquee starts only while both views exist and the same speaker is still shown.
        if (presentationLayout.activeSpeakerText != null && presentationLayout.activeSpeakerFrame != null && speakerName.equals(presentationLayout.activeSpeakerName)) {
          float startX = (float) presentationLayout.activeSpeakerFrame.getWidth();
          // The text slides from the frame's right edge until it is fully off the left, travelling
          // at least number pixels of text width.
          float endX = (float) (-Math.max(number, presentationLayout.activeSpeakerText.getWidth()));
          // Speed is 48 dp per second with density floored at 0.75, and the duration is never
          // under 2500 ms. Example: a 600 px frame, 400 px of text and density 2 give (1000 / 2) /
          // 48 × 1000, which truncates to 10416 ms.
          long duration = Math.max(2500, (long) (1000.0f * (((startX - endX) / Math.max(0.75f, presentationLayout.getResources().getDisplayMetrics().density)) / 48.0f)));
          presentationLayout.slideAnimator = ValueAnimator.ofFloat(startX, endX);
          presentationLayout.slideAnimator.setDuration(duration);
          presentationLayout.slideAnimator.setInterpolator(new LinearInterpolator());
          // The marquee repeats from the start until cancelled.
          presentationLayout.slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
          presentationLayout.slideAnimator.setRepeatMode(ValueAnimator.RESTART);
          presentationLayout.slideAnimator.addUpdateListener(new AnimatorUpdateHandler(2, presentationLayout));
          presentationLayout.slideAnimator.start();
        }
        break;
    } 
  }
}
