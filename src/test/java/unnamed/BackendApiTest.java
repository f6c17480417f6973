package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BackendStandIn;

/** The backend calls of the account and server-list jobs, against the backend stand-in. */
public class BackendApiTest {
    static BackendStandIn backend;
    static int openServer, membersServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        System.setProperty("sibaruga.voice.host", "localhost");
        System.setProperty("sibaruga.voice.port", "10333");
        backend = new BackendStandIn(0);
        openServer = backend.addServer("Lobi Sibaruga", "lobi.local", false);
        membersServer = backend.addServer("Ruang Anggota", "", true);
        backend.setVoiceAccount("guest", "tamu", "tamu123");
        System.setProperty("sibaruga.backend.url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sibaruga.backend.url");
        backend.stop();
    }

    static String guestToken(String nickname) throws Exception {
        return SibarugaApi.requestJson("POST", "/auth/guest", null, new JSONObject().put("nickname", nickname)).getString("token");
    }

    @Test
    public void guestTokenOpensAVoiceLogin() throws Exception {
        String token = guestToken("Budi");
        ServerConnectionConfig config = SibarugaApi.connectServerConfig(openServer, token, " Budi ");
        assertEquals("Budi", config.nickname);
        assertEquals("tamu", config.username);
        assertEquals(10333, config.tcpPort);
        try {
            SibarugaApi.connectServerConfig(membersServer, token, "Budi");
            fail("a guest got a members-only server");
        } catch (IllegalStateException e) {
            assertEquals("member_only", e.getMessage());
        }
    }

    @Test
    public void memberLoginRefusesAWrongPassword() throws Exception {
        JSONObject form = new JSONObject().put("username", "sari_01").put("display_name", "Sari").put("email", "sari@example.org").put("password", "rahasia-sari");
        JSONObject pending = SibarugaApi.requestJson("POST", "/auth/register", null, form);
        SibarugaApi.requestJson("POST", "/auth/verify", null, new JSONObject().put("verification_id", pending.getString("verification_id"))
                .put("code", backend.lastMail("sari@example.org")));
        try {
            SibarugaApi.loginWithPassword("sari_01", "rahasia-salah");
            fail("a wrong password signed in");
        } catch (IllegalStateException e) {
            assertEquals("invalid_credentials", e.getMessage());
        }
        ListItemInfo session = SibarugaApi.loginWithPassword("SARI@example.org", "rahasia-sari");
        assertEquals(64, session.key.length());
        assertEquals("sari_01", session.subtitle);
        assertEquals("Sari", session.imageUrl);
    }

    @Test
    public void serverListIsReadWithTheToken() throws Exception {
        ArrayList<ServerEntry> servers = SibarugaApi.fetchServers(guestToken("Andi"));
        assertEquals(2, servers.size());
        assertEquals(openServer, servers.get(0).id);
        assertEquals("Lobi Sibaruga", servers.get(0).name);
        assertEquals("lobi.local", servers.get(0).address);
        assertEquals("Ruang Anggota", servers.get(1).name);
        try {
            SibarugaApi.fetchServers("expired");
            fail("an unknown token read the list");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("unauthorized"));
        }
    }
}
