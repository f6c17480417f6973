/*
 * Fetches a channel's logo off the main thread and hands it to the UI. The URL comes from
 * ChannelImageCache.channelImageUrls, or on a miss from the backend's channel state, which is then
 * stored there. The image is downloaded, cached under key and posted to the main handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads a channel logo in the background: its URL from the backend's channel state (kept in
 * channelImageUrls), the image into bitmapCache, then onto the view if the view still shows that
 * channel, and runs the callback.
 */
public final class ChannelImageLoadTask implements Runnable {
    public final Context context;
    public final int serverId, channelId;
    public final String path, name, topic, key;
    public final ChannelListRunnable callback;
    /**
     * Its tag is compared with key when the image arrives, so a recycled view that now shows
     * another channel is left alone.
     */
    public final ImageView imageView;

    public ChannelImageLoadTask(Context context, int serverId, int channelId, String path, String name, String topic,
                                String key, ChannelListRunnable callback, ImageView imageView, int placeholderRes) {
        this.context = context;
        this.serverId = serverId;
        this.channelId = channelId;
        this.path = path;
        this.name = name;
        this.topic = topic;
        this.key = key;
        this.callback = callback;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            String url = ChannelImageCache.channelImageUrls.get(key);
            if (url == null) {
                String token = ChannelPolicyClient.loadBackendSession(context).token;
                url = SibarugaApi.fetchChannelState(token, serverId, channelId, path, name, topic).logoUrl;
                // An empty URL is stored too, so later runs for this key skip the backend call.
                ChannelImageCache.channelImageUrls.put(key, url);
            }
            Bitmap bitmap = url.isEmpty() ? null : ChannelImageCache.downloadBitmap(url);
            // With no bitmap there is no cache entry, no view update and no callback.
            if (bitmap == null) return;
            ChannelImageCache.bitmapCache.put(key, bitmap);
            ChannelImageCache.mainHandler.post(() -> {
                if (key.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (callback != null) callback.run();
            });
        } catch (Exception ignored) {
        } finally {
            // Runs after success, the early return and failure alike, so the key never stays in
            // pendingRequests once the task ends.
            ChannelImageCache.pendingRequests.remove(key);
        }
    }
}
