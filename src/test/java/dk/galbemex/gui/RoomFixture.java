/*
 * Shared JUnit setup for the room test classes that extend it. setUp starts a VoiceServerStandIn
 * and a BackendStandIn and registers a Sibaruga server on the backend. It writes a guest token and
 * that server's id into the sibaruga_backend preferences, creates the voice service, and clears
 * process-wide permission and policy state. Subclasses then call logIn, or enterRoom, which logs
 * in first and opens the room only afterwards. tearDown stops everything again and clears the
 * backend URL property.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.SibarugaTeamTalkService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.BackendStandIn;
import unnamed.ChannelPolicyClient;
import unnamed.ModerationApi;
import voiceserver.VoiceServerStandIn;

/**
 * The voice-server and backend stand-ins with the real voice service, a guest session on server
 * "Sibaruga", and the room opened on the service: what the room's test classes start from.
 */
public abstract class RoomFixture {
    VoiceServerStandIn server;
    BackendStandIn backend;
    ServiceController<SibarugaTeamTalkService> serviceController;
    SibarugaTeamTalkService service;
    ActivityController<SibarugaStableMainActivity> controller;
    SibarugaStableMainActivity room;
    TeamTalkBase sari;
    final Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;
    int serverId;

    @Before
    public void setUp() throws Exception {
        server = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        backend = RoboSupport.startBackend();
        // The backend's id for this server is saved as active_server_id, and a subclass can read
        // it from serverId.
        serverId = backend.addServer("Sibaruga", "127.0.0.1", false);
        prefs = app.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        // guestToken posts to the backend whose URL startBackend has just set, so those calls must
        // stay in this order. The preferences are also written before the service or room exists.
        prefs.edit().putBoolean("background_runtime_guide_v1", true).putInt("active_server_id", serverId)
                .putString("guest_token", RoboSupport.guestToken("Budi")).apply();
        serviceController = Robolectric.buildService(SibarugaTeamTalkService.class).create();
        service = serviceController.get();
        // These requests and caches are static and outlive a test; clearing them keeps one test's
        // permission, moderation or channel-policy answers out of the next test.
        RoboSupport.forgetPermissionRequests();
        ModerationApi.moderationCache.clear();
        ChannelPolicyClient.policyCache.clear();
        ChannelPolicyClient.sessionPolicyCache.clear();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test only logs in and never opens the room.
        if (controller != null) controller.pause().stop().destroy();
        serviceController.destroy();
        if (sari != null) sari.disconnect();
        server.close();
        backend.stop();
        // startBackend set this property; leaving it set would point later test classes at a
        // backend that is already stopped.
        System.clearProperty("sibaruga.backend.url");
    }

    /** The voice service logged in as the server list does it. */
    void logIn(String username, String password) throws Exception {
        RoboSupport.logIn(service, server.getPort(), username, password);
    }

    /** The same, then the room on it. */
    void enterRoom(String username, String password) throws Exception {
        logIn(username, password);
        controller = Robolectric.buildActivity(SibarugaStableMainActivity.class,
                new Intent(app, SibarugaStableMainActivity.class).putExtra("servername", "Sibaruga")).setup();
        room = controller.get();
        // The room is ready once it has a client and that client reports a positive channel id,
        // which follows the service's login and channel join.
        await(() -> room.getClient() != null && room.getClient().getMyChannelID() > 0);
    }
}
