// Stand-in for the Sibaruga web backend: the JSON service under /api/v1 that the app reaches at
// backend.example / app.example (point the app at it with -Dsibaruga.backend.url=<baseUrl()>).
// It keeps guests, members, profiles, servers, channels, policies, moderation, reactions and
// entitlements in memory and computes every answer from the requests it has seen. Servers are added
// by whoever starts it (addServer); their voice address comes from the settings sibaruga.voice.host
// and sibaruga.voice.port (the voice-server stand-in), and the voice login handed out for guests,
// members and admins from setVoiceAccount. VIP is a paid membership: nobody is VIP unless the
// starter calls setVip. Sign-in with Google is a sign-in service and is answered as unavailable.
// Codes that a real backend would e-mail are kept in a mailbox (lastMail).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStandIn implements HttpHandler {

    /** A refused request: HTTP status and the "error" text. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    static final class Member {
        String publicId, username, displayName, fullName, email, salt, passwordHash;
        String role = "member", accountStatus = "active", statusMessage = "";
        String location = "", provinceId = "", province = "", regencyId = "", regency = "";
        boolean verified, vip;
        int crownIndex, frameIndex;
        String nameColor = "cyan";
        byte[] avatar;
        int avatarVersion;
        final Map<String, Long> changedAt = new HashMap<>();
    }

    static final class Session {
        Member member;
        String nickname = "", statusMessage = "";
    }

    static final class Server {
        int id;
        String name, address;
        boolean memberOnly;
    }

    static final class Channel {
        int serverId, channelId, number, audioTestSeconds;
        String key = "", name = "", topic = "", chNo = "", chUid = "";
        byte[] logo;
        int logoVersion;
        long updatedAt;
        boolean closedNonCitizen, autoTxBlockNonCitizen, autoRxBlockNonCitizen, moveTalkingToTop;
        final Set<String> citizens = new LinkedHashSet<>();
        final Set<String> txBlocked = new LinkedHashSet<>();
        final Set<String> permanentOperators = new LinkedHashSet<>();
        final Map<String, boolean[]> sessionAllow = new HashMap<>();
        String grantOperator = "";
        JSONObject runningText = new JSONObject();
        JSONObject overlay = new JSONObject();
        int overlayVersion;
    }

    final HttpServer http;
    final String voiceHost;
    final int voicePort;
    final SecureRandom random = new SecureRandom();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Server> servers = new ArrayList<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, String[]> voiceAccounts = new HashMap<>();
    final Map<String, String> mailbox = new HashMap<>();
    final Map<String, String[]> verifications = new HashMap<>();
    final Map<String, String[]> recoveries = new HashMap<>();
    final Map<String, JSONObject> receipts = new HashMap<>();
    final Map<String, Long> reactionUntil = new HashMap<>();
    final Map<String, Object[]> backgrounds = new HashMap<>();
    int backgroundCount;
    long appVersionCode = 1;
    String appVersionName = "1.0";

    /** Listens on the loopback interface; port 0 picks a free port. */
    public BackendStandIn(int port) throws IOException {
        voiceHost = System.getProperty("sibaruga.voice.host", "localhost");
        voicePort = Integer.getInteger("sibaruga.voice.port", 0);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/api/v1";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int addServer(String name, String address, boolean memberOnly) {
        Server server = new Server();
        server.id = servers.size() + 1;
        server.name = name;
        server.address = address;
        server.memberOnly = memberOnly;
        servers.add(server);
        return server.id;
    }

    /** The voice login handed out to callers of a kind: "guest", "member" or "admin". */
    public synchronized void setVoiceAccount(String kind, String username, String password) {
        voiceAccounts.put(kind, new String[]{username, password});
    }

    public synchronized void setVip(String username, boolean vip) {
        member(username).vip = vip;
    }

    public synchronized void setRole(String username, String role) {
        member(username).role = role;
    }

    /** The newest app version the backend announces (GET /app/version). */
    public synchronized void setAppVersion(long code, String name) {
        appVersionCode = code;
        appVersionName = name;
    }

    /** Lets a channel's users record an audio test of up to maxSeconds (0: off). */
    public synchronized void setAudioTest(int serverId, String channelKey, int maxSeconds) throws JSONException {
        upsert(new JSONObject().put("server_id", serverId).put("channel_key", channelKey)).audioTestSeconds = maxSeconds;
    }

    /**
     * A background image shown by the app: scope "global", "online:<serverId>:<channelId>" (online
     * users) or "presentation:<serverId>:<channelId>"; null removes it. dim is 0..90 percent.
     */
    public synchronized void setBackground(String scope, byte[] image, int dim, String fit) throws JSONException {
        if (image == null) {
            backgrounds.remove(scope);
            return;
        }
        JSONObject settings = new JSONObject().put("id", ++backgroundCount).put("angle", dim).put("fit", fit).put("scale", 100)
                .put("quality", 50).put("opacity", 50).put("url", baseUrl() + "/backgrounds/image?scope=" + encode(scope));
        backgrounds.put(scope, new Object[]{settings, image});
    }

    Object background(String scope) {
        Object[] entry = backgrounds.get(scope);
        return entry == null ? JSONObject.NULL : entry[0];
    }

    /** The last code sent to an e-mail address, or null. */
    public synchronized String lastMail(String email) {
        return mailbox.get(email.trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        byte[] raw = null;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/api/v1".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            if (exchange.getRequestMethod().equals("GET") && (path.startsWith("/avatars/") || path.equals("/channels/logo-image") || path.equals("/backgrounds/image"))) {
                synchronized (this) {
                    Object[] background = backgrounds.get(query.get("scope"));
                    raw = path.startsWith("/avatars/") ? byPublicId(decode(path.substring(9))).avatar : path.startsWith("/backgrounds/")
                            ? (background == null ? null : (byte[]) background[1]) : channel(new JSONObject(query)).logo;
                }
                if (raw == null) throw new Refusal(404, "not_found");
                type = raw.length > 3 && raw[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                reply = null;
            } else {
                synchronized (this) {
                    reply = route(exchange.getRequestMethod(), path, query, body, token);
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = error(refusal.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = error("bad_request: " + e.getMessage());
        }
        if (raw == null) raw = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, raw.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw);
        }
    }

    JSONObject route(String method, String path, Map<String, String> q, JSONObject b, String token) throws Exception {
        switch (method + " " + path) {
            case "POST /auth/guest": {
                String nickname = b.optString("nickname", "").trim();
                if (nickname.length() < 2) throw new Refusal(400, "nickname_required");
                Session session = new Session();
                session.nickname = nickname;
                String newToken = newToken(session);
                return new JSONObject().put("token", newToken).put("nickname", nickname);
            }
            case "GET /app/version":
                return new JSONObject().put("version_code", appVersionCode).put("version_name", appVersionName);
            case "POST /auth/google":
                throw new Refusal(503, "google_sign_in_unavailable");
            case "POST /auth/register":
                return register(b);
            case "POST /auth/verify": {
                String[] pending = verifications.get(b.optString("verification_id", ""));
                if (pending == null || !pending[1].equals(b.optString("code", "").trim())) throw new Refusal(400, "invalid_code");
                verifications.remove(b.optString("verification_id"));
                Member m = member(pending[0]);
                m.verified = true;
                return signIn(m);
            }
            case "POST /auth/login": {
                Member m = findLogin(b.optString("login", ""));
                if (m == null || !hash(m.salt, b.optString("password", "")).equals(m.passwordHash)) throw new Refusal(401, "invalid_credentials");
                if (!m.verified) throw new Refusal(403, "email_not_verified");
                if (!m.accountStatus.equals("active")) throw new Refusal(403, "account_" + m.accountStatus);
                return signIn(m);
            }
            case "POST /auth/logout":
                sessions.remove(token);
                return ok();
            case "POST /auth/recovery/request": {
                // The reply is the same whether or not the address belongs to a member.
                String requestId = hex(12), email = b.optString("email", "").trim(), code = code();
                Member m = findLogin(email);
                boolean known = m != null && m.email.equalsIgnoreCase(email);
                recoveries.put(requestId, new String[]{known ? m.username : "", code, ""});
                if (known) mailbox.put(email.toLowerCase(Locale.ROOT), code);
                return new JSONObject().put("request_id", requestId);
            }
            case "POST /auth/recovery/verify": {
                String[] r = recoveries.get(b.optString("request_id", ""));
                if (r == null || r[0].isEmpty() || !r[1].equals(b.optString("code", "").trim())) throw new Refusal(400, "invalid_code");
                r[2] = hex(16);
                return new JSONObject().put("reset_token", r[2]);
            }
            case "POST /auth/recovery/reset": {
                String[] r = recoveries.get(b.optString("request_id", ""));
                if (r == null || r[2].isEmpty() || !r[2].equals(b.optString("reset_token"))) throw new Refusal(400, "invalid_reset_token");
                setPassword(member(r[0]), b.optString("password", ""));
                recoveries.remove(b.optString("request_id"));
                return ok();
            }
            case "GET /me":
                return new JSONObject().put("profile", profile(session(token).member, session(token)));
            case "PUT /me": {
                Session s = session(token);
                if (s.member == null) {
                    if (b.has("display_name")) s.nickname = b.getString("display_name");
                    if (b.has("status_message")) s.statusMessage = b.getString("status_message");
                } else {
                    if (b.has("display_name")) change(s.member, "display_name").displayName = b.getString("display_name");
                    if (b.has("status_message")) change(s.member, "status").statusMessage = b.getString("status_message");
                }
                return new JSONObject().put("profile", profile(s.member, s));
            }
            case "POST /me/avatar": {
                Member m = signedMember(token);
                m.avatar = Base64.getDecoder().decode(b.getString("image_base64"));
                m.avatarVersion++;
                change(m, "avatar");
                return new JSONObject().put("avatar_url", photoUrl(m));
            }
            case "DELETE /me/avatar":
                signedMember(token).avatar = null;
                return ok();
            case "PUT /me/address": {
                Member m = signedMember(token);
                String location = b.optString("location", "").trim();
                if (location.length() < 2 || b.optString("regency_id").isEmpty() || b.optString("province_id").isEmpty()) throw new Refusal(400, "address_incomplete");
                m.location = location;
                m.regencyId = b.getString("regency_id");
                m.regency = b.optString("regency", "");
                m.provinceId = b.getString("province_id");
                m.province = b.optString("province", "");
                change(m, "address");
                return new JSONObject().put("address_display", addressDisplay(m));
            }
            case "GET /me/vip-style":
                return new JSONObject().put("vip_style", vipStyle(session(token).member));
            case "PUT /me/vip-style": {
                Member m = signedMember(token);
                if (!m.vip) throw new Refusal(403, "vip_required");
                m.crownIndex = Math.max(0, Math.min(6, b.optInt("crown_index", 0)));
                m.frameIndex = Math.max(0, Math.min(6, b.optInt("frame_index", 0)));
                m.nameColor = b.optString("name_color", "cyan");
                return new JSONObject().put("vip_style", vipStyle(m));
            }
            case "GET /servers": {
                session(token);
                JSONArray list = new JSONArray();
                for (Server s : servers) {
                    list.put(new JSONObject().put("id", s.id).put("name", s.name).put("address", s.address).put("member_only", s.memberOnly));
                }
                return new JSONObject().put("servers", list);
            }
            case "GET /backgrounds/global":
            case "GET /backgrounds/online-users":
                session(token);
                return new JSONObject().put("background", background(path.endsWith("global") ? "global" : "online:" + q.get("server_id") + ":" + q.get("channel_id")));
            case "GET /features/entitlements":
                return entitlements(session(token));
            case "POST /reactions/authorize":
                return authorizeReaction(session(token), b);
            case "POST /reactions/verify": {
                session(token);
                JSONObject event = receipts.get(b.optString("receipt", ""));
                if (event == null || event.getInt("server_id") != b.optInt("server_id") || event.getInt("channel_id") != b.optInt("channel_id")
                        || event.getInt("sender_id") != b.optInt("sender_id")) {
                    return new JSONObject().put("ok", false).put("error", "invalid_receipt");
                }
                return new JSONObject().put("ok", true).put("event", event);
            }
            default:
                return routeMore(method, path, q, b, token);
        }
    }

    JSONObject routeMore(String method, String path, Map<String, String> q, JSONObject b, String token) throws Exception {
        if (path.startsWith("/servers/") && path.endsWith("/connect") && method.equals("POST")) {
            return connect(session(token), Integer.parseInt(path.substring(9, path.length() - 8)), b.optString("nickname", "").trim());
        }
        if (path.startsWith("/profiles/by-teamtalk-username/") || path.startsWith("/profiles/by-public-id/")) {
            Session s = session(token);
            String id = decode(path.substring(path.lastIndexOf('/') + 1));
            Member m = path.startsWith("/profiles/by-public-id/") ? byPublicId(id) : members.get(id.toLowerCase(Locale.ROOT));
            if (m == null) throw new Refusal(404, "profile_not_found");
            return new JSONObject().put("profile", profile(m, s));
        }
        if (path.startsWith("/admin/profiles/")) {
            Member admin = signedMember(token);
            if (!admin.role.equals("admin")) throw new Refusal(403, "admin_only");
            Member m = member(decode(path.substring(16)));
            if (method.equals("PUT")) {
                m.fullName = b.optString("full_name", m.fullName);
                m.email = b.optString("email", m.email);
                m.displayName = b.optString("nickname", m.displayName);
                m.statusMessage = b.optString("status_message", m.statusMessage);
                m.role = b.optString("role", m.role);
                m.accountStatus = b.optString("account_status", m.accountStatus);
                m.location = b.optString("location", m.location);
                m.provinceId = b.optString("province_id", m.provinceId);
                m.regencyId = b.optString("regency_id", m.regencyId);
            }
            return new JSONObject().put("profile", new JSONObject().put("username", m.username).put("full_name", m.fullName).put("email", m.email)
                    .put("nickname", m.displayName).put("status_message", m.statusMessage).put("role", m.role).put("account_status", m.accountStatus)
                    .put("address", addressDisplay(m)).put("location", m.location).put("province_id", m.provinceId).put("regency_id", m.regencyId));
        }
        if (path.equals("/admin/bans") && method.equals("POST")) {
            if (!signedMember(token).role.equals("admin")) throw new Refusal(403, "admin_only");
            Member m = member(b.optString("username", ""));
            if (b.optString("reason", "").trim().length() < 3) throw new Refusal(400, "reason_required");
            m.accountStatus = "banned";
            sessions.values().removeIf(s -> s.member == m);
            return ok().put("username", m.username);
        }
        if (path.startsWith("/channels/")) return channelRoute(method, path.substring(10), q, b, session(token));
        throw new Refusal(404, "not_found");
    }

    JSONObject channelRoute(String method, String path, Map<String, String> q, JSONObject b, Session s) throws Exception {
        JSONObject in = q.isEmpty() ? b : new JSONObject(q);
        switch (method + " " + path) {
            case "POST state": {
                Channel c = upsert(in);
                if (!in.optString("channel_name").isEmpty()) {
                    c.name = in.getString("channel_name");
                    c.topic = in.optString("topic", "");
                }
                return new JSONObject().put("channel", channelJson(c, s))
                        .put("audio_test", new JSONObject().put("enabled", c.audioTestSeconds > 0).put("max_seconds", c.audioTestSeconds));
            }
            case "GET state":
                return new JSONObject().put("channel", channelJson(channel(in), s));
            case "PUT meta":
            case "POST moderator-update": {
                Channel c = upsert(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                String chNo = in.optString("ch_no", "").trim().toUpperCase(Locale.ROOT);
                if (!chNo.isEmpty()) {
                    if (!chNo.matches("CH[0-9]{3,6}")) throw new Refusal(400, "invalid_ch_no");
                    for (Channel other : channels.values()) {
                        if (other != c && other.serverId == c.serverId && other.chNo.equals(chNo)) throw new Refusal(409, "ch_no_taken");
                    }
                    c.chNo = chNo;
                }
                c.chUid = in.optString("ch_uid", c.chUid);
                c.name = in.optString("channel_name", c.name);
                c.topic = in.optString("topic", c.topic);
                c.updatedAt = System.currentTimeMillis();
                return new JSONObject().put("channel", channelJson(c, s));
            }
            case "DELETE meta": {
                if (!isAdmin(s)) throw new Refusal(403, "admin_only");
                channels.values().remove(channel(in));
                return ok();
            }
            case "POST logo":
            case "DELETE logo": {
                Channel c = method.equals("POST") ? upsert(in) : channel(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                c.logo = method.equals("POST") ? Base64.getDecoder().decode(in.getString("image_base64")) : null;
                c.logoVersion++;
                c.updatedAt = System.currentTimeMillis();
                return new JSONObject().put("channel", channelJson(c, s));
            }
            case "GET presentation":
                return presentation(channelOrNull(in));
            case "PUT presentation": {
                Channel c = upsert(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                JSONObject state = new JSONObject().put("active", in.optBoolean("active")).put("message", in.optString("message"))
                        .put("starts_at", in.optString("starts_at")).put("ends_at", in.optString("ends_at"));
                if (in.optString("kind").equals("overlay")) {
                    c.overlay = state.put("title", in.optString("title")).put("display_seconds", Math.max(3, Math.min(3600, in.optInt("display_seconds", 10))));
                    c.overlayVersion++;
                } else if (in.optString("kind").equals("running_text")) {
                    c.runningText = state;
                } else {
                    throw new Refusal(400, "unknown_kind");
                }
                return presentation(c);
            }
            case "GET policy/home-markers": {
                JSONObject homes = new JSONObject();
                JSONArray selfHomes = new JSONArray(), selfModerated = new JSONArray();
                for (Channel c : channels.values()) {
                    if (c.serverId != in.optInt("server_id")) continue;
                    for (String citizen : c.citizens) {
                        if (!homes.has(citizen)) homes.put(citizen, new JSONArray());
                        homes.getJSONArray(citizen).put(c.channelId);
                    }
                    if (s.member != null && c.citizens.contains(upper(s.member.username))) selfHomes.put(c.channelId);
                    if (canModerate(c, s)) selfModerated.put(c.channelId);
                }
                return new JSONObject().put("home_memberships", homes).put("self_home_channel_ids", selfHomes).put("self_moderated_channel_ids", selfModerated);
            }
            case "GET policy/state":
                return policy(upsert(in), s);
            case "POST policy/config": {
                Channel c = upsert(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                c.autoTxBlockNonCitizen = in.optBoolean("auto_tx_block_non_citizen");
                c.autoRxBlockNonCitizen = in.optBoolean("auto_rx_block_non_citizen");
                c.closedNonCitizen = in.optBoolean("closed_non_citizen");
                c.moveTalkingToTop = in.optBoolean("move_talking_users_to_top");
                return policy(c, s);
            }
            case "POST policy/session-override": {
                Channel c = upsert(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                c.sessionAllow.put(upper(in.getString("username")), new boolean[]{in.optBoolean("allow_tx"), in.optBoolean("allow_rx")});
                return policy(c, s);
            }
            case "POST policy/citizen": {
                Channel c = upsert(in);
                if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
                String user = upper(in.getString("username"));
                boolean enabled = in.optBoolean("enabled", true);
                if (enabled) c.citizens.add(user); else c.citizens.remove(user);
                return policy(c, s).put("kicked", !enabled && c.closedNonCitizen);
            }
            case "GET policy/target": {
                Channel c = upsert(in);
                String user = upper(in.getString("username"));
                boolean citizen = c.citizens.contains(user);
                boolean[] allow = c.sessionAllow.getOrDefault(user, new boolean[2]);
                return new JSONObject().put("target", new JSONObject().put("username", user).put("home_badge", citizen ? c.chNo : "")
                        .put("citizen_here", citizen)
                        .put("session", new JSONObject().put("allow_tx", allow[0]).put("allow_rx", allow[1]))
                        .put("tx_blocked", c.txBlocked.contains(user) || c.autoTxBlockNonCitizen && !citizen && !allow[0])
                        .put("rx_blocked", c.autoRxBlockNonCitizen && !citizen && !allow[1]).put("closed_denied", c.closedNonCitizen && !citizen)
                        .put("can_manage_citizens", canModerate(c, s)).put("can_manage_privileges", canModerate(c, s)).put("can_session_override", canModerate(c, s)));
            }
            case "GET moderation/state":
                return moderation(upsert(in), s);
            default:
                if (method.equals("POST") && path.startsWith("moderation/")) return moderate(path.substring(11), upsert(in), in, s);
                throw new Refusal(404, "not_found");
        }
    }

    JSONObject moderate(String action, Channel c, JSONObject in, Session s) throws JSONException {
        if (!canModerate(c, s)) throw new Refusal(403, "forbidden");
        String user = upper(in.getString("username"));
        switch (action) {
            case "grant-operator":
                c.grantOperator = user;
                break;
            case "revoke-operator":
                // Without a username the channel's one grant operator goes.
                if (user.isEmpty() || c.grantOperator.equals(user)) c.grantOperator = "";
                break;
            case "permanent-operator":
                if (in.optBoolean("enabled")) c.permanentOperators.add(user); else c.permanentOperators.remove(user);
                break;
            case "tx-block":
                if (in.optBoolean("blocked")) c.txBlocked.add(user); else c.txBlocked.remove(user);
                break;
            case "kick":
                c.txBlocked.remove(user);
                if (c.grantOperator.equals(user)) c.grantOperator = "";
                return ok().put("kicked", user);
            default:
                throw new Refusal(404, "not_found");
        }
        return moderation(c, s);
    }

    JSONObject register(JSONObject b) throws JSONException {
        String username = b.optString("username", "").trim();
        String email = b.optString("email", "").trim();
        if (!username.matches("[A-Za-z0-9][A-Za-z0-9._-]{1,31}")) throw new Refusal(400, "invalid_username");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal(400, "invalid_email");
        if (b.optString("display_name", "").trim().length() < 2) throw new Refusal(400, "display_name_required");
        if (members.containsKey(username.toLowerCase(Locale.ROOT))) throw new Refusal(409, "username_taken");
        if (findLogin(email) != null) throw new Refusal(409, "email_taken");
        Member m = new Member();
        m.username = username;
        m.email = email;
        m.publicId = "M" + hex(6).toUpperCase(Locale.ROOT);
        m.displayName = b.getString("display_name").trim();
        m.fullName = b.optString("full_name", m.displayName);
        m.location = b.optString("location", "").trim();
        m.provinceId = b.optString("province_id", "");
        m.regencyId = b.optString("regency_id", "");
        m.regency = b.optString("regency", "");
        m.province = b.optString("province", "");
        if (b.has("image_base64")) m.avatar = Base64.getDecoder().decode(b.getString("image_base64"));
        setPassword(m, b.optString("password", ""));
        members.put(username.toLowerCase(Locale.ROOT), m);
        String id = hex(12);
        verifications.put(id, new String[]{username, code()});
        mailbox.put(email.toLowerCase(Locale.ROOT), verifications.get(id)[1]);
        String masked = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
        return new JSONObject().put("requires_verification", true).put("verification_id", id).put("verification_target", masked);
    }

    JSONObject signIn(Member m) throws JSONException {
        Session session = new Session();
        session.member = m;
        session.nickname = m.displayName;
        String token = newToken(session);
        return new JSONObject().put("token", token).put("member", new JSONObject().put("public_id", m.publicId).put("username", m.username)
                .put("display_name", m.displayName).put("name", m.fullName).put("callsign", m.username).put("role", m.role)
                .put("avatar_url", m.avatar == null ? "" : photoUrl(m)).put("status_message", m.statusMessage).put("nickname", m.displayName));
    }

    JSONObject connect(Session s, int serverId, String nickname) throws JSONException {
        Server server = null;
        for (Server candidate : servers) if (candidate.id == serverId) server = candidate;
        if (server == null) throw new Refusal(404, "server_not_found");
        if (server.memberOnly && s.member == null) throw new Refusal(403, "member_only");
        String[] account = voiceAccounts.getOrDefault(s.member == null ? "guest" : s.member.role, voiceAccounts.getOrDefault("member", new String[]{"", ""}));
        String name = s.member != null ? s.member.displayName : nickname.isEmpty() ? s.nickname : nickname;
        return new JSONObject().put("nickname", name).put("username", account[0]).put("password", account[1])
                .put("host", voiceHost).put("tcp_port", voicePort).put("udp_port", voicePort).put("encrypted", false);
    }

    JSONObject profile(Member m, Session viewer) throws JSONException {
        if (m == null) {
            return new JSONObject().put("guest", true).put("display_name", viewer.nickname).put("nickname", viewer.nickname).put("status_message", viewer.statusMessage);
        }
        JSONObject p = new JSONObject().put("guest", false).put("public_id", m.publicId).put("username", m.username).put("display_name", m.displayName)
                .put("nickname", m.displayName).put("status_message", m.statusMessage).put("subtitle", m.role).put("highlighted", m.vip)
                .put("photo_url", m.avatar == null ? "" : photoUrl(m)).put("address_display", addressDisplay(m));
        if (m.vip) p.put("vip_style", vipStyle(m));
        if (viewer.member == m) {
            p.put("location", m.location).put("province_id", m.provinceId).put("regency_id", m.regencyId).put("needs_address_prompt", m.location.isEmpty())
                    .put("role", m.role).put("name", m.fullName);
        }
        return p;
    }

    JSONObject vipStyle(Member m) throws JSONException {
        boolean vip = m != null && m.vip;
        return new JSONObject().put("enabled", vip).put("crown_index", vip ? m.crownIndex : 0).put("frame_index", vip ? m.frameIndex : 0)
                .put("name_color", vip ? m.nameColor : "cyan");
    }

    JSONObject entitlements(Session s) throws JSONException {
        Member m = s.member;
        JSONObject cooldowns = new JSONObject().put("vip", m != null && m.vip ? 0 : -1)
                .put("display_name", remaining(m, "display_name", 300)).put("avatar", m == null ? -1 : remaining(m, "avatar", 600))
                .put("status", remaining(m, "status", 120)).put("address", m == null ? -1 : remaining(m, "address", 86400));
        return new JSONObject().put("entitlements", new JSONObject().put("account_level", m == null ? "guest" : m.role)
                .put("vip_active", m != null && m.vip).put("cooldowns", cooldowns));
    }

    JSONObject authorizeReaction(Session s, JSONObject b) throws JSONException {
        if (s.member == null || !s.member.vip) return new JSONObject().put("ok", false).put("error", "reaction_not_allowed");
        int action = b.optInt("action", 0);
        if (action < 1 || action > 40) return new JSONObject().put("ok", false).put("error", "invalid_action");
        String slot = s.member.username + ":" + (action > 10 && action <= 20 || action > 30 ? 1 : 0);
        long now = System.currentTimeMillis();
        Long until = reactionUntil.get(slot);
        if (until != null && until > now) {
            return new JSONObject().put("ok", false).put("error", "cooldown").put("retry_after_seconds", (until - now + 999) / 1000);
        }
        reactionUntil.put(slot, now + 5000);
        String receipt = sha256(hex(16) + b.toString());
        JSONObject event = new JSONObject().put("receipt", receipt).put("server_id", b.optInt("server_id")).put("channel_id", b.optInt("channel_id"))
                .put("sender_id", b.optInt("sender_id")).put("action", action);
        receipts.put(receipt, event);
        return new JSONObject().put("ok", true).put("event", new JSONObject().put("receipt", receipt).put("cooldown_seconds", 5));
    }

    JSONObject channelJson(Channel c, Session s) throws JSONException {
        boolean admin = isAdmin(s), moderator = canModerate(c, s);
        return new JSONObject().put("server_id", c.serverId).put("channel_id", c.channelId).put("ch_uid", c.chUid).put("ch_no", c.chNo)
                .put("channel_key", c.key).put("channel_name", c.name).put("topic", c.topic)
                .put("logo_url", c.logo == null ? "" : baseUrl() + "/channels/logo-image?server_id=" + c.serverId + "&channel_key=" + encode(c.key) + "&v=" + c.logoVersion)
                .put("logo_updated_at", c.logo == null ? "" : String.valueOf(c.updatedAt)).put("updated_at", String.valueOf(c.updatedAt))
                .put("is_global_admin", admin).put("is_channel_admin", moderator).put("can_manage_logo", moderator).put("can_edit_channel", moderator)
                .put("can_edit_channel_no", moderator).put("can_delete_channel", admin);
    }

    JSONObject presentation(Channel c) throws JSONException {
        JSONObject p = new JSONObject().put("available", c != null);
        if (c != null) {
            p.put("running_text", c.runningText).put("overlay", c.overlay).put("background", background("presentation:" + c.serverId + ":" + c.channelId));
            if (c.runningText.optBoolean("active")) p.put("speaker", new JSONObject().put("text", c.runningText.optString("message")));
            if (c.overlay.optBoolean("active")) {
                p.put("notice", new JSONObject().put("id", c.overlayVersion).put("title", c.overlay.optString("title"))
                        .put("message", c.overlay.optString("message")).put("duration", c.overlay.optInt("display_seconds", 10)));
            }
        }
        return new JSONObject().put("presentation", p);
    }

    JSONObject policy(Channel c, Session s) throws JSONException {
        String self = s.member != null ? upper(s.member.username) : "";
        boolean citizen = c.citizens.contains(self), moderator = canModerate(c, s);
        boolean[] allow = c.sessionAllow.getOrDefault(self, new boolean[2]);
        JSONArray autoTx = new JSONArray(c.txBlocked), presence = new JSONArray(c.citizens);
        JSONObject badges = new JSONObject();
        for (String citizenName : c.citizens) badges.put(citizenName, c.chNo);
        return new JSONObject().put("channel_policy", new JSONObject().put("server_id", c.serverId).put("channel_id", c.channelId)
                .put("channel_profile_id", c.number).put("channel_key", c.key).put("presence_return_grace_seconds", 60).put("channel_owned", moderator)
                .put("policy", new JSONObject().put("closed_non_citizen", c.closedNonCitizen).put("auto_tx_block_non_citizen", c.autoTxBlockNonCitizen)
                        .put("auto_rx_block_non_citizen", c.autoRxBlockNonCitizen).put("move_talking_users_to_top", c.moveTalkingToTop))
                .put("can_manage_citizens", moderator).put("can_manage_policy", moderator).put("can_manage_privileges", moderator)
                .put("can_session_override", moderator).put("citizen_usernames", new JSONArray(c.citizens)).put("auto_tx_blocked_usernames", autoTx)
                .put("home_badges", badges).put("presence_order", presence)
                .put("self_home_channel_ids", citizen ? new JSONArray().put(c.channelId) : new JSONArray())
                .put("self", new JSONObject().put("citizen", citizen).put("authority", moderator).put("session", new JSONObject().put("allow_rx", allow[1]))
                        .put("tx_blocked", c.txBlocked.contains(self) || c.autoTxBlockNonCitizen && !citizen && !moderator && !allow[0])
                        .put("rx_blocked", c.autoRxBlockNonCitizen && !citizen && !moderator && !allow[1])
                        .put("closed_denied", c.closedNonCitizen && !citizen && !moderator)));
    }

    JSONObject moderation(Channel c, Session s) throws JSONException {
        boolean moderator = canModerate(c, s);
        return new JSONObject().put("moderation", new JSONObject().put("server_id", c.serverId).put("channel_id", c.channelId).put("channel_key", c.key)
                .put("is_global_admin", isAdmin(s)).put("is_moderator", moderator)
                .put("is_grant_operator", s.member != null && c.grantOperator.equals(upper(s.member.username)))
                .put("is_permanent_operator", s.member != null && c.permanentOperators.contains(upper(s.member.username)))
                .put("can_moderate_users", moderator).put("can_edit_channel", moderator).put("channel_owned", moderator)
                .put("grant_operator", new JSONObject().put("username", c.grantOperator).put("reason", c.grantOperator.isEmpty() ? "" : "granted"))
                .put("permanent_operator_usernames", new JSONArray(c.permanentOperators)).put("tx_blocked_usernames", new JSONArray(c.txBlocked)));
    }

    Channel upsert(JSONObject in) {
        Channel c = channelOrNull(in);
        if (c != null) return c;
        c = new Channel();
        c.serverId = in.optInt("server_id", 0);
        c.channelId = in.optInt("channel_id", 0);
        c.key = in.optString("channel_key", "");
        if (c.serverId <= 0 || c.key.isEmpty() && c.channelId <= 0) throw new Refusal(400, "channel_required");
        int numbered = 0;
        for (Channel other : channels.values()) if (other.serverId == c.serverId) numbered++;
        c.number = numbered + 1;
        c.chNo = String.format(Locale.ROOT, "CH%03d", c.number);
        c.chUid = hex(8);
        c.updatedAt = System.currentTimeMillis();
        channels.put(c.serverId + "/" + c.chUid, c);
        return c;
    }

    Channel channelOrNull(JSONObject in) {
        String key = in.optString("channel_key", "").toLowerCase(Locale.ROOT);
        for (Channel c : channels.values()) {
            if (c.serverId != in.optInt("server_id", 0)) continue;
            // The app writes a channel's path as "A/B", "/A/B" or "/A/B/": one channel for all.
            if (!key.replaceAll("^/+|/+$", "").isEmpty() && c.key.replaceAll("^/+|/+$", "").equalsIgnoreCase(key.replaceAll("^/+|/+$", ""))
                    || c.channelId > 0 && c.channelId == in.optInt("channel_id", -1)) {
                if (c.channelId <= 0) c.channelId = in.optInt("channel_id", 0);
                if (c.key.isEmpty()) c.key = in.optString("channel_key", "");
                return c;
            }
        }
        return null;
    }

    Channel channel(JSONObject in) {
        Channel c = channelOrNull(in);
        if (c == null) throw new Refusal(404, "channel_not_found");
        return c;
    }

    boolean isAdmin(Session s) {
        return s.member != null && s.member.role.equals("admin");
    }

    /** Admins, and members that a channel's policy names as its operators, manage it. */
    boolean canModerate(Channel c, Session s) {
        return isAdmin(s) || s.member != null && (s.member.role.equals("moderator") || c.permanentOperators.contains(upper(s.member.username)));
    }

    Session session(String token) {
        Session s = sessions.get(token);
        if (s == null) throw new Refusal(401, "unauthorized");
        return s;
    }

    Member signedMember(String token) {
        Member m = session(token).member;
        if (m == null) throw new Refusal(403, "member_only");
        return m;
    }

    Member member(String username) {
        Member m = members.get(username.trim().toLowerCase(Locale.ROOT));
        if (m == null) throw new Refusal(404, "member_not_found");
        return m;
    }

    Member byPublicId(String publicId) {
        for (Member m : members.values()) if (m.publicId.equalsIgnoreCase(publicId)) return m;
        throw new Refusal(404, "profile_not_found");
    }

    Member findLogin(String login) {
        String key = login.trim().toLowerCase(Locale.ROOT);
        for (Member m : members.values()) {
            if (m.username.toLowerCase(Locale.ROOT).equals(key) || m.email.toLowerCase(Locale.ROOT).equals(key)) return m;
        }
        return null;
    }

    Member change(Member m, String what) {
        m.changedAt.put(what, System.currentTimeMillis());
        return m;
    }

    /** Seconds until a member may change something again, 0 when allowed now. */
    long remaining(Member m, String what, int periodSeconds) {
        Long at = m == null ? null : m.changedAt.get(what);
        return at == null ? 0 : Math.max(0, (at + periodSeconds * 1000L - System.currentTimeMillis()) / 1000);
    }

    void setPassword(Member m, String password) {
        if (password.length() < 8) throw new Refusal(400, "password_too_short");
        m.salt = hex(8);
        m.passwordHash = hash(m.salt, password);
        sessions.values().removeIf(s -> s.member == m);
    }

    String addressDisplay(Member m) {
        if (m.location.isEmpty()) return "";
        return String.join(", ", m.location, m.regency, m.province).replaceAll("(, )+$", "").toUpperCase(Locale.ROOT);
    }

    String photoUrl(Member m) {
        return baseUrl() + "/avatars/" + m.publicId + "?v=" + m.avatarVersion;
    }

    String newToken(Session session) {
        String token = hex(32);
        sessions.put(token, session);
        return token;
    }

    String code() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        return s.toString();
    }

    static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String upper(String name) {
        return name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            query.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return query;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
