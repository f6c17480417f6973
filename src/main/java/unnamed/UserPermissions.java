/*
 * Reads a user's permission flags from a JSON object, with every stored flag false when the object
 * is null or a key is missing. Most flags come from top-level keys; allowTx and allowRx come from
 * a nested session object.
 */
package unnamed;

import org.json.JSONObject;

public final class UserPermissions {
    public final boolean canSessionOverride;
    public final boolean allowTx;
    public final boolean allowRx;
    public final boolean txBlocked;
    public final boolean rxBlocked;
    public final boolean citizenHere;
    public final boolean canManageCitizens;

    public UserPermissions(JSONObject data) {
        String username = ChannelPolicyClient.normalizeUsername(data == null ? "" :
                data.optString("username", data.optString("callsign", "")));
        String homeBadge = data == null ? "" : data.optString("home_badge", "");
        citizenHere = data != null && data.optBoolean("citizen_here", false);
        // A missing or non-object privilege or session entry leaves the values read from it false.
        JSONObject privilege = data == null ? null : data.optJSONObject("privilege");
        boolean bypassTx = privilege != null && privilege.optBoolean("bypass_auto_tx", false);
        boolean bypassRx = privilege != null && privilege.optBoolean("bypass_auto_rx", false);
        boolean allowClosed = privilege != null && privilege.optBoolean("allow_closed", false);
        JSONObject session = data == null ? null : data.optJSONObject("session");
        // Session grants and top-level blocks are separate fields, so allowTx and txBlocked can
        // both be true.
        allowTx = session != null && session.optBoolean("allow_tx", false);
        allowRx = session != null && session.optBoolean("allow_rx", false);
        txBlocked = data != null && data.optBoolean("tx_blocked", false);
        rxBlocked = data != null && data.optBoolean("rx_blocked", false);
        boolean closedDenied = data != null && data.optBoolean("closed_denied", false);
        canManageCitizens = data != null && data.optBoolean("can_manage_citizens", false);
        boolean canManagePrivileges = data != null && data.optBoolean("can_manage_privileges", false);
        canSessionOverride = data != null && data.optBoolean("can_session_override", false);
    }
}
