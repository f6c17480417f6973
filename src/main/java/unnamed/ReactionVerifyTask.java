/*
 * Verifies a reaction receipt over the network and reports the outcome on the main thread. It
 * sends the server, channel and sender IDs, the username and the receipt to /reactions/verify
 * through ReactionDispatcher.postJson. It accepts the answer only when the response is ok and its
 * event repeats the same receipt and all three IDs. The event's action code is then passed on, and
 * 0 is passed on otherwise. A ReactionResultTask is posted to the service's main handler in every
 * case, including failure.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public final class ReactionVerifyTask implements Runnable {
    public final ReactionDispatcher service;
    public final int serverId;
    public final int channelId;
    public final int senderId;
    public final String username;
    public final String receipt;
    public final Context context;
    public final String token;
    public final int mode;
    public final QueuedAction listener;
    public final BackgroundLoadTask onDone;

    public ReactionVerifyTask(
            ReactionDispatcher service,
            int sid,
            int cid,
            int senderId,
            String username,
            String receipt,
            Context context,
            String token,
            int mode,
            QueuedAction listener,
            BackgroundLoadTask onDone) {
        this.service = service;
        this.serverId = sid;
        this.channelId = cid;
        this.senderId = senderId;
        this.username = username;
        this.receipt = receipt;
        this.context = context;
        this.token = token;
        this.mode = mode;
        this.listener = listener;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        int sid = this.serverId;
        int cid = this.channelId;
        int senderId = this.senderId;
        String receipt = this.receipt;
        String token = this.token;
        ReactionDispatcher svc = this.service;

        // 0 is the value reported whenever verification fails, the response does not match, or an
        // exception is thrown.
        int safeAction = 0;
        try {
            JSONObject body =
                    new JSONObject()
                            .put("server_id", sid)
                            .put("channel_id", cid)
                            .put("sender_id", senderId)
                            .put("username", this.username != null ? this.username : "")
                            .put("receipt", receipt);

            JSONObject response = ReactionDispatcher.postJson(token, "/reactions/verify", body, 900);
            JSONObject event = response.optJSONObject("event");

            // Each echoed field must match what was sent; for example, an event for channel 12
            // when 11 was requested gives action 0 even if ok is true.
            boolean verified =
                    response.optBoolean("ok")
                            && event != null
                            && receipt.equals(event.optString("receipt"))
                            && event.optInt("server_id") == sid
                            && event.optInt("channel_id") == cid
                            && event.optInt("sender_id") == senderId;
            if (verified) safeAction = event.optInt("action");
        } catch (Exception ignored) {
        }

        // Posting through mainHandler moves the result and the listener callbacks from the
        // background thread onto that handler's thread.
        svc.mainHandler.post(new ReactionResultTask(svc, this.mode, token, this.context, this.listener, this.onDone, safeAction));
    }
}
