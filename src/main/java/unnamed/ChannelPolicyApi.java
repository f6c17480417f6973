package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel number ("CHnnn") of the channel being edited; the body of each result is that number.
 */
public abstract class ChannelPolicyApi {

    /**
     * Registers the channel with the backend, which numbers it if it has no number yet.
     */
    public static ApiResult syncTeknisiStatus(Context context, int channelId, String channelKey, String topic) throws JSONException {
        BackendSession session = ChannelPolicyClient.loadBackendSession(context);
        ChannelInfo info = SibarugaApi.fetchChannelState(session.token, session.serverId, channelId, channelKey, "", topic);
        return new ApiResult(info.success, info.channelNo);
    }

    /**
     * Reads the channel's number without registering it.
     */
    public static ApiResult fetchTeknisiStatus(Context context, int channelId, String channelKey, String unused) throws JSONException, UnsupportedEncodingException {
        BackendSession session = ChannelPolicyClient.loadBackendSession(context);
        JSONObject channel = SibarugaApi.requestJson("GET", "/channels/state?server_id=" + session.serverId + "&channel_id=" + channelId
                + "&channel_key=" + ChannelPolicyClient.encode(channelKey), session.token, null).optJSONObject("channel");
        return new ApiResult(channel != null, channel == null ? "" : channel.optString("ch_no", ""));
    }
}
