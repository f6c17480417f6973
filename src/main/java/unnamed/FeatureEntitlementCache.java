/*
 * Refreshes feature entitlements per scope on a two-thread pool and answers queries from the
 * "sibaruga_feature_entitlements" preferences. It trusts those preferences only when they belong
 * to the current token's hash and were updated less than 5 minutes ago. A scope key joins the
 * owner hash, server id and lower-cased channel key. tasksByScope keeps one holder per scope under
 * lock, returning a running future instead of starting a second one, and uses the holder's times
 * to throttle new starts. ownerHash caches the SHA-256 of the guest token so repeat calls skip
 * hashing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FeatureEntitlementCache {

    /**
     * Stored entitlements older than 300,000 ms, which is 5 minutes, are ignored.
     */
    private static final long MAX_AGE_MS = 300000L;

    /**
     * Each new fetch task gets a copy of this value from the moment it is created.
     */
    public static volatile long fetchGeneration;

    /**
     * Two fixed threads and a queue of 16. No rejection handler is given, so submitting to a full
     * pool throws RejectedExecutionException, which enqueueRefresh catches.
     */
    public static final ThreadPoolExecutor fetchExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new ArrayBlockingQueue(16), new NamedThreadFactory(0));

    /**
     * Access order is true, so each get moves a scope to the end and iteration starts at the least
     * recently used scope. LinkedHashMap is not thread-safe, so it is used only under lock.
     */
    public static final LinkedHashMap<String, TaskHolder2> tasksByScope = new LinkedHashMap<>(32, 0.75f, true);
    public static volatile String lastScopeKey = "";
    public static volatile String cachedGuestToken = "";
    public static volatile String cachedOwnerHash = "";
    public static final Object lock = new Object();

    // On the main thread only starts the refresh; elsewhere waits for it up to 8 seconds
    public static void refreshBlocking(Context context) {
        // Always refreshes the scope with server 0 and no channel key. A timeout or failure while
        // waiting is ignored, and the task keeps running.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            enqueueRefresh(0, context.getApplicationContext(), "");
            return;
        }
        FutureTask task = enqueueRefresh(0, context.getApplicationContext(), "");
        if (task == null) return;
        try {
            task.get(8, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    public static boolean isVip(Context context) {
        SharedPreferences prefs = getEntitlementPrefs(context);
        // Returns false when the stored values are stale or belong to another token.
        return prefs != null && prefs.getBoolean("vip_active", false);
    }


    public static int getCooldownSeconds(Context context, String scope) {
        // The defaults are 600, 120 and 300 seconds, and -1 for any other scope. A null scope
        // makes the string switch throw. For example, "status" with fresh preferences but no
        // "status_cooldown" key gives 120.
        int fallback;
        switch (scope) {
            case "avatar":
                fallback = 600;
                break;
            case "status":
                fallback = 120;
                break;
            case "display_name":
                fallback = 300;
                break;
            default:
                fallback = -1;
                break;
        }
        SharedPreferences prefs = getEntitlementPrefs(context);
        if (prefs == null) return fallback;
        return prefs.getInt(scope + "_cooldown", fallback);
    }

    public static FutureTask enqueueRefresh(int serverId, Context context, String activeChannelKey) {
        SharedPreferences backend = context.getSharedPreferences("sibaruga_backend", 0);
        String guestToken = backend.getString("guest_token", "");
        String owner = ownerHash(context);
        // Without a guest token, nothing is queued and null is returned.
        if (guestToken == null || guestToken.isEmpty()) return null;

        String channelKey = activeChannelKey == null ? "" : activeChannelKey.trim().toLowerCase(Locale.ROOT);
        // For example, server 0 with channel key " Main " gives the key "<hash>:0:main".
        String scopeKey = owner + ":" + serverId + ":" + channelKey;
        lastScopeKey = scopeKey;
        synchronized (lock) {
            TaskHolder2 holder = (TaskHolder2) tasksByScope.get(scopeKey);
            if (holder == null) {
                // Keep at most 32 scopes, evicting an idle one when full
                if (tasksByScope.size() >= 32) {
                    // Starting from the least recently used scope, the first holder with no
                    // running task is removed.
                    Iterator it = tasksByScope.values().iterator();
                    while (it.hasNext()) {
                        if (((TaskHolder2) it.next()).task == null) {
                            it.remove();
                            break;
                        }
                    }
                    // When all 32 scopes have running tasks, nothing can be evicted and no refresh
                    // starts.
                    if (tasksByScope.size() >= 32) return null;
                }
                holder = new TaskHolder2();
                tasksByScope.put(scopeKey, holder);
            }
            FutureTask pending = holder.task;
            // A scope that is already refreshing returns the existing future, so callers share one
            // fetch.
            if (pending != null) return pending;

            long now = SystemClock.elapsedRealtime();
            SharedPreferences prefs = context.getSharedPreferences("sibaruga_feature_entitlements", 0);
            // Both times use elapsedRealtime. startTime is a back-off after a rejected submit. A
            // refresh is also skipped before endTime when the stored preferences already hold this
            // scope.
            if (now < holder.startTime || (now < holder.endTime && scopeKey.equals(prefs.getString("scope", "")))) {
                return null;
            }
            long generation = fetchGeneration;
            FutureTask task = new FutureTask(new EntitlementFetchTask(context, guestToken, owner, scopeKey, serverId, channelKey, generation, holder));
            // The future is recorded before submitting, so another caller holding the lock sees it
            // as pending.
            holder.task = task;
            try {
                fetchExecutor.execute(task);
                return task;
            } catch (RejectedExecutionException e) {
                holder.task = null;
                // After a rejection at now = 50,000, calls before 52,000 return null, and the next
                // try can come at 52,000.
                holder.startTime = 2000L + now;
                return null;
            }
        }
    }

    public static SharedPreferences getEntitlementPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sibaruga_feature_entitlements", 0);
        // This uses wall-clock time. A missing "updated_at" reads as 0 and gives a huge age, which
        // is rejected.
        long age = System.currentTimeMillis() - prefs.getLong("updated_at", 0);
        if (!ownerHash(context).equals(prefs.getString("owner", ""))) return null;
        // A negative age, meaning a timestamp later than the current clock, is rejected as well.
        if (age < 0 || age >= MAX_AGE_MS) return null;
        return prefs;
    }

    public static String ownerHash(Context context) {
        String token = context.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "");
        // The fast path reads the two volatile fields without taking the lock, and skips hashing
        // when the token has not changed.
        if (token.equals(cachedGuestToken) && !cachedOwnerHash.isEmpty()) return cachedOwnerHash;
        synchronized (lock) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
                char[] chars = new char[digest.length * 2];
                char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                for (int i = 0; i < digest.length; i++) {
                    int value = digest[i] & 0xFF;
                    // Each byte becomes two lower-case hex characters, high nibble first. For
                    // example, the byte 0xAF becomes "af", so a 32-byte digest gives 64
                    // characters.
                    chars[i * 2] = hex[value >>> 4];
                    chars[i * 2 + 1] = hex[value & 0x0F];
                }
                cachedOwnerHash = new String(chars);
                cachedGuestToken = token;
                return cachedOwnerHash;
            } catch (Exception e) {
                // Any failure while hashing is thrown again as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

}
