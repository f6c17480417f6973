/*
 * Reads one profile JSON object into final string fields with optString, so a missing key gives
 * its default instead of an exception; a null object is read as an empty one.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A member profile as an admin sees it (GET /admin/profiles/{username}). Without a profile every
 * field is "".
 */
public final class DefaultRegistry {
    public final String username;
    public final String fullName;
    public final String email;
    public final String nickname;
    public final String statusMessage;
    public final String role;
    public final String accountStatus;
    public final String address;
    public final String location;
    public final String provinceId;
    public final String regencyId;

    public DefaultRegistry() {
        this(null);
    }

    public DefaultRegistry(JSONObject profile) {
        // A null profile becomes an empty object, so every field takes its default.
        JSONObject p = profile == null ? new JSONObject() : profile;
        username = p.optString("username", "");
        fullName = p.optString("full_name", "");
        email = p.optString("email", "");
        nickname = p.optString("nickname", "");
        statusMessage = p.optString("status_message", "");
        // Unlike the other fields, role defaults to "member" and accountStatus to "active", not to
        // "".
        role = p.optString("role", "member");
        accountStatus = p.optString("account_status", "active");
        address = p.optString("address", "");
        location = p.optString("location", "");
        provinceId = p.optString("province_id", "");
        regencyId = p.optString("regency_id", "");
    }
}
