/*
 * Client for the backend's channel moderation endpoints, with a process-wide cache of moderation
 * state per channel. The session (guest token and active server id) is read from the backend
 * preferences on every call. getModerationState serves a cached state younger than two seconds and
 * lets only one fetch per channel run at a time; otherwise it calls fetchModerationState. States
 * that are fetched or parsed are cached when their channel id is positive. sendRequest carries out
 * each HTTP exchange: it returns the JSON body on 2xx and otherwise passes an error message to
 * throwState.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModerationApi {
    /**
     * Holds the latest moderation state per channel id; it is shared across threads, so a
     * concurrent map is used.
     */
    public static final ConcurrentHashMap<Integer, ChannelPermissions> moderationCache = new ConcurrentHashMap<>();
    /**
     * Records when each cache entry was stored, in epoch milliseconds, for the two-second
     * freshness check.
     */
    public static final ConcurrentHashMap<Integer, Long> cacheTimes = new ConcurrentHashMap<>();
    /**
     * Holds the channel ids that have a fetch in flight. add returns false when the id is already
     * present, so a call to add also claims the fetch.
     */
    public static final Set<Integer> pendingFetches =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Null becomes an empty string; other keys are trimmed and upper-cased in the default locale,
     * so " ab1 " becomes "AB1".
     */
    public static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toUpperCase();
    }

    public static void cacheModeration(ChannelPermissions moderation) {
        // Ids of zero or below are not cached, so a response without a valid channel id leaves the
        // cache unchanged.
        if (moderation.channelId <= 0) {
            return;
        }
        moderationCache.put(moderation.channelId, moderation);
        cacheTimes.put(moderation.channelId, System.currentTimeMillis());
    }

    public static ChannelPermissions getCachedModeration(int channelId) {
        return moderationCache.get(channelId);
    }

    public static ChannelPermissions getModerationState(int channelId, Context context, String channelKey) throws IOException, JSONException {
        BackendSession session = readSession(context);
        // Returns null when there is no token, no positive server id or no positive channel id.
        if (session.token.isEmpty() || session.serverId <= 0 || channelId <= 0) {
            return null;
        }

        // A state cached less than two seconds ago is served as is.
        long now = System.currentTimeMillis();
        ChannelPermissions cached = moderationCache.get(channelId);
        Long cachedAt = cacheTimes.get(channelId);
        // Example: an entry stored 1500 ms ago is returned, while one stored 2000 ms ago is
        // refetched.
        if (cached != null && cachedAt != null && now - cachedAt < 2000L) {
            return cached;
        }

        // Only one fetch per channel runs at a time; others get the cached state.
        if (!pendingFetches.add(channelId)) {
            // The cached state returned here may be older than two seconds, or null.
            return cached;
        }

        try {
            // Checks again after claiming the fetch, because another fetch may have completed
            // between the first check and the claim.
            now = System.currentTimeMillis();
            cached = moderationCache.get(channelId);
            cachedAt = cacheTimes.get(channelId);
            if (cached != null && cachedAt != null && now - cachedAt < 2000L) {
                return cached;
            }
            return fetchModerationState(channelId, context, channelKey);
        } finally {
            // The claim is released even when the request throws, so later calls can fetch again.
            pendingFetches.remove(channelId);
        }
    }

    /**
     * Always hits the network: there is no freshness check and no single-fetch guard, so callers
     * that want those go through getModerationState.
     */
    public static ChannelPermissions fetchModerationState(int channelId, Context context, String channelKey) throws IOException, JSONException {
        BackendSession session = readSession(context);
        if (session.token.isEmpty() || session.serverId <= 0 || channelId <= 0) {
            return null;
        }
        String path = "/channels/moderation/state?server_id=" + session.serverId +
                "&channel_id=" + channelId +
                "&channel_key=" + URLEncoder.encode(channelKey, "UTF-8");
        JSONObject response = sendRequest("GET", path, session.token, null);
        // A response without a "moderation" object is still turned into a ChannelPermissions and
        // passed to the cache step.
        ChannelPermissions moderation = new ChannelPermissions(response.optJSONObject("moderation"));
        cacheModeration(moderation);
        return moderation;
    }

    public static JSONObject buildModerationBody(Context context, int channelId, String channelKey, String username) throws JSONException {
        BackendSession session = readSession(context);
        if (session.token.isEmpty() || session.serverId <= 0) {
            // Without a token or server id, no body is built; the message goes to throwState.
            MarginInsetsListener.throwState("Sesi Sibaruga tidak tersedia");
            return null;
        }
        JSONObject body = new JSONObject();
        body.put("server_id", session.serverId);
        body.put("channel_id", channelId);
        body.put("channel_key", channelKey == null ? "" : channelKey);
        body.put("username", username.trim());
        return body;
    }

    public static ChannelPermissions parseModeration(JSONObject response) {
        ChannelPermissions moderation = new ChannelPermissions(response.optJSONObject("moderation"));
        cacheModeration(moderation);
        return moderation;
    }

    public static JSONObject sendRequest(String method,
                                  String path,
                                  String authToken,
                                  JSONObject body) throws IOException, JSONException {
        // The path is appended to the base API address, and AppContext.backendUrl produces the
        // final URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppContext.backendUrl("https://backend.example/api/v1".concat(path))).openConnection();
        // Connecting may take up to 8 seconds and each read up to 10 seconds; a timeout surfaces
        // as an IOException.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        AppContext.applyCommonHeaders(connection);
        if (authToken != null && !authToken.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer ".concat(authToken));
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload);
            }
        }

        int code = connection.getResponseCode();
        // Non-2xx responses are read from the error stream, which can be null; in that case the
        // body is treated as empty.
        InputStream stream = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder raw = new StringBuilder();
        if (stream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the body is joined into one line before JSON
                    // parsing.
                    raw.append(line);
                }
            }
        }
        connection.disconnect();

        String message;
        // A 403 with body {"error":"denied"} gives the message "denied", a 500 with an empty body
        // gives a message built from "HTTP " and the code, and a 2xx with an empty body also
        // reaches throwState. A body that is not JSON throws JSONException.
        if (raw.length() != 0) {
            JSONObject json = new JSONObject(raw.toString());
            if (code >= 200 && code < 300) {
                return json;
            }
            message = json.optString("error", "HTTP " + code);
        } else {
            message = StringUtils.prefixed(code, "HTTP ");
        }
        MarginInsetsListener.throwState(message);
        return null;
    }

    public static BackendSession readSession(Context context) {
        // Uses the same preference file and token key as the channel properties screen.
        SharedPreferences preferences = context.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        String token = preferences.getString("guest_token", "").trim();
        int serverId = preferences.getInt("active_server_id", 0);
        return new BackendSession(serverId, token);
    }
}
