/*
 * Callable that requests feature entitlements for one server and channel, writes them to the
 * entitlement preferences, and then updates a shared TaskHolder2. The network and parsing phase
 * only sets a success flag. The locked phase that follows runs whatever happened: it clears
 * state.task, then either gives up on a stale generation, resets the backoff after success, or
 * grows it after failure.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Fetches entitlements for a server and channel and stores them only if still current. Backoff
 * fields in state are updated under FeatureEntitlementCache.lock. Returns a Boolean.
 */
public final class EntitlementFetchTask implements Callable {
    public final Context context;
    public final String guestToken;
    public final String ownerId;
    public final String scope;
    public final int serverId;
    public final String channelKey;
    /**
     * The generation this fetch was started for. It is compared with
     * FeatureEntitlementCache.fetchGeneration before storing, and again under the lock.
     */
    public final long requestedVersion;
    public final TaskHolder2 state;

    public EntitlementFetchTask(Context context, String guestToken, String ownerId, String scope, int serverId, String channelKey, long requestedVersion, TaskHolder2 state) {
        this.context = context;
        this.guestToken = guestToken;
        this.ownerId = ownerId;
        this.scope = scope;
        this.serverId = serverId;
        this.channelKey = channelKey;
        this.requestedVersion = requestedVersion;
        this.state = state;
    }

    @Override
    public Object call() {
        boolean success = false;
        HttpURLConnection connection = null;
        try {
            // The channel key is URL-encoded as a query value; the server id is appended as a
            // plain decimal integer.
            String encodedKey = URLEncoder.encode(this.channelKey, StandardCharsets.UTF_8.name());
            String endpoint = AppContext.backendUrl("https://backend.example/api/v1") + "/features/entitlements?server_id=" + this.serverId + "&channel_key=" + encodedKey;
            connection = (HttpURLConnection)new URL(endpoint).openConnection();
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(4000);
            // Redirects are not followed, so a 3xx response fails the 2xx check below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + this.guestToken);
            AppContext.applyCommonHeaders(connection);
            int statusCode = connection.getResponseCode();
            if (statusCode / 100 == 2) {
                StringBuilder response = new StringBuilder();
                boolean complete = false;
                try (InputStream in = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    // Lines are appended without separators. Reading stops at end of stream, or as
                    // soon as the collected text passes 65536 characters, in which case complete
                    // stays false.
                    do {
                        String line = reader.readLine();
                        if (line == null) {
                            complete = true;
                            break;
                        }
                        response.append(line);
                    } while (response.length() <= 65536);
                }
                // a body over the size limit counts as a failed fetch
                if (complete) {
                    JSONObject payload = new JSONObject(response.toString());
                    // getJSONObject throws when entitlements or cooldowns is missing, and that
                    // exception lands in the catch with success still false.
                    JSONObject entitlements = payload.getJSONObject("entitlements");
                    JSONObject cooldowns = entitlements.getJSONObject("cooldowns");
                    SharedPreferences guestPrefs = this.context.getSharedPreferences("sibaruga_backend", 0);
                    // only store the result if the session, scope and request are still current
                    if (this.guestToken.equals(guestPrefs.getString("guest_token", "")) && this.scope.equals(FeatureEntitlementCache.lastScopeKey) && this.requestedVersion == FeatureEntitlementCache.fetchGeneration) {
                        // The preferences file is cleared first, so keys from an earlier owner or
                        // scope never mix in. Missing values default to account level "member",
                        // vip false, config version 1 and a general cooldown of 30.
                        SharedPreferences.Editor editor = this.context.getSharedPreferences("sibaruga_feature_entitlements", 0).edit().clear().putString("owner", this.ownerId).putString("scope", this.scope).putString("account_level", entitlements.optString("account_level", "member")).putBoolean("vip_active", entitlements.optBoolean("vip_active", false)).putInt("config_version", entitlements.optInt("config_version", 1)).putLong("updated_at", System.currentTimeMillis()).putInt("general_cooldown", cooldowns.optInt("general", 30));
                        for (String feature : new String[]{"vip", "display_name", "avatar", "status", "address"}) {
                            // Each listed feature gets a key such as "avatar_cooldown", set to -1
                            // when the response omits it.
                            editor.putInt(feature + "_cooldown", cooldowns.optInt(feature, -1));
                        }
                        editor.apply();
                        success = true;
                    }
                }
            }
        }
        catch (Exception exception) {
            // any failure leaves the fetch unsuccessful
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (FeatureEntitlementCache.lock) {
            this.state.task = null;
            // A stale generation resets both times to 0, posts a ViewUpdateTask for this server
            // and channel to the main looper, and returns false without changing the failure
            // count.
            if (this.requestedVersion != FeatureEntitlementCache.fetchGeneration) {
                this.state.startTime = 0L;
                this.state.endTime = 0L;
                Looper mainLooper = Looper.getMainLooper();
                new Handler(mainLooper).post(new ViewUpdateTask(this.serverId, this.context, this.channelKey));
                return false;
            }
            if (success) {
                this.state.state = 0;
                this.state.startTime = 0L;
                // Success clears the failure count in state and sets endTime 60 seconds ahead on
                // the elapsed-realtime clock.
                this.state.endTime = SystemClock.elapsedRealtime() + 60000L;
            } else {
                // Failures count up to 5 and push startTime ahead by 2000 << count ms, capped at
                // 60000. Successive failures wait 4000, 8000, 16000 and 32000 ms, then 60000
                // instead of 64000.
                this.state.state = Math.min(5, this.state.state + 1);
                this.state.startTime = SystemClock.elapsedRealtime() + Math.min(60000L, 2000L << this.state.state);
            }
        }
        return success;
    }
}
