/*
 * Provides a text view plus static, thread-safe caches of user roles per channel. resolveRole keys
 * every map by channel id and canonical upper-case name; for example, channel 12 with user " ann "
 * becomes "12:ANN". Given a ChannelPermissions, it recomputes the role and resets every related
 * map entry for that key; without one, it only reads roleCache. Each instance posts
 * refreshRunnable on the main thread when attached and removes it, with its retry count and last
 * name, on detach.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import androidx.appcompat.widget.AppCompatTextView;
import unnamed.ModerationApi;
import unnamed.ChannelPermissions;
import unnamed.RunnableTask;

public class SibarugaRoleBadgeView extends AppCompatTextView {
    public static final ConcurrentHashMap channelRoles = new ConcurrentHashMap<>();
    public static final Set pendingLookups = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Cache role per kunci "channelId:NAMA".
     * Nilai: "MOD", "PERM_OP" atau "OP".
     */
    public static final ConcurrentHashMap roleCache = new ConcurrentHashMap<>();
    /**
     * These maps use roleCache's key format; resolveRole with permissions removes the key from all
     * of them.
     */
    public static final ConcurrentHashMap roleFetchTimes = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap roleFetchFailures = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap roleExpiry = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap remoteRoles = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap remoteRoleTimes = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap remoteRoleExpiry = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap remoteRoleSources = new ConcurrentHashMap<>();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean attached;
    public int retryCount;
    public String lastName = "";
    public final RunnableTask refreshRunnable = new RunnableTask(17, this);

    public SibarugaRoleBadgeView(Context context) {
        super(context, null);
    }

    public SibarugaRoleBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String canonicalName(String name) {
        if (name == null) {
            return "";
        }
        return name.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Resolves the role of a user in a channel. With permissions given, the cache is
     * updated from them; without, the cached role (or "") is returned.
     */
    public static String resolveRole(int channelId, String username, ChannelPermissions permissions) {
        String name = canonicalName(username);
        String role = "";
        // A channel id of 0 or below, or a blank name, returns "" without touching any cache.
        if (channelId > 0 && !name.isEmpty()) {
            String key = channelId + ":" + name;
            String cached = (String) roleCache.get(key);
            // Without permissions, a cache miss returns the empty role and nothing is stored.
            if (permissions == null) {
                if (cached != null) {
                    return cached;
                }
            } else {
                // MOD beats PERM_OP, and PERM_OP beats OP, so a name in both the moderator and the
                // permanent-operator lists is MOD. OP needs an exact match between the normalized
                // name and grantOperatorUsername; an empty normalized name never matches.
                if (permissions.moderatorUsernames.contains(ModerationApi.normalizeKey(name))) {
                    role = "MOD";
                } else if (permissions.permanentOperatorUsernames.contains(ModerationApi.normalizeKey(name))) {
                    role = "PERM_OP";
                } else {
                    String normalized = ModerationApi.normalizeKey(name);
                    if (!normalized.isEmpty() && normalized.equals(permissions.grantOperatorUsername)) {
                        role = "OP";
                    }
                }
                // An empty result removes the cached role and its expiry. For OP, roleExpiry
                // stores grantOperatorReason; for the other roles it stores "permanent".
                if (role.isEmpty()) {
                    roleCache.remove(key);
                    roleExpiry.remove(key);
                } else {
                    roleCache.put(key, role);
                    roleExpiry.put(key, "OP".equals(role) ? permissions.grantOperatorReason : "permanent");
                }
                // Fresh permissions replace any earlier fetch bookkeeping and remote-sourced role
                // for this key.
                roleFetchTimes.remove(key);
                roleFetchFailures.remove(key);
                remoteRoles.remove(key);
                remoteRoleTimes.remove(key);
                remoteRoleExpiry.remove(key);
                remoteRoleSources.remove(key);
            }
        }
        return role;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Resetting the retry count and last name gives each attach a fresh start before the first
        // refresh is posted.
        retryCount = 0;
        lastName = "";
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        retryCount = 0;
        lastName = "";
        handler.removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }
}
