/*
 * Copies a member JSON object into immutable fields once, at construction. It uses optString so
 * that missing keys give defaults instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A signed-in member: the token and the member fields of an auth response.
 */
public final class MemberSession {
    public final String token;
    public final String publicId;
    public final String username;
    public final String displayName;
    public final String callsign;
    public final String name;
    public final String role;
    public final String avatarUrl;
    public final String statusMessage;

    public MemberSession(String token, JSONObject member) {
        this.token = token;
        publicId = member.optString("public_id", "");
        username = member.optString("username", "");
        displayName = member.optString("display_name", "");
        // The fallback is the username already read above, so username must be assigned before
        // callsign.
        callsign = member.optString("callsign", username);
        name = member.optString("name", "");
        // A member object without a role is treated as an ordinary member.
        role = member.optString("role", "member");
        avatarUrl = member.optString("avatar_url", "");
        statusMessage = member.optString("status_message", "");
    }
}
