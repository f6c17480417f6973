package unnamed;

import android.util.Log;

import dk.galbemex.backend.SibarugaTeamTalkService;

import org.json.JSONObject;

/**
 * After the own user joins a channel: reports the channel to the backend (POST /channels/state, as
 * SibarugaApi.fetchChannelState) and takes the channel's audio test setting from the reply,
 * {"audio_test": {"enabled", "max_seconds"}}.
 * The setting is applied only while requestId is still the service's session counter.
 */
public final class ChannelInfoTask implements Runnable {
    public final SibarugaTeamTalkService service;
    public final int serverId, channelId, requestId;
    public final String channelPath, channelName, channelSubject, guestToken;

    public ChannelInfoTask(SibarugaTeamTalkService service, int serverId, int channelId, String channelPath,
                           String channelName, String channelSubject, String guestToken, int requestId) {
        this.service = service;
        this.serverId = serverId;
        this.channelId = channelId;
        this.channelPath = channelPath;
        this.channelName = channelName;
        this.channelSubject = channelSubject;
        this.guestToken = guestToken;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            JSONObject body = SibarugaApi.channelRequestBody(serverId, channelPath, channelName, channelSubject).put("channel_id", channelId);
            JSONObject audioTest = SibarugaApi.requestJson("POST", "/channels/state", guestToken, body).optJSONObject("audio_test");
            boolean enabled = audioTest != null && audioTest.optBoolean("enabled");
            int maxSeconds = audioTest == null ? 60 : audioTest.optInt("max_seconds", 60);
            service.mainHandler.post(() -> {
                if (requestId == service.sessionCounter) service.setTransmitState(channelId, maxSeconds, enabled);
            });
        } catch (Exception e) {
            Log.w("SIBARUGA_AUDIO_TEST", "channel info failed", e);
        }
    }
}
