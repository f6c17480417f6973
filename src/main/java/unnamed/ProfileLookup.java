/*
 * Looks up a user profile through SibarugaApi and keeps a process-wide map from trimmed,
 * upper-cased user names to public IDs. On a cache hit it fetches by public ID, and on a miss by
 * TeamTalk user name. After either fetch it stores both the input name and the returned username
 * against the returned public ID, so later lookups by either name take the public-ID path. The map
 * is a ConcurrentHashMap, so lookups from several threads can share it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileLookup {

    // =========================================================
    // CACHE
    // KEY   = USERNAME TEAMTALK
    // VALUE = PUBLIC ID
    // =========================================================
    public static final ConcurrentHashMap publicIdByUsername = new ConcurrentHashMap();

    // =========================================================
    // AMBIL PROFILE DARI API
    // =========================================================
    public static LoginResult fetchProfile(String bearerToken, String rawInput) throws UnsupportedEncodingException, JSONException {
        // A null input becomes "", and " alice " becomes "ALICE", which is the form used as the
        // cache key.
        String normalizedInput = rawInput == null ? "" : rawInput.trim().toUpperCase(Locale.ROOT);

        // Blank input is rejected before any network call and before the cache is read.
        if (normalizedInput.isEmpty()) {
            MarginInsetsListener.throwState("teamtalk_username_required");
            // Reached only if throwState returns.
            return null;
        }

        String cachedPublicId = (String)publicIdByUsername.get(normalizedInput);
        // An empty cached ID is treated as a miss and falls through to the lookup by user name.
        if (cachedPublicId != null && !cachedPublicId.isEmpty()) {

            JSONObject response = SibarugaApi.requestJson(
                    "GET",
                    "/profiles/by-public-id/" + URLEncoder.encode(cachedPublicId, "UTF-8"),
                    bearerToken,
                    null
            );

            LoginResult profile =
                    SibarugaApi.buildUserFromJson(
                            response.optJSONObject("profile"),
                            cachedPublicId
                    );

            String real = profile.publicId;

            // Storing the returned ID overwrites the cached one, so a server-side change of public
            // ID replaces the old mapping.
            cacheAlias(normalizedInput, real);
            cacheAlias(profile.username, real);

            return profile;
        }

        JSONObject response = SibarugaApi.requestJson(
                "GET",
                "/profiles/by-teamtalk-username/" + URLEncoder.encode(normalizedInput, "UTF-8"),
                bearerToken,
                null
        );

        // On this path the normalized input name is passed as the second argument instead of an
        // ID.
        LoginResult profile =
                SibarugaApi.buildUserFromJson(
                        response.optJSONObject("profile"),
                        normalizedInput
                );

        String real = profile.publicId;

        cacheAlias(normalizedInput, real);
        cacheAlias(profile.username, real);

        return profile;
    }
    // =========================================================
    // CACHE USERNAME -> PUBLIC ID
    // =========================================================
    public static void cacheAlias(String alias, String publicId) {

        // Both values are trimmed and upper-cased, so "Bob " and "BOB" share one entry.
        String normalizedAlias = alias.trim().toUpperCase(Locale.ROOT);

        String normalizedPublicId = publicId.trim().toUpperCase(Locale.ROOT);

        // An empty alias or ID leaves the map unchanged, so a profile with no username adds only
        // the input-name entry.
        if (normalizedAlias.isEmpty() || normalizedPublicId.isEmpty()) return;

        publicIdByUsername.put(normalizedAlias,normalizedPublicId);
    }
}
