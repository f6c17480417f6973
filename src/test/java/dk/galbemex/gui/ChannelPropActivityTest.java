package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;


import com.latimjong.tt5.R;

import dk.galbemex.AudioCodec;
import dk.galbemex.backend.SibarugaTeamTalkService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import unnamed.ChannelPolicyClient;
import unnamed.ChannelPropResult;
import unnamed.SibarugaApi;
import unnamed.SibarugaUtils;
import voiceserver.VoiceServerStandIn;

/**
 * The channel screen as the room opens it: the voice service logged in as admin on the voice
 * server stand-in, the backend stand-in signed in as an admin member.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPropActivityTest {
    VoiceServerStandIn voice;
    BackendStandIn backend;
    ServiceController<SibarugaTeamTalkService> controller;
    SibarugaTeamTalkService service;
    /**
     * Id of the backend server record created in setUp, sent both as an intent extra and as a
     * query parameter.
     */
    int serverId;
    /**
     * Admin session key from the password login, reused for every direct backend request and
     * restored after the expired-token test.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        voice = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        backend = RoboSupport.startBackend();
        serverId = backend.addServer("Lobi Sibaruga", "", false);
        // The member must be registered and promoted to admin before the password login, or the
        // login below cannot return a key.
        RoboSupport.register(backend, new JSONObject().put("username", "admin_ch").put("display_name", "Admin").put("email", "admin@example.org").put("password", "rahasia-admin"));
        backend.setRole("admin_ch", "admin");
        token = SibarugaApi.loginWithPassword("admin_ch", "rahasia-admin").key;
        // commit writes synchronously, so the token and server id are stored before any screen
        // opens; aFailedPolicyChangeIsUndone later overwrites guest_token in this same file.
        RuntimeEnvironment.getApplication().getSharedPreferences("sibaruga_backend", 0).edit().putString("guest_token", token).putInt("active_server_id", serverId).commit();

        controller = Robolectric.buildService(SibarugaTeamTalkService.class).create();
        service = controller.get();
        RoboSupport.bind(service);
        RoboSupport.connect(service, voice.getPort(), "Admin", "admin", "admin123");
        // Waiting for a positive user id and for channel 5 ensures login and the channel list are
        // complete; tests use channels 2 and 5 directly.
        await(() -> service.teamTalk.getMyUserID() > 0 && service.channelsById.containsKey(5));
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the voice server closes, so it is not left talking to a
        // closed server.
        controller.destroy();
        voice.close();
        backend.stop();
        // Clearing the backend URL property keeps it from carrying into the next test.
        System.clearProperty("sibaruga.backend.url");
    }

    /** Opens the screen with the extras the room passes, and waits until the channel is loaded. */
    ChannelPropActivity open(int channelId, String key, boolean moderator) throws InterruptedException {
        // The channel key and server id let the screen find the backend record that matches the
        // voice channel id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPropActivity.class).putExtra("channelid", channelId)
                .putExtra("sibaruga_server_id", serverId).putExtra("sibaruga_channel_key", key);
        // The moderator extra is added only when requested, so a missing extra means the ordinary
        // editor.
        if (moderator) intent.putExtra("sibaruga_moderator_editor", true);
        return start(intent);
    }

    ChannelPropActivity start(Intent intent) throws InterruptedException {
        // setup runs the full create, start, resume sequence; loading is asynchronous, so the
        // await on the loaded flag is needed before any field is read.
        ChannelPropActivity activity = Robolectric.buildActivity(ChannelPropActivity.class, intent).setup().get();
        await(() -> activity.loaded);
        return activity;
    }

    /**
     * Sets the text directly, with no focus or key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    JSONObject backendChannel(int channelId, String key) throws Exception {
        // The key is appended without URL encoding, so a key such as "Lobi/Sudut" goes into the
        // query as is; only the nested "channel" object is returned.
        return SibarugaApi.requestJson("GET", "/channels/state?server_id=" + serverId + "&channel_id=" + channelId + "&channel_key=" + key, token, null)
                .getJSONObject("channel");
    }

    ChannelPropResult presentation() throws Exception {
        // Reads the overlay and running-text presentation for channel 2 under the key "Lobi".
        return SibarugaUtils.getChannelPresentation(serverId, token, "Lobi", 2);
    }

    @Test
    public void savingUpdatesTheVoiceChannelAndItsNumber() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", false);
        // The number row becomes visible only once the backend record has arrived, so typing into
        // it earlier could be overwritten.
        await(() -> activity.channelCodeRow.getVisibility() == View.VISIBLE);
        type(activity, R.id.channame, "Lobi Utama");
        type(activity, R.id.chanmaxusers, "12");
        type(activity, R.id.chan_code, "ch042");
        activity.findViewById(R.id.chan_save).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        await(() -> "Lobi Utama".equals(service.channelsById.get(2).szName));
        assertEquals(12, service.channelsById.get(2).nMaxUsers);
        // The number typed as "ch042" is stored upper-cased as "CH042".
        assertEquals("CH042", backendChannel(2, "Lobi").getString("ch_no"));
    }

    @Test
    public void aRefusedNumberKeepsTheScreenOpenAfterTheVoiceSave() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", false);
        await(() -> activity.channelCodeRow.getVisibility() == View.VISIBLE);
        type(activity, R.id.chantopic, "Topik lain");
        type(activity, R.id.chan_code, "CH1");
        activity.findViewById(R.id.chan_save).performClick();
        // The backend refuses "CH1" with invalid_ch_no, yet the toast confirms the voice
        // properties were already saved; the screen stays open with Save enabled so the number can
        // be corrected.
        await(() -> "Properti TeamTalk tersimpan, tetapi Nomor CH gagal: invalid_ch_no".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.saveButton.isEnabled());
        assertFalse(activity.isFinishing());
        await(() -> "Topik lain".equals(service.channelsById.get(2).szTopic));
    }

    @Test
    public void thePasswordFieldProtectsTheChannel() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", false);
        type(activity, R.id.chanpasswd, "kunci");
        activity.findViewById(R.id.chan_save).performClick();
        await(() -> service.channelsById.get(2).bPassword);
    }

    @Test
    public void addingASubChannelMakesItUnderTheChannel() throws Exception {
        ChannelPropActivity parent = open(2, "Lobi", false);
        parent.findViewById(R.id.sibaruga_add_subchannel).performClick();
        Intent next = shadowOf(parent).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("parentid", 0));
        ChannelPropActivity child = start(next);
        // A sub-channel opened from its parent shows neither the add-sub-channel nor the delete
        // control.
        assertFalse(child.findViewById(R.id.sibaruga_add_subchannel).isShown() || child.findViewById(R.id.sibaruga_delete_channel).isShown());
        type(child, R.id.channame, "Pojok");
        child.findViewById(R.id.chan_save).performClick();
        // The new channel's id is not known in advance, so it is matched by name and by parent id
        // 2.
        await(() -> service.channelsById.values().stream().anyMatch(c -> "Pojok".equals(c.szName) && c.nParentID == 2));
        assertTrue(child.isFinishing());
    }

    @Test
    public void deletingRemovesTheChannelAndItsBackendRecord() throws Exception {
        // Channel 5 is opened with an empty key; the screen works out the key "Lobi/Sudut",
        // checked on itemKey below.
        ChannelPropActivity activity = open(5, "", false);
        await(() -> activity.channelCodeRow.getVisibility() == View.VISIBLE);
        assertEquals("Lobi/Sudut", activity.itemKey);
        activity.findViewById(R.id.sibaruga_delete_channel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation button before the result
        // code is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        await(() -> !service.channelsById.containsKey(5));
        // The backend record is removed after the voice channel, so this loop polls every 20 ms
        // for up to 5000 ms until requestJson throws IllegalStateException with message
        // channel_not_found, and fails if the record outlives the deadline.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                backendChannel(5, "Lobi/Sudut");
            } catch (IllegalStateException e) {
                assertEquals("channel_not_found", e.getMessage());
                break;
            }
            assertTrue("backend record kept", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void codecSettingsAreSavedWithTheChannel() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", false);
        activity.findViewById(R.id.setup_audcodec_btn).performClick();
        Intent codecIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AudioCodecActivity codec = Robolectric.buildActivity(AudioCodecActivity.class, codecIntent).setup().get();
        // Spinner position 0 corresponds to a 120 ms frame, as the frameSizeTable assertion below
        // confirms.
        codec.settings.frameSizeSpinner.setSelection(0);
        ((SeekBar) codec.findViewById(R.id.codec_bitrate)).setProgress(58);
        ((SeekBar) codec.findViewById(R.id.codec_interval)).setProgress(180);
        // The labels show how slider progress maps to values: bitrate progress 58 displays 64
        // kbit/s and interval progress 180 displays 200 msec.
        assertEquals("64 kbit/s", ((TextView) codec.findViewById(R.id.codec_bitrate_label)).getText().toString());
        assertEquals("200 msec", ((TextView) codec.findViewById(R.id.codec_interval_label)).getText().toString());
        assertEquals(120, codec.settings.frameSizeTable.getValue(codec.settings.frameSizeSpinner.getSelectedItemPosition(), -1));
        codec.findViewById(R.id.codec_save).performClick();
        // Robolectric does not route a finished activity's result back on its own, so the codec
        // screen's result code and intent are delivered to the channel screen by hand.
        shadowOf(activity).receiveResult(codecIntent, shadowOf(codec).getResultCode(), shadowOf(codec).getResultIntent());
        assertTrue(activity.saveButton.isEnabled());
        activity.findViewById(R.id.chan_save).performClick();
        // The codec reaches the voice channel only after the channel Save, so the wait is on the
        // stored bitrate becoming 64.
        await(() -> service.channelsById.get(2).audiocodec.nBitrateKbps == 64);
        AudioCodec saved = service.channelsById.get(2).audiocodec;
        assertEquals(200, saved.nIntervalMSec);
        assertEquals(120, saved.nFrameMSec);
    }

    @Test
    public void overlayMessageIsSavedWithItsDurationClamped() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        // Moderator extras make the screen fetch presentation data; fields are edited only after
        // fetching ends so the fetched values cannot overwrite them.
        await(() -> !activity.fetching);
        activity.overlayEnabledBox.setChecked(true);
        type(activity, R.id.overlay_title, "Info");
        type(activity, R.id.overlay_message, "Rapat jam 8");
        type(activity, R.id.overlay_duration, "9999");
        activity.overlayButton.performClick();
        // The duration 9999 is clamped to 3600 in the field as soon as the button is clicked,
        // before the asynchronous save, and 3600 is also what the backend stores.
        assertEquals("3600", activity.overlayDurationEdit.getText().toString());
        await(() -> "Overlay CH diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.overlayButton.isEnabled());
        assertTrue(presentation().overlay.active);
        assertEquals("Rapat jam 8", presentation().overlay.message);
        assertEquals(3600, presentation().overlay.displaySeconds);
    }

    @Test
    public void runningTextIsSaved() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        await(() -> !activity.fetching);
        activity.runningTextEnabledBox.setChecked(true);
        type(activity, R.id.running_text_message, "Selamat datang");
        // Start times use the form year-month-dayThour:minute, the same text the backend returns.
        type(activity, R.id.running_text_starts_at, "2026-01-15T09:05");
        activity.runningTextButton.performClick();
        await(() -> "Running Text CH diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Selamat datang", presentation().runningText.message);
        assertEquals("2026-01-15T09:05", presentation().runningText.startsAt);
    }

    @Test
    public void anActiveOverlayOrRunningTextNeedsAMessage() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        await(() -> !activity.fetching);
        activity.overlayEnabledBox.setChecked(true);
        activity.overlayButton.performClick();
        // With the box checked but no message, the field shows an error and nothing is sent; both
        // buttons stay enabled and neither presentation becomes active.
        assertEquals("Pesan wajib diisi ketika overlay aktif", activity.overlayMessageEdit.getError().toString());
        activity.runningTextEnabledBox.setChecked(true);
        activity.runningTextButton.performClick();
        assertEquals("Pesan wajib diisi ketika running text aktif", activity.runningTextEdit.getError().toString());
        assertTrue(activity.overlayButton.isEnabled() && activity.runningTextButton.isEnabled());
        assertFalse(presentation().overlay.active || presentation().runningText.active);
    }

    @Test
    public void theTimePickerWritesDateAndTime() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        // The EditText held in overlayColorEdit opens a date picker when clicked, followed by a
        // time picker.
        EditText start = activity.overlayColorEdit;
        start.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January.
        date.updateDate(2026, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The time picker appears only after the main looper runs the date dialog's callback.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-01-15T09:05", start.getText().toString());
        start.performClick();
        // When the field already has a value, a click shows a choice list; item 1 empties the
        // field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("", start.getText().toString());
    }

    @Test
    public void policyTogglesAreSentToTheBackend() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        await(() -> activity.currentPolicy != null);
        activity.closedBox.performClick();
        // The policy view is dimmed while a request is pending, so both a zero pending count and
        // full alpha mark the request as finished.
        await(() -> activity.pendingPolicyRequest == 0 && activity.policyView.getAlpha() == 1.0f);
        assertTrue(ChannelPolicyClient.fetchPolicy(activity, 2, "Lobi", "").closedNonCitizen);
        assertTrue(activity.closedBox.isChecked());
    }

    @Test
    public void aFailedPolicyChangeIsUndone() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        await(() -> activity.currentPolicy != null);
        // Replacing the stored token with an invalid one makes the backend refuse the policy
        // change.
        activity.getSharedPreferences("sibaruga_backend", 0).edit().putString("guest_token", "kedaluwarsa").commit();
        activity.closedBox.performClick();
        await(() -> "Gagal memperbarui kebijakan CH".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.closedBox.isChecked());
        assertEquals(1.0f, activity.policyView.getAlpha(), 0);
        // The valid token is restored so fetchPolicy can confirm the backend flag stayed false.
        activity.getSharedPreferences("sibaruga_backend", 0).edit().putString("guest_token", token).commit();
        assertFalse(ChannelPolicyClient.fetchPolicy(activity, 2, "Lobi", "").closedNonCitizen);
    }

    @Test
    public void theTechnicianStatusShowsTheChannelNumber() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        await(() -> activity.channelCodeRow.getVisibility() == View.VISIBLE);
        assertEquals(backendChannel(2, "Lobi").getString("ch_no"), activity.channelCodeView.getText().toString());
    }

    @Test
    public void theModeratorEditorLocksVoiceFieldsAndSavesOnTheBackend() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", true);
        // In moderator mode every voice-side field and the codec button are disabled; only
        // backend-held fields such as the topic remain editable.
        for (int id : new int[]{R.id.channame, R.id.chanpasswd, R.id.chanoppasswd, R.id.chanmaxusers, R.id.chandiskquota, R.id.setup_audcodec_btn, R.id.chan_permanent}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.sibaruga_delete_channel).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.sibaruga_add_subchannel).getParent()).getVisibility());
        type(activity, R.id.chantopic, "Topik baru");
        activity.findViewById(R.id.chan_save).performClick();
        await(activity::isFinishing);
        assertEquals("Topik baru", backendChannel(2, "Lobi").getString("topic"));
        assertEquals("Ngobrol santai", service.channelsById.get(2).szTopic);
    }

    @Test
    public void cancelClosesWithoutSaving() throws Exception {
        ChannelPropActivity activity = open(2, "Lobi", false);
        type(activity, R.id.channame, "Lain");
        activity.findViewById(R.id.chan_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Result code 0 is RESULT_CANCELED, and the voice channel keeps its name.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("Lobi", service.channelsById.get(2).szName);
    }
}
