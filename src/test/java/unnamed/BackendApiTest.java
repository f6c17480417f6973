package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dk.galbemex.gui.RoboSupport;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BackendStandIn;

/** The backend calls of the account jobs, against the backend stand-in. */
public class BackendApiTest {
    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = RoboSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sibaruga.backend.url");
        backend.stop();
    }

    @Test
    public void memberLoginRefusesAWrongPassword() throws Exception {
        RoboSupport.register(backend, new JSONObject().put("username", "sari_01").put("display_name", "Sari").put("email", "sari@example.org").put("password", "rahasia-sari"));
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
}
