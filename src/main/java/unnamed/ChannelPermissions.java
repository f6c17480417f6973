/*
 * Parses a channel permission JSON object into final fields: a channel ID, four role flags, the
 * grant-operator username and reason, and three username sets. A null object yields ID 0, false
 * flags, empty strings and empty sets. The grant-operator name and every set entry pass through
 * ModerationApi.normalizeKey, and entries that end up empty are left out of the sets.
 */
package unnamed;

import java.util.Collections;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelPermissions {
    public final int channelId;
    public final boolean isGlobalAdmin;
    public final boolean isModerator;
    public final boolean canModerateUsers;
    public final boolean canEditChannel;
    public final String grantOperatorUsername;
    public final String grantOperatorReason;
    public final Set moderatorUsernames;
    public final Set permanentOperatorUsernames;
    public final Set txBlockedUsernames;

    /**
     * Only opt* getters are used, so a missing key gives its default instead of throwing.
     */
    public ChannelPermissions(JSONObject json) {
        int index = 0;
        JSONObject grantOperator;
        JSONObject moderatorGuard;
        if (json != null) {
            json.optInt("server_id", 0);
        }
        this.channelId = json == null ? 0 : json.optInt("channel_id", 0);
        if (json != null) {
            json.optString("channel_key", "");
        }
        boolean globalAdmin = json != null && json.optBoolean("is_global_admin", false);
        this.isGlobalAdmin = globalAdmin;
        boolean moderator = json != null && json.optBoolean("is_moderator", false);
        this.isModerator = moderator;
        if (json != null) {
            json.optBoolean("is_grant_operator", false);
        }

        if (json != null) {
            json.optBoolean("is_permanent_operator", false);
        }

        boolean moderateUsers = json != null && json.optBoolean("can_moderate_users", false);
        this.canModerateUsers = moderateUsers;
        boolean editChannel = json != null && json.optBoolean("can_edit_channel", false);
        this.canEditChannel = editChannel;
        if (json != null) {
            json.optBoolean("channel_owned", false);
        }

        if (json == null) {
            grantOperator = null;
        } else {
            grantOperator = json.optJSONObject("grant_operator");
        }

        String value;
        if (grantOperator == null) {
            value = "";
        } else {
            // Prefers "username"; "callsign" is only the default, so a present but empty username
            // wins over a callsign.
            value = grantOperator.optString("username", grantOperator.optString("callsign", ""));
        }

        this.grantOperatorUsername = ModerationApi.normalizeKey(value);
        if (grantOperator == null) {
            value = "";
        } else {
            value = grantOperator.optString("reason", "");
        }

        String reason = value.trim();
        // Trimmed, then lowercased with Locale.ROOT so the result doesn't depend on the device
        // language; "  Away " becomes "away".
        this.grantOperatorReason = reason.toLowerCase(Locale.ROOT);
        if (json == null) {
            moderatorGuard = null;
        } else {
            moderatorGuard = json.optJSONObject("moderator_guard");
        }

        if (moderatorGuard != null) {
            moderatorGuard.optBoolean("has_permanent_moderator", false);
        }

        if (moderatorGuard != null) {
            moderatorGuard.optBoolean("has_permanent_operator", false);
        }

        if (moderatorGuard != null) {
            moderatorGuard.optBoolean("moderator_in_channel", false);
        }

        if (moderatorGuard != null) {
            moderatorGuard.optBoolean("permanent_operator_in_channel", false);
        }

        if (moderatorGuard != null) {
            moderatorGuard.optBoolean("auto_operator_allowed", true);
        }

        if (moderatorGuard != null) {
            moderatorGuard.optString("reason", "");
        }

        if (moderatorGuard != null) {
            moderatorGuard.optInt("away_limit_seconds", 600);
        }

        if (json != null) {
            json.optInt("temporary_operator_absence_seconds", 30);
        }

        if (json == null) {
            value = "";
        } else {
            value = json.optString("oldest_present_username", json.optString("oldest_present_callsign", ""));
        }

        ModerationApi.normalizeKey(value);
        HashSet<String> moderatorUsernames = new HashSet<>();
        JSONArray moderatorUsernamesArray;
        if (moderatorGuard == null) {
            moderatorUsernamesArray = null;
        } else {
            moderatorUsernamesArray = moderatorGuard.optJSONArray("permanent_moderators");
        }

        // The fallback applies only when "permanent_moderators" is absent: an empty array there
        // leaves the set empty and "online_moderators" is ignored.
        if (moderatorUsernamesArray == null && moderatorGuard != null) {
            moderatorUsernamesArray = moderatorGuard.optJSONArray("online_moderators");
        }

        if (moderatorUsernamesArray != null) {
            for (int i = 0; i < moderatorUsernamesArray.length(); i++) {
                // Empty results are skipped, and the HashSet merges duplicates, so two entries
                // that normalize to the same key count once.
                String username = ModerationApi.normalizeKey(moderatorUsernamesArray.optString(i, ""));
                if (!username.isEmpty()) {
                    moderatorUsernames.add(username);
                }
            }
        }

        // The unmodifiable wrapper holds the only reference to the local HashSet, so the stored
        // set can't change after construction.
        this.moderatorUsernames = (Set) Collections.unmodifiableSet(moderatorUsernames);
        HashSet<String> permanentOperatorUsernames = new HashSet<>();
        JSONArray permanentOperatorArray;
        if (json == null) {
            permanentOperatorArray = null;
        } else {
            permanentOperatorArray = json.optJSONArray("permanent_operator_usernames");
        }

        // Top-level "permanent_operator_usernames" takes precedence; the guard's
        // "permanent_operators" is used only when that key is missing and a guard object exists.
        if (permanentOperatorArray == null && moderatorGuard != null) {
            permanentOperatorArray = moderatorGuard.optJSONArray("permanent_operators");
        }

        if (permanentOperatorArray != null) {
            for (int i = 0; i < permanentOperatorArray.length(); i++) {
                String username = ModerationApi.normalizeKey(permanentOperatorArray.optString(i, ""));
                if (!username.isEmpty()) {
                    permanentOperatorUsernames.add(username);
                }
            }
        }

        this.permanentOperatorUsernames = (Set) Collections.unmodifiableSet(permanentOperatorUsernames);
        HashSet<String> blocked = new HashSet<>();
        JSONArray txBlockedArray = null;
        if (json != null) {
            // Blocked usernames come only from the top level, with no guard fallback; the loop
            // reuses the index counter that starts at 0.
            txBlockedArray = json.optJSONArray("tx_blocked_usernames");
        }

        if (txBlockedArray != null) {
            while (index < txBlockedArray.length()) {
                String username = ModerationApi.normalizeKey(txBlockedArray.optString(index, ""));
                if (!username.isEmpty()) {
                    blocked.add(username);
                }

                index++;
            }
        }

        this.txBlockedUsernames = (Set) Collections.unmodifiableSet(blocked);
    }
}
