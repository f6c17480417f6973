/*
 * Robolectric tests that drive the room activity into channel 2 and check what the speaker panel,
 * the presentation layout, dialogs and toasts show, and what the backend stores afterwards. Most
 * tests first seed backend state such as members, roles, VIP, channel policy, presentation or
 * backgrounds, then call enterLobi, then act on views and poll with await until the asynchronous
 * UI or backend catches up. The helpers share inherited fixture fields (room, service, backend,
 * prefs, serverId). The session token that signInAs writes to prefs is read back by later
 * assertions. Static address and profile caches are cleared before each test, and drawer syncs are
 * dropped after the fixture's own teardown.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.nextTo;
import static dk.galbemex.gui.RoboSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import dk.galbemex.TeamTalkBase;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.latimjong.tt5.R;

import unnamed.AddressDialogs;
import unnamed.ProfileLookup;
import unnamed.SibarugaApi;

/**
 * The room's speaker panel and what hangs on it (stage reactions, citizen list, channel preview and
 * editor, presentation, policy icons, MEMBER VIP, address, backgrounds) on the voice-server and
 * backend stand-ins with the real voice service.
 */
@RunWith(RobolectricTestRunner.class)
public class StagePanelTest extends RoomFixture {
    /**
     * These caches are static, so they outlive a test; if they were not reset, a flag or a
     * username-to-id entry left by an earlier test would change what the next one sees.
     */
    @Before
    public void clearAddressAndProfileCaches() {
        AddressDialogs.addressRequestRunning.set(false);
        ProfileLookup.publicIdByUsername.clear();
    }

    @After
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        // The next test class starts afresh.
        RoboSupport.forgetDrawerSyncs();
    }

    /** A backend member with that role and VIP state (an address unless location is ""); returns its token. */
    String member(String username, String role, boolean vip, String location) throws Exception {
        // The fixed password here must match the one passed to loginWithPassword below; the
        // location value is stored as given, empty included.
        RoboSupport.register(backend, new JSONObject().put("username", username).put("display_name", "Budi Santoso").put("email", username + "@example.org")
                .put("password", "rahasia-budi").put("location", location));
        // Role and VIP are set on the backend object directly after registration, not through the
        // app.
        backend.setRole(username, role);
        if (vip) backend.setVip(username, true);
        // Only the key field of the login result is returned; tests store it as guest_token or
        // pass it as the token argument of requestJson.
        return SibarugaApi.loginWithPassword(username, "rahasia-budi").key;
    }

    /** The room's backend session becomes that member's. */
    void signInAs(String username, String role, boolean vip) throws Exception {
        // The room reads these prefs when it enters, so signInAs must run before enterLobi; the
        // non-empty location gives this member an address, unlike the empty-location member in
        // requiredAddressNeedsAProvinceThenSaves.
        prefs.edit().putString("guest_token", member(username, role, vip, "Kalosi")).putString("account_type", "member")
                .putString("member_username", username).putString("member_role", role).apply();
    }

    /**
     * The body identifies the channel by server, channel id 2 and path /Lobi/; callers chain put
     * onto it, since put returns the same object, to add endpoint fields.
     */
    JSONObject lobi(String token) throws Exception {
        return new JSONObject().put("server_id", serverId).put("channel_id", 2).put("channel_key", "/Lobi/");
    }

    static byte[] png() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root
        // for the drawable to be found.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/channel_orange.png"));
    }

    /** The voice service logged in as the server list does it, then the room on it, in Lobi (channel 2). */
    void enterLobi(String username, String password) throws Exception {
        enterRoom(username, password);
        // Channel 2 is Lobi; the empty string is the channel password argument.
        service.teamTalk.doJoinChannelByID(2, "");
        // Waiting on both the client's channel and the panel's topicSeq reaching 2 keeps tests
        // from acting before the panel has handled the join.
        await(() -> room.getClient().getMyChannelID() == 2 && panel().topicSeq == 2);
    }

    /** Sari (voice account "tamu") joins Lobi too. */
    void sariInLobi() throws Exception {
        // The second client is stored in the fixture field sari and connects to the same voice
        // server port.
        sari = RoboSupport.sari(server.getPort());
        sari.doJoinChannelByID(2, "");
        // The null check comes first because usersById has no entry until the room's service has
        // learned of the new user.
        await(() -> service.usersById.get(sari.getMyUserID()) != null && service.usersById.get(sari.getMyUserID()).nChannelID == 2);
    }

    SibarugaActiveSpeakerPanel panel() {
        // Found by a view search from the content root on every call rather than cached.
        return SibarugaMainActivity.findActiveSpeakerPanel(room.findViewById(android.R.id.content));
    }

    static View latestDialog() {
        // Null when no dialog has been shown yet; otherwise the latest dialog's decor view, which
        // withText and nextTo search.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens AKSI PANGGUNG from the channel icon and waits for the entitlements it refreshes. */
    View stageDialog(String status) throws Exception {
        panel().pinIcon.performClick();
        // The dialog is taken right after the click, so it is the stage dialog; only its status
        // line arrives later, after the entitlement refresh, hence the await.
        View dialog = latestDialog();
        await(() -> withText(dialog, status) != null);
        return dialog;
    }

    @Test
    public void speakerPanelShowsTheChannelAndWhoTalks() throws Exception {
        enterLobi("anggota", "anggota123");
        sariInLobi();
        // Two users are in channel 2 here, the room's own login and the second client; nameLabel
        // only has to end with the channel name.
        await(() -> panel().nameLabel.getText().toString().endsWith("Lobi") && "2 User".equals(panel().channelLabel.getText().toString()));
        // The speaker label changes only once the second client transmits.
        sari.enableVoiceTransmission(true);
        await(() -> "Sari".equals(panel().userNameLabel.getText().toString()));
    }

    @Test
    public void stageReactionsAreVipOnly() throws Exception {
        enterLobi("anggota", "anggota123");
        // Without signInAs the session is not VIP, so the dialog shows the VIP-only status and a
        // reaction click opens a further notice dialog instead of sending.
        View dialog = stageDialog("Reaksi panggung khusus member VIP");
        withText(dialog, "\uD83D\uDC4F Tepuk tangan").performClick();
        assertNotNull(withText(latestDialog(), "Reaksi panggung tersedia untuk member VIP"));
    }

    @Test
    public void vipReactionIsVerifiedAndShownThenCoolsDown() throws Exception {
        signInAs("budi", "member", true);
        enterLobi("anggota", "anggota123");
        View dialog = stageDialog("Akun VIP aktif");
        withText(dialog, "\uD83D\uDC4F Tepuk tangan").performClick();
        // A single click must produce exactly one counted reaction on the overlay.
        await(() -> panel().overlayView.current != null && panel().overlayView.current.count == 1);
        stageDialog("Akun VIP aktif");
        withText(latestDialog(), "\uD83D\uDC4F Tepuk tangan").performClick();
        // The second click falls inside the cooldown; \d matches one digit, so the remaining wait
        // shown must be 0 to 9 seconds.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Tunggu \\d detik untuk reaksi berikutnya"));
    }

    @Test
    public void reactionNeedsAChannel() throws Exception {
        signInAs("budi", "member", true);
        enterLobi("anggota", "anggota123");
        View dialog = stageDialog("Akun VIP aktif");
        // The dialog is already open when the client leaves, so the channel check has to happen at
        // click time, not when the dialog opens.
        service.teamTalk.doLeaveChannel();
        // A channel id of 0 or below means the client is in no channel.
        await(() -> room.getClient().getMyChannelID() <= 0);
        withText(dialog, "\uD83D\uDD25 Mantap").performClick();
        assertEquals("Belum berada di channel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberVipDialogPreviewsForOthersAndSavesForVip() throws Exception {
        signInAs("budi", "member", false);
        enterLobi("anggota", "anggota123");
        shadowOf(room).clickMenuItem(R.id.action_member_vip);
        await(() -> withText(latestDialog(), "Pratinjau saja") != null);
        // The non-VIP member gets a preview whose save button is not visible.
        assertNotEquals(View.VISIBLE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // Promoting on the backend and reopening shows the dialog refetches VIP status each time
        // it opens.
        backend.setVip("budi", true);
        shadowOf(room).clickMenuItem(R.id.action_member_vip);
        await(() -> withText(latestDialog(), "Fitur hiburan akun VIP") != null);
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) nextTo(vip.getWindow().getDecorView(), "Mahkota avatar")).setSelection(2);
        vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Gaya VIP tersimpan".equals(ShadowToast.getTextOfLatestToast()));
        String token = prefs.getString("guest_token", "");
        // The token is the one signInAs wrote to prefs.
        assertEquals(2, SibarugaApi.requestJson("GET", "/me/vip-style", token, null).getJSONObject("vip_style").getInt("crown_index"));
    }

    @Test
    public void channelIconLongPressListsTheCitizens() throws Exception {
        // This admin only calls the policy endpoint; the room itself signs in with no backend
        // member.
        String admin = member("ketua", "admin", false, "Kalosi");
        // The citizen is added in capitals and the long-press list shows it as USERNAME : SARI.
        SibarugaApi.requestJson("POST", "/channels/policy/citizen", admin, lobi(admin).put("username", "SARI").put("enabled", true));
        enterLobi("anggota", "anggota123");
        panel().pinIcon.performLongClick();
        await(() -> withText(latestDialog(), "USERNAME : SARI") != null);
        assertNotNull(withText(latestDialog(), "WARGA CH"));
    }

    @Test
    public void channelPreviewUploadsAndDeletesTheLogo() throws Exception {
        signInAs("budi", "admin", false);
        enterLobi("anggota", "anggota123");
        panel().nameLabel.performClick();
        withText(latestDialog(), "GANTI / UPLOAD").performClick();
        // The upload option starts the crop activity for a result; the test answers it with a PNG
        // encoded under the extra key the room reads.
        Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(SibarugaAvatarCropActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(room).receiveResult(crop, android.app.Activity.RESULT_OK,
                new Intent().putExtra("sibaruga_avatar_base64", android.util.Base64.encodeToString(png(), android.util.Base64.NO_WRAP)));
        String token = prefs.getString("guest_token", "");
        // The channel key /Lobi/ is URL-encoded as %2FLobi%2F in the query string.
        String state = "/channels/state?server_id=" + serverId + "&channel_id=2&channel_key=%2FLobi%2F";
        await(() -> "Logo channel diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SibarugaApi.requestJson("GET", state, token, null).getJSONObject("channel").getString("logo_url").startsWith("http"));
        panel().nameLabel.performClick();
        withText(latestDialog(), "HAPUS LOGO").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown as an
        // AssertionError; the loop ends once logo_url is empty.
        await(() -> {
            try {
                return SibarugaApi.requestJson("GET", state, token, null).getJSONObject("channel").getString("logo_url").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void channelNameLongPressOpensTheAdminEditor() throws Exception {
        // Only an admin session gets the editor on long press; the intent must carry both the
        // channel id and the server id.
        signInAs("budi", "admin", false);
        enterLobi("admin", "admin123");
        panel().nameLabel.performLongClick();
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals(ChannelPropActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("channelid", 0));
        assertEquals(serverId, editor.getIntExtra("sibaruga_server_id", 0));
    }

    @Test
    public void channelMenuOpensTheModeratorEditorAtItsSection() throws Exception {
        signInAs("budi", "admin", false);
        enterLobi("anggota", "anggota123");
        // The menu item opens the editor at its overlay section in moderator mode.
        shadowOf(room).clickMenuItem(R.id.action_channel_overlay);
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals("overlay", editor.getStringExtra("sibaruga_section"));
        assertTrue(editor.getBooleanExtra("sibaruga_moderator_editor", false));
    }

    @Test
    public void presentationShowsBackgroundRunningTextAndTheNoticeOnce() throws Exception {
        String admin = member("ketua", "admin", false, "Kalosi");
        SibarugaApi.requestJson("PUT", "/channels/presentation", admin, lobi(admin).put("kind", "running_text").put("active", true).put("message", "Selamat datang di Lobi"));
        SibarugaApi.requestJson("PUT", "/channels/presentation", admin, lobi(admin).put("kind", "overlay").put("active", true)
                .put("title", "PENGUMUMAN").put("message", "Rapat jam 8").put("display_seconds", 3));
        // The background key combines the presentation prefix, the server id and channel 2.
        backend.setBackground("presentation:" + serverId + ":2", png(), 30, "contain");
        enterLobi("anggota", "anggota123");
        SibarugaPresentationLayout layout = SibarugaMainActivity.findPresentationLayout(room.findViewById(android.R.id.content));
        // Both the overlay notice and the background image arrive asynchronously after the join.
        await(() -> layout.pendingView != null && layout.overlay.hasImage());
        assertNotNull(withText(layout.pendingView, "PENGUMUMAN"));
        assertNotNull(withText(layout.pendingView, "Rapat jam 8"));
        assertEquals("Selamat datang di Lobi", layout.activeSpeakerText.getText().toString());
        // After the overlay's display time passes, pendingView returns to null, so the notice is
        // not left on screen.
        await(() -> layout.pendingView == null);
    }

    @Test
    public void policyIconsFollowTheChannelPolicyAndNonCitizensLoseRx() throws Exception {
        String admin = member("ketua", "admin", false, "Kalosi");
        // Of the four options only tx blocking is off, so its icon must stay hidden while the
        // icons for the other three show.
        SibarugaApi.requestJson("POST", "/channels/policy/config", admin, lobi(admin).put("closed_non_citizen", true)
                .put("auto_rx_block_non_citizen", true).put("auto_tx_block_non_citizen", false).put("move_talking_users_to_top", true));
        enterLobi("anggota", "anggota123");
        SibarugaPresentationLayout layout = SibarugaMainActivity.findPresentationLayout(room.findViewById(android.R.id.content));
        await(() -> layout.lockIcon.getVisibility() == View.VISIBLE && layout.rxBlockIcon.getVisibility() == View.VISIBLE
                && layout.sendArrowIcon.getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, layout.txBlockIcon.getVisibility());
        // The room's login is not a citizen, so with auto rx block on, output is muted both in the
        // service flag and in the client's sound-output flag.
        await(() -> service.outputMuted && (service.teamTalk.getFlags() & TeamTalkBase.FLAG_SOUND_OUTPUT_MUTE) != 0);
    }

    @Test
    public void memberIdentityAndEntitlementsSyncOnJoin() throws Exception {
        signInAs("budi", "member", false);
        enterLobi("anggota", "anggota123");
        // On join, the voice nickname becomes the backend display name set in member.
        await(() -> "Budi Santoso".equals(service.usersById.get(service.teamTalk.getMyUserID()).szNickname));
        assertEquals("Budi Santoso", prefs.getString("member_display_name", ""));
        // An updated_at above 0 shows the entitlements were fetched and stored during the join.
        await(() -> app.getSharedPreferences("sibaruga_feature_entitlements", Context.MODE_PRIVATE).getLong("updated_at", 0) > 0);
    }

    @Test
    public void backgroundGuideOpensTheSettingsOnce() throws Exception {
        // Removing the flag makes the guide appear; the positive button then starts an activity
        // and sets the flag true so it is not shown again.
        prefs.edit().remove("background_runtime_guide_v1").apply();
        enterLobi("anggota", "anggota123");
        await(() -> withText(latestDialog(), "BUKA PENGATURAN") != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(room).getNextStartedActivity());
        assertTrue(prefs.getBoolean("background_runtime_guide_v1", false));
    }

    @Test
    public void requiredAddressNeedsAProvinceThenSaves() throws Exception {
        // An empty location registers the member without an address, and no member_role is
        // written, unlike signInAs.
        prefs.edit().putString("guest_token", member("budi", "member", false, "")).putString("account_type", "member").putString("member_username", "budi").apply();
        enterLobi("anggota", "anggota123");
        await(() -> withText(latestDialog(), "Provinsi") != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saving with no province selected only shows a toast and keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Pilih Provinsi", ShadowToast.getTextOfLatestToast());
        View form = dialog.getWindow().getDecorView();
        Spinner province = (Spinner) nextTo(form, "Provinsi");
        province.setSelection(1);
        // Idling lets the city spinner fill with the chosen province's entries before one is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) nextTo(form, "Kabupaten / Kota")).setSelection(1);
        ((android.widget.EditText) nextTo(form, "Lokasi / Kelurahan")).setText("kalosi");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Alamat tersimpan".equals(ShadowToast.getTextOfLatestToast()));
        // The saved display is the location uppercased, then city, then province, comma-separated.
        assertEquals("KALOSI, KABUPATEN ACEH SELATAN, ACEH", prefs.getString("member_address_display", ""));
    }

    @Test
    public void backgroundsOfTheAppAndTheOnlineUsersLoad() throws Exception {
        backend.setBackground("global", png(), 40, "cover");
        backend.setBackground("online:" + serverId + ":2", png(), 20, "contain");
        enterLobi("anggota", "anggota123");
        // A separate server-list activity is built because the global background is checked there,
        // as the first child of its content view.
        SibarugaStableServerListActivity list = Robolectric.buildActivity(SibarugaStableServerListActivity.class).setup().get();
        SibarugaGlobalBackgroundLayout global = (SibarugaGlobalBackgroundLayout) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> global.backgroundBitmap != null && global.dimPercent == 40);
        shadowOf(room).clickMenuItem(R.id.action_online_users);
        // The online-users activity is built from the intent the menu item started.
        OnlineUsersActivity online = Robolectric.buildActivity(OnlineUsersActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        SibarugaOnlineUsersBackgroundLayout users = online.findViewById(R.id.online_users_root);
        await(() -> users.usersView.hasImage());
    }

    @Test
    public void audioTestShowsItsProgressAndThePlayback() throws Exception {
        // The audio test is configured on the backend for the Lobi channel path before the room
        // enters.
        backend.setAudioTest(serverId, "/Lobi/", 1);
        enterLobi("anggota", "anggota123");
        // Transmitting only starts once the service's target channel is 2.
        await(() -> service.targetChannelId == 2);
        service.setTransmitting(true);
        await(() -> panel().progressBar.getVisibility() == View.VISIBLE);
        await(() -> "PLAYBACK AUDIO TEST".equals(panel().userNameLabel.getText().toString()));
        // The run is finished when no upload is pending and the progress bar is hidden again.
        await(() -> !service.uploadPending && panel().progressBar.getVisibility() != View.VISIBLE);
    }
}
