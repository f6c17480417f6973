/*
 * Dispatches on the runtime type of target, which depends on the constructor that ran. The
 * activity path is a quick, guarded apply on the main thread. The layout path does the network
 * request and image decoding, then posts its result to the layout's handler. requestId travels
 * with every posted step so that step can compare it with the layout's requestSeq and drop results
 * of superseded requests.
 */
package unnamed;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaOnlineUsersBackgroundLayout;

import org.json.JSONObject;

/**
 * Two jobs by constructor. Online-users background (background thread): reads the channel's
 * background from GET /backgrounds/online-users and loads its image, unless the same one is shown
 * already; none resets the layout. Presence (main thread): applies the fetched session policy while
 * the room is still in that channel.
 */
public final class NoticeDisplayRunnable implements Runnable {
    public final Object target;
    public final int serverId;
    public final String token;
    public final int channelId;
    public final int requestId;
    public final ChannelPolicy policy;

    public NoticeDisplayRunnable(SibarugaOnlineUsersBackgroundLayout layout, int serverId, String token, int channelId, int requestId) {
        this.target = layout;
        this.serverId = serverId;
        this.token = token;
        this.channelId = channelId;
        this.requestId = requestId;
        this.policy = null;
    }

    public NoticeDisplayRunnable(SibarugaMainActivity activity, int channelId, int requestId, ChannelPolicy policy, int resultCode) {
        this.target = activity;
        this.serverId = 0;
        this.token = null;
        this.channelId = channelId;
        this.requestId = requestId;
        this.policy = policy;
    }

    /** A background object of the backend, in the shape of the presentation's ("background"). */
    public static ImageOptions backgroundOf(JSONObject body) {
        // Returns null when the body has no background object or its url is empty, so callers
        // treat both as no background. Absent fields get defaults such as fit "cover", scale 100,
        // and quality and opacity 50.
        JSONObject b = body.optJSONObject("background");
        return b == null || b.optString("url", "").isEmpty() ? null : new ImageOptions(b.optInt("id", 0), b.optString("url", ""), b.optInt("angle", 0),
                b.optString("fit", "cover"), b.optInt("scale", 100), b.optInt("quality", 50), b.optInt("opacity", 50));
    }

    @Override
    public void run() {
        if (target instanceof SibarugaMainActivity) {
            SibarugaMainActivity activity = (SibarugaMainActivity) target;
            // The policy is applied only while the activity is alive, has a client and is still in
            // the channel the policy was fetched for. A user who switched channels meanwhile keeps
            // the new channel's state.
            if (policy != null && !activity.isFinishing() && activity.getClient() != null && activity.getClient().getMyChannelID() == channelId) {
                ChannelPolicyClient.applyRxBlock(activity, policy);
                SibarugaChannelListView.notifyRolesChanged(activity);
            }
            return;
        }
        SibarugaOnlineUsersBackgroundLayout layout = (SibarugaOnlineUsersBackgroundLayout) target;
        ImageOptions options = null;
        try {
            // Any request or parse failure leaves options null, which leads to the reset branch
            // below.
            options = backgroundOf(SibarugaApi.requestJson("GET", "/backgrounds/online-users?server_id=" + serverId + "&channel_id=" + channelId, token, null));
        } catch (Exception ignored) {
        }
        // The download and decode are skipped when the background's id equals the loaded one. For
        // example, if id 5 is shown and 5 comes back, media stays null.
        BitmapResult media = options == null || options.id == layout.loadedChannelId ? null : GifView.decode(SibarugaOnlineUsersBackgroundLayout.fetchBytes(options.url));
        if (media != null) {
            layout.handler.post(new ChannelTask(layout, requestId, media, options));
        } else if (options != null && options.id == layout.loadedChannelId) {
            // Same background as shown: only a view update (kind 6) with the new options is
            // posted, with no reload.
            layout.handler.post(new ViewUpdateTask(layout, requestId, options, 6));
        } else {
            layout.handler.post(() -> {
                // A newer request has started, so this reset must not touch the newer request's
                // result.
                if (requestId != layout.requestSeq) return;
                // Clearing the loaded id to -1 keeps the next lookup from skipping the download as
                // already shown.
                layout.loadedChannelId = -1;
                layout.usersView.clear();
                layout.setBackgroundResource(R.drawable.sibaruga_main_bg);
            });
        }
    }
}
