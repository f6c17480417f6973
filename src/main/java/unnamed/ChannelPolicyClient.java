/*
 * Keeps a client for a JSON backend that manages per-channel talk and listen policies, and uses
 * those policies to mute audio output on the device. Every request reads the guest token and
 * active server id from the "sibaruga_backend" preferences and goes through requestJson, which
 * returns the parsed body on 2xx and otherwise passes an error message to
 * MarginInsetsListener.throwState. Fetched policies go into concurrent maps keyed by channel id,
 * each stamped with a fetch time, and are reused for 2 s. In-flight sets allow only one fetch per
 * channel at a time. Home markers are cached in volatile fields for 30 s. applyRxBlock combines
 * the cached policy with the user's identity to decide whether to mute output, and clearRxMute
 * undoes the mute.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelPolicyClient {

    private static final String CHANNELS_BASE = "/channels";

    /**
     * Maps Integer channel id to the last ChannelPolicy written by any fetch, config update or
     * session override.
     */
    public static final ConcurrentHashMap policyCache = new ConcurrentHashMap<>();
    /**
     * Filled only by fetchSessionPolicy, with its own timestamps and in-flight set, so session and
     * regular lookups throttle separately.
     */
    public static final ConcurrentHashMap sessionPolicyCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap sessionPolicyFetchTimes = new ConcurrentHashMap<>();
    public static final Set inFlightSessionFetches = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public static final ConcurrentHashMap policyFetchTimes = new ConcurrentHashMap<>();
    public static final Set inFlightFetches = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final long POLICY_CACHE_MS = 2000L;

    private static final long HOME_MARKER_TTL_MS = 30000L;
    public static volatile long lastHomeFetchMillis = 0L;
    /**
     * Guarded by homeFetchLock rather than volatile, so it must only be read or written inside
     * that lock.
     */
    public static boolean homeFetchInProgress = false;
    public static final Object homeFetchLock = new Object();
    public static volatile Set selfHomeChannelIds = Collections.EMPTY_SET;
    public static volatile Set selfModeratedChannelIds = Collections.EMPTY_SET;

    /**
     * Returns without a request when the session is invalid, when another refresh is running, or
     * when the last successful refresh was less than 30 s ago.
     */
    public static void refreshHomeMarkers(Context context) throws IOException, JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid()) return;

        long now = System.currentTimeMillis();
        synchronized (homeFetchLock) {
            // A lastHomeFetchMillis of 0 means no refresh has succeeded yet. For example, if the
            // last refresh was at 10,000 and now is 35,000, the gap is 25,000, which is under
            // 30,000, so the call returns.
            if (homeFetchInProgress || (lastHomeFetchMillis > 0 && now - lastHomeFetchMillis < HOME_MARKER_TTL_MS)) {
                return;
            }
            homeFetchInProgress = true;
        }

        // The timestamp changes only after a successful parse, so a request that throws can be
        // retried at once. The finally block always clears the in-progress flag.
        try {
            String path = "/channels/policy/home-markers?server_id=" + session.serverId;
            JSONObject data = requestJson("GET", path, session.token, null);

            JSONObject hmJson = data.optJSONObject("home_memberships");
            HashMap hm = new HashMap<>();
            if (hmJson != null) {
                Iterator keys = hmJson.keys();
                while (keys.hasNext()) {
                    String rawKey = (String) keys.next();
                    // Keys are normalized before storing. If two raw keys normalize to the same
                    // name, the one iterated later replaces the earlier entry.
                    String k = normalizeUsername(rawKey);
                    Set ids = parseIntSet(hmJson.optJSONArray(rawKey));
                    // Names that normalize to empty, and members with no positive channel ids, are
                    // left out of the map.
                    if (!k.isEmpty() && !ids.isEmpty()) {
                        hm.put(k, ids);
                    }
                }
            }
            Set home = parseIntSet(data.optJSONArray("self_home_channel_ids"));
            Set moderated = parseIntSet(data.optJSONArray("self_moderated_channel_ids"));

            homeMemberships = Collections.unmodifiableMap(hm);
            selfHomeChannelIds = home;
            selfModeratedChannelIds = moderated;
            lastHomeFetchMillis = System.currentTimeMillis();
        } finally {
            synchronized (homeFetchLock) {
                homeFetchInProgress = false;
            }
        }
    }

    /**
     * Maps a normalized username to an unmodifiable set of positive channel ids. It starts empty
     * and is replaced as a whole on each successful refresh.
     */
    public static volatile Map homeMemberships = Collections.emptyMap();

    public static void applyRxBlock(MainActivity activity, ChannelPolicy policy) {
        ActivityState state = activity.activityState;
        // Quietly does nothing while disconnected, or when the service or client is missing or
        // throws.
        if (state == null || !state.connected) return;
        ChatHost service;
        TeamTalkBase tt;
        try {
            service = activity.getService();
            tt = activity.getClient();
            if (service == null || tt == null) return;
        } catch (Exception e) {
            return;
        }
        int myCh = tt.getMyChannelID();
        // Lifts any mute when the user is in no channel, when no policy is given, or when the
        // policy belongs to a different channel.
        if (myCh <= 0 || policy == null || policy.channelId != myCh) {
            clearRxMute(activity);
            return;
        }
        boolean selfRxBlocked = policy.selfRxBlocked;
        boolean selfCitizen = policy.selfCitizen;
        boolean autoRxBlock = policy.autoRxBlockNonCitizen;
        User me = (User) service.usersById.get(tt.getMyUserID());
        SharedPreferences prefs = activity.getSharedPreferences("sibaruga_backend", 0);
        String accountType = prefs.getString("account_type", "guest");
        // The name to check is taken, in order, from the stored member username, then the user's
        // username, then the nickname fallback below.
        String cs = normalizeUsername(prefs.getString("member_username", ""));
        if (cs.isEmpty() && me != null && me.szUsername != null) {
            cs = normalizeUsername(me.szUsername);
        }
        // Fall back to the part of the nickname before " - "
        if (cs.isEmpty() && me != null && me.szNickname != null) {
            String nick = me.szNickname.trim();
            int sep = nick.indexOf(" - ");
            // sep > 0 skips nicknames that start with the separator. For example, "abc - Jakarta"
            // gives sep 3 and the name "ABC".
            if (sep > 0) cs = normalizeUsername(nick.substring(0, sep));
        }
        // An empty name is never treated as listed.
        boolean listed = !cs.isEmpty() && policy.rxBlockedUsernames.contains(normalizeUsername(cs));
        // Any account type other than "member", compared without case, counts as a guest,
        // including the default "guest".
        boolean isGuest = !"member".equalsIgnoreCase(accountType);
        // Auto-blocking applies only to a user with no manage right, no authority and no session
        // permission to listen. Such a user is blocked if they are a guest, or if they are not a
        // citizen and are missing from citizenUsernames. For example, a member with selfCitizen
        // false whose name "ABC" is in citizenUsernames is not auto-blocked, but a guest is
        // auto-blocked even when listed as a citizen.
        boolean computed = autoRxBlock && !policy.canManagePolicy && !policy.selfAuthority
                && !policy.sessionAllowRx
                && (isGuest || (!selfCitizen && (cs.isEmpty() || !policy.citizenUsernames.contains(normalizeUsername(cs)))));
        boolean blockRx = selfRxBlocked || listed || computed;
        Log.i("KORIMBA_RX", "apply ch=" + myCh + " cs=" + cs + " autoRx=" + autoRxBlock + " guest=" + isGuest + " selfCitizen=" + selfCitizen + " listed=" + listed + " computed=" + computed + " selfRx=" + selfRxBlocked + " RESULT_BLOCK=" + blockRx);
        if (blockRx) {
            // When the block moves from another channel, the old mute is cleared first, which also
            // resets the marker to 0, before the new channel is recorded.
            if (lastBlockedChannelId != 0 && lastBlockedChannelId != myCh) {
                clearRxMute(activity);
            }
            lastBlockedChannelId = myCh;
            service.setOutputMuted(true);
            Log.i("KORIMBA_RX", "output mute ON ch=" + myCh + " cs=" + cs);
        } else {
            // clearRxMute sets the marker to 0. It is then set to the current channel, so a later
            // block in a different channel will clear again first.
            clearRxMute(activity);
            lastBlockedChannelId = myCh;
        }
    }

    /**
     * Holds 0 when no channel is recorded, and otherwise the channel the last decision was made
     * for.
     */
    public static int lastBlockedChannelId = 0;

    public static void clearRxMute(MainActivity activity) {
        ActivityState state = activity.activityState;
        // Output is unmuted only when connected and the service reports it is muted, and any
        // exception is swallowed. The marker below is reset in every case.
        if (state != null && state.connected) {
            try {
                ChatHost service = activity.getService();
                if (service != null && service.outputMuted) {
                    service.setOutputMuted(false);
                    Log.i("KORIMBA_RX", "output mute OFF");
                }
            } catch (Exception e) { }
        }
        lastBlockedChannelId = 0;
    }

    public static ChannelPolicy getCachedPolicy(int channelId) {
        // Returns whatever is cached, however old. A boxed int key matches the Integer.valueOf
        // keys used when storing.
        return (ChannelPolicy) policyCache.get(channelId);
    }

    public static ChannelPolicy getCachedSessionPolicy(int channelId) {
        return (ChannelPolicy) sessionPolicyCache.get(channelId);
    }

    // Reuses a policy fetched within the last 2 s and allows one fetch per channel at a time
    public static ChannelPolicy getPolicy(Context context, int channelId, String channelKey, String selfUsername) throws IOException, JSONException {
        // Returns null for an invalid session or a non-positive channel id. For example, with a
        // policy cached at t=1000, a call at 2500 gets the cached copy because 1500 < 2000, while
        // a call at 3100 fetches again.
        BackendSession session = loadBackendSession(context);
        if (!session.isValid() || channelId <= 0) return null;

        long now = System.currentTimeMillis();
        Integer key = Integer.valueOf(channelId);
        ChannelPolicy cached = (ChannelPolicy) policyCache.get(key);
        Long cachedAt = (Long) policyFetchTimes.get(key);
        if (cached != null && cachedAt != null && now - cachedAt.longValue() < POLICY_CACHE_MS) {
            return cached;
        }

        // If a fetch for this channel is already running, this returns the old cached policy, or
        // null, without waiting.
        if (!inFlightFetches.add(key)) return cached;
        try {
            return fetchPolicy(context, channelId, channelKey, selfUsername);
        } finally {
            // The key is removed even when the fetch throws, so the next call can try again.
            inFlightFetches.remove(key);
        }
    }

    public static ChannelPolicy getSessionPolicy(int channelId, Context context, String selfUsername) throws IOException, JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid() || channelId <= 0) return null;

        long now = System.currentTimeMillis();
        Integer key = Integer.valueOf(channelId);
        ChannelPolicy cached = (ChannelPolicy) sessionPolicyCache.get(key);
        Long cachedAt = (Long) sessionPolicyFetchTimes.get(key);
        if (cached != null && cachedAt != null && now - cachedAt.longValue() < POLICY_CACHE_MS) {
            return cached;
        }

        if (!inFlightSessionFetches.add(key)) return cached;
        try {
            // Unlike getPolicy, the request carries no channel key, and the result also refreshes
            // the regular policy cache.
            return fetchSessionPolicy(channelId, context, selfUsername);
        } finally {
            inFlightSessionFetches.remove(key);
        }
    }

    public static ChannelPolicy updateChannelConfig(Context context, int channelId, String channelKey, boolean autoTxBlockNonCitizen, boolean autoRxBlockNonCitizen, boolean closedNonCitizen, boolean moveTalkingUsersToTop) throws IOException, JSONException {
        // An empty target keeps "username" out of the payload, and the request is rejected early
        // when no session exists.
        JSONObject payload = buildPolicyRequest(context, channelId, channelKey, "");
        payload.put("auto_tx_block_non_citizen", autoTxBlockNonCitizen);
        payload.put("auto_rx_block_non_citizen", autoRxBlockNonCitizen);
        payload.put("closed_non_citizen", closedNonCitizen);
        payload.put("move_talking_users_to_top", moveTalkingUsersToTop);
        JSONObject data = requestJson("POST", CHANNELS_BASE + "/policy/config", loadBackendSession(context).token, payload);
        return cachePolicy(data);
    }

    /**
     * targetUsername must not be null, because buildPolicyRequest calls trim on it.
     */
    public static ChannelPolicy overrideSession(Context context, int channelId, String channelKey, String targetUsername, boolean allowTx, boolean allowRx) throws IOException, JSONException {
        JSONObject payload = buildPolicyRequest(context, channelId, channelKey, targetUsername);
        payload.put("allow_tx", allowTx);
        payload.put("allow_rx", allowRx);
        JSONObject data = requestJson("POST", CHANNELS_BASE + "/policy/session-override", loadBackendSession(context).token, payload);
        return cachePolicy(data);
    }

    public static ChannelPolicy fetchPolicy(Context context, int channelId, String channelKey, String selfUsername) throws IOException, JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid()) return null;
        // encode turns a null channel key into an empty value. The self name is trimmed and sent
        // only when it is not blank.
        String path = CHANNELS_BASE + "/policy/state?server_id=" + session.serverId + "&channel_id=" + channelId + "&channel_key=" + encode(channelKey);
        if (selfUsername != null && !selfUsername.trim().isEmpty()) {
            path = path + "&self_username=" + encode(selfUsername.trim());
        }
        JSONObject data = requestJson("GET", path, session.token, null);
        ChannelPolicy policy = new ChannelPolicy(data.optJSONObject("channel_policy"));
        // The entry is cached under the channel id from the response, not the requested one.
        // Policies with a non-positive id are returned but not cached.
        if (policy.channelId > 0) {
            policyCache.put(Integer.valueOf(policy.channelId), policy);
            policyFetchTimes.put(Integer.valueOf(policy.channelId), Long.valueOf(System.currentTimeMillis()));
        }
        return policy;
    }

    public static ChannelPolicy fetchSessionPolicy(int channelId, Context context, String selfUsername) throws IOException, JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid() || channelId <= 0) return null;
        String path = CHANNELS_BASE + "/policy/state?server_id=" + session.serverId + "&channel_id=" + channelId;
        if (selfUsername != null && !selfUsername.trim().isEmpty()) {
            path = path + "&self_username=" + encode(selfUsername.trim());
        }
        JSONObject data = requestJson("GET", path, session.token, null);
        ChannelPolicy policy = new ChannelPolicy(data.optJSONObject("channel_policy"));
        if (policy.channelId > 0) {
            // Both caches get one timestamp, so they expire together.
            long now = System.currentTimeMillis();
            sessionPolicyCache.put(Integer.valueOf(policy.channelId), policy);
            sessionPolicyFetchTimes.put(Integer.valueOf(policy.channelId), Long.valueOf(now));
            policyCache.put(Integer.valueOf(policy.channelId), policy);
            policyFetchTimes.put(Integer.valueOf(policy.channelId), Long.valueOf(now));
        }
        return policy;
    }

    /**
     * Used for POST responses, so an update becomes visible to the next cached lookup at once.
     */
    public static ChannelPolicy cachePolicy(JSONObject data) {
        ChannelPolicy policy = new ChannelPolicy(data.optJSONObject("channel_policy"));
        if (policy.channelId > 0) {
            policyCache.put(Integer.valueOf(policy.channelId), policy);
            policyFetchTimes.put(Integer.valueOf(policy.channelId), Long.valueOf(System.currentTimeMillis()));
        }
        return policy;
    }

    public static JSONObject buildPolicyRequest(Context context, int channelId, String channelKey, String targetUsername) throws JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid()) {
            // When the session is missing, the message goes to throwState, and null is returned
            // only if that call returns.
            MarginInsetsListener.throwState("Sesi Korimba tidak tersedia");
            return null;
        }
        JSONObject payload = new JSONObject();
        payload.put("server_id", session.serverId);
        payload.put("channel_id", channelId);
        // A null channel key is sent as an empty string.
        payload.put("channel_key", channelKey == null ? "" : channelKey);
        if (!targetUsername.trim().isEmpty()) payload.put("username", targetUsername.trim());
        return payload;
    }

    public static JSONObject requestJson(String method, String path, String guestToken, JSONObject body) throws IOException, JSONException {
        // The fixed base and the path are joined first, then AppContext.backendUrl receives the
        // result.
        URL url = new URL(AppContext.backendUrl("https://backend.example/api/v1".concat(path)));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 8 s and each read up to 10 s.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept", "application/json");
        AppContext.applyCommonHeaders(conn);
        // The Bearer header is added only for a non-empty token.
        if (guestToken != null && !guestToken.isEmpty()) {
            conn.setRequestProperty("Authorization", "Bearer " + guestToken);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } catch (Throwable throwable) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                }
                throw throwable;
            }
            out.close();
        }

        int code = conn.getResponseCode();
        // Non-2xx bodies come from the error stream, which may be null, leaving the response
        // empty.
        InputStream stream = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
        StringBuilder response = new StringBuilder();
        if (stream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so lines are joined with nothing between them.
                    // This still parses as JSON.
                    response.append(line);
                }
            }
        }
        conn.disconnect();
        String error;
        if (response.length() != 0) {
            // A non-empty error body is parsed too, so an error body that is not JSON raises a
            // JSONException instead of the HTTP error.
            JSONObject json = new JSONObject(response.toString());
            if (code >= 200 && code < 300) {
                return json;
            }
            // The message comes from the body's "error" field, or "HTTP " plus the code if that
            // field is absent.
            error = json.optString("error", "HTTP " + code);
        } else {
            // An empty body, even with a 2xx code such as 204, leads to an error built from the
            // status code.
            error = StringUtils.prefixed(code, "HTTP ");
        }
        MarginInsetsListener.throwState(error);
        return null;
    }

    public static UserPermissions fetchTarget(Context context, int channelId, String channelKey, String username) throws IOException, JSONException {
        BackendSession session = loadBackendSession(context);
        if (!session.isValid()) {
            MarginInsetsListener.throwState("Sesi Korimba tidak tersedia");
            return null;
        }
        // Unlike encode, URLEncoder is called directly here, so channelKey and username must not
        // be null.
        String path = CHANNELS_BASE + "/policy/target?server_id=" + session.serverId + "&channel_id=" + channelId + "&channel_key=" + URLEncoder.encode(channelKey, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8");
        JSONObject data = requestJson("GET", path, session.token, null);
        return new UserPermissions(data.optJSONObject("target"));
    }

    public static BackendSession loadBackendSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        // The token is trimmed, and a missing server id reads as 0. isValid decides whether the
        // pair can be used.
        String token = prefs.getString("guest_token", "").trim();
        int serverId = prefs.getInt("active_server_id", 0);
        return new BackendSession(serverId, token);
    }

    public static String normalizeUsername(String username) {
        if (username == null) return "";
        // Trims the name and upper-cases it using Locale.ROOT, so the device language does not
        // change matching. For example, " abc " becomes "ABC", and null becomes "".
        return username.trim().toUpperCase(Locale.ROOT);
    }

    public static Set parseIntSet(JSONArray array) {
        HashSet set = new HashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Missing or non-numeric entries become 0 and are dropped along with negative
                // values. For example, [3, "x", -1, 3] gives {3}.
                int value = array.optInt(i, 0);
                if (value > 0) {
                    set.add(value);
                }
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public static Set parseStringSet(JSONArray array) {
        HashSet set = new HashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Names are normalized, blank ones are skipped, and duplicates that differ only in
                // case or spacing merge into one entry.
                String value = normalizeUsername(array.optString(i, ""));
                if (!value.isEmpty()) {
                    set.add(value);
                }
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        // Null is encoded as an empty string, and form encoding turns spaces into '+'.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
