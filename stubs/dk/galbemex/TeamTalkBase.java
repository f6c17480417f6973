// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
// It talks to the voice-server stand-in (stubs/voiceserver) over TCP, one JSON object per line; the
// microphone is a stand-in device that gives silent blocks while transmitting.
package dk.galbemex;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client. Commands (do*) return a command id whose outcome arrives as CMD_SUCCESS or CMD_ERROR;
 * all events come out of getMessage. Flags: 1 sound input open, 2 connecting, 4 connected, 0x20 sound
 * output muted, 0x8000 logged in.
 */
public class TeamTalkBase {
    public static final int FLAG_SOUND_INPUT = 1, FLAG_CONNECTING = 2, FLAG_CONNECTED = 4, FLAG_SOUND_OUTPUT_MUTE = 0x20,
            FLAG_AUTHORIZED = 0x8000;
    /** 40 ms of 48 kHz mono per microphone block. */
    static final int MIC_RATE = 48000, MIC_SAMPLES = 1920;

    final Gson gson = new Gson();
    final BlockingQueue<TTMessage> messages = new LinkedBlockingQueue<>();
    final BlockingQueue<AudioBlock> micBlocks = new LinkedBlockingQueue<>(256);
    final Map<Integer, User> users = new ConcurrentHashMap<>();
    final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    final Map<Integer, Set<Integer>> operators = new ConcurrentHashMap<>();
    final Map<Integer, String> downloads = new ConcurrentHashMap<>();
    final Set<Integer> audioBlockUsers = ConcurrentHashMap.newKeySet();
    final AtomicInteger commands = new AtomicInteger();
    volatile int flags, myUserId, micStream, inputGain = SoundLevel.SOUND_GAIN_DEFAULT;
    volatile UserAccount account;
    volatile boolean voiceTx, voiceActivation;
    volatile Socket socket;
    volatile PrintWriter out;
    volatile Thread mic;

    /** Starts connecting in the background; CONNECTED or CONNECT_FAILED follows. */
    public boolean connect(String host, int tcpPort, int udpPort, boolean encrypted) {
        Socket s;
        synchronized (this) {
            if ((flags & (FLAG_CONNECTING | FLAG_CONNECTED)) != 0) return false;
            flags |= FLAG_CONNECTING;
            socket = s = new Socket();
        }
        new Thread(() -> read(s, host, tcpPort, encrypted), "voice-client").start();
        return true;
    }

    /**
     * The connection's thread. State changes and events happen under the client's lock, and only
     * while this socket is still the client's: once disconnect() has run, nothing more comes of it.
     */
    void read(Socket s, String host, int port, boolean encrypted) {
        String error = null;
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (socket != s) return;
                if (encrypted) {
                    // The voice-server stand-in speaks no TLS, so an encrypted connection fails.
                    messages.add(error(TTMessage.ENCRYPTION_ERROR, "no TLS at " + host + ":" + port));
                    disconnect();
                    return;
                }
                out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                flags = flags & ~FLAG_CONNECTING | FLAG_CONNECTED;
                post(TTMessage.CONNECTED, 0);
            }
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                synchronized (this) {
                    if (socket != s) return;
                    receive(o);
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        synchronized (this) {
            if (socket != s) return;
            if ((flags & FLAG_CONNECTED) != 0) {
                post(TTMessage.CONNECTION_LOST, 0);
            } else {
                messages.add(error(TTMessage.CONNECT_FAILED, error));
            }
            disconnect();
        }
    }

    void receive(JsonObject o) {
        TTMessage m = gson.fromJson(o, TTMessage.class);
        switch (m.nEvent) {
            case TTMessage.LOGGED_IN:
                myUserId = m.nSource; account = m.useraccount; flags |= FLAG_AUTHORIZED;
                break;
            case TTMessage.CHANNEL_NEW: case TTMessage.CHANNEL_UPDATE:
                Set<Integer> ops = new HashSet<>();
                for (JsonElement id : o.getAsJsonArray("operators")) ops.add(id.getAsInt());
                operators.put(m.channel.nChannelID, ops);
                channels.put(m.channel.nChannelID, m.channel);
                break;
            case TTMessage.CHANNEL_REMOVE:
                channels.remove(m.channel.nChannelID);
                break;
            case TTMessage.USER_LOGOUT:
                users.remove(m.user.nUserID);
                break;
            case TTMessage.CMD_SUCCESS: case TTMessage.CMD_ERROR:
                String path = downloads.remove(m.nSource);
                if (path != null && o.has("data")) saveDownload(m, path, o.get("data").getAsString());
                break;
        }
        if (m.user != null && m.nEvent != TTMessage.USER_LOGOUT) {
            User old = users.get(m.user.nUserID);
            if (old != null) {
                m.user.nVolumeVoice = old.nVolumeVoice;
                m.user.nVolumeMediaFile = old.nVolumeMediaFile;
                m.user.uUserState = m.user.uUserState & ~2 | old.uUserState & 2;
            }
            users.put(m.user.nUserID, m.user);
        }
        messages.add(m);
    }

    /** Writes the file the reply carries; a file that can't be written turns the reply into an error. */
    void saveDownload(TTMessage reply, String path, String data) {
        try (FileOutputStream file = new FileOutputStream(new File(path))) {
            file.write(Base64.getDecoder().decode(data));
        } catch (Exception e) {
            reply.nEvent = TTMessage.CMD_ERROR;
            reply.clienterrormsg = new ClientErrorMsg();
            reply.clienterrormsg.szErrorMsg = String.valueOf(e.getMessage());
            return;
        }
        TTMessage m = message(TTMessage.FILE_TRANSFER, reply.nSource);
        m.filetransfer = new FileTransfer();
        m.filetransfer.nTransferID = reply.nSource;
        messages.add(m);
    }

    /** A message whose fields are filled before it is queued: the main thread may take it at once. */
    TTMessage message(int event, int source) {
        TTMessage m = new TTMessage();
        m.nEvent = event;
        m.nSource = source;
        return m;
    }

    TTMessage error(int event, String text) {
        TTMessage m = message(event, 0);
        m.clienterrormsg = new ClientErrorMsg();
        m.clienterrormsg.szErrorMsg = text;
        return m;
    }

    void post(int event, int source) {
        messages.add(message(event, source));
    }

    /** Next event, waiting up to waitMs; null when none came. */
    public TTMessage getMessage(int waitMs) {
        try {
            return messages.poll(waitMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Sends one command; returns its id, or 0 when not connected. */
    int send(String cmd, Object... keysAndValues) {
        PrintWriter w = out;
        if (w == null || (flags & FLAG_CONNECTED) == 0) return 0;
        JsonObject o = new JsonObject();
        int id = commands.incrementAndGet();
        o.addProperty("cmd", cmd);
        o.addProperty("id", id);
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        synchronized (w) { w.println(o); }
        return id;
    }

    public synchronized boolean disconnect() {
        Socket s = socket;
        socket = null; out = null;
        closeSoundInputDevice();
        flags = 0; myUserId = 0; account = null; voiceTx = false;
        users.clear(); channels.clear(); operators.clear(); downloads.clear();
        try { if (s != null) s.close(); } catch (Exception ignored) {}
        return s != null;
    }

    public int doLogin(String nickname, String username, String password, String clientName) {
        return send("login", "nickname", nickname, "username", username, "password", password, "client", clientName);
    }

    public int doJoinChannelByID(int channelId, String password) {
        return send("join", "channel", channelId, "password", password == null ? "" : password);
    }

    public int doLeaveChannel() { return send("leave"); }

    public int doChangeNickname(String nickname) { return send("nickname", "nickname", nickname); }

    public int doChangeStatus(int statusMode, String statusMsg) {
        return send("status", "mode", statusMode, "message", statusMsg == null ? "" : statusMsg);
    }

    public int doTextMessage(TextMessage message) { return send("text", "textmessage", message); }

    public int doMakeChannel(Channel channel) { return send("makechannel", "channel", channel); }

    public int doUpdateChannel(Channel channel) { return send("updatechannel", "channel", channel); }

    public int doRemoveChannel(int channelId) { return send("removechannel", "channel", channelId); }

    public int doChannelOp(int userId, int channelId, boolean makeOperator) {
        return send("op", "user", userId, "channel", channelId, "on", makeOperator);
    }

    /** Channel 0 kicks the user off the server. */
    public int doKickUser(int userId, int channelId) { return send("kick", "user", userId, "channel", channelId); }

    /** Bans the user's account from the channel (0: the server) and removes the user from it. */
    public int doBanUser(int userId, int channelId) { return send("ban", "user", userId, "channel", channelId); }

    public int doMoveUser(int userId, int channelId) { return send("move", "user", userId, "channel", channelId); }

    public int doSubscribe(int userId, int subscriptions) {
        return send("subscribe", "user", userId, "subs", subscriptions, "on", true);
    }

    public int doUnsubscribe(int userId, int subscriptions) {
        return send("subscribe", "user", userId, "subs", subscriptions, "on", false);
    }

    /** Under the client's lock, so that receive() takes the reply only once its path is known. */
    public synchronized int doRecvFile(int channelId, int fileId, String localPath) {
        int id = send("recvfile", "channel", channelId, "file", fileId);
        if (id > 0) downloads.put(id, localPath);
        return id;
    }

    public int getFlags() { return flags; }

    public int getMyUserID() { return myUserId; }

    public int getMyChannelID() {
        User me = users.get(myUserId);
        return me == null ? 0 : me.nChannelID;
    }

    public int getRootChannelID() {
        for (Channel c : channels.values()) if (c.nParentID == 0) return c.nChannelID;
        return 0;
    }

    public boolean getMyUserAccount(UserAccount out) { return copy(account, out); }

    public boolean getUser(int userId, User out) { return copy(users.get(userId), out); }

    /** "/" for the root, else "/A/B/". */
    public String getChannelPath(int channelId) {
        Channel c = channels.get(channelId);
        if (c == null) return "";
        return c.nParentID == 0 ? "/" : getChannelPath(c.nParentID) + c.szName + "/";
    }

    public boolean isChannelOperator(int userId, int channelId) {
        Set<Integer> ops = operators.get(channelId);
        return ops != null && ops.contains(userId);
    }

    static <T> boolean copy(T from, T to) {
        if (from == null || to == null) return false;
        try {
            for (Field f : from.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    /**
     * Stream type 1 voice, 4 media file; the volume is applied on this side. Under the client's lock,
     * as receive() carries these settings over to the user's next record.
     */
    public synchronized boolean setUserVolume(int userId, int streamType, int volume) {
        User u = users.get(userId);
        if (u == null) return false;
        if (streamType == 4) u.nVolumeMediaFile = volume; else u.nVolumeVoice = volume;
        return true;
    }

    /** Mutes that user's stream here (stream type 1 voice); shows as bit 2 of its user state. */
    public synchronized boolean setUserMute(int userId, int streamType, boolean mute) {
        User u = users.get(userId);
        if (u == null) return false;
        u.uUserState = mute ? u.uUserState | 2 : u.uUserState & ~2;
        return true;
    }

    public int getSoundOutputVolume() { return SoundLevel.SOUND_VOLUME_DEFAULT; }

    /** The sound output is open while connected; false when it isn't. */
    public synchronized boolean setSoundOutputMute(boolean mute) {
        if ((flags & FLAG_CONNECTED) == 0) return false;
        flags = mute ? flags | FLAG_SOUND_OUTPUT_MUTE : flags & ~FLAG_SOUND_OUTPUT_MUTE;
        return true;
    }

    /** The microphone's gain; its blocks are silent, so only the level is kept. */
    public boolean setSoundInputGainLevel(int level) {
        inputGain = level;
        return true;
    }

    public int getSoundInputGainLevel() { return inputGain; }

    /** Posts an event of that code about the user with that id. */
    public boolean pumpMessage(int event, int id) {
        TTMessage m = message(event, id);
        m.user = users.get(id);
        messages.add(m);
        return true;
    }

    /** Opens the microphone stand-in: while transmitting it makes one silent block each 40 ms. */
    public synchronized boolean initSoundInputDevice(int deviceIndex) {
        if (mic != null) return true;
        flags |= FLAG_SOUND_INPUT;
        mic = new Thread(this::record, "voice-microphone");
        mic.setDaemon(true);
        mic.start();
        return true;
    }

    void record() {
        int index = 0;
        while (mic == Thread.currentThread()) {
            if (voiceTx && audioBlockUsers.contains(0)) {
                AudioBlock b = new AudioBlock();
                b.nStreamID = micStream;
                b.nSampleRate = MIC_RATE;
                b.nChannels = 1;
                b.nSamples = MIC_SAMPLES;
                b.uSampleIndex = index;
                b.lpRawAudio = new byte[MIC_SAMPLES * 2];
                index += MIC_SAMPLES;
                if (micBlocks.offer(b)) {
                    TTMessage m = message(TTMessage.USER_AUDIOBLOCK, 0);
                    m.nStreamType = 1;
                    messages.add(m);
                }
            }
            try {
                Thread.sleep(MIC_SAMPLES * 1000L / MIC_RATE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized boolean closeSoundInputDevice() {
        Thread t = mic;
        mic = null;
        flags &= ~FLAG_SOUND_INPUT;
        if (t != null) t.interrupt();
        return t != null;
    }

    /** Talking shows on the server as bit 1 of the user state. */
    public boolean enableVoiceTransmission(boolean enable) {
        if (enable && !voiceTx) micStream++;
        voiceTx = enable;
        return send("transmit", "on", enable) > 0;
    }

    public boolean isVoiceTxEnabled() { return voiceTx; }

    /** The silent microphone never crosses a voice-activation level. */
    public boolean enableVoiceActivation(boolean enable) {
        voiceActivation = enable;
        return true;
    }

    public boolean isVoiceActivated() { return voiceActivation; }

    /** User 0 is the own microphone; stream type 1 is voice. */
    public boolean enableAudioBlockEvent(int userId, int streamType, boolean enable) {
        if (enable) audioBlockUsers.add(userId);
        else if (audioBlockUsers.remove(userId) && userId == 0) micBlocks.clear();
        return true;
    }

    /** Next queued block of that user, or null. Only the own microphone (user 0) gives blocks. */
    public AudioBlock acquireUserAudioBlock(int streamType, int userId) {
        return userId == 0 ? micBlocks.poll() : null;
    }

    /** Streams a local media file to the channel; its status comes as STREAM_MEDIAFILE events. */
    public boolean startStreamingMediaFileToChannel(String path, VideoCodec codec) {
        File file = new File(path);
        if (!file.isFile() || getMyChannelID() <= 0) return false;
        mediaStatus(2);
        Thread t = new Thread(() -> {
            try { Thread.sleep(file.length() / 16); } catch (InterruptedException ignored) {}
            mediaStatus(4);
        }, "voice-mediafile");
        t.setDaemon(true);
        t.start();
        return true;
    }

    void mediaStatus(int status) {
        TTMessage m = message(TTMessage.STREAM_MEDIAFILE, 0);
        m.mediafileinfo = new MediaFileInfo();
        m.mediafileinfo.nStatus = status;
        messages.add(m);
    }
}
