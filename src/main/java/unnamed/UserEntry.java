package unnamed;

/**
 * One card of a channel's citizen list: its group (wsUsername: moderator, permanent_operator or
 * citizen), the account name, the nickname when logged in, online (logged in) and active (in this
 * channel).
 */
public final class UserEntry {
    public final String wsUsername;
    public final String username;
    public final String nickname;
    public final boolean online;
    public final boolean active;

    public UserEntry(String wsUsername, String username, String nickname, boolean online, boolean active) {
        this.wsUsername = wsUsername;
        this.username = username;
        this.nickname = nickname;
        this.online = online;
        this.active = active;
    }
}
