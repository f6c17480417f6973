package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls to the Sibaruga backend (JSON over HTTP, "Authorization: Bearer <guest_token>").
 */
public abstract class SibarugaApi {

    // ---- app: backend calls and shared UI state ----

    /** The overflow popup shown in place of the toolbar's own, if any. */
    public static PopupMenu popupMenu;
    /** Set once per process when the update check has started. */
    public static boolean updateCheckStarted;
    public static boolean dialogShowing;
    /** Lower-cased server name to the icon URL the server list gave ("icon_url"). */
    public static final ConcurrentHashMap<String, String> serverIconUrls = new ConcurrentHashMap<>();

    /**
     * Sends one request (ChannelPolicyClient.requestJson) and returns the JSON body of a 2xx reply;
     * a network failure throws IllegalStateException("server tidak dapat dihubungi").
     */
    public static JSONObject requestJson(String method, String path, String token, JSONObject body) throws JSONException {
        try {
            return ChannelPolicyClient.requestJson(method, path, token, body);
        } catch (IOException e) {
            throw new IllegalStateException("server tidak dapat dihubungi", e);
        }
    }

    public static ArrayList<ServerEntry> fetchServers(String token) throws JSONException {
        JSONArray list = requestJson("GET", "/servers", token, null).optJSONArray("servers");
        ArrayList<ServerEntry> servers = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ServerEntry server = new ServerEntry();
            server.id = item.optInt("id", 0);
            server.name = item.optString("name", "");
            server.address = item.optString("address", "");
            server.serverType = 1;
            String icon = item.optString("icon_url", "");
            if (!icon.isEmpty()) serverIconUrls.put(server.name.trim().toLowerCase(Locale.ROOT), icon);
            servers.add(server);
        }
        return servers;
    }

    /**
     * Asks for the voice login of one server; a guest on a members-only server gets "member_only".
     */
    public static ServerConnectionConfig connectServerConfig(int serverId, String token, String nickname) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("nickname", nickname == null ? "" : nickname.trim());
        return new ServerConnectionConfig(requestJson("POST", "/servers/" + serverId + "/connect", token, body));
    }

    /**
     * Member sign-in. The session's key is the new token; title, subtitle, imageUrl, summary,
     * footer, link, badge and caption hold public id, username, display name, role, nickname,
     * avatar url, callsign and status message.
     */
    public static ListItemInfo loginWithPassword(String login, String password) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("login", login == null ? "" : login.trim());
        body.put("password", password == null ? "" : password);
        JSONObject response = requestJson("POST", "/auth/login", null, body);
        String token = response.getString("token");
        JSONObject member = response.getJSONObject("member");
        MemberSession m = new MemberSession(token, member);
        String nickname = member.optString("nickname", "");
        return new ListItemInfo(token, m.publicId, m.username, m.displayName, m.role, nickname.isEmpty() ? null : nickname, m.avatarUrl.isEmpty() ? null : m.avatarUrl, m.callsign, m.statusMessage);
    }

    /**
     * Returns the plain base64 of an image given as base64 or as a "data:...;base64," URI, without
     * whitespace. Empty or undecodable input throws IllegalArgumentException.
     */
    public static String readAvatarPayload(String imageData) {
        String data = imageData == null ? "" : imageData.trim();
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) data = data.substring(comma + 1);
        data = data.replaceAll("\\s", "");
        if (data.isEmpty() || Base64.decode(data, Base64.DEFAULT).length == 0) {
            throw new IllegalArgumentException("avatar_not_selected");
        }
        return data;
    }

    public static JSONObject channelRequestBody(int serverId, String channelKey, String channelName, String topic) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("server_id", serverId);
        body.put("channel_key", channelKey == null ? "" : channelKey);
        body.put("channel_name", channelName == null ? "" : channelName);
        body.put("topic", topic == null ? "" : topic);
        return body;
    }

    /**
     * Reports a channel's name and topic and returns its backend record (number, logo, rights).
     */
    public static ChannelInfo fetchChannelState(String token, int serverId, int channelId, String channelKey, String channelName, String topic) throws JSONException {
        JSONObject body = channelRequestBody(serverId, channelKey, channelName, topic);
        body.put("channel_id", channelId);
        return new ChannelInfo(requestJson("POST", "/channels/state", token, body).optJSONObject("channel"));
    }

    /**
     * Saves a channel's number ("CHnnn"), name and topic.
     */
    public static ChannelInfo updateChannelMeta(String token, int serverId, int channelId, String channelKey, String channelUid, String channelName, String topic, String channelNo) throws JSONException {
        JSONObject body = channelRequestBody(serverId, channelKey, channelName, topic);
        body.put("channel_id", channelId);
        body.put("ch_uid", channelUid == null ? "" : channelUid);
        body.put("ch_no", channelNo == null ? "" : channelNo.trim());
        return new ChannelInfo(requestJson("PUT", "/channels/meta", token, body).optJSONObject("channel"));
    }

    /**
     * The channel's presentation (background, speaker strip, notice) for the stored session.
     */
    public static ChannelPropResult fetchPresentation(int serverId, int channelId, String channelKey) throws JSONException, UnsupportedEncodingException {
        String token = AppContext.context == null ? "" : ChannelPolicyClient.loadBackendSession(AppContext.context).token;
        return SibarugaUtils.getChannelPresentation(serverId, token, channelKey, channelId);
    }

    /**
     * A moderator's change of a channel's name and topic, which the backend applies for them.
     */
    public static void pushModeratorChannelUpdate(String token, int serverId, String channelKey, Channel channel) throws JSONException {
        JSONObject body = channelRequestBody(serverId, channelKey, channel.szName, channel.szTopic);
        body.put("channel_id", channel.nChannelID);
        requestJson("POST", "/channels/moderator-update", token, body);
    }

    /**
     * Saves the member's address; body of the result is the address text to show.
     */
    public static ApiResult updateMyProfile(String token, String sessionToken, String publicId, String location, String regencyId, String regency, String provinceId, String province) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("public_id", publicId == null ? "" : publicId);
        body.put("location", location == null ? "" : location.trim());
        body.put("regency_id", regencyId == null ? "" : regencyId);
        body.put("regency", regency == null ? "" : regency);
        body.put("province_id", provinceId == null ? "" : provinceId);
        body.put("province", province == null ? "" : province);
        String bearer = sessionToken == null || sessionToken.isEmpty() ? token : sessionToken;
        return new ApiResult(true, requestJson("PUT", "/me/address", bearer, body).optString("address_display", ""));
    }

    /**
     * Saves the own VIP style; the backend refuses members without VIP.
     */
    public static SaveResult updateVipStyle(int crownIndex, String callsign, String nameColor, int frameIndex) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("callsign", callsign == null ? "" : callsign);
        body.put("crown_index", crownIndex);
        body.put("name_color", nameColor == null ? "" : nameColor);
        body.put("frame_index", frameIndex);
        String token = AppContext.context == null ? "" : ChannelPolicyClient.loadBackendSession(AppContext.context).token;
        JSONObject style = requestJson("PUT", "/me/vip-style", token, body).getJSONObject("vip_style");
        return new SaveResult(style.optInt("crown_index", 0), style.optString("name_color", "cyan"), style.optInt("frame_index", 0));
    }

    /**
     * Reads a "profile" object; fallback stands in for a missing username. A null profile gives
     * empty fields.
     */
    public static LoginResult buildUserFromJson(JSONObject profile, String fallback) {
        JSONObject p = profile == null ? new JSONObject() : profile;
        LoginResult r = new LoginResult();
        r.publicId = p.optString("public_id", "");
        r.username = p.optString("username", fallback == null ? "" : fallback);
        r.displayName = p.optString("display_name", "");
        r.nickname = p.optString("nickname", r.displayName);
        r.profileId = r.publicId;
        r.userId = r.publicId;
        r.sessionToken = p.optString("session_token", "");
        r.statusMessage = p.optString("status_message", "");
        r.subtitle = p.optString("subtitle", "");
        r.description = p.optString("description", "");
        r.highlighted = p.optBoolean("highlighted", false);
        r.photoUrl = p.optString("photo_url", "");
        r.pendingPhotoUrl = p.optString("pending_photo_url", "");
        r.address = p.optString("location", "");
        r.addressDisplay = p.optString("address_display", "");
        r.addressKey = p.optString("regency_id", "");
        r.needsAddressPrompt = p.optBoolean("needs_address_prompt", false);
        r.provinceId = p.optString("province_id", "");
        r.provinceCode = p.optString("province_code", "");
        r.regencyId = r.addressKey;
        r.location = r.address;
        JSONObject vip = p.optJSONObject("vip_style");
        if (vip != null) {
            r.crownIndex = vip.optInt("crown_index", 0);
            r.colorName = vip.optString("name_color", "cyan");
            r.auraIndex = vip.optInt("frame_index", 0);
        }
        return r;
    }

    /** The first Toolbar in the view tree (the action bar of the window), or null. */
    public static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Hides the toolbar's own menu buttons; the room shows its items in its own popup. */
    public static void hideActionMenuViews(View view) {
        if (view instanceof ActionMenuView) view.setVisibility(View.GONE);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) hideActionMenuViews(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Titles the room's action bar with the server name and hides its own menu buttons. */
    public static void setupActionBar(AppCompatActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) bar.setTitle(activity.getIntent().getStringExtra("servername"));
        hideActionMenuViews(activity.getWindow().getDecorView());
    }

    /**
     * The own profile dialog of the room: display name, status text, busy or present, and in the
     * Sibaruga room the profile photo. The member profile from the backend fills the fields the
     * user has not touched yet; a field whose change is locked (a negative cooldown) stays as it is.
     */
    public static void showProfileDialog(MainActivity activity, User me) {
        SharedPreferences prefs = activity.getSharedPreferences("sibaruga_backend", 0);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_sibaruga_status, null);
        EditText name = view.findViewById(R.id.nickname_input);
        EditText status = view.findViewById(R.id.status_input);
        RadioButton busy = view.findViewById(R.id.status_busy);
        name.setText(me.szNickname == null ? "" : me.szNickname.trim());
        status.setText(me.szStatusMsg == null ? "" : me.szStatusMsg.trim());
        ((RadioButton) view.findViewById((me.nStatusMode & 0xFF) == 1 ? R.id.status_busy : R.id.status_present)).setChecked(true);
        boolean[] nameSynced = {FeatureEntitlementCache.getCooldownSeconds(activity, "display_name") >= 0};
        boolean[] statusSynced = {FeatureEntitlementCache.getCooldownSeconds(activity, "status") >= 0};
        name.setEnabled(nameSynced[0]);
        status.setEnabled(statusSynced[0]);
        SibarugaMainActivity room = activity instanceof SibarugaMainActivity ? (SibarugaMainActivity) activity : null;
        if (room == null) {
            view.findViewById(R.id.profile_avatar_row).setVisibility(View.GONE);
        } else {
            ImageView avatar = view.findViewById(R.id.profile_avatar);
            room.avatarBase64 = "";
            room.avatarPreviewStale = false;
            room.avatarPreviewRef = new WeakReference<>(avatar);
            AvatarLoader.loadMemberAvatar(activity, avatar);
            avatar.setOnClickListener(new IndexedClickListener(7, room));
            view.findViewById(R.id.profile_avatar_delete).setOnClickListener(new ClickActionHandler(activity, 8, room));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton("SIMPAN", null).setNegativeButton("BATAL", null).create();
        dialog.setOnShowListener(new ServerDialogShowListener(dialog, prefs, name, status, busy, me, activity, room,
                prefs.getString("member_display_name", ""), me.szUsername == null ? "" : me.szUsername, false,
                nameSynced, statusSynced, new boolean[1]));
        dialog.show();
        new Thread(new ProfileUpdateTask(prefs, activity, dialog, name, status, name.getText().toString(),
                status.getText().toString()), "sibaruga-profile-load").start();
    }
}
