/*
 * Builds the per-user moderation panel: a card with display name, client version, a mute switch
 * and a voice volume slider, followed by action buttons grouped under section headers.
 * addModerationControls picks the buttons from the stored member role, the channel permissions,
 * the channel policy and the user's own permissions. It counts the buttons it adds, so an empty
 * panel shows a notice instead. The smaller helpers add styled rows, headers and buttons, and
 * convert dp to pixels with the activity's display density. A main-thread Handler and a
 * three-thread pool are kept as shared statics.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UiHelper2 {
    /**
     * Lets any thread post work back to the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three tasks run at once; further submissions wait in the pool's queue, and idle
     * threads are kept alive.
     */
    public static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(3);

    /**
     * Adds a full-width (-1 is MATCH_PARENT) button, 38dp tall with 2dp above and below. The
     * runnable is handed to IndexedClickListener rather than being run directly.
     */
    public static void addActionButton(LinearLayout linearLayout, final MainActivity mainActivity, String label, Runnable runnable) {
        final Button button = new Button(mainActivity);
        button.setText(label);
        button.setTextSize(11.0f);
        button.setTextColor(-657416);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.sibaruga_modern_action_bg);
        button.setOnClickListener(new IndexedClickListener(13, runnable));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpToPx(mainActivity, 38));
        layoutParams.setMargins(0, dpToPx(mainActivity, 2), 0, dpToPx(mainActivity, 2));
        linearLayout.addView(button, layoutParams);
    }

    /**
     * Shows one line as "label: value", for example "Client: X 5.1.0", with 1dp padding above and
     * below.
     */
    public static void addInfoRow(LinearLayout linearLayout, MainActivity mainActivity, String label, String value) {
        TextView textView = new TextView(mainActivity);
        textView.setText(label + ": " + value);
        textView.setTextColor(-5787211);
        textView.setTextSize(11.0f);
        textView.setPadding(0, dpToPx(mainActivity, 1), 0, dpToPx(mainActivity, 1));
        linearLayout.addView(textView);
    }

    public static void addSectionHeader(LinearLayout linearLayout, MainActivity mainActivity, String title) {
        TextView textView = new TextView(mainActivity);
        textView.setText(title);
        textView.setTextSize(10.5f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setPadding(dpToPx(mainActivity, 2), dpToPx(mainActivity, 10), 0, dpToPx(mainActivity, 4));
        textView.setTextColor(-8849665);
        textView.setTextSize(11.0f);
        textView.setLetterSpacing(0.05f);
        linearLayout.addView(textView);
    }

    public static void showConfirmDialog(AlertDialog alertDialog, MainActivity mainActivity, String title, String message, IoJsonTask ioJsonTask) {
        // Any dialog still showing is dismissed first, so the confirmation does not stack on top
        // of it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Only the positive button does work, through PositiveClickListener with the task. The
        // negative button has no listener and just closes the dialog.
        AlertDialog create = new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(message).setPositiveButton("YA", new PositiveClickListener(mainActivity, ioJsonTask, 3)).setNegativeButton("BATAL", null).create();
        // The show listener is attached before show(), so it fires for this first showing.
        create.setOnShowListener(new DialogShowListener2(create, 6));
        create.show();
    }

    public static int dpToPx(MainActivity mainActivity, int dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative dp; e.g. density 2.75
        // and 38dp give 104.5 + 0.5 = 105 px.
        return (int) ((mainActivity.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Clears the container and rebuilds the whole panel, so a second call replaces the content
     * rather than appending to it. Every section header is added together with at least one
     * button, so actionCount stays zero exactly when no action section was shown. A null
     * channelPermissions removes the moderation section. A null userPermissions falls back to
     * channelPolicy and skips the session section.
     */
    public static void addModerationControls(final int channelId, ChannelPolicy channelPolicy, UserPermissions userPermissions, ChannelPermissions channelPermissions, final AlertDialog alertDialog, final LinearLayout linearLayout, final User user, final MainActivity mainActivity, final String username, final String channelName) {
        String normalizedKey;
        int actionCount;
        linearLayout.removeAllViews();
        String resolveDisplayName = resolveDisplayName(mainActivity, user, username);
        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(dpToPx(mainActivity, 10), dpToPx(mainActivity, 7), dpToPx(mainActivity, 10), dpToPx(mainActivity, 6));
        linearLayout2.setBackgroundResource(R.drawable.sibaruga_modern_card_bg);
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        addInfoRow(linearLayout2, mainActivity, "Nama tampilan", resolveDisplayName);
        String clientName = user.szClientName;
        // A null or blank client name, and one specific client name, are all shown as the same
        // fixed label.
        String trim = clientName == null ? "" : clientName.trim();
        if (trim.equalsIgnoreCase("TeamTalk5Droid")) {
            trim = "Sibaruga Android";
        }
        if (trim.isEmpty()) {
            trim = "Sibaruga Android";
        }
        // uVersion packs major, minor and patch into its three low bytes
        addInfoRow(linearLayout2, mainActivity, "Client", StringUtils.concat(trim, " ", ((user.uVersion >> 16) & 255) + "." + ((user.uVersion >> 8) & 255) + "." + (user.uVersion & 255)));
        SwitchCompat switchCompat = new SwitchCompat(mainActivity);
        switchCompat.setText("Diamkan Suara");
        switchCompat.setTextColor(-657416);
        switchCompat.setTextSize(12.0f);
        // Starts checked when the bit with value 2 is set in the user's state flags.
        switchCompat.setChecked((user.uUserState & 2) != 0);
        switchCompat.setPadding(0, dpToPx(mainActivity, 5), 0, dpToPx(mainActivity, 1));
        linearLayout2.addView(switchCompat, new LinearLayout.LayoutParams(-1, -2));
        TextView textView = new TextView(mainActivity);
        textView.setText("Volume Suara");
        textView.setTextColor(-5787211);
        textView.setTextSize(11.0f);
        textView.setPadding(0, dpToPx(mainActivity, 4), 0, 0);
        linearLayout2.addView(textView);
        LinearLayout linearLayout3 = new LinearLayout(mainActivity);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        final SeekBar seekBar = new SeekBar(mainActivity);
        seekBar.setMax(100);
        // The slider runs from 0 to 100, and its start position is converted from the user's voice
        // volume by MicGainConverter.
        seekBar.setProgress(MicGainConverter.volumeToProgress(user.nVolumeVoice));
        Button button = new Button(mainActivity);
        button.setText("DEFAULT");
        SibarugaUtils.styleButton(button, false);
        // Zero width with weight 1 lets the slider take all the space left beside the fixed 88dp
        // button.
        linearLayout3.addView(seekBar, new LinearLayout.LayoutParams(0, dpToPx(mainActivity, 40), 1.0f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(mainActivity, 88), dpToPx(mainActivity, 34));
        layoutParams.setMargins(dpToPx(mainActivity, 7), 0, 0, 0);
        linearLayout3.addView(button, layoutParams);
        linearLayout2.addView(linearLayout3);
        // Listeners are attached only after the initial checked state and progress are set, so
        // building the panel does not fire a mute or volume change.
        switchCompat.setOnCheckedChangeListener(new MuteSwitchListener(mainActivity, user));
        seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(mainActivity, user));
        button.setOnClickListener(new IndexedClickListener(14, seekBar));
        // A null channelPermissions makes all five flags false.
        boolean canModerate = channelPermissions != null && channelPermissions.canModerateUsers;
        boolean isModerator = channelPermissions != null && (channelPermissions.isModerator || channelPermissions.isGlobalAdmin);
        // The normalized key must be non-empty, so an empty username never matches, even when
        // grantOperatorUsername is empty too.
        boolean isGrantOperator = channelPermissions != null && !(normalizedKey = ModerationApi.normalizeKey(username)).isEmpty() && normalizedKey.equals(channelPermissions.grantOperatorUsername);
        boolean isPermanentOperator = channelPermissions != null && channelPermissions.permanentOperatorUsernames.contains(ModerationApi.normalizeKey(username));
        boolean isTxBlocked = channelPermissions != null && channelPermissions.txBlockedUsernames.contains(ModerationApi.normalizeKey(username));
        // userPermissions wins when present. Otherwise the policy flag or moderator status grants
        // the right, e.g. a moderator with a null policy can still manage citizens.
        boolean canManageCitizens = userPermissions != null ? userPermissions.canManageCitizens : (channelPolicy != null && channelPolicy.canManageCitizens) || isModerator;
        boolean isCitizen;
        if (userPermissions != null) {
            isCitizen = userPermissions.citizenHere;
        } else {
            // Citizenship is looked up with ChannelPolicyClient's normalizer, while the operator
            // and TX-block lookups above use ModerationApi.normalizeKey.
            isCitizen = channelPolicy != null && channelPolicy.citizenUsernames.contains(ChannelPolicyClient.normalizeUsername(username));
        }
        // The role comes from the activity's private sibaruga_backend preferences, and a null
        // value is treated as empty. Only a trimmed, case-insensitive "admin" adds the two profile
        // buttons.
        String string = mainActivity.getSharedPreferences("sibaruga_backend", 0).getString("member_role", "");
        if ("admin".equalsIgnoreCase(string == null ? "" : string.trim())) {
            addSectionHeader(linearLayout, mainActivity, "PROFIL");
            addActionButton(linearLayout, mainActivity, "EDIT META USER", new UiTaskRunnable(alertDialog, mainActivity, username, 11));
            addActionButton(linearLayout, mainActivity, "BAN DARI SIBARUGA", new MultiTaskRunnable(alertDialog, mainActivity, user, username));
            actionCount = 2;
        } else {
            actionCount = 0;
        }
        if (canModerate) {
            addSectionHeader(linearLayout, mainActivity, "MODERASI");
            // The current grant operator can only be revoked, and only by a moderator. A user who
            // is neither grant nor permanent operator can be granted. A permanent operator gets no
            // grant button here.
            if (isGrantOperator) {
                if (isModerator) {
                    addActionButton(linearLayout, mainActivity, "CABUT OPERATOR", new OperatorActionTask(alertDialog, mainActivity, resolveDisplayName, channelId, channelName));
                    actionCount++;
                }
            } else if (!isPermanentOperator) {
                addActionButton(linearLayout, mainActivity, "GRANT / ALIHKAN OPERATOR", new ChannelOperatorAction(alertDialog, mainActivity, resolveDisplayName, channelId, channelName, username, 0));
                actionCount++;
            }
            // Moderators also manage permanent operators: a permanent operator gets a revoke
            // button, and a citizen who is not one gets a promote button; others get neither.
            if (isModerator) {
                if (isPermanentOperator) {
                    addActionButton(linearLayout, mainActivity, "CABUT OPERATOR TETAP", new ChannelOperatorAction(alertDialog, mainActivity, resolveDisplayName, channelId, channelName, username, 1));
                    actionCount++;
                } else if (isCitizen) {
                    addActionButton(linearLayout, mainActivity, "JADIKAN OPERATOR TETAP", new ChannelOperatorAction(alertDialog, mainActivity, resolveDisplayName, channelId, channelName, username, 2));
                    actionCount++;
                }
            }
            // The TX button toggles: its label and the flag passed to TxBlockAction both follow
            // the current block state. It is always added together with kick, hence the count
            // rises by 2.
            String txLabel = isTxBlocked ? "BUKA BLOKIR TX" : "BLOKIR TX";
            addActionButton(linearLayout, mainActivity, txLabel, new TxBlockAction(alertDialog, mainActivity, isTxBlocked, resolveDisplayName, channelId, channelName, username));
            addActionButton(linearLayout, mainActivity, "KICK DARI CHANNEL", new ChannelOperatorAction(alertDialog, mainActivity, resolveDisplayName, channelId, channelName, username, 3));
            actionCount += 2;
        }
        if (canManageCitizens) {
            addSectionHeader(linearLayout, mainActivity, "KEANGGOTAAN CH");
            // The channel code is appended to the label, e.g. "CABUT WARGA " plus the code, and is
            // also passed on to the task.
            String channelCode = ChannelImageCache.getChannelCode(channelId);
            addActionButton(linearLayout, mainActivity, (isCitizen ? "CABUT WARGA " : "JADIKAN WARGA ").concat(channelCode), new KickOrPromoteTask(alertDialog, mainActivity, isCitizen, resolveDisplayName, channelCode, channelId, channelName, username));
            actionCount++;
        }
        if (userPermissions != null) {
            boolean rxBlocked = userPermissions.rxBlocked;
            boolean txBlocked = userPermissions.txBlocked;
            // Session overrides need both the override right and at least one active block. Each
            // active block gets its own unblock button, tagged 0 for TX and 1 for RX.
            if (userPermissions.canSessionOverride && (txBlocked || rxBlocked)) {
                addSectionHeader(linearLayout, mainActivity, "IZIN SESI");
                if (txBlocked) {
                    addActionButton(linearLayout, mainActivity, "BUKA AUTO BLOKIR TX (SESI)", new DialogChoiceTask(alertDialog, mainActivity, channelId, channelName, username, userPermissions, 0));
                    actionCount++;
                }
                if (rxBlocked) {
                    addActionButton(linearLayout, mainActivity, "BUKA BLOKIR RX (SESI)", new DialogChoiceTask(alertDialog, mainActivity, channelId, channelName, username, userPermissions, 1));
                    actionCount++;
                }
            }
        }
        // Only actionCount decides the notice; the info card above is shown in every case.
        if (actionCount == 0) {
            TextView textView2 = new TextView(mainActivity);
            textView2.setText("Tidak ada aksi moderasi untuk pengguna ini.");
            textView2.setTextColor(-5787211);
            textView2.setTextSize(11.0f);
            textView2.setPadding(0, dpToPx(mainActivity, 10), 0, dpToPx(mainActivity, 10));
            linearLayout.addView(textView2, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * Name priority is a non-blank nickname override, then the trimmed nickname, then the trimmed
     * username. E.g. nickname "  Ana " with no override gives "Ana", and a blank nickname falls
     * back to username, which must be non-null.
     */
    public static String resolveDisplayName(MainActivity mainActivity, User user, String username) {
        String nickname = user.szNickname;
        if (nickname == null) {
            nickname = "";
        }
        String trim = nickname.trim();
        String nicknameOverride = MicGainConverter.getNicknameOverride(mainActivity.getBaseContext(), user);
        if (nicknameOverride != null && !nicknameOverride.trim().isEmpty()) {
            trim = nicknameOverride.trim();
        }
        return !trim.isEmpty() ? trim : username.trim();
    }
}
