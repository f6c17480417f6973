package unnamed;

import org.json.JSONException;

/**
 * Finds a user's avatar URL; the loading itself goes through AvatarLoader.
 */
public abstract class RemoteAvatarLoader {

    /**
     * Returns the profile's photo URL for a voice username, "" when there is none.
     */
    public static String fetchAvatarUrl(String token, String username) throws JSONException, java.io.UnsupportedEncodingException {
        return ProfileLookup.fetchProfile(token, username).photoUrl.trim();
    }
}
