package unnamed;

/**
 * The stored backend session: the active server id and the guest token.
 */
public final class BackendSession {
    public final int serverId;
    public final String token;

    public BackendSession(int serverId, String token) {
        this.serverId = serverId;
        this.token = token == null ? "" : token;
    }

    public final boolean isValid() {
        return serverId > 0 && !token.isEmpty();
    }
}
