// Stand-in for the voice-chat server that the voice client SDK (stubs/dk/galbemex) connects to.
// It keeps the accounts and channels of a plain data file (voiceserver.json beside this file) and the
// users logged in, and passes commands and events between the clients, one JSON object per line.
// Voice itself is not carried: talking is the user-state bit that the server relays.
// Run: java -cp <classes>:<gson.jar> voiceserver.VoiceServerStandIn [port] [data file]
package voiceserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.galbemex.Channel;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.RemoteFile;
import dk.galbemex.ServerProperties;
import dk.galbemex.TTMessage;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class VoiceServerStandIn {
    /** Subscription bits: 1 user text, 2 channel text, 4 broadcast, 8 custom, 16 voice. */
    static final int DEFAULT_SUBSCRIPTIONS = 31;
    /** Account rights bits used here: 8 change channels, 16 broadcast, 32 kick, 64 ban, 128 move. */
    static final int RIGHT_CHANNELS = 8, RIGHT_BROADCAST = 16, RIGHT_KICK = 32, RIGHT_BAN = 64, RIGHT_MOVE = 128;

    final Gson gson = new Gson();
    final ServerSocket listener;
    final Thread acceptor;
    final JsonArray accounts;
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Set<Integer>> operators = new HashMap<>();
    final Map<Integer, RemoteFile> files = new LinkedHashMap<>();
    final Map<Integer, byte[]> fileContents = new HashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    /** Banned user names by channel; channel 0 is the whole server. */
    final Map<Integer, Set<String>> bans = new HashMap<>();
    int lastUserId, lastChannelId, lastFileId;

    final class Session {
        final Socket socket;
        final PrintWriter out;
        final Map<Integer, Integer> subscriptions = new HashMap<>();
        User user;
        UserAccount account;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }
    }

    public VoiceServerStandIn(int port, String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        accounts = data.getAsJsonArray("accounts");
        for (JsonElement e : data.getAsJsonArray("channels")) {
            Channel c = gson.fromJson(e, Channel.class);
            channels.put(c.nChannelID, c);
            operators.put(c.nChannelID, new HashSet<>());
            lastChannelId = Math.max(lastChannelId, c.nChannelID);
        }
        for (JsonElement e : data.getAsJsonArray("files")) {
            RemoteFile f = gson.fromJson(e, RemoteFile.class);
            f.nFileID = ++lastFileId;
            files.put(f.nFileID, f);
            fileContents.put(f.nFileID, e.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::accept, "voice-server");
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        VoiceServerStandIn server = new VoiceServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10333,
                args.length > 1 ? args[1] : "stubs/voiceserver/voiceserver.json");
        System.out.println("voice server stand-in on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Returns once nothing listens any more. */
    public void close() throws IOException {
        listener.close();
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            for (Session s : new ArrayList<>(sessions.values())) s.socket.close();
        }
    }

    void accept() {
        try {
            while (true) {
                Socket socket = listener.accept();
                if (listener.isClosed()) socket.close();
                else new Thread(() -> serve(socket), "voice-server-client").start();
            }
        } catch (IOException closed) {
        }
    }

    void serve(Socket socket) {
        Session s = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            s = new Session(socket);
            for (String line; (line = in.readLine()) != null; ) handle(s, JsonParser.parseString(line).getAsJsonObject());
        } catch (Exception dropped) {
        }
        if (s != null) logout(s);
        try { socket.close(); } catch (IOException ignored) {}
    }

    synchronized void handle(Session s, JsonObject c) {
        String cmd = c.get("cmd").getAsString();
        int id = c.get("id").getAsInt();
        String error = cmd.equals("login") ? login(s, c) : s.user == null ? "Not logged in" : command(s, cmd, c, id);
        if (error == null && cmd.equals("recvfile")) return;
        JsonObject reply = message(error == null ? TTMessage.CMD_SUCCESS : TTMessage.CMD_ERROR, id);
        if (error != null) {
            ClientErrorMsg msg = new ClientErrorMsg();
            msg.szErrorMsg = error;
            reply.add("clienterrormsg", gson.toJsonTree(msg));
        }
        s.out.println(reply);
    }

    String login(Session s, JsonObject c) {
        if (s.user != null) return "Already logged in";
        UserAccount account = null;
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(string(c, "username")) && a.get("password").getAsString().equals(string(c, "password")))
                account = gson.fromJson(a, UserAccount.class);
        }
        if (account == null) return "Invalid username or password";
        if (bans.getOrDefault(0, new HashSet<>()).contains(string(c, "username"))) return "Banned from this server";
        User u = new User();
        u.nUserID = ++lastUserId;
        u.szNickname = string(c, "nickname");
        u.szUsername = string(c, "username");
        u.szClientName = string(c, "client");
        u.szIPAddress = s.socket.getInetAddress().getHostAddress();
        s.user = u;
        s.account = account;
        sessions.put(u.nUserID, s);
        send(s, message(TTMessage.LOGGED_IN, u.nUserID), "useraccount", account);
        send(s, message(TTMessage.SERVER_UPDATE, 0), "serverproperties", new ServerProperties());
        for (Channel ch : channels.values()) s.out.println(channel(TTMessage.CHANNEL_NEW, ch, s));
        for (Session other : sessions.values()) s.out.println(user(TTMessage.USER_LOGIN, other.user, s, 0));
        tellOthers(s, TTMessage.USER_LOGIN, u, 0);
        return null;
    }

    String command(Session s, String cmd, JsonObject c, int id) {
        User me = s.user;
        switch (cmd) {
            case "join": {
                Channel ch = channels.get(number(c, "channel"));
                if (ch == null) return "No such channel";
                if (ch.szPassword != null && !ch.szPassword.isEmpty() && !ch.szPassword.equals(string(c, "password")))
                    return "Incorrect channel password";
                if (bans.getOrDefault(ch.nChannelID, new HashSet<>()).contains(me.szUsername)) return "Banned from this channel";
                if (ch.nMaxUsers > 0 && usersIn(ch.nChannelID) >= ch.nMaxUsers) return "Channel is full";
                join(me, ch.nChannelID);
                return null;
            }
            case "leave":
                if (me.nChannelID == 0) return "Not in a channel";
                leave(me);
                return null;
            case "nickname":
                me.szNickname = string(c, "nickname");
                tellAll(TTMessage.USER_UPDATE, me, 0);
                return null;
            case "status":
                me.nStatusMode = number(c, "mode");
                me.szStatusMsg = string(c, "message");
                tellAll(TTMessage.USER_UPDATE, me, 0);
                return null;
            case "transmit":
                me.uUserState = c.get("on").getAsBoolean() ? me.uUserState | 1 : me.uUserState & ~1;
                tellAll(TTMessage.USER_UPDATE, me, 0);
                return null;
            case "text":
                return text(s, gson.fromJson(c.get("textmessage"), TextMessage.class));
            case "makechannel": {
                Channel ch = gson.fromJson(c.get("channel"), Channel.class);
                if ((s.account.uUserRights & RIGHT_CHANNELS) == 0) return "Not allowed";
                if (!channels.containsKey(ch.nParentID)) return "No such parent channel";
                ch.nChannelID = ++lastChannelId;
                channels.put(ch.nChannelID, ch);
                operators.put(ch.nChannelID, new HashSet<>());
                tellAllChannel(TTMessage.CHANNEL_NEW, ch);
                return null;
            }
            case "updatechannel": {
                Channel in = gson.fromJson(c.get("channel"), Channel.class), ch = channels.get(in.nChannelID);
                if (ch == null) return "No such channel";
                if (!mayOperate(s, ch.nChannelID)) return "Not allowed";
                ch.szName = in.szName;
                ch.szTopic = in.szTopic;
                ch.szPassword = in.szPassword;
                ch.nMaxUsers = in.nMaxUsers;
                ch.uChannelType = in.uChannelType;
                ch.transmitUsers = in.transmitUsers;
                ch.szOpPassword = in.szOpPassword;
                ch.nDiskQuota = in.nDiskQuota;
                ch.audiocodec = in.audiocodec;
                tellAllChannel(TTMessage.CHANNEL_UPDATE, ch);
                return null;
            }
            case "removechannel": {
                Channel ch = channels.get(number(c, "channel"));
                if (ch == null) return "No such channel";
                if ((s.account.uUserRights & RIGHT_CHANNELS) == 0 || ch.nParentID == 0) return "Not allowed";
                if (usersIn(ch.nChannelID) > 0) return "Channel is not empty";
                for (Channel sub : channels.values()) if (sub.nParentID == ch.nChannelID) return "Channel has sub-channels";
                channels.remove(ch.nChannelID);
                tellAllChannel(TTMessage.CHANNEL_REMOVE, ch);
                return null;
            }
            case "op": {
                Session target = sessions.get(number(c, "user"));
                int channelId = number(c, "channel");
                if (target == null || !channels.containsKey(channelId)) return "No such user or channel";
                if (!mayOperate(s, channelId)) return "Not allowed";
                if (c.get("on").getAsBoolean()) operators.get(channelId).add(target.user.nUserID);
                else operators.get(channelId).remove(target.user.nUserID);
                tellAllChannel(TTMessage.CHANNEL_UPDATE, channels.get(channelId));
                return null;
            }
            case "ban": {
                Session target = sessions.get(number(c, "user"));
                if (target != null && mayRemove(s, number(c, "channel"), RIGHT_BAN))
                    bans.computeIfAbsent(number(c, "channel"), k -> new HashSet<>()).add(target.user.szUsername);
                return kick(s, target, number(c, "channel"), RIGHT_BAN);
            }
            case "kick":
                return kick(s, sessions.get(number(c, "user")), number(c, "channel"), RIGHT_KICK);
            case "move": {
                Session target = sessions.get(number(c, "user"));
                Channel ch = channels.get(number(c, "channel"));
                if (target == null || ch == null) return "No such user or channel";
                if ((s.account.uUserRights & RIGHT_MOVE) == 0) return "Not allowed";
                join(target.user, ch.nChannelID);
                return null;
            }
            case "subscribe": {
                Session target = sessions.get(number(c, "user"));
                if (target == null) return "No such user";
                int subs = s.subscriptions.getOrDefault(target.user.nUserID, DEFAULT_SUBSCRIPTIONS);
                s.subscriptions.put(target.user.nUserID, c.get("on").getAsBoolean() ? subs | number(c, "subs") : subs & ~number(c, "subs"));
                s.out.println(user(TTMessage.USER_UPDATE, target.user, s, 0));
                return null;
            }
            case "recvfile": {
                RemoteFile f = files.get(number(c, "file"));
                if (f == null || f.nChannelID != number(c, "channel")) return "No such file";
                JsonObject reply = message(TTMessage.CMD_SUCCESS, id);
                reply.addProperty("data", Base64.getEncoder().encodeToString(fileContents.get(f.nFileID)));
                s.out.println(reply);
                return null;
            }
            default:
                return "Unknown command " + cmd;
        }
    }

    /** Type 1 user, 2 channel, 3 broadcast, 4 custom; each reaches those subscribed to it. */
    String text(Session s, TextMessage m) {
        m.nFromUserID = s.user.nUserID;
        int bit = m.nMsgType == 1 ? 1 : m.nMsgType == 2 ? 2 : m.nMsgType == 3 ? 4 : 8;
        if (m.nMsgType == 2 && m.nChannelID != s.user.nChannelID) return "Not in that channel";
        if (m.nMsgType == 3 && (s.account.uUserRights & RIGHT_BROADCAST) == 0) return "Not allowed";
        if ((m.nMsgType == 1 || m.nMsgType == 4) && !sessions.containsKey(m.nToUserID)) return "No such user";
        for (Session to : sessions.values()) {
            boolean addressed = m.nMsgType == 3 || (m.nMsgType == 2 ? to.user.nChannelID == m.nChannelID : to.user.nUserID == m.nToUserID);
            if (addressed && (to.subscriptions.getOrDefault(m.nFromUserID, DEFAULT_SUBSCRIPTIONS) & bit) != 0)
                send(to, message(TTMessage.USER_TEXTMSG, m.nFromUserID), "textmessage", m);
        }
        return null;
    }

    /** Channel 0 removes the user from the server. */
    String kick(Session s, Session target, int channelId, int right) {
        if (target == null) return "No such user";
        if (!mayRemove(s, channelId, right)) return "Not allowed";
        if (channelId == 0) {
            target.out.println(message(TTMessage.KICKED, s.user.nUserID));
            logout(target);
            try { target.socket.close(); } catch (IOException ignored) {}
        } else if (target.user.nChannelID == channelId) {
            leave(target.user);
        } else return "User is not in that channel";
        return null;
    }

    boolean mayRemove(Session s, int channelId, int right) {
        return (s.account.uUserRights & right) != 0 || channelId > 0 && channels.containsKey(channelId) && mayOperate(s, channelId);
    }

    boolean mayOperate(Session s, int channelId) {
        return (s.account.uUserRights & RIGHT_CHANNELS) != 0 || operators.get(channelId).contains(s.user.nUserID);
    }

    int usersIn(int channelId) {
        int n = 0;
        for (Session s : sessions.values()) if (s.user.nChannelID == channelId) n++;
        return n;
    }

    void join(User u, int channelId) {
        if (u.nChannelID > 0) leave(u);
        u.nChannelID = channelId;
        tellAll(TTMessage.USER_JOINED, u, 0);
    }

    void leave(User u) {
        int channelId = u.nChannelID;
        u.nChannelID = 0;
        u.uUserState &= ~1;
        tellAll(TTMessage.USER_LEFT, u, channelId);
    }

    /** A command of this session that is still on its way finds it logged out. */
    synchronized void logout(Session s) {
        if (s.user == null || sessions.remove(s.user.nUserID) == null) return;
        if (s.user.nChannelID > 0) leave(s.user);
        tellOthers(s, TTMessage.USER_LOGOUT, s.user, 0);
        s.user = null;
    }

    JsonObject message(int event, int source) {
        JsonObject m = new JsonObject();
        m.addProperty("nEvent", event);
        m.addProperty("nSource", source);
        return m;
    }

    void send(Session to, JsonObject m, String key, Object value) {
        m.add(key, gson.toJsonTree(value));
        to.out.println(m);
    }

    /** The user as the viewer sees it: with the viewer's subscriptions of that user. */
    JsonObject user(int event, User u, Session viewer, int source) {
        JsonObject m = message(event, source);
        JsonObject json = gson.toJsonTree(u).getAsJsonObject();
        json.addProperty("uLocalSubscriptions", viewer.subscriptions.getOrDefault(u.nUserID, DEFAULT_SUBSCRIPTIONS));
        m.add("user", json);
        return m;
    }

    /** The channel with its operators; its passwords only for a viewer who may change it. */
    JsonObject channel(int event, Channel ch, Session viewer) {
        JsonObject m = message(event, ch.nChannelID);
        JsonObject json = gson.toJsonTree(ch).getAsJsonObject();
        if (!channels.containsKey(ch.nChannelID) || !mayOperate(viewer, ch.nChannelID)) {
            json.remove("szPassword");
            json.remove("szOpPassword");
        }
        json.addProperty("bPassword", ch.szPassword != null && !ch.szPassword.isEmpty());
        m.add("channel", json);
        m.add("operators", gson.toJsonTree(operators.getOrDefault(ch.nChannelID, new HashSet<>())));
        return m;
    }

    void tellAll(int event, User u, int source) {
        for (Session to : sessions.values()) to.out.println(user(event, u, to, source));
    }

    void tellOthers(Session from, int event, User u, int source) {
        for (Session to : sessions.values()) if (to != from) to.out.println(user(event, u, to, source));
    }

    void tellAllChannel(int event, Channel ch) {
        for (Session to : sessions.values()) to.out.println(channel(event, ch, to));
    }

    static String string(JsonObject c, String key) {
        return c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsString() : "";
    }

    static int number(JsonObject c, String key) {
        return c.has(key) ? c.get(key).getAsInt() : 0;
    }
}
