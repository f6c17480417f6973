/*
 * Holds the voice login that the backend returns for one server, read once from the reply's JSON;
 * every field is final and is set only here.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Voice connection data the backend hands out for one server.
 */
public final class ServerConnectionConfig {
    public final String nickname;
    public final String username;
    public final String password;
    public final String host;
    public final int tcpPort;
    public final int udpPort;
    public final boolean encrypted;

    /**
     * A missing key gives a default instead of an exception: empty strings, port 0 and
     * unencrypted. A reply without "tcp_port" therefore gives a config with tcpPort 0 rather than
     * failing.
     */
    public ServerConnectionConfig(JSONObject json) {
        nickname = json.optString("nickname", "");
        username = json.optString("username", "");
        password = json.optString("password", "");
        host = json.optString("host", "");
        tcpPort = json.optInt("tcp_port", 0);
        udpPort = json.optInt("udp_port", 0);
        encrypted = json.optBoolean("encrypted", false);
    }
}
