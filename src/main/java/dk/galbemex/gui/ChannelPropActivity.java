package dk.galbemex.gui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.latimjong.tt5.R;

import dk.galbemex.AudioCodec;
import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import unnamed.ActivityState;
import unnamed.ChannelPolicy;
import unnamed.ChannelPolicyClient;
import unnamed.ChannelPropClickListener;
import unnamed.ChannelPropResult;
import unnamed.ChannelPropTask;
import unnamed.ChannelPropTask2;
import unnamed.ChannelTask;
import unnamed.ChannelTask2;
import unnamed.ChatHost;
import unnamed.ClickActionHandler;
import unnamed.DatePickedListener;
import unnamed.EditTextUtils;
import unnamed.ItemActionListener;
import unnamed.UiTask;

/**
 * Edits a channel: its voice properties (extra "channelid"), or a new sub-channel of "parentid".
 * With "sibaruga_moderator_editor" the voice fields are locked and a save goes to the backend
 * only. Policy, overlay and running text are saved on the backend for "sibaruga_server_id" and
 * "sibaruga_channel_key"; "sibaruga_section" names the part to show first.
 */
public class ChannelPropActivity extends AppCompatActivity implements ItemActionListener {

    public final ActivityState activityState = new ActivityState(this);
    /**
     * A copy of the service's channel that the form is written into, or a new channel.
     */
    public Channel channel;
    public boolean loaded, resultLoaded, fetching;
    /**
     * Backend server id and channel key.
     */
    public int itemId;
    public String itemKey;
    public ChannelPolicy currentPolicy;
    public int pendingPolicyRequest;
    public int policyRequests;
    public boolean applyingPolicy;

    public EditText nameEdit, topicEdit, passwordEdit, opPasswordEdit, maxUsersEdit, diskQuotaEdit;
    public CompoundButton permanentBox;
    public EditText channelCodeView;
    public View channelCodeRow, saveButton, policyView, overlaySection, runningTextOption;
    public CompoundButton closedBox, autoTxBox, autoRxBox, moveTalkingBox;
    /**
     * The overlay's start and end times are the fields named color and link.
     */
    public EditText overlayTitleEdit, overlayMessageEdit, overlayDurationEdit, overlayColorEdit, overlayLinkEdit;
    public CompoundButton overlayEnabledBox;
    public View overlayButton, overlayProgress;
    /**
     * The running text's start and end times are the fields named speed and repeat.
     */
    public EditText runningTextEdit, runningTextSpeedEdit, runningTextRepeatEdit;
    public CompoundButton runningTextEnabledBox;
    public View runningTextButton, runningTextProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_prop);
        nameEdit = findViewById(R.id.channame);
        topicEdit = findViewById(R.id.chantopic);
        passwordEdit = findViewById(R.id.chanpasswd);
        opPasswordEdit = findViewById(R.id.chanoppasswd);
        maxUsersEdit = findViewById(R.id.chanmaxusers);
        diskQuotaEdit = findViewById(R.id.chandiskquota);
        permanentBox = findViewById(R.id.chan_permanent);
        channelCodeRow = findViewById(R.id.chan_code_row);
        channelCodeView = findViewById(R.id.chan_code);
        saveButton = findViewById(R.id.chan_save);
        policyView = findViewById(R.id.chan_policy);
        closedBox = findViewById(R.id.chan_policy_closed);
        autoTxBox = findViewById(R.id.chan_policy_auto_tx);
        autoRxBox = findViewById(R.id.chan_policy_auto_rx);
        moveTalkingBox = findViewById(R.id.chan_policy_move_talking);
        overlaySection = findViewById(R.id.chan_overlay);
        overlayEnabledBox = findViewById(R.id.overlay_enabled);
        overlayTitleEdit = findViewById(R.id.overlay_title);
        overlayMessageEdit = findViewById(R.id.overlay_message);
        overlayDurationEdit = findViewById(R.id.overlay_duration);
        overlayColorEdit = findViewById(R.id.overlay_starts_at);
        overlayLinkEdit = findViewById(R.id.overlay_ends_at);
        overlayButton = findViewById(R.id.overlay_save);
        overlayProgress = findViewById(R.id.overlay_progress);
        runningTextOption = findViewById(R.id.chan_running_text);
        runningTextEnabledBox = findViewById(R.id.running_text_enabled);
        runningTextEdit = findViewById(R.id.running_text_message);
        runningTextSpeedEdit = findViewById(R.id.running_text_starts_at);
        runningTextRepeatEdit = findViewById(R.id.running_text_ends_at);
        runningTextButton = findViewById(R.id.running_text_save);
        runningTextProgress = findViewById(R.id.running_text_progress);

        findViewById(R.id.sibaruga_add_subchannel).setOnClickListener(new ChannelPropClickListener(this, 0));
        findViewById(R.id.sibaruga_delete_channel).setOnClickListener(new ChannelPropClickListener(this, 1));
        findViewById(R.id.setup_audcodec_btn).setOnClickListener(new ChannelPropClickListener(this, 2));
        overlayButton.setOnClickListener(new ChannelPropClickListener(this, 3));
        runningTextButton.setOnClickListener(new ChannelPropClickListener(this, 4));
        saveButton.setOnClickListener(new ChannelPropClickListener(this, 5));
        findViewById(R.id.chan_cancel).setOnClickListener(new ChannelPropClickListener(this, 6));
        for (EditText time : new EditText[]{overlayColorEdit, overlayLinkEdit, runningTextSpeedEdit, runningTextRepeatEdit}) {
            time.setOnClickListener(new ClickActionHandler(this, 0, time));
        }
        for (CompoundButton box : new CompoundButton[]{closedBox, autoTxBox, autoRxBox, moveTalkingBox}) {
            box.setOnCheckedChangeListener((button, checked) -> savePolicy());
        }

        SharedPreferences prefs = getSharedPreferences("sibaruga_backend", 0);
        itemId = getIntent().getIntExtra("sibaruga_server_id", prefs.getInt("active_server_id", 0));
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (activityState.connected) {
            unbindService(activityState);
            activityState.onServiceDisconnected(null);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ChatHost service) {
        if (loaded) return;
        int channelId = getIntent().getIntExtra("channelid", 0);
        Channel source = service.channelsById.get(channelId);
        if (source != null) {
            Gson gson = new Gson();
            channel = gson.fromJson(gson.toJson(source), Channel.class);
        } else {
            channel = new Channel();
            channel.nParentID = getIntent().getIntExtra("parentid", 0);
        }
        String key = getIntent().getStringExtra("sibaruga_channel_key");
        itemKey = key == null || key.trim().isEmpty() ? buildChannelKey(channel.nChannelID) : key.trim();
        nameEdit.setText(channel.szName);
        topicEdit.setText(channel.szTopic);
        passwordEdit.setText(channel.szPassword);
        opPasswordEdit.setText(channel.szOpPassword);
        maxUsersEdit.setText(String.valueOf(channel.nMaxUsers));
        diskQuotaEdit.setText(String.valueOf(channel.nDiskQuota / 1024));
        permanentBox.setChecked((channel.uChannelType & 1) != 0);
        loaded = true;
        if (channel.nChannelID <= 0) {
            // A new channel has nothing on the backend yet.
            policyView.setVisibility(View.GONE);
            overlaySection.setVisibility(View.GONE);
            runningTextOption.setVisibility(View.GONE);
            findViewById(R.id.sibaruga_add_subchannel).setVisibility(View.GONE);
            findViewById(R.id.sibaruga_delete_channel).setVisibility(View.GONE);
            return;
        }
        String token = getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "").trim();
        if (getIntent().getBooleanExtra("sibaruga_moderator_editor", false)) {
            new Thread(new ChannelPropTask(this, channel.nChannelID, itemKey, 0), "sibaruga-channel-teknisi").start();
        } else {
            new Thread(new ChannelPropTask2(this, token, itemId, channel.nChannelID, itemKey, 0), "sibaruga-channel-state").start();
        }
        fetching = true;
        new Thread(new ChannelPropTask2(this, token, itemId, channel.nChannelID, itemKey, 1), "sibaruga-channel-presentation").start();
        int policyChannel = channel.nChannelID;
        String policyKey = itemKey;
        new Thread(() -> {
            try {
                ChannelPolicy policy = ChannelPolicyClient.fetchPolicy(this, policyChannel, policyKey, "");
                if (policy != null) runOnUiThread(() -> {
                    currentPolicy = policy;
                    applyPolicy(policy);
                });
            } catch (Exception ignored) {
                // The switches stay as they are.
            }
        }, "sibaruga-channel-policy-load").start();
        showSection(getIntent().getStringExtra("sibaruga_section"));
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
    }

    public final void showSection(String section) {
        View target = "overlay".equals(section) ? overlaySection
                : "running_text".equals(section) ? runningTextOption
                : "topic_policy".equals(section) ? topicEdit : null;
        if (target == null) return;
        ScrollView scroll = findViewById(R.id.chan_scroll);
        scroll.post(() -> scroll.scrollTo(0, target.getTop()));
    }

    public final TeamTalkBase getClient() {
        ChatHost service = activityState.getService();
        return service == null ? null : service.teamTalk;
    }

    /**
     * The backend's key of a channel: its path of names below the root ("A/B"), or "__ROOT__".
     */
    public final String buildChannelKey(int channelId) {
        ChatHost service = activityState.getService();
        if (service == null || getClient() == null) return "";
        int rootId = getClient().getRootChannelID();
        if (channelId == rootId) return "__ROOT__";
        ArrayList<String> names = new ArrayList<>();
        Channel c = service.channelsById.get(channelId);
        for (int depth = 0; c != null && c.nChannelID != rootId && depth < 32; depth++) {
            String name = c.szName == null ? "" : c.szName.trim();
            if (!name.isEmpty()) names.add(name);
            c = service.channelsById.get(c.nParentID);
        }
        Collections.reverse(names);
        return String.join("/", names);
    }

    /**
     * Writes the form into the channel. The admin editor saves it on the voice server, then its
     * number on the backend; the moderator editor hands name and topic to the backend.
     */
    public final void saveChanges() {
        if (channel == null || !loaded) return;
        channel.szName = EditTextUtils.textOf(nameEdit);
        channel.szTopic = EditTextUtils.textOf(topicEdit);
        channel.szPassword = EditTextUtils.textOf(passwordEdit);
        channel.szOpPassword = EditTextUtils.textOf(opPasswordEdit);
        try {
            channel.nMaxUsers = Integer.parseInt(EditTextUtils.textOf(maxUsersEdit));
        } catch (NumberFormatException ignored) {
        }
        try {
            channel.nDiskQuota = Long.parseLong(EditTextUtils.textOf(diskQuotaEdit)) * 1024;
        } catch (NumberFormatException ignored) {
        }
        channel.uChannelType = permanentBox.isChecked() ? channel.uChannelType | 1 : channel.uChannelType & ~1;
        String token = getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "").trim();
        if (getIntent().getBooleanExtra("sibaruga_moderator_editor", false)) {
            new Thread(new ChannelTask(this, token, itemId, itemKey, 0), "sibaruga-channel-moderator-save").start();
            return;
        }
        TeamTalkBase client = getClient();
        if (client == null) return;
        int cmdId = channel.nChannelID > 0 ? client.doUpdateChannel(channel) : client.doMakeChannel(channel);
        if (cmdId <= 0) {
            Toast.makeText(this, getString(R.string.channel_voice_refused), Toast.LENGTH_LONG).show();
            return;
        }
        if (channel.nChannelID <= 0 || itemId <= 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        saveButton.setEnabled(false);
        new Thread(new UiTask(this, token, itemId, channel.nChannelID, itemKey, EditTextUtils.textOf(channelCodeView).toUpperCase(Locale.ROOT), 0),
                "sibaruga-channel-meta-save").start();
    }

    public final void setBusy(boolean busy) {
        saveButton.setEnabled(!busy);
    }

    public static void setBusyViews(View button, View progress, boolean busy) {
        if (button != null) button.setEnabled(!busy);
        if (progress != null) progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public static String errorMessage(Exception e) {
        return SibarugaServerListActivity.localizeError(e);
    }

    /**
     * Opens the date picker, then the time picker; current ("yyyy-MM-ddTHH:mm" or empty) is
     * where they start.
     */
    public final void pickTime(EditText field, String current) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(current));
        } catch (ParseException ignored) {
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickedListener(this, calendar, field),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("PILIH TANGGAL");
        dialog.show();
    }

    /**
     * Sets the policy switches without sending them.
     */
    public final void applyPolicy(ChannelPolicy policy) {
        applyingPolicy = true;
        closedBox.setChecked(policy.closedNonCitizen);
        autoTxBox.setChecked(policy.autoTxBlockNonCitizen);
        autoRxBox.setChecked(policy.autoRxBlockNonCitizen);
        moveTalkingBox.setChecked(policy.moveTalkingUsersToTop);
        for (CompoundButton box : new CompoundButton[]{closedBox, autoTxBox, autoRxBox, moveTalkingBox}) {
            box.setEnabled(policy.canManagePolicy);
        }
        applyingPolicy = false;
    }

    /**
     * Sends the four switches; a failure restores the last policy (ChannelTask2 kind 0).
     */
    public final void savePolicy() {
        if (applyingPolicy || channel == null || channel.nChannelID <= 0) return;
        int request = ++policyRequests;
        pendingPolicyRequest = request;
        policyView.setAlpha(0.5f);
        int channelId = channel.nChannelID;
        String key = itemKey;
        boolean closed = closedBox.isChecked(), autoTx = autoTxBox.isChecked(), autoRx = autoRxBox.isChecked(), moveTalking = moveTalkingBox.isChecked();
        new Thread(() -> {
            try {
                ChannelPolicy policy = ChannelPolicyClient.updateChannelConfig(this, channelId, key, autoTx, autoRx, closed, moveTalking);
                runOnUiThread(() -> {
                    if (request != pendingPolicyRequest) return;
                    pendingPolicyRequest = 0;
                    policyView.setAlpha(1.0f);
                    currentPolicy = policy;
                    applyPolicy(policy);
                });
            } catch (Exception e) {
                runOnUiThread(new ChannelTask2(this, request, channelId, key, 0));
            }
        }, "sibaruga-channel-policy-update").start();
    }

    /**
     * Shows the channel's overlay and running text as the backend holds them.
     */
    public final void applyResult(ChannelPropResult result) {
        overlayEnabledBox.setChecked(result.overlay.active);
        overlayTitleEdit.setText(result.overlay.title);
        overlayMessageEdit.setText(result.overlay.message);
        overlayDurationEdit.setText(String.valueOf(result.overlay.displaySeconds));
        overlayColorEdit.setText(result.overlay.startsAt);
        overlayLinkEdit.setText(result.overlay.endsAt);
        runningTextEnabledBox.setChecked(result.runningText.active);
        runningTextEdit.setText(result.runningText.message);
        runningTextSpeedEdit.setText(result.runningText.startsAt);
        runningTextRepeatEdit.setText(Objects.toString(result.runningText.endsAt, ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) return;
        setBusy(false);
        if (resultCode == RESULT_OK && data != null && channel != null) {
            channel.audiocodec = new Gson().fromJson(data.getStringExtra(AudioCodec.class.getName()), AudioCodec.class);
        }
    }
}
