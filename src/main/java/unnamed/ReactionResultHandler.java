/*
 * Applies a reaction response only if it still belongs to the current request: tag, sequence and
 * guest token must all match and the dispatcher must be active. It then cancels the pending
 * callback, clears active and reports either the receipt or a user-facing message through the
 * ReactionCallback. Cooldown and retry waits are stored as elapsedRealtime deadlines in the
 * dispatcher's windowStamps at the given index.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONObject;

public final class ReactionResultHandler implements Runnable {

    public final ReactionDispatcher host;
    public final int tag;
    public final int sequence;
    public final String deviceId;
    public final Context context;
    public final ChannelTask2 pendingCallback;
    public final JSONObject response;
    public final ReactionCallback resultListener;
    public final int index;

    public ReactionResultHandler(ReactionDispatcher host, int tag, int sequence, String deviceId,
                          Context context, ChannelTask2 pendingCallback,
                          JSONObject response, ReactionCallback resultListener, int index) {
        this.host = host;
        this.tag = tag;
        this.sequence = sequence;
        this.deviceId = deviceId;
        this.context = context;
        this.pendingCallback = pendingCallback;
        this.response = response;
        this.resultListener = resultListener;
        this.index = index;
    }

    @Override
    public final void run() {
        ReactionDispatcher dispatcher = host;
        long[] reactionResolvers = dispatcher.windowStamps;
        int mainflag = dispatcher.generation;
        // Responses from a stale generation or sequence are dropped with no callback at all.
        if (tag != mainflag) {
            return;
        }
        int auxflag = dispatcher.sequence;
        if (sequence != auxflag) {
            return;
        }
        String guestToken = ReactionDispatcher.getGuestToken(context);
        // A response for a guest token other than the current one is also dropped silently.
        if (!deviceId.equals(guestToken)) {
            return;
        }
        if (!dispatcher.active) {
            return;
        }
        // Cancelling the pending callback and clearing active before reporting means a later
        // duplicate for the same request fails the active check.
        dispatcher.mainHandler.removeCallbacks(pendingCallback);
        dispatcher.active = false;
        JSONObject response = this.response;
        JSONObject event = (response == null) ? null : response.optJSONObject("event");
        ReactionCallback resultListener = this.resultListener;
        int index = this.index;
        // Success needs ok true and an event object; anything else, including a null response,
        // takes the failure branch.
        if (response != null && response.optBoolean("ok") && event != null) {
            String receipt = event.optString("receipt", "");
            try {
                // A receipt rejected here with IllegalArgumentException reports an invalid-receipt
                // message and leaves the stamp unchanged.
                SibarugaUtils.wrapReactionReceipt(receipt);
            } catch (IllegalArgumentException ignored) {
                resultListener.onResult("", "Bukti reaksi tidak valid");
                return;
            }
            // Negative cooldowns clamp to 0; with cooldown_seconds 5 at elapsedRealtime 100000 the
            // stamp becomes 105000. The value is widened to long before multiplying by 1000.
            long cooldownEnd = SystemClock.elapsedRealtime() + (long) Math.max(0, event.optInt("cooldown_seconds", 0)) * 1000;
            reactionResolvers[index] = cooldownEnd;
            resultListener.onResult(receipt, "");
        } else {
            // A retry_after of zero or less leaves the stored stamp as it was.
            int retryAfter = (response == null) ? 0 : response.optInt("retry_after_seconds", 0);
            if (retryAfter > 0) {
                long blockedUntil = SystemClock.elapsedRealtime() + (long) retryAfter * 1000;
                reactionResolvers[index] = blockedUntil;
            }
            String displayMessage;
            String errorCode = (response == null) ? "" : response.optString("error", "");
            // Message priority: a retry wait first (30 gives a 30-second wait message), then the
            // reaction_not_allowed error code, then a generic try-again message; failures always
            // report an empty receipt.
            if (retryAfter > 0) {
                String retryMessage = retryAfter + " detik";
                displayMessage = "Tunggu " + retryMessage + " untuk reaksi berikutnya";
            } else {
                String VIEW_TAG = "reaction_not_allowed";
                if (VIEW_TAG.equals(errorCode)) {
                    String message = "Reaksi ini belum diizinkan untuk akun Anda";
                    displayMessage = message;
                } else {
                    String cancelledMessage = "Reaksi belum dapat disahkan. Coba lagi sebentar.";
                    displayMessage = cancelledMessage;
                }
            }
            resultListener.onResult("", displayMessage);

        }
    }
}
