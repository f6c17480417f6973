package unnamed;

import dk.galbemex.User;

/**
 * Account checks on voice users.
 */
public final class AccountChecks {
    /** The user's account name, upper-cased, or "" for a user without one. */
    public static String rightsFor(User user) {
        return user == null ? "" : ChannelPolicyClient.normalizeUsername(user.szUsername);
    }
}
