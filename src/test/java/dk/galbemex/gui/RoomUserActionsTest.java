/*
 * Exercises the room screen under Robolectric against a local voice server and backend: the
 * profile dialog, the per-user dialog and its moderation actions, long-press context menus, user
 * properties, private chat, the online users list, settings and file downloads. The tests share
 * the fixture's room, service, prefs, backend and server, plus the second voice client `sari`.
 * Most tests enter the room, call withSariInLobi so both clients sit in channel 2, act on views,
 * then poll with await until the result shows in client state, the backend, a toast or a dialog.
 * Tests that need a backend role call signInAs before entering the room.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.nextTo;
import static dk.galbemex.gui.RoboSupport.ofType;
import static dk.galbemex.gui.RoboSupport.touch;
import static dk.galbemex.gui.RoboSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.RemoteFile;
import dk.galbemex.TTMessage;
import dk.galbemex.TextMessage;
import dk.galbemex.User;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelPermissions;
import unnamed.FileDownloadState;
import unnamed.MenuLongClickListener;
import unnamed.ModerationApi;
import unnamed.SibarugaApi;

/**
 * The room's profile dialog, user dialog, context menus, private chat, online users and settings,
 * on the voice-server and backend stand-ins with the real voice service.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomUserActionsTest extends RoomFixture {
    /** A backend member with that role; the room's backend session becomes theirs. */
    void signInAs(String username, String role) throws Exception {
        RoboSupport.register(backend, new JSONObject().put("username", username).put("display_name", "Budi").put("email", username + "@example.org")
                .put("password", "rahasia-budi"));
        // The role is set on the backend first. The prefs below then record the same role for the
        // app's side.
        backend.setRole(username, role);
        // Logs in with the password just registered and stores the token under "guest_token", even
        // though account_type is "member". apply() updates the in-memory prefs at once, so later
        // reads in the test see the values.
        prefs.edit().putString("guest_token", SibarugaApi.loginWithPassword(username, "rahasia-budi").key).putString("account_type", "member")
                .putString("member_username", username).putString("member_role", role).apply();
    }

    /** Sari (voice account "tamu") and the own user in Lobi (channel 2). */
    void withSariInLobi() throws Exception {
        // Connects the second client to the same voice server port that the room uses.
        sari = RoboSupport.sari(server.getPort());
        sari.doJoinChannelByID(2, "");
        service.teamTalk.doJoinChannelByID(2, "");
        // Waits for more than the two own channel IDs. The room's service must also have Sari in
        // usersById with channel 2, or her row may not exist yet when a test looks it up.
        await(() -> service.teamTalk.getMyChannelID() == 2 && sari.getMyChannelID() == 2
                && service.usersById.get(sari.getMyUserID()) != null && service.usersById.get(sari.getMyUserID()).nChannelID == 2);
    }

    /** The row of that user or channel in the room's list. */
    int rowOf(String name) throws Exception {
        ListView list = room.findViewById(R.id.listChannels);
        // Rows appear as server events arrive, so the lookup is polled. The search is run again
        // for the return value, so a row that moved between the two calls yields its new position.
        await(() -> find(list, name) >= 0);
        return find(list, name);
    }

    /**
     * Linear scan that returns the first row whose User nickname or Channel name equals the name,
     * or -1 if none match. Because && binds tighter than ||, each instanceof guards its own cast.
     */
    static int find(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && name.equals(((User) item).szNickname) || item instanceof Channel && name.equals(((Channel) item).szName)) return i;
        }
        return -1;
    }

    /** Long-presses Sari's row and returns the user dialog's content. */
    View openUserDialog() throws Exception {
        ListView list = room.findViewById(R.id.listChannels);
        // Calls the list's long-click listener directly, with a throwaway View and id 0, so no
        // touch events are needed.
        list.getOnItemLongClickListener().onItemLongClick(list, new View(room), rowOf("Sari"), 0);
        // Assumes the long-press opened its dialog synchronously, so the latest dialog is the user
        // dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Presses a button of a dialog once it is there. */
    static void press(View dialogView, String button) throws Exception {
        // Dialog buttons may be added after the dialog shows, so this waits for the label before
        // looking it up again to click it.
        await(() -> withText(dialogView, button) != null);
        withText(dialogView, button).performClick();
    }

    /** Presses a button of the user dialog and confirms with YA. */
    static void confirm(View dialogView, String button) throws Exception {
        // After the button press, the latest dialog is the confirmation, and its positive button
        // confirms the action.
        press(dialogView, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads channel 2's moderation state for the channel key "/Lobi/" from the backend. Any
     * exception becomes an AssertionError, so a failed fetch fails the test.
     */
    ChannelPermissions moderation() {
        try {
            return ModerationApi.fetchModerationState(2, app, "/Lobi/");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    AlertDialog openProfileDialog() {
        // Idling the main looper for 100 ms lets the menu action build and show the dialog before
        // it is fetched as the latest one.
        shadowOf(room).clickMenuItem(R.id.action_statusnick);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileDialogSavesNameStatusAndBusy() throws Exception {
        enterRoom("anggota", "anggota123");
        AlertDialog dialog = openProfileDialog();
        EditText name = dialog.findViewById(R.id.nickname_input);
        EditText status = dialog.findViewById(R.id.status_input);
        assertEquals("Budi", name.getText().toString());
        // A one-letter name is refused with a field error, and the dialog stays open.
        name.setText("B");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Nama tampilan terlalu pendek", name.getError().toString());
        name.setText("Budi Baru");
        // new char[161] holds 161 NUL characters, and replacing them gives 161 'x', one past the
        // 160 limit named in the error.
        status.setText(new String(new char[161]).replace('\0', 'x'));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Status maksimal 160 karakter", status.getError().toString());
        // Neither validation error closes the dialog.
        assertTrue(dialog.isShowing());
        status.setText("Rapat dulu");
        ((CompoundButton) dialog.findViewById(R.id.status_busy)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        User me = new User();
        // Reads the own user back from the server-side client. The mask keeps only the low byte of
        // nStatusMode, where busy is 1.
        await(() -> !dialog.isShowing() && room.getClient().getUser(room.getClient().getMyUserID(), me)
                && "Budi Baru".equals(me.szNickname) && "Rapat dulu".equals(me.szStatusMsg) && (me.nStatusMode & 0xFF) == 1);
        assertEquals("Status: Sibuk", ShadowToast.getTextOfLatestToast());
        // What the room restores on entering this server again, or on its first pass if the save came first.
        SharedPreferences identity = app.getSharedPreferences("sibaruga_identity", Context.MODE_PRIVATE);
        // The keys are prefixed per server, so the status and mode saved here are read back only
        // for this server.
        String server = SibarugaActiveSpeakerPanel.serverPrefsKey(room);
        assertEquals("Rapat dulu", identity.getString(server + "_status", ""));
        assertEquals(1, identity.getInt(server + "_mode", 0));
    }

    @Test
    public void profilePhotoIsUploadedWithTheProfile() throws Exception {
        // A backend member session is needed, because the photo is uploaded to the backend
        // profile.
        signInAs("budi", "member");
        enterRoom("anggota", "anggota123");
        AlertDialog dialog = openProfileDialog();
        // The avatar tap starts an activity, and its intent is taken so the result can be
        // delivered against it.
        dialog.findViewById(R.id.profile_avatar).performClick();
        Intent crop = shadowOf(room).getNextStartedActivity();
        // Builds an 8x8 PNG and returns it Base64-encoded without line breaks in the result extra,
        // as if the started activity had produced it.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(room).receiveResult(crop, android.app.Activity.RESULT_OK,
                new Intent().putExtra("sibaruga_avatar_base64", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)));
        ((EditText) dialog.findViewById(R.id.status_input)).setText("Foto baru");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Foto profil diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        // Confirms through the backend's /me endpoint, using the stored token, that the profile
        // now points at an uploaded avatar.
        assertTrue(SibarugaApi.requestJson("GET", "/me", prefs.getString("guest_token", ""), null).getJSONObject("profile").getString("photo_url").contains("/avatars/"));
    }

    @Test
    public void nicknameResetTakesTheMemberName() throws Exception {
        enterRoom("anggota", "anggota123");
        AlertDialog dialog = openProfileDialog();
        // The prefs change after the dialog is open, so the reset button must read the member
        // display name when clicked.
        prefs.edit().putString("account_type", "member").putString("member_display_name", "Budi Santoso").apply();
        assertEquals("SIMPAN", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.findViewById(R.id.reset_nickname_button).performClick();
        assertEquals("Budi Santoso", ((EditText) dialog.findViewById(R.id.nickname_input)).getText().toString());
    }

    @Test
    public void userDialogMutesSetsTheVolumeAndRefusesWithoutTheRight() throws Exception {
        enterRoom("anggota", "anggota123");
        withSariInLobi();
        // Admin rights come from the stored member_role, so setting the pref is enough for the
        // dialog's admin checks.
        prefs.edit().putString("member_role", "admin").apply();
        View dialog = openUserDialog();
        User shown = new User();
        // The dialog's first CompoundButton. After the click, Sari's uUserState on the room's
        // client has the bit with value 2 set.
        ofType(dialog, CompoundButton.class).performClick();
        assertTrue(service.teamTalk.getUser(sari.getMyUserID(), shown) && (shown.uUserState & 2) != 0);
        // Full slider progress of 100 maps to a voice volume of 2000, and DEFAULT restores 1000.
        ofType(dialog, SeekBar.class).setProgress(100);
        assertTrue(service.teamTalk.getUser(sari.getMyUserID(), shown) && shown.nVolumeVoice == 2000);
        withText(dialog, "DEFAULT").performClick();
        assertTrue(service.teamTalk.getUser(sari.getMyUserID(), shown) && shown.nVolumeVoice == 1000);
        // The role is lowered while the dialog is still open, so the ban button checks the role at
        // press time and answers with a toast.
        prefs.edit().putString("member_role", "member").apply();
        press(dialog, "BAN DARI SIBARUGA");
        assertEquals("Hanya admin yang dapat melakukan BAN.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moderatorBlocksTxMakesCitizenAndGrantsOperator() throws Exception {
        signInAs("budi", "moderator");
        enterRoom("anggota", "anggota123");
        withSariInLobi();
        // Waits until the cached moderation state for channel 2 allows user moderation, so the
        // dialog offers the moderator actions.
        await(() -> ModerationApi.getCachedModeration(2) != null && ModerationApi.getCachedModeration(2).canModerateUsers);
        // Each action opens a fresh user dialog. The backend reports the voice account "tamu" as
        // "TAMU".
        confirm(openUserDialog(), "BLOKIR TX");
        await(() -> moderation().txBlockedUsernames.contains("TAMU"));
        press(openUserDialog(), "BUKA AUTO BLOKIR TX (SESI)");
        await(() -> "Izin sesi diberikan".equals(ShadowToast.getTextOfLatestToast()));
        String token = prefs.getString("guest_token", "");
        // The channel_key "%2FLobi%2F" is the URL-encoded "/Lobi/". The per-session target must
        // now allow transmitting.
        assertTrue(SibarugaApi.requestJson("GET", "/channels/policy/target?server_id=1&channel_id=2&channel_key=%2FLobi%2F&username=TAMU", token, null)
                .getJSONObject("target").getJSONObject("session").getBoolean("allow_tx"));
        confirm(openUserDialog(), "JADIKAN WARGA");
        await(() -> "Keanggotaan TAMU diperbarui.".equals(ShadowToast.getTextOfLatestToast()));
        confirm(openUserDialog(), "GRANT / ALIHKAN OPERATOR");
        await(() -> "TAMU".equals(moderation().grantOperatorUsername));
        confirm(openUserDialog(), "CABUT OPERATOR");
        // Revoking leaves the granted operator username empty rather than null.
        await(() -> moderation().grantOperatorUsername.isEmpty());
    }

    @Test
    public void adminEditsTheUserMetadataAndBans() throws Exception {
        // Registers Sari's voice account on the backend so an admin profile exists for her. The
        // second signInAs then replaces the stored session with the admin's.
        signInAs("tamu", "member");
        signInAs("budi", "admin");
        enterRoom("anggota", "anggota123");
        withSariInLobi();
        press(openUserDialog(), "EDIT META USER");
        // Waits for the metadata dialog by its text, since it opens after the profile is loaded.
        await(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Admin dapat") != null);
        AlertDialog meta = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nextTo(meta.getWindow().getDecorView(), "Status / Pesan")).setText("Diubah admin");
        // Only the status field beside the "Status / Pesan" label is changed before saving.
        meta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !meta.isShowing());
        String token = prefs.getString("guest_token", "");
        assertEquals("Diubah admin", SibarugaApi.requestJson("GET", "/admin/profiles/tamu", token, null).getJSONObject("profile").getString("status_message"));
        press(openUserDialog(), "BAN DARI SIBARUGA");
        // Idling lets the ban dialog show so it can be fetched as the latest.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ban = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText reason = ofType(ban.getWindow().getDecorView(), EditText.class);
        // "ok" has two characters, one short of the three the error asks for, so the dialog keeps
        // the error.
        reason.setText("ok");
        ban.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Alasan minimal 3 karakter", reason.getError().toString());
        reason.setText("Spam");
        ban.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Sari berhasil diban.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful ban sets the backend profile's account_status to "banned".
        assertEquals("banned", SibarugaApi.requestJson("GET", "/admin/profiles/tamu", token, null).getJSONObject("profile").getString("account_status"));
    }

    @Test
    public void contextMenusRemoveAChannelAndBanAUser() throws Exception {
        // The admin voice account, whose menus offer channel removal, voice allowance and channel
        // ban.
        enterRoom("admin", "admin123");
        withSariInLobi();
        ListView list = room.findViewById(R.id.listChannels);
        // Builds the long-click listener for the "Sudut" row by hand, which opens the popup whose
        // items are checked next.
        new MenuLongClickListener(room.channelListAdapter, 0, list.getItemAtPosition(rowOf("Sudut"))).onLongClick(list);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.action_remove).isVisible());
        room.onMenuItemClick(popup.getMenu().findItem(R.id.action_remove));
        // Removing "Sudut" drops channel 5 from the service's channel map.
        await(() -> !service.channelsById.containsKey(5));
        new MenuLongClickListener(room.channelListAdapter, 0, service.channelsById.get(4)).onLongClick(list);
        room.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_allowvoice));
        // Allowing voice on channel 4 stores the value 1 for the key 65535 in its transmitUsers.
        await(() -> Integer.valueOf(1).equals(service.channelsById.get(4).transmitUsers.get(65535)));
        new MenuLongClickListener(room.channelListAdapter, 0, service.channelsById.get(4)).onLongClick(list);
        // Opening the menu again shows the toggled title, so the item now offers to revoke voice.
        assertEquals("LARANG SUARA", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_allowvoice).getTitle().toString());
        new MenuLongClickListener(room.channelListAdapter, 0, list.getItemAtPosition(rowOf("Sari"))).onLongClick(list);
        room.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_banchan));
        // The channel ban takes Sari out of the channel.
        await(() -> sari.getMyChannelID() <= 0);
        sari.doJoinChannelByID(2, "");
        // Sleeps on real time because the rejoin is handled over the network. After it, Sari is
        // still outside any channel, so the ban holds.
        Thread.sleep(300);
        assertTrue(sari.getMyChannelID() <= 0);
    }

    @Test
    public void userRowOpensTheUserPropertiesAndItsMessageButtonTheChat() throws Exception {
        enterRoom("anggota", "anggota123");
        withSariInLobi();
        ListView list = room.findViewById(R.id.listChannels);
        // getView builds a fresh row, and its message button starts the chat.
        list.getAdapter().getView(rowOf("Sari"), null, list).findViewById(R.id.msg_btn).performClick();
        // getNextStartedActivity consumes the chat intent, so the later peek sees only what the
        // row tap starts.
        assertEquals(TextMessageActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // A tap on Sari's row beside its PESAN button, scrolled into the short list. The list drops a
        // tap while its rows change, as they often do just after entering, so the tap is repeated.
        await(() -> {
            list.setSelection(find(list, "Sari"));
            return list.getFirstVisiblePosition() == find(list, "Sari");
        });
        await(() -> {
            // A down and up touch on the list. Idling 100 ms lets the click run before checking
            // whether an activity was started.
            touch(list, MotionEvent.ACTION_DOWN);
            touch(list, MotionEvent.ACTION_UP);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(room).peekNextStartedActivity() != null;
        });
        Intent started = shadowOf(room).getNextStartedActivity();
        // Builds the properties screen from the intent the row tap produced, so it shows the
        // tapped user.
        UserPropActivity props = Robolectric.buildActivity(UserPropActivity.class, started).setup().get();
        await(() -> "Sari".equals(((TextView) props.findViewById(R.id.userprop_nickname)).getText().toString()));
        assertEquals("Lobi", ((TextView) props.findViewById(R.id.userprop_channel)).getText().toString());
    }

    @Test
    public void privateChatSendsShowsAndCopiesMessages() throws Exception {
        // Only a login is needed, since the chat activity is built directly with Sari's user ID.
        logIn("anggota", "anggota123");
        withSariInLobi();
        TextMessageActivity chat = Robolectric.buildActivity(TextMessageActivity.class,
                new Intent(app, TextMessageActivity.class).putExtra("userid", sari.getMyUserID())).setup().get();
        await(() -> "Sari".equals(((TextView) chat.findViewById(R.id.message_peer)).getText().toString()));
        // Sending with an empty input adds nothing to the list.
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(0, chat.messageAdapter.getCount());
        ((EditText) chat.findViewById(R.id.message_input)).setText("Halo Sari, lihat example.org");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(1, chat.messageAdapter.getCount());
        // A successful send clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.message_input)).getText().toString());
        TextMessage received = null;
        // Reads Sari's events, waiting up to 5000 ms each, and skips other events until the first
        // user text message arrives.
        for (TTMessage m; received == null && (m = sari.getMessage(5000)) != null; ) if (m.nEvent == TTMessage.USER_TEXTMSG) received = m.textmessage;
        assertEquals("Halo Sari, lihat example.org", received.szMessage);
        TextMessage reply = new TextMessage();
        // Message type 1 addressed to the own user ID, so the open chat with Sari shows it as the
        // second entry.
        reply.nMsgType = 1;
        reply.nToUserID = service.teamTalk.getMyUserID();
        reply.szMessage = "Halo juga";
        sari.doTextMessage(reply);
        await(() -> chat.messageAdapter.getCount() == 2);
        chat.messageAdapter.getView(0, null, chat.findViewById(R.id.message_list)).performLongClick();
        PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
        // The first popup item is the domain found in the message text, ahead of the copy action.
        assertEquals("example.org", actions.getMenu().getItem(0).getTitle().toString());
        shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().findItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Halo Sari, lihat example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Closing the server drops the connection. Once the own user ID is 0 or below, a send
        // fails with a toast.
        server.close();
        await(() -> service.teamTalk.getMyUserID() <= 0);
        ((EditText) chat.findViewById(R.id.message_input)).setText("Masih di sana?");
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals("Pesan gagal dikirim", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineUsersListsEveryoneWithTheirChannel() throws Exception {
        enterRoom("anggota", "anggota123");
        withSariInLobi();
        shadowOf(room).clickMenuItem(R.id.action_online_users);
        OnlineUsersActivity online = Robolectric.buildActivity(OnlineUsersActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        ListView list = online.findViewById(R.id.online_users_list);
        // Two rows: the own user and Sari.
        await(() -> list.getCount() == 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.online_user_nickname)).getText()).append(((TextView) row.findViewById(R.id.online_user_channel)).getText());
        }
        // Each row's nickname and channel texts are concatenated. On failure, the message shows
        // the whole text that was found.
        assertTrue(shown.toString(), shown.toString().contains("NAMA TAMPILAN : SariCHANNEL : Lobi"));
    }

    /** A tap on the slider at that share of its width. */
    static void slide(SeekBar bar, float share) {
        // The x position is inside the padded track. A width of 300 with 10 px padding on each
        // side and a share of 0.4 gives 10 + 280 × 0.4 = 122, at the vertical middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void settingsDetectThePttKeyAndSetTheMicGainAndTheBluetoothHeadset() throws Exception {
        // The headset proxy is registered before the room starts, so the Bluetooth setting has a
        // headset to use.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        enterRoom("anggota", "anggota123");
        shadowOf(room).clickMenuItem(R.id.action_settings);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        SibarugaPttDetectPreference detect = (SibarugaPttDetectPreference) settings.findPreference("sibaruga_ptt_keycode");
        // Opens the detection dialog. Back is dispatched as down and up and closes it without
        // storing a key.
        detect.onClick();
        AlertDialog detectDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        detectDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detectDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(detectDialog.isShowing());
        detect.onClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // The camera keycode was stored as a string after only its ACTION_DOWN.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(String.valueOf(KeyEvent.KEYCODE_CAMERA), defaults.getString("sibaruga_ptt_keycode", ""));
        assertEquals("Terdeteksi keycode: " + KeyEvent.KEYCODE_CAMERA, detect.getSummary().toString());
        // The slider maps the touch pixel to progress, so only a range is asserted. The stored
        // gain is progress × 10, so a progress of 40 stores 400 and shows "40%".
        slide(settings.findViewById(R.id.mic_gainSeekBar), 0.4f);
        int stored = defaults.getInt("microphonegain", 0);
        assertTrue(stored > 300 && stored < 500 && stored == service.teamTalk.getSoundInputGainLevel());
        assertEquals(stored / 10 + "%", ((TextView) settings.findViewById(R.id.mic_gain_text)).getText().toString());
        ((CheckBoxPreference) settings.findPreference("bluetooth_headset_checkbox")).setChecked(true);
        // Pausing and resuming the room makes it show the stored gain and the Bluetooth setting.
        controller.pause().resume();
        SeekBar roomGain = room.findViewById(R.id.mic_gainSeekBar);
        assertEquals(stored / 10 + "%", ((TextView) room.findViewById(R.id.mic_gain_text)).getText().toString());
        assertEquals(stored / 10, roomGain.getProgress());
        slide(roomGain, 0.7f);
        // A 0.7 slide must move progress past 60, and the service gain follows the newly stored
        // pref.
        await(() -> service.teamTalk.getSoundInputGainLevel() == defaults.getInt("microphonegain", 0) && roomGain.getProgress() > 60);
        assertEquals(defaults.getInt("microphonegain", 0) / 10 + "%", ((TextView) room.findViewById(R.id.mic_gain_text)).getText().toString());
        // Turning the headset on made the room ask for BLUETOOTH_CONNECT, and no SCO request is
        // made before the grant.
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        assertFalse(service.scoManager.scoRequested);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Delivering the grant through the room's callback starts the SCO request.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(service.scoManager.scoRequested);
    }

    @Test
    public void downloadAsksBeforeReplacingAFile() throws Exception {
        logIn("anggota", "anggota123");
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "selamat-datang.txt");
        file.getParentFile().mkdirs();
        // The existing file holds "lama", which is 4 bytes.
        Files.write(file.toPath(), "lama".getBytes());
        RemoteFile remote = new RemoteFile();
        remote.nFileID = 1;
        remote.nChannelID = 2;
        remote.szFileName = "selamat-datang.txt";
        // The remote file has the same name as the existing file, so the download asks before
        // replacing it. Its positive button allows the replacement.
        new FileDownloadState(app, service.teamTalk, 2).download(remote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // More than the 4 old bytes means the download replaced the file.
        await(() -> file.length() > 4);
        assertEquals("Selamat datang di Lobi.\n", new String(Files.readAllBytes(file.toPath())));
    }
}
