package unnamed;

/**
 * A voice server as the backend lists it: its id and name for the list, and what the voice
 * service needs to connect and log in.
 */
public final class ServerEntry {
    public int id, tcpPort, udpPort, serverType;
    public String name, address, host, username, password, nickname;
    public boolean encrypted;
}
