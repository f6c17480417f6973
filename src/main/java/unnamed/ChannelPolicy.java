/*
 * Parses a channel policy JSON object into final fields: server and channel ids, four channel-wide
 * switches under "policy", username sets, home badges, a presence ordering, and flags about the
 * current user under "self". Every lookup uses opt methods guarded by a null check on the parent
 * object, so a missing key or a null root gives 0, false or an empty map instead of throwing.
 * Usernames are normalized through ChannelPolicyClient both when the maps are built and in
 * presenceRank, so lookups match the stored keys.
 */
package unnamed;

import java.util.Collections;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelPolicy {
    public final int serverId;
    public final int channelId;
    public final boolean closedNonCitizen;
    public final boolean autoTxBlockNonCitizen;
    public final boolean autoRxBlockNonCitizen;
    public final boolean moveTalkingUsersToTop;
    public final Set<String> citizenUsernames;
    public final Set<String> autoTxBlockedUsernames;
    public final Set<String> rxBlockedUsernames;
    /**
     * Maps a normalized username to its badge text. The map is unmodifiable and leaves out blank
     * usernames and blank badges.
     */
    public final Map<String, String> homeBadges;
    public final Set<Integer> selfHomeChannelIds;
    public final boolean canManageCitizens;
    public final boolean canManagePolicy;
    public final boolean selfCitizen;
    public final boolean selfAuthority;
    public final boolean sessionAllowRx;
    public final boolean selfTxBlocked;
    public final boolean selfRxBlocked;
    /**
     * Maps a normalized username to its position in the presence_order array; presenceRank reads
     * it.
     */
    public final Map<String, Integer> presenceOrder;

    public ChannelPolicy(JSONObject root) {
        this.serverId = root == null ? 0 : root.optInt("server_id", 0);
        this.channelId = root == null ? 0 : root.optInt("channel_id", 0);
        int channelProfileId = root == null ? 0 : root.optInt("channel_profile_id", 0);
        String channelKey = root == null ? "" : root.optString("channel_key", "");
        int presenceReturnGraceSeconds = root == null ? 0 : root.optInt("presence_return_grace_seconds", 0);
        boolean channelOwned = root != null && root.optBoolean("channel_owned", false);
        JSONObject policy = root == null ? null : root.optJSONObject("policy");
        this.closedNonCitizen = policy != null && policy.optBoolean("closed_non_citizen", false);
        this.autoTxBlockNonCitizen = policy != null && policy.optBoolean("auto_tx_block_non_citizen", false);
        this.autoRxBlockNonCitizen = policy != null && policy.optBoolean("auto_rx_block_non_citizen", false);
        this.moveTalkingUsersToTop = policy != null && policy.optBoolean("move_talking_users_to_top", false);
        this.canManageCitizens = root != null && root.optBoolean("can_manage_citizens", false);
        this.canManagePolicy = root != null && root.optBoolean("can_manage_policy", false);
        boolean canManagePrivileges = root != null && root.optBoolean("can_manage_privileges", false);
        boolean canSessionOverride = root != null && root.optBoolean("can_session_override", false);
        this.citizenUsernames = ChannelPolicyClient.parseStringSet(root == null ? null : root.optJSONArray("citizen_usernames"));
        this.autoTxBlockedUsernames = ChannelPolicyClient.parseStringSet(root == null ? null : root.optJSONArray("auto_tx_blocked_usernames"));
        this.rxBlockedUsernames = ChannelPolicyClient.parseStringSet(root == null ? null : root.optJSONArray("rx_blocked_usernames"));
        HashMap<String, String> badges = new HashMap<>();
        JSONObject homeBadgesJson = root == null ? null : root.optJSONObject("home_badges");
        if (homeBadgesJson != null) {
            for (Iterator<String> iterator = homeBadgesJson.keys(); iterator.hasNext();) {
                String rawUsername = iterator.next();
                String username = ChannelPolicyClient.normalizeUsername(rawUsername);
                String badge = homeBadgesJson.optString(rawUsername, "");
                // Entries whose normalized username or badge text is empty are skipped. If two raw
                // keys normalize to the same username, the one the key iterator yields last wins.
                if (username.isEmpty() || badge.isEmpty()) continue;
                badges.put(username, badge);
            }
        }
        this.homeBadges = Collections.unmodifiableMap(badges);
        this.selfHomeChannelIds = ChannelPolicyClient.parseIntSet(root == null ? null : root.optJSONArray("self_home_channel_ids"));
        HashMap<String, Integer> order = new HashMap<>();
        JSONArray orderedUsernames = root == null ? null : root.optJSONArray("presence_order");
        if (orderedUsernames != null) {
            for (int i = 0; i < orderedUsernames.length(); ++i) {
                String username = ChannelPolicyClient.normalizeUsername(orderedUsernames.optString(i, ""));
                // The first occurrence of a username keeps its rank. Ranks are array positions,
                // not counts of kept entries, so a username at position 3 ranks 3 even if position
                // 1 was skipped.
                if (username.isEmpty() || order.containsKey(username)) continue;
                order.put(username, i);
            }
        }
        this.presenceOrder = Collections.unmodifiableMap(order);
        JSONObject self = root == null ? null : root.optJSONObject("self");
        this.selfCitizen = self != null && self.optBoolean("citizen", false);
        this.selfAuthority = self != null && self.optBoolean("authority", false);
        // allow_rx is read from self.session; if either object is missing, sessionAllowRx is
        // false.
        JSONObject session = self == null ? null : self.optJSONObject("session");
        this.sessionAllowRx = session != null && session.optBoolean("allow_rx", false);
        this.selfTxBlocked = self != null && self.optBoolean("tx_blocked", false);
        this.selfRxBlocked = self != null && self.optBoolean("rx_blocked", false);
        boolean selfClosedDenied = self != null && self.optBoolean("closed_denied", false);
    }

    public final int presenceRank(String username) {
        // Normalizes the same way as the constructor. A username not in presence_order gets
        // Integer.MAX_VALUE, so in ascending order it sorts after every ranked username.
        Integer rank = this.presenceOrder.get(ChannelPolicyClient.normalizeUsername(username));
        return rank == null ? Integer.MAX_VALUE : rank;
    }
}
