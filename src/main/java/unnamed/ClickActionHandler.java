/*
 * One click listener class serves many unrelated controls: the mode chosen at construction selects
 * a branch of onClick, and primary and secondary carry the two objects that branch casts and uses.
 * The three-argument constructor stores its first argument as secondary, the owner (an activity,
 * adapter, holder or layout), and its third as primary, the clicked item or target view. The
 * two-argument constructor fixes mode 10 for a password field and its visibility toggle. Passing
 * objects of the wrong types for a mode fails with ClassCastException only when the click happens.
 * The branches cover time picking, speaker mute, channel and user list actions, server connection,
 * an overflow popup menu, consent and permission gates, avatar picking and removal, password
 * visibility and nickname prefill.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SibarugaAvatarCropActivity;
import dk.galbemex.gui.SibarugaConsentSubmitButton;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaServerRowLayout;
import dk.galbemex.gui.SibarugaStatusDialogLayout;
import dk.galbemex.gui.TextMessageActivity;
import dk.galbemex.gui.UserPropActivity;

public final class ClickActionHandler implements View.OnClickListener {
    /**
     * Modes 0 to 12 have their own branches, and any other value falls through to the nickname
     * prefill branch.
     */
    public final int mode;
    public final Object primary;
    public final Object secondary;

    /**
     * The argument order differs from the field order: the first argument becomes secondary, the
     * owner, and the third becomes primary, the target.
     */
    public ClickActionHandler(Object secondary, int mode, Object primary) {
        this.mode = mode;
        this.secondary = secondary;
        this.primary = primary;
    }

    public ClickActionHandler(EditText editText, ImageButton imageButton) {
        this.mode = 10;
        this.primary = editText;
        this.secondary = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Set only by the popup menu branch: 1 copies the item into the popup and 0 skips it.
        int showItem;
        int currentMode = this.mode;
        Object target = this.primary;
        Object owner = this.secondary;
        switch (currentMode) {
            case 0:
                ChannelPropActivity channelPropActivity = (ChannelPropActivity) owner;
                EditText timeField = (EditText) target;
                // Null text counts as empty; an empty field opens the picker directly, while a
                // filled one first offers a dialog to change or clear the time.
                String timeText = timeField.getText() != null ? EditTextUtils.textOf(timeField) : "";
                if (timeText.isEmpty()) {
                    channelPropActivity.pickTime(timeField, timeText);
                    return;
                } else {
                    new AlertDialog.Builder(channelPropActivity).setTitle("ATUR WAKTU").setItems(new String[]{"PILIH / UBAH WAKTU", "KOSONGKAN"}, new DialogClickHandler(channelPropActivity, timeField, timeText, 0)).setNegativeButton("BATAL", null).show();
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) owner;
                TextView volumeLabel = (TextView) target;
                ActivityState activityState = mainActivity.activityState;
                // Clicks are ignored unless activity state exists and is connected.
                if (activityState == null || !activityState.connected) {
                    return;
                }
                mainActivity.getService().setSpeakerMuted(!mainActivity.getService().isSpeakerMuted());
                mainActivity.updateSpeakerButton((ImageButton) view);
                StringBuilder sb = new StringBuilder();
                // The label reads the mute state after the toggle, so muting shows "0%" and
                // unmuting shows the output volume converted to a percentage.
                sb.append(mainActivity.getService().isSpeakerMuted() ? 0 : MicGainConverter.volumeToPercent(mainActivity.getClient().getSoundOutputVolume()));
                sb.append("%");
                volumeLabel.setText(sb.toString());
                // The content description is built from the label's new text, so screen readers
                // announce the same value that is shown.
                volumeLabel.setContentDescription(mainActivity.getString(R.string.speaker_volume_description, volumeLabel.getText()));
                return;
            case 2:
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) owner;
                Channel channel = (Channel) target;
                // Only the join button reacts; clicks on any other view id do nothing.
                if (view.getId() == R.id.join_btn) {
                    MainActivity joiningActivity = channelListAdapter.mainActivity;
                    joiningActivity.joinChannel(channel);
                    return;
                }
                return;
            case 3:
                ChannelListAdapter messageAdapter = (ChannelListAdapter) owner;
                User user = (User) target;
                Context context = messageAdapter.mainActivity;
                if (view.getId() == R.id.msg_btn) {
                    // The message screen receives the user's id under the "userid" extra.
                    context.startActivity(new Intent(context, TextMessageActivity.class).putExtra("userid", user.nUserID));
                    return;
                }
                return;
            case 4:
                ChannelListAdapter itemAdapter = (ChannelListAdapter) owner;
                MainActivity hostActivity = itemAdapter.mainActivity;
                // A User opens its properties screen with request code 3; a Channel is selected;
                // any other target is ignored.
                if (target instanceof User) {
                    User selectedUser = (User) target;
                    hostActivity.startActivityForResult(new Intent(hostActivity, UserPropActivity.class).putExtra("userid", selectedUser.nUserID), 3);
                    return;
                } else if (!(target instanceof Channel)) {
                    return;
                } else {
                    Channel clickedChannel = (Channel) target;
                    Channel selectedChannel = null;
                    // Only positive channel ids are selected; a channel with id 0 or below clears
                    // the selection by passing null.
                    if (clickedChannel.nChannelID > 0) {
                        selectedChannel = clickedChannel;
                    }
                    hostActivity.selectChannel(selectedChannel);
                    hostActivity.channelListAdapter.notifyDataSetChanged();
                    return;
                }
            case 5:
                ServerViewHolder serverViewHolder = (ServerViewHolder) owner;
                ServerEntry serverEntry = (ServerEntry) target;
                ServerListActivity serverListActivity = serverViewHolder.adapter.activity;
                serverListActivity.selectedServer = serverEntry;
                // The chosen entry is copied into the service before connect is called, and a
                // false return shows the connection error.
                serverListActivity.activityState.getService().serverEntry = serverListActivity.selectedServer;
                if (serverListActivity.activityState.getService().connect()) {
                    return;
                }
                serverListActivity.showError(serverListActivity.getString(R.string.err_connection));
                return;
            case 6:
                MainActivity menuActivity = (MainActivity) owner;
                ImageButton anchorButton = (ImageButton) target;
                Toolbar toolbar = SibarugaApi.findToolbar(menuActivity.getWindow().getDecorView());
                // Without a toolbar there is no menu to copy, so nothing is shown.
                if (toolbar == null) {
                    return;
                }
                // At most one popup is tracked in the shared static field: any earlier popup is
                // cleared and dismissed first, and failures while dismissing are ignored.
                PopupMenu previousPopup = SibarugaApi.popupMenu;
                if (previousPopup != null) {
                    SibarugaApi.popupMenu = null;
                    try {
                        previousPopup.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                Menu menu = toolbar.getMenu();
                // Preparing the toolbar menu first makes each item's visibility and enabled state
                // current before it is copied.
                menuActivity.onPrepareOptionsMenu(menu);
                PopupMenu popupMenu = new PopupMenu(menuActivity, anchorButton);
                SibarugaApi.popupMenu = popupMenu;
                boolean hasVipItem = false;
                for (int index = 0; index < menu.size(); index++) {
                    MenuItem item = menu.getItem(index);
                    int itemId = item.getItemId();
                    // Hidden items and the stream, upload, join and leave actions are never
                    // copied.
                    if (item.isVisible() && itemId != R.id.action_stream && itemId != R.id.action_upload && itemId != R.id.action_join && itemId != R.id.action_leave) {
                        if (menuActivity.activityState != null && menuActivity.activityState.connected && menuActivity.getService() != null && menuActivity.getClient() != null) {
                            UserAccount userAccount = new UserAccount();
                            // While connected, the user's account is fetched for each eligible
                            // item, and its rights bits decide what is shown: bit 8 gates the
                            // new-channel item and bit 16 gates the broadcast item.
                            menuActivity.getClient().getMyUserAccount(userAccount);
                            boolean canCreateChannel = (userAccount.uUserRights & 8) != 0;
                            boolean canBroadcast = (userAccount.uUserRights & 16) != 0;
                            boolean isOperator = (menuActivity.currentChannel == null || !menuActivity.getClient().isChannelOperator(menuActivity.getClient().getMyUserID(), menuActivity.currentChannel.nChannelID)) ? false : true;
                            if (itemId == R.id.action_newchannel) {
                                showItem = canCreateChannel ? 1 : 0;
                            } else if (itemId == R.id.action_edit) {
                                // Editing needs a current channel and either the bit-8 right or
                                // operator status in that channel.
                                showItem = (menuActivity.currentChannel != null && (canCreateChannel || isOperator)) ? 1 : 0;
                            } else {
                                // Besides the gated items, every remaining eligible item is shown;
                                // the broadcast item appears only with bit 16 set.
                                showItem = itemId == R.id.action_broadcast ? canBroadcast ? 1 : 0 : 1;
                            }
                        } else {
                            // When not connected, only the settings and status or nickname items
                            // are offered.
                            showItem = (itemId == R.id.action_settings || itemId == R.id.action_statusnick) ? 1 : 0;
                        }
                        if (showItem != 0) {
                            // The item id, order, title and enabled state are copied, so the
                            // activity's onOptionsItemSelected handles popup choices like toolbar
                            // choices.
                            popupMenu.getMenu().add(0, itemId, item.getOrder(), item.getTitle()).setEnabled(item.isEnabled());
                            if (itemId == R.id.action_member_vip) {
                                hasVipItem = true;
                            }
                        }
                    }
                }
                // The VIP item always appears: if it was not copied from the toolbar, it is added
                // with order 102 and enabled.
                if (!hasVipItem) {
                    popupMenu.getMenu().add(0, R.id.action_member_vip, 102, "MEMBER VIP").setEnabled(true);
                }
                popupMenu.setOnMenuItemClickListener(menuItem -> menuActivity.onOptionsItemSelected(menuItem));
                popupMenu.setOnDismissListener(new PopupDismissListener());
                popupMenu.show();
                // The toolbar's action menu views are hidden after the popup opens.
                SibarugaApi.hideActionMenuViews(menuActivity.getWindow().getDecorView());
                return;
            case 7:
                SibarugaConsentSubmitButton consentButton = (SibarugaConsentSubmitButton) owner;
                View.OnClickListener submitListener = (View.OnClickListener) target;
                View rootView = consentButton.getRootView();
                CheckBox consentBox = rootView != null ? (CheckBox) rootView.findViewById(R.id.sibaruga_register_legal_consent) : null;
                // A missing checkbox is treated like an unchecked one: the wrapped submit listener
                // is not called and a toast asks for consent.
                if (consentBox != null && consentBox.isChecked()) {
                    submitListener.onClick(view);
                    return;
                } else {
                    Toast.makeText(consentButton.getContext(), "Centang persetujuan Syarat dan Ketentuan serta Kebijakan Privasi terlebih dahulu.", Toast.LENGTH_LONG).show();
                    return;
                }
            case 8:
                MainActivity dialogActivity = (MainActivity) owner;
                SibarugaMainActivity sibarugaMainActivity = (SibarugaMainActivity) target;
                // The removal listener runs only from the positive button; the negative button
                // just closes the dialog.
                new AlertDialog.Builder(dialogActivity).setTitle("Hapus Foto Profil").setMessage("Foto profil akan dihapus dari akun Sibaruga.").setPositiveButton("HAPUS", new ConfirmDialogClickListener(2, sibarugaMainActivity)).setNegativeButton("BATAL", null).show();
                return;
            case 9:
                SibarugaServerListActivity avatarActivity = (SibarugaServerListActivity) owner;
                ImageView avatarView = (ImageView) target;
                // The pick mode and the preview view are stored on the activity before the crop
                // screen is launched with request code 5002.
                avatarActivity.avatarPickMode = 1;
                avatarActivity.avatarPreview = avatarView;
                avatarActivity.startActivityForResult(new Intent(avatarActivity, SibarugaAvatarCropActivity.class), 5002);
                return;
            case 10:
                EditText passwordField = (EditText) target;
                ImageButton toggleButton = (ImageButton) owner;
                // The caret is clamped to at least 0 because getSelectionStart returns -1 when
                // there is no selection.
                int max = Math.max(0, passwordField.getSelectionStart());
                // Any transformation method counts as hidden, so the toggle switches between none
                // and the password transformation.
                boolean wasHidden = passwordField.getTransformationMethod() != null;
                passwordField.setTransformationMethod(wasHidden ? null : PasswordTransformationMethod.getInstance());
                // The saved caret is clamped to the current text length before it is restored.
                passwordField.setSelection(Math.min(max, passwordField.length()));
                // After revealing the password, the button shows the eye-off icon and a "hide"
                // description; after hiding it, the plain eye icon and a "show" description.
                toggleButton.setImageResource(wasHidden ? R.drawable.sibaruga_eye_off : R.drawable.sibaruga_eye);
                toggleButton.setContentDescription(wasHidden ? "Sembunyikan password" : "Tampilkan password");
                return;
            case 11:
                ServerEntryHolder serverHolder = (ServerEntryHolder) owner;
                ServerEntry server = (ServerEntry) target;
                SibarugaServerListActivity serverActivity = serverHolder.adapter.activity;
                // While an earlier connection is in progress, a new click only shows a wait
                // message.
                if (serverActivity.connecting) {
                    Toast.makeText(serverActivity, "Sedang menghubungkan. Tunggu hasil koneksi sebelumnya.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String guestToken = serverActivity.prefs().getString("guest_token", "");
                String displayNickname = serverActivity.getDisplayNickname();
                // A missing guest token or an empty display nickname sends the user to onboarding
                // instead of connecting.
                if (guestToken.isEmpty() || displayNickname.isEmpty()) {
                    serverActivity.showOnboardingDialog();
                    return;
                } else {
                    serverActivity.prefs().edit().putInt("active_server_id", server.id).apply();
                    // The flag is set before the task is queued, so a second click during the
                    // attempt hits the wait message above.
                    serverActivity.connecting = true;
                    Toast.makeText(serverActivity, "Menghubungkan ke " + server.name + "...", Toast.LENGTH_SHORT).show();
                    serverActivity.executor.execute(new MultiTaskRunnable(serverActivity, guestToken, server, displayNickname));
                    return;
                }
            case 12:
                SibarugaServerRowLayout rowLayout = (SibarugaServerRowLayout) owner;
                View.OnClickListener rowListener = (View.OnClickListener) target;
                SibarugaServerListActivity rowActivity = (SibarugaServerListActivity) rowLayout.getContext();
                AppPermission appPermission = AppPermission.RECORD_AUDIO;
                // A result of 0 is treated as granted; otherwise permission is requested and the
                // row's own listener is not called, so the user must pick the server again.
                if (ColorMatrices.checkPermission(rowActivity, "android.permission.RECORD_AUDIO") == 0) {
                    rowListener.onClick(view);
                    return;
                } else {
                    appPermission.checkAndRequest(rowActivity, false);
                    Toast.makeText(rowActivity, "Izinkan akses mikrofon terlebih dahulu, lalu pilih server lagi.", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                SibarugaStatusDialogLayout statusLayout = (SibarugaStatusDialogLayout) owner;
                EditText nicknameField = (EditText) target;
                SharedPreferences sharedPreferences = statusLayout.getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
                String nickname;
                // Account type defaults to "guest", and only "member" uses the member fields.
                if ("member".equals(sharedPreferences.getString("account_type", "guest"))) {
                    // Members fall back from display name to name to username
                    nickname = sharedPreferences.getString("member_display_name", "").trim();
                    if (nickname.isEmpty()) {
                        nickname = sharedPreferences.getString("member_name", "").trim();
                        if (nickname.isEmpty()) {
                            nickname = sharedPreferences.getString("member_username", "").trim();
                        }
                    }
                } else {
                    nickname = sharedPreferences.getString("guest_nickname", "").trim();
                }
                // When no nickname is stored, the field is left untouched.
                if (nickname.isEmpty()) {
                    return;
                }
                nicknameField.setText(nickname);
                // The caret is placed after the text and the field takes focus, ready for editing.
                nicknameField.setSelection(nickname.length());
                nicknameField.requestFocus();
                return;
        }
    }
}
