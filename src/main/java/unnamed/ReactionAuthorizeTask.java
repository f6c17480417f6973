/*
 * Background job that requests authorization for a reaction and hands the outcome to the main
 * thread. run builds a JSON body from the server, channel, sender and action ids plus a fresh
 * request_id. It posts that body to /reactions/authorize under baseUrl, then posts a
 * ReactionResultHandler to the dispatcher's mainHandler. The handler carries the response together
 * with the slot, count, context, listener, callback and request code.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

import org.json.JSONObject;

public final class ReactionAuthorizeTask implements Runnable {
  public final ReactionDispatcher client;
  public final int serverId;
  public final int channelId;
  public final int senderId;
  public final ReactionCallback callback;
  public final Context context;
  public final String baseUrl;
  public final int action;
  public final int requestCode;
  public final int reactionSlot;
  public final int reactionCount;
  public final ChannelTask2 listener;

  public ReactionAuthorizeTask(ReactionDispatcher client, int serverId, int channelId, int senderId, int action, Context context, String baseUrl, int reactionSlot, int reactionCount, ChannelTask2 listener, ReactionCallback callback, int requestCode) {
    this.client = client;
    this.serverId = serverId;
    this.channelId = channelId;
    this.senderId = senderId;
    this.reactionSlot = reactionSlot;
    this.context = context;
    this.baseUrl = baseUrl;
    this.action = action;
    this.reactionCount = reactionCount;
    this.listener = listener;
    this.callback = callback;
    this.requestCode = requestCode;
  }

  @Override
  public final void run() {
    int serverId = this.serverId;
    int channelId = this.channelId;
    int senderId = this.senderId;
    int action = this.action;
    String baseUrl = this.baseUrl;
    ReactionDispatcher client = this.client;
    // Stays null when building or posting the request throws, so the result handler still runs and
    // receives null on failure.
    JSONObject response = null;
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("server_id", serverId);
      jsonObject.put("channel_id", channelId);
      jsonObject.put("sender_id", senderId);
      jsonObject.put("action", action);
      // A new random UUID on each run gives each attempt its own request_id.
      jsonObject.put("request_id", UUID.randomUUID().toString());
      response = ReactionDispatcher.postJson(baseUrl, "/reactions/authorize", jsonObject, 2500);
    } catch (Exception e) {
    }
    // The handler is posted rather than called here, so it runs on the main handler's thread
    // instead of this background one.
    client.mainHandler.post(new ReactionResultHandler(client, reactionSlot, reactionCount, baseUrl, context, listener, response, callback, requestCode));
  }
}
