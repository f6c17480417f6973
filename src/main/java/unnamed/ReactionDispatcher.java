/*
 * Verifies and shows stage reactions that arrive as tagged custom channel messages. receive
 * recognises the tag, appends a QueuedAction to pendingQueue and hands the receipt to a
 * ReactionVerifyTask on the shared executor. drainQueue later takes ready actions from the head in
 * arrival order and passes accepted counts to the panel's ReactionLimiter. postJson is a blocking
 * helper for authenticated JSON POSTs, so Android requires it to run off the main thread. reset
 * bumps generation and sequence, then empties the queue, the entries, the pending handler
 * callbacks and the overlay.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReactionDispatcher {
    /**
     * Three fixed worker threads and a queue bounded at 16; once all three are busy and 16 tasks
     * wait, execute throws RejectedExecutionException under the default abort policy, which
     * receive catches.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(16), new NamedThreadFactory(1));
    public boolean active;
    public int generation;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO of QueuedAction in message arrival order; drainQueue only removes from the head, so one
     * action not yet ready holds back every later one.
     */
    public final ArrayDeque pendingQueue = new ArrayDeque();
    public final LinkedHashMap entries = new LinkedHashMap();
    public int sequence;
    public final long[] windowStamps = new long[2];

    /**
     * Sends body as UTF-8 JSON with a bearer token and parses the reply as a JSONObject for
     * success and error statuses alike, so callers must inspect its contents. With a null or empty
     * token it calls MarginInsetsListener.throwState and returns null if that call returns.
     */
    public static JSONObject postJson(String token, String path, JSONObject body, int timeoutMs) throws IOException, JSONException {
        if (token == null || token.isEmpty()) {
            MarginInsetsListener.throwState("No session");
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppContext.backendUrl("https://backend.example/api/v1".concat(path))).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Redirects are not followed, so a 3xx status goes to the non-2xx branch below instead
            // of being fetched from the new location.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer ".concat(token));
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            AppContext.applyCommonHeaders(connection);
            byte[] bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // The declared length is that of the encoded bytes, not the string, since non-ASCII
            // characters take several UTF-8 bytes; a mismatch would make the write fail.
            connection.setFixedLengthStreamingMode(bodyBytes.length);
            {
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(bodyBytes);
                } catch (Throwable error) {
                    try {
                        outputStream.close();
                    } catch (Throwable suppressed) {
                        error.addSuppressed(suppressed);
                    }
                    throw error;
                }
                outputStream.close();
            }
            // Integer division classifies the status: 204 / 100 == 2 reads the normal stream,
            // while 404 / 100 == 4 reads the error stream, which may be null and then raises "No
            // response".
            InputStream inputStream = connection.getResponseCode() / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            {
                if (inputStream == null) {
                    throw new IllegalStateException("No response");
                }
                JSONObject result;
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[2048];
                    int read;
                    // Read the response, capped at 16 KiB
                    while ((read = inputStream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                        // The check runs after each chunk, so any reply over 16384 bytes fails,
                        // after buffering at most one extra 2048-byte chunk (18432 bytes).
                        if (buffer.size() > 16384) {
                            throw new IllegalStateException("Response too large");
                        }
                    }
                    result = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                } catch (Throwable error) {
                    try {
                        inputStream.close();
                    } catch (Throwable suppressed) {
                        error.addSuppressed(suppressed);
                    }
                    throw error;
                }
                inputStream.close();
                return result;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A stage reaction sent by a channel user (custom message "[[SIBARUGA_STAGE_V2:<receipt>]]"):
     * its receipt is checked with the backend, then it is shown in arrival order. Returns false
     * for any other message.
     */
    public final boolean receive(MainActivity activity, TextMessage message) {
        String text = message.szMessage == null ? "" : message.szMessage.trim();
        if (message.nMsgType != 4 || !text.startsWith("[[SIBARUGA_STAGE_V2:") || !text.endsWith("]]")) {
            return false;
        }
        // The prefix is 20 characters and the suffix 2, so the receipt is whatever lies between
        // them; a bare tag gives an empty string, which is left to isValidHash.
        String receipt = text.substring(20, text.length() - 2);
        // Returning true here still marks the tagged message as consumed, although nothing is
        // queued.
        if (!SibarugaUtils.isValidHash(receipt) || activity.getClient() == null || activity.getService() == null) {
            return true;
        }
        User sender = activity.getService().usersById.get(message.nFromUserID);
        String name = sender == null ? "" : MicGainConverter.getDisplayName(activity, sender);
        // Channel and server id are captured now so drainQueue can drop the reaction if either
        // changed while verification ran.
        int channelId = activity.getClient().getMyChannelID();
        int serverId = activity.getSharedPreferences("sibaruga_backend", 0).getInt("active_server_id", 0);
        QueuedAction action = new QueuedAction(new PanelRequest(activity, channelId, serverId, name));
        Context context = activity.getApplicationContext();
        // Queued before submission, so its place in arrival order is fixed whichever worker
        // finishes first.
        pendingQueue.addLast(action);
        try {
            executor.execute(new ReactionVerifyTask(this, serverId, channelId, message.nFromUserID, sender == null ? "" : sender.szUsername, receipt, context, getGuestToken(context), generation, action, null));
        } catch (RejectedExecutionException e) {
            // An action that never reached a task is taken out again, so it does not wait in
            // pendingQueue for a verification that was never started.
            pendingQueue.remove(action);
        }
        return true;
    }

    public static String getGuestToken(Context context) {
        return context.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "");
    }

    /**
     * After this call, the generation value that receive gave each in-flight ReactionVerifyTask no
     * longer matches the current one.
     */
    public final void reset() {
        this.generation++;
        this.sequence++;
        this.active = false;
        this.pendingQueue.clear();
        this.entries.clear();
        // A null token removes every pending callback and message posted through this handler.
        this.mainHandler.removeCallbacksAndMessages(null);
        long[] timestamp = this.windowStamps;
        timestamp[1] = 0;
        timestamp[0] = 0;
        SibarugaActiveSpeakerPanel panel = (SibarugaActiveSpeakerPanel) SibarugaActiveSpeakerPanel.activePanelRef.get();
        if (panel == null) {
            return;
        }
        ReactionLimiter limiter = panel.overlayView;
        if (limiter != null) {
            limiter.clearAll();
        }
    }

    /**
     * Works through pendingQueue while the head action is ready, so reactions are shown in the
     * order received even when verifications finish out of order. An action with a count of zero
     * or less, or whose activity, channel, server or panel no longer matches, is removed without
     * being shown.
     */
    public final void drainQueue() {
        while (!this.pendingQueue.isEmpty() && ((QueuedAction) this.pendingQueue.peekFirst()).ready) {
            QueuedAction pending = (QueuedAction) this.pendingQueue.removeFirst();
            int count = pending.count;
            if (count > 0) {
                PanelRequest request = pending.request;
                MainActivity activity = request.activity;
                int channelId = request.channelId;
                int panelVersion = request.serverId;
                String inviteCode = request.inviteCode;
                // Values captured in receive must still hold: the activity is alive, the client
                // reports the same channel id, and the active_server_id preference is unchanged.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.getClient() != null && activity.getClient().getMyChannelID() == channelId && activity.getSharedPreferences("sibaruga_backend", 0).getInt("active_server_id", 0) == panelVersion) {
                    SibarugaActiveSpeakerPanel panel = (SibarugaActiveSpeakerPanel) SibarugaActiveSpeakerPanel.activePanelRef.get();
                    // The panel must be attached (it has a window token), be shown, and have
                    // topicSeq equal to the channel id.
                    if (panel != null && panel.getWindowToken() != null && panel.isShown() && panel.topicSeq == channelId && panel.overlayView != null) {
                        ReactionLimiter limiter = panel.overlayView;
                        long now = SystemClock.uptimeMillis();
                        ArrayDeque<ReactionEntry> entries = (ArrayDeque) limiter.state.entries;
                        // Drop entries older than 20 seconds
                        while (!entries.isEmpty() && now - ((ReactionEntry) entries.peekFirst()).timestamp >= 20000) {
                            entries.removeFirst();
                        }
                        // At most 4 entries within the window, each with a count of 1..40
                        if (count >= 1 && count <= 40 && entries.size() < 4) {
                            // Example: with entries stamped at 0, 5000, 15000 and 19000 ms and now
                            // at 21000, the first is dropped and the new count becomes the fourth
                            // entry; a fifth inside the window is discarded, not retried.
                            entries.addLast(new ReactionEntry(now, count, inviteCode));
                            // showNext is called only when the limiter is idle; otherwise the new
                            // entry is just appended to its deque.
                            if (limiter.activeCount == 0) {
                                limiter.showNext(now);
                            }
                        }
                    }
                }
            }
        }
    }
}
