/*
 * Holds one member profile as plain mutable fields. Each String field starts as the empty string,
 * so a reader that skips a missing key still leaves a usable value. Numbers start at 0 and flags
 * at false.
 */
package unnamed;

/**
 * A member profile as the backend returns it (see SibarugaApi.buildUserFromJson). Text fields are
 * never null.
 */
public final class LoginResult {
    public String publicId = "";
    public String username = "";
    public String displayName = "";
    public String nickname = "";
    public String profileId = "";
    public String sessionToken = "";
    public String userId = "";
    public String statusMessage = "";
    public String subtitle = "";
    public String description = "";
    public boolean highlighted;
    public String photoUrl = "";
    public String pendingPhotoUrl = "";
    public String address = "";
    public String addressDisplay = "";
    public String addressKey = "";
    public boolean needsAddressPrompt;
    public String provinceId = "";
    public String provinceCode = "";
    public String regencyId = "";
    public String location = "";
    public int crownIndex;
    /**
     * This is the only text field whose starting value is not empty.
     */
    public String colorName = "cyan";
    public int auraIndex;
}
