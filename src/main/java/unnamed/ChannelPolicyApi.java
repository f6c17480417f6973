package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
        SharedPreferences prefs = context.getSharedPreferences("sibaruga_backend", 0);
        ChannelInfo info = SibarugaApi.fetchChannelState(prefs.getString("guest_token", "").trim(), prefs.getInt("active_server_id", 0), channelId, channelKey, "", topic);
        return new ApiResult(info.success, info.channelNo);
    }

    /**
     * Reads the channel's number without registering it.
     */
    public static ApiResult fetchTeknisiStatus(Context context, int channelId, String channelKey, String unused) throws JSONException, UnsupportedEncodingException {
        SharedPreferences prefs = context.getSharedPreferences("sibaruga_backend", 0);
        JSONObject channel = SibarugaApi.requestJson("GET", "/channels/state?server_id=" + prefs.getInt("active_server_id", 0) + "&channel_id=" + channelId
                + "&channel_key=" + URLEncoder.encode(channelKey == null ? "" : channelKey, "UTF-8"), prefs.getString("guest_token", "").trim(), null).optJSONObject("channel");
        return new ApiResult(channel != null, channel == null ? "" : channel.optString("ch_no", ""));
    }
}
