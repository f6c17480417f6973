/*
 * Loads an image from a URL and hands it to a presentation layout in two steps run by the same
 * class. A kind 0 task downloads the body on whatever thread runs it, decodes it with
 * GifView.decode and posts a kind 1 task carrying the result to the layout's mainHandler. The kind
 * 1 task compares its requestId with the layout's current sessionGeneration: a stale result has
 * its bitmap recycled, while a current one turns the layout background black, records the slot and
 * shows the result in the overlay.
 */
package unnamed;

import android.graphics.Bitmap;

import dk.galbemex.gui.SibarugaPresentationLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapLoadTask implements Runnable {
    public final int kind;   // 0 = download and decode the URL, 1 = apply the decoded result
    public final SibarugaPresentationLayout layout;   // given owner
    public final int requestId;   // compared with the layout's sessionGeneration to drop stale results
    public final Object payload;   // URL String (kind 0) or BitmapResult (kind 1)
    public final int slot;   // stored as the layout's lastSpeakerId
    public final ImageOptions callback;   // ImageOptions

    /**
     * Kind 1 constructor; the download step creates it to carry the decoded result onto the main
     * handler.
     */
    public BitmapLoadTask(final SibarugaPresentationLayout layout, final int requestId, final BitmapResult result, final int slot, final ImageOptions callback) {
        this.kind = 1;
        this.layout = layout;
        this.requestId = requestId;
        this.payload = result;
        this.slot = slot;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final String url = (String) payload;
                HttpURLConnection conn = null;
                byte[] data = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting may take up to 7 s and each read may wait up to 10 s; hitting
                    // either ends in the catch with data still null.
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(true);
                    final int code = conn.getResponseCode();
                    // Only 2xx responses are read; any other status leaves data null.
                    if (code >= 200 && code < 300) {
                        byte[] body = null;
                        try (InputStream is = conn.getInputStream();
                             ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                            final byte[] buf = new byte[8192];
                            int total = 0;
                            while (true) {
                                final int read = is.read(buf);
                                if (read == -1) {
                                    body = os.toByteArray();
                                    break;
                                }
                                // The running total is checked before the chunk is written, and
                                // breaking out skips toByteArray, so body stays null rather than
                                // holding a truncated image.
                                total += read;
                                // Responses larger than 8 MiB are dropped.
                                if (total > 8388608) {
                                    break;
                                }
                                os.write(buf, 0, read);
                            }
                        }
                        data = body;
                    }
                } catch (final Exception ex) {
                    // A failed download leaves data null.
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // decode is called even when data is null; only a non-null result is posted, so a
                // failed download shows nothing.
                final BitmapResult result = GifView.decode(data);
                if (result != null) {
                    layout.mainHandler.post(new BitmapLoadTask(layout, requestId, result, slot, callback));
                }
                return;
            }
            default: {
                final Bitmap bitmap = (Bitmap) (((BitmapResult) payload).bitmap);
                final int sessionRequestId = this.layout.sessionGeneration;
                // A mismatch means a newer session generation has started, so this bitmap is
                // recycled because nothing will display it.
                if (requestId != sessionRequestId) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return;
                }
                final SibarugaPresentationLayout layout = this.layout;
                // -16777216 is 0xFF000000, opaque black.
                layout.setBackgroundColor(-16777216);
                layout.lastSpeakerId = this.slot;
                layout.overlay.show(callback, (BitmapResult) payload);
                return;
            }
        }
    }

    /**
     * Kind 0 constructor; note that the URL comes before requestId here, unlike the kind 1
     * constructor.
     */
    public BitmapLoadTask(final SibarugaPresentationLayout layout, final String url, final int requestId, final int slot, final ImageOptions callback) {
        this.kind = 0;
        this.layout = layout;
        this.payload = url;
        this.requestId = requestId;
        this.slot = slot;
        this.callback = callback;
    }
}
