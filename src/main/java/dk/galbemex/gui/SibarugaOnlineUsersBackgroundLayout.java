/*
 * A frame that shows online users for a channel in a GifView filling the whole frame, over the
 * bundled background drawable. Attaching creates a single-thread executor, loads at once and
 * schedules a refresh 30 seconds later. Each load reads the guest token and active server id from
 * the "sibaruga_backend" preferences and hands them, with the wanted channel and a new sequence
 * number, to NoticeDisplayRunnable on the background thread. Changing the channel starts a new
 * load, and detaching raises the sequence number, cancels the refresh, stops the executor and
 * clears the view. fetchBytes is the static download helper.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.latimjong.tt5.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RunnableTask;
import unnamed.GifView;
import unnamed.NoticeDisplayRunnable;

public class SibarugaOnlineUsersBackgroundLayout extends FrameLayout {

    public final GifView usersView;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ExecutorService executor;
    public boolean attached;
    /**
     * Reset to -1 whenever the channel changes or no token is stored.
     */
    public int loadedChannelId = -1;
    public int channelId;
    /**
     * Raised by each load and on detach, so the newest request always has the highest number.
     */
    public int requestSeq;
    public final RunnableTask refreshTask = new RunnableTask(15, this);

    public SibarugaOnlineUsersBackgroundLayout(Context context) {
        super(context);
        setBackgroundResource(R.drawable.sibaruga_main_bg);
        usersView = new GifView(getContext());
        addView(usersView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SibarugaOnlineUsersBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.sibaruga_main_bg);
        usersView = new GifView(getContext());
        addView(usersView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach leaves the executor null, so re-attaching needs a new one before loadUsers can
        // queue work.
        if (executor == null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        attached = true;
        loadUsers();
        handler.removeCallbacks(refreshTask);
        // Any earlier pending refresh is removed first, so only one is waiting.
        handler.postDelayed(refreshTask, 30_000L);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        // Invalidates any request still in flight
        requestSeq += 1;
        handler.removeCallbacks(refreshTask);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        // Clears the users view so nothing stale is left showing if the view is attached again.
        if (usersView != null) usersView.clear();
        super.onDetachedFromWindow();
    }

    public void setChannelId(int channelId) {
        // Negative ids become 0, and setting the current id again does not trigger a reload.
        final int normalized = Math.max(0, channelId);
        if (this.channelId == normalized) return;
        this.channelId = normalized;
        this.loadedChannelId = -1;
        loadUsers();
    }

    public final void loadUsers() {
        if (executor == null || executor.isShutdown()) return;
        final SharedPreferences prefs = getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        final String token = prefs.getString("guest_token", "").trim();
        final int activeServerId = prefs.getInt("active_server_id", 0);
        final int wantedChannelId = channelId;
        // The number is taken before the token check, so even a load with no token outdates
        // earlier requests.
        final int requestId = ++requestSeq;
        if (token.isEmpty()) {
            loadedChannelId = -1;
            if (usersView != null) usersView.clear();
            setBackgroundResource(R.drawable.sibaruga_main_bg);
            return;
        }
        // Sends a snapshot of the server, token, channel and sequence number, so later changes to
        // the fields do not affect this task.
        executor.execute(new NoticeDisplayRunnable(this, activeServerId, token, wantedChannelId, requestId));
    }

    public static byte[] fetchBytes(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            final int code = connection.getResponseCode();
            // Only 2xx responses are read; redirects that are not followed and all error codes
            // give null.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) return null;
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                int total = 0;
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    total += read;
                    // Bodies over 8 MiB are dropped; the total is checked before each write.
                    if (total > 8 * 1024 * 1024) return null;
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        } catch (Exception exception) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
