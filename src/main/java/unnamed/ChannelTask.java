/*
 * Runs one of three background jobs, chosen by mode, each with a UI target and two payloads. Mode
 * 0 pushes a moderator channel update for a ChannelPropActivity and reports the outcome on that
 * activity's UI thread. Mode 1 sends a DELETE to /channels/logo, removes the channel from
 * ChannelImageCache's three maps and posts a result to the list view's main handler. Any other
 * mode hands a loaded bitmap to an online-users layout, or recycles it when a newer load has
 * started since.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;

import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaOnlineUsersBackgroundLayout;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ChannelTask implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Object payload;
    public final int intValue;
    public final Object secondPayload;

    /**
     * Callers must pass 0 or 1 here; any other mode reaches the media branch, whose casts need a
     * BitmapResult and an ImageOptions.
     */
    public ChannelTask(KeyEvent.Callback callback, String token, int channelId, String channelKey, int mode) {
        this.mode = mode;
        this.target = callback;
        this.payload = token;
        this.intValue = channelId;
        this.secondPayload = channelKey;
    }

    /**
     * Always selects mode 2. The requestSeq captured here is compared with the layout's current
     * sequence when the task runs, which is how stale loads are detected.
     */
    public ChannelTask(SibarugaOnlineUsersBackgroundLayout layout, int requestSeq, BitmapResult result, ImageOptions options) {
        this.mode = 2;
        this.target = layout;
        this.intValue = requestSeq;
        this.payload = result;
        this.secondPayload = options;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object secondPayload = this.secondPayload;
        Object payload = this.payload;
        int intValue = this.intValue;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                ChannelPropActivity activity = (ChannelPropActivity) target;
                String token = (String) payload;
                String channelKey = (String) secondPayload;
                try {
                    // Any exception, of any type, thrown by the push lands in the catch, so either
                    // the success runnable or the error toast is queued, never both.
                    SibarugaApi.pushModeratorChannelUpdate(token, intValue, channelKey, activity.channel);
                    activity.runOnUiThread(new ChannelPropRunnable(activity, 0));
                } catch (Exception exception) {
                    activity.runOnUiThread(new ChannelSaveErrorToast(activity, exception, 0));
                }
                break;
            }
            case 1: {
                SibarugaDrawerChannelListView view = (SibarugaDrawerChannelListView) target;
                String token = (String) payload;
                String channelKey = (String) secondPayload;
                ConcurrentHashMap channelControls = SibarugaDrawerChannelListView.channelControls;
                Handler handler = view.mainHandler;
                try {
                    JSONObject request = new JSONObject();
                    request.put("server_id", intValue);
                    request.put("channel_key", channelKey);
                    // The server id and channel key go in the JSON body, and the token is passed
                    // as the third argument of requestJson.
                    JSONObject response = SibarugaApi.requestJson("DELETE", "/channels/logo", token, request);
                    JSONObject channel = response.optJSONObject("channel");
                    if (channel != null) channel.optInt("server_id", 0);
                    if (channel != null) channel.optInt("channel_id", 0);
                    if (channel != null) channel.optString("ch_uid", "");
                    if (channel != null) channel.optString("ch_no", "");
                    if (channel != null) channel.optString("channel_key", "");
                    if (channel != null) channel.optString("channel_name", "");
                    if (channel != null) channel.optString("topic", "");
                    if (channel != null) channel.optString("logo_url", "");
                    if (channel != null) channel.optString("logo_updated_at", "");
                    if (channel != null) channel.optString("updated_at", "");
                    if (channel != null) channel.optBoolean("is_global_admin", false);
                    if (channel != null) channel.optBoolean("is_channel_admin", false);
                    if (channel != null) channel.optBoolean("can_manage_logo", false);
                    if (channel != null) channel.optBoolean("can_edit_channel", false);
                    if (channel != null) channel.optBoolean("can_edit_channel_no", false);
                    if (channel != null) channel.optBoolean("can_delete_channel", false);
                    // All three maps are keyed by the same combined string from
                    // ChannelImageCache.channelKey. Removal happens only when the request returned
                    // without throwing.
                    String cacheKey = ChannelImageCache.channelKey(intValue, channelKey);
                    ChannelImageCache.channelNames.remove(cacheKey);
                    ChannelImageCache.requestExpiry.remove(cacheKey);
                    ChannelImageCache.pendingRequests.remove(cacheKey);
                    // Mode 3 is posted after success and mode 4 after any exception, both on the
                    // handler's thread.
                    handler.post(new ChannelListRunnable(view, 3));
                } catch (Exception exception) {
                    handler.post(new ChannelListRunnable(view, 4));
                }
                break;
            }
            default: {
                SibarugaOnlineUsersBackgroundLayout layout = (SibarugaOnlineUsersBackgroundLayout) target;
                BitmapResult loadResult = (BitmapResult) payload;
                Bitmap bitmap = (Bitmap) loadResult.bitmap;
                ImageOptions options = (ImageOptions) secondPayload;
                // Stale-result check: if this task holds requestSeq 4 but the layout has since
                // moved to 5, the bitmap is recycled rather than shown.
                if (intValue != layout.requestSeq) {
                    // Recycling is skipped for a null bitmap or one that is already recycled.
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                } else {
                    // loadedChannelId is updated even when usersView is null, so it tracks the
                    // newest load rather than what is displayed.
                    layout.loadedChannelId = options.id;
                    GifView view = layout.usersView;
                    if (view != null) view.show(options, loadResult);
                }
                break;
            }
        }
    }
}
