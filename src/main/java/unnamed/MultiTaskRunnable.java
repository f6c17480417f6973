/*
 * Runs one of eleven UI or network tasks chosen by the int mode, taking its arguments from four
 * untyped Object slots. Each constructor puts its parameters into those slots in its own order,
 * and each branch casts the slots back, so a branch only works when it is built through a
 * constructor whose layout matches its reads. Some branches call a remote API and hand the outcome
 * to the UI thread with runOnUiThread. Others build dialogs whose real work sits in show listeners
 * that receive the input views. Several tasks chain: mode 1 posts mode 2, mode 2 posts mode 3 onto
 * the regency spinner, and mode 5 posts mode 6 onto the district spinner.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaUserRowLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that performs one of several profile, address and moderation tasks,
 * selected by {@link #mode}; the four object fields hold that task's arguments.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 9 each have their own case. Any other value,
     * including the 10 set by the four-argument dialog constructor, falls through to the default
     * ban-dialog branch.
     */
    public final int mode;
    /**
     * The four slots carry the task's arguments. What each slot holds depends on both the mode and
     * the constructor used, so a new caller must pick the overload whose slot order matches the
     * casts in its branch.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Fills the slots for the default branch: first is the dialog to dismiss, second the target
     * User, third the target username string (received here as token) and fourth the activity.
     * Mode 10 has no case of its own, so run() takes the default branch.
     */
    public MultiTaskRunnable(AlertDialog dialog, MainActivity activity, User userId, String token) {
        mode = 10;
        this.first = dialog;
        this.fourth = activity;
        this.second = userId;
        this.third = token;
    }

    @Override
    public void run() {
        int mode = this.mode;

        // Every branch ends with break, so exactly one task runs per call.
        switch (mode) {
            default: {
            // Opens the BAN dialog for the selected user.
            MainActivity activity = (MainActivity) fourth;
            User targetUser = (User) second;
            String targetUsername = (String) third;
            AlertDialog alertDialog = (AlertDialog) first;
            // The passed dialog is dismissed before any checks, so it closes even when the role or
            // input checks below stop the ban dialog from opening.
            alertDialog.dismiss();

            // When the activity is finishing, nothing further is built or shown.
            if (!activity.isFinishing()) {
                SharedPreferences prefs = activity.getSharedPreferences("sibaruga_backend", Activity.MODE_PRIVATE);
                String currentRoleRaw = prefs.getString("member_role", "");
                // A null preference value is turned into an empty string and the value is trimmed,
                // so the role check below sees, for example, " Admin " as "Admin".
                String currentRole = currentRoleRaw == null ? "" : currentRoleRaw.trim();
                String sessionTokenRaw = prefs.getString("guest_token", "");
                String sessionToken = (sessionTokenRaw != null ? sessionTokenRaw : "").trim();
                String safeTarget = targetUsername.trim();

                // Only a saved role equal to "admin", ignoring case, gets past this check. Any
                // other role, including an empty one, only shows a toast.
                if (!"admin".equalsIgnoreCase(currentRole)) {
                    Toast.makeText(activity, "Hanya admin yang dapat melakukan BAN.", Toast.LENGTH_LONG).show();
                } else if (sessionToken.isEmpty() || safeTarget.isEmpty()) {
                    Toast.makeText(activity, "Sesi admin atau username target tidak tersedia.", Toast.LENGTH_LONG).show();
                } else {
                    // The shown name falls back in three steps: the trimmed result of
                    // MicGainConverter.getDisplayName, then the trimmed szNickname, then the
                    // username. For example, a blank display name with a null szNickname shows the
                    // username.
                    String displayRealNickname = MicGainConverter.getDisplayName(activity.getBaseContext(), targetUser);
                    String displayNickname;
                    if (displayRealNickname != null && !displayRealNickname.trim().isEmpty()) {
                        displayNickname = displayRealNickname.trim();
                    } else {
                        displayNickname = (targetUser.szNickname != null && !targetUser.szNickname.trim().isEmpty())
                            ? targetUser.szNickname.trim()
                            : safeTarget;
                    }

                    LinearLayout root = new LinearLayout(activity);
                    root.setOrientation(LinearLayout.VERTICAL);
                    // Padding is 20dp on each side, 8dp on top and none at the bottom.
                    root.setPadding(UiHelper.dpToPx(activity, 20), UiHelper.dpToPx(activity, 8), UiHelper.dpToPx(activity, 20), 0);

                    TextView targetTitle = new TextView(activity);
                    targetTitle.setText("Username: " + safeTarget + "\nNama tampilan: " + displayNickname);
                    targetTitle.setTextColor(0xfff5f7f8);
                    targetTitle.setTextSize(13);
                    targetTitle.setTypeface(targetTitle.getTypeface(), android.graphics.Typeface.BOLD);
                    targetTitle.setPadding(0, 0, 0, UiHelper.dpToPx(activity, 12));
                    root.addView(targetTitle);

                    root.addView(UiHelper.createLabelView(activity, "Alasan BAN"));
                    EditText reasonInput = new EditText(activity);
                    reasonInput.setHint("Wajib diisi, minimal 3 karakter");
                    reasonInput.setSingleLine(false);
                    reasonInput.setMinLines(2);
                    reasonInput.setMaxLines(4);
                    reasonInput.setGravity(Gravity.TOP | Gravity.START);
                    reasonInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    SibarugaUtils.styleInputField(reasonInput);
                    // -1 is MATCH_PARENT, so the reason box fills the width and is fixed at 78dp
                    // high.
                    root.addView(reasonInput, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(activity, 78)));

                    root.addView(UiHelper.createLabelView(activity, "Durasi"));
                    Spinner durationSpinner = new Spinner(activity);
                    ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(activity, R.layout.sibaruga_spinner_item, android.R.id.text1, UiHelper.durationLabels);
                    durationAdapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
                    durationSpinner.setAdapter(durationAdapter);
                    // Preselects the third entry (index 2) of UiHelper.durationLabels as the
                    // default duration.
                    durationSpinner.setSelection(2);
                    durationSpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
                    root.addView(durationSpinner, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(activity, 44)));

                    TextView warning = new TextView(activity);
                    warning.setText("BAN akan mencabut sesi backend, mengganti kredensial TeamTalk, dan langsung mengeluarkan user dari server.");
                    warning.setTextColor(0xfff0c94c);
                    warning.setTextSize(10);
                    warning.setPadding(0, UiHelper.dpToPx(activity, 10), 0, 0);
                    root.addView(warning);

                    // BAN and BATAL get null listeners, so by themselves they only close the
                    // dialog. BanDialogShowListener, which runs once the dialog is shown, receives
                    // the reason box, the duration spinner, the session token, the target and the
                    // display name.
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("BAN USER")
                        .setView(root)
                        .setNegativeButton("BATAL", null)
                        .setPositiveButton("BAN", null)
                        .create();

                    dialog.setOnShowListener(new BanDialogShowListener(activity, dialog, reasonInput, durationSpinner,
                        sessionToken, safeTarget, displayNickname));
                    dialog.show();
                }
            }
            break;
            }
            case 9: {
            // Stores the saved profile and uploads a queued avatar, if any.
            SibarugaServerListActivity activity2 = (SibarugaServerListActivity) first;
            LoginResult profile = (LoginResult) second;
            String displayName = (String) third;
            AlertDialog dialog = (AlertDialog) fourth;

            // The profile's display name and the given address text are both stored in preferences
            // before the dialog closes.
            activity2.prefs().edit()
                .putString("member_display_name", profile.displayName)
                .putString("member_address_display", displayName)
                .apply();
            // The queued image is copied to a local and the activity's preview fields are then
            // cleared. The upload below still gets the image while the activity no longer holds a
            // pending preview.
            String queuedAvatarBase64 = activity2.avatarPreviewBase64;
            activity2.avatarPreviewBase64 = null;
            activity2.avatarPreviewView = null;
            activity2.updateIdentityHeader();
            dialog.dismiss();
            // Nothing is uploaded when no image was queued, for example when the user never picked
            // a new photo in the mode 5 dialog.
            if (queuedAvatarBase64 != null && !queuedAvatarBase64.isEmpty()) {
                String token = activity2.prefs().getString("guest_token", "").trim();
                String callsign = activity2.getMemberUsername();
                // An upload needs both a non-empty guest token and a member account; otherwise a
                // toast asks the user to sign in as a member. ServerListTask is built with mode 2
                // and runs on the activity's executor after the loading indicator is shown.
                if (!token.isEmpty() && activity2.isMemberAccount()) {
                    activity2.showLoading(true);
                    activity2.executor.execute(new ServerListTask(activity2, token, queuedAvatarBase64, callsign, 2));
                } else {
                    activity2.showToast("Silakan masuk sebagai anggota untuk mengubah foto profil.");
                }
            }
            // This toast is shown in every path, including when the avatar upload was refused.
            activity2.showToast("Profil diperbarui.");
            break;
            }
            case 4: {
            AlertDialog loadingDialog = (AlertDialog) third;
            LinearLayout listContainer = (LinearLayout) first;
            MainActivity mainActivity = (MainActivity) fourth;
            Exception ex = (Exception) second;
            // The error is written into the list only while the loading dialog is still showing.
            // If the user has already closed it, the list is left untouched.
            if (loadingDialog.isShowing()) {
                listContainer.removeAllViews();
                // The label joins a fixed text with the trimmed exception message, drawn in orange
                // at size 12, with 22dp of padding above and below.
                TextView errorText = UserListBuilder.createLabel(mainActivity, "Daftar warga gagal dimuat\n" + UserListBuilder.trimOrEmpty(ex.getMessage()), 0xffff9800, 12, false);
                errorText.setGravity(Gravity.CENTER);
                errorText.setPadding(0, UserListBuilder.dpToPx(mainActivity, 22), 0, UserListBuilder.dpToPx(mainActivity, 22));
                listContainer.addView(errorText);
            }
            break;
            }
            case 6: {
            // Preselects the saved regency once the regency spinner has been filled.
            LoginResult currentProfile = (LoginResult) first;
            Spinner regencySpinner = (Spinner) second;
            ArrayList<AddressItem> regencyList = (ArrayList<AddressItem>) third;
            AddressPreviewUpdater addressUpdater = (AddressPreviewUpdater) fourth;
            int selectedRegencyIndex = 0;
            int regencyIndex = 0;
            // Finds the first regency whose id equals the profile's regencyId. The spinner
            // position is the list index plus one, so a match at index 3 selects position 4.
            while (regencyIndex < regencyList.size()) {
                AddressItem regency = regencyList.get(regencyIndex);
                if (currentProfile.regencyId.equals(regency.id)) {
                    selectedRegencyIndex = regencyIndex + 1;
                    break;
                }
                regencyIndex++;
            }
            // A result of 0 means no match, and the spinner keeps its current selection.
            if (selectedRegencyIndex > 0) regencySpinner.setSelection(selectedRegencyIndex);
            // The preview updater runs whether or not a regency was matched, so the address
            // preview always reflects the spinners' current state.
            addressUpdater.run();
            break;
            }
            case 5: {
            // Shows the member's own profile edit dialog.
            SibarugaServerListActivity parent = (SibarugaServerListActivity) second;
            LoginResult updatedProfile = (LoginResult) fourth;
            String token = (String) third;
            String username = (String) first;
            String savedAddress = updatedProfile.addressDisplay;
            // The loading indicator shown before the profile fetch is hidden before the dialog is
            // built.
            parent.showLoading(false);

            ScrollView sv = new ScrollView(parent);
            sv.setFillViewport(false);
            sv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            LinearLayout root = new LinearLayout(parent);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(parent.dp(20), 0, parent.dp(20), 0);
            root.setPadding(parent.dp(18), parent.dp(8), parent.dp(18), 0);
            sv.addView(root, new FrameLayout.LayoutParams(-1, -2));

            SibarugaProfileImageView avatarView = new SibarugaProfileImageView(parent);
            avatarView.setImageResource(R.drawable.man_blue);
            avatarView.setProfileCallsign(username);
            // The new avatar view is registered on the activity and any queued image is dropped.
            // Each dialog therefore starts with no pending avatar, and mode 9 later reads
            // avatarPreviewBase64 for the upload.
            parent.avatarPreviewView = avatarView;
            parent.avatarPreviewBase64 = null;
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(parent.dp(92), parent.dp(92));
            avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
            root.addView(avatarView, avatarParams);

            TextView changeAvatar = new TextView(parent);
            changeAvatar.setText("GANTI FOTO PROFIL");
            changeAvatar.setTextColor(0xffffffff);
            changeAvatar.setTypeface(changeAvatar.getTypeface(), android.graphics.Typeface.BOLD);
            changeAvatar.setGravity(Gravity.CENTER);
            changeAvatar.setPadding(parent.dp(8), parent.dp(10), parent.dp(8), parent.dp(10));
            root.addView(changeAvatar, new LinearLayout.LayoutParams(-1, -2));

            root.addView(parent.createSectionLabel("Nama tampilan"));
            EditText nickInput = new EditText(parent);
            nickInput.setHint("Nama yang ditampilkan di aplikasi");
            nickInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            nickInput.setSingleLine(true);
            // The field shows the trimmed profile display name; when that is blank it shows the
            // activity's display nickname instead. The cursor is then placed at the end of the
            // text.
            nickInput.setText(updatedProfile.displayName.trim().isEmpty() ? parent.getDisplayNickname() : updatedProfile.displayName.trim());
            nickInput.setSelection(nickInput.length());
            root.addView(nickInput, new LinearLayout.LayoutParams(-1, parent.dp(42)));

            root.addView(parent.createSectionLabel("Status"));
            EditText statusInput = new EditText(parent);
            statusInput.setSingleLine(false);
            statusInput.setMinLines(2);
            statusInput.setMaxLines(3);
            statusInput.setGravity(Gravity.TOP | Gravity.START);
            statusInput.setText(updatedProfile.statusMessage);
            SibarugaUtils.styleInputField(statusInput);
            root.addView(statusInput, new LinearLayout.LayoutParams(-1, parent.dp(58)));

            // True only when the saved member_role is "admin", ignoring case. It decides whether
            // the full meta edit button is added below.
            boolean roleMember = "admin".equalsIgnoreCase(parent.prefs().getString("member_role", "").trim());
            // A saved address can only be changed again once the "address" cooldown allows it.
            boolean addressEditable = savedAddress.trim().isEmpty()
                || FeatureEntitlementCache.getCooldownSeconds(parent, "address") >= 0;
            // For example, with a non-blank saved address and a negative cooldown value,
            // addressEditable is false and the whole address form is locked. A blank saved address
            // keeps the form editable whatever the cooldown is.
            boolean addressLocked = !addressEditable;

            View addressLabel = parent.createSectionLabel("Alamat");
            root.addView(addressLabel);
            EditText addressInput = new EditText(parent);
            addressInput.setHint("Alamat");
            addressInput.setInputType(InputType.TYPE_CLASS_TEXT);
            addressInput.setSingleLine(true);
            addressInput.setText(addressLocked ? savedAddress.trim() : "");
            addressInput.setFocusable(false);
            addressInput.setClickable(false);
            addressInput.setCursorVisible(false);
            root.addView(addressInput, new LinearLayout.LayoutParams(-1, parent.dp(42)));

            View provinceLabel = parent.createSectionLabel("Provinsi");
            Spinner addressProvinceSpinner = new Spinner(parent);
            addressProvinceSpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
            View districtLabel = parent.createSectionLabel("Kabupaten / Kota");
            Spinner addressDistrictSpinner = new Spinner(parent);
            addressDistrictSpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
            View locationLabel = parent.createSectionLabel("Lokasi / Kelurahan");
            EditText locationInput = new EditText(parent);
            locationInput.setHint("Contoh: KALOSI");
            locationInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            locationInput.setSingleLine(true);
            TextView addressPreview = new TextView(parent);
            addressPreview.setText("ALAMAT: -");
            addressPreview.setTextColor(0xfff2c94c);
            addressPreview.setTextSize(10);
            addressPreview.setTypeface(addressPreview.getTypeface(), android.graphics.Typeface.BOLD);
            addressPreview.setPadding(0, parent.dp(5), 0, 0);
            root.addView(provinceLabel);
            root.addView(addressProvinceSpinner, new LinearLayout.LayoutParams(-1, parent.dp(42)));
            root.addView(districtLabel);
            root.addView(addressDistrictSpinner, new LinearLayout.LayoutParams(-1, parent.dp(42)));
            root.addView(locationLabel);
            root.addView(locationInput, new LinearLayout.LayoutParams(-1, parent.dp(42)));
            root.addView(addressPreview, new LinearLayout.LayoutParams(-1, -2));
            // When the address is locked, every province, district, location and preview view and
            // its label is GONE; otherwise all of them are visible. addressInput stays hidden in
            // both states.
            int addressVisibility = addressLocked ? android.view.View.GONE : android.view.View.VISIBLE;
            addressLabel.setVisibility(addressVisibility);
            addressInput.setVisibility(android.view.View.GONE);
            provinceLabel.setVisibility(addressVisibility);
            addressProvinceSpinner.setVisibility(addressVisibility);
            districtLabel.setVisibility(addressVisibility);
            addressDistrictSpinner.setVisibility(addressVisibility);
            locationLabel.setVisibility(addressVisibility);
            locationInput.setVisibility(addressVisibility);
            addressPreview.setVisibility(addressVisibility);

            ArrayList<RegionItem> regions = (ArrayList<RegionItem>) parent.loadRegions();
            ArrayList<AddressItem> regencies = new ArrayList<AddressItem>();
            // Position 0 of the province spinner is the "Pilih Provinsi" placeholder, so spinner
            // position p maps to regions.get(p - 1).
            ArrayList<String> provincesNames = new ArrayList<>();
            provincesNames.add("Pilih Provinsi");
            int provinceIndex = 0;
            while (provinceIndex < regions.size()) {
                RegionItem r = regions.get(provinceIndex);
                provinceIndex++;
                provincesNames.add(r.label);
            }
            ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
                parent,
                R.layout.sibaruga_spinner_item,
                android.R.id.text1,
                provincesNames
            );
            provinceAdapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
            addressProvinceSpinner.setAdapter(provinceAdapter);

            // regencies starts empty. The same list instance is handed to the updater, the
            // province listener, the mode 6 follow-up and the show listener, so all of them see
            // whatever the province listener puts into it.
            AddressPreviewUpdater updater = new AddressPreviewUpdater(
                parent,
                addressProvinceSpinner,
                addressDistrictSpinner,
                regions,
                regencies,
                locationInput,
                addressPreview,
                1
            );
            addressProvinceSpinner.setOnItemSelectedListener(
                new ProvinceSelectedListener(parent, regencies, regions, addressDistrictSpinner, updater, 2)
            );
            // Selecting a district and editing the location text both route to the same updater,
            // using dispatch codes 4 and 6.
            addressDistrictSpinner.setOnItemSelectedListener(new OnItemSelectedDispatcher(4, updater));
            locationInput.addTextChangedListener(new TextChangeDispatcher(6, updater));

            // Saved values are only prefilled into an unlocked form; a locked form shows none of
            // these fields.
            if (!addressLocked) {
                String savedProvinceId = updatedProfile.provinceId;
                if (!savedProvinceId.trim().isEmpty()) {
                    // The location text is set before the province is selected, so the updater
                    // works with the saved location once the selection arrives.
                    locationInput.setText(updatedProfile.location);
                    int selectedProvinceIndex = 0;
                    int savedIndex = 0;
                    while (savedIndex < regions.size()) {
                        RegionItem r = regions.get(savedIndex);
                        if (savedProvinceId.equals(r.id)) {
                            // A match at regions index 5 selects spinner position 6, because of
                            // the placeholder.
                            selectedProvinceIndex = savedIndex + 1;
                            break;
                        }
                        savedIndex++;
                    }
                    if (selectedProvinceIndex > 0) {
                        addressProvinceSpinner.setSelection(selectedProvinceIndex);
                        // The regency preselection is posted to the district spinner's message
                        // queue rather than run now. That way it runs after the current work, when
                        // the province selection has had its chance to fill regencies.
                        addressDistrictSpinner.post(new MultiTaskRunnable(regencies, updatedProfile, addressDistrictSpinner, updater, 6));
                    }
                }
            }

            TextView adminFullEdit = null;
            // Only admins get the button, and its listener receives the dialog and the username
            // being edited.
            if (roleMember) {
                adminFullEdit = new TextView(parent);
                adminFullEdit.setText("EDIT META LENGKAP");
                adminFullEdit.setGravity(Gravity.CENTER);
                adminFullEdit.setTypeface(adminFullEdit.getTypeface(), android.graphics.Typeface.BOLD);
                SibarugaUtils.styleActionLabel(adminFullEdit);
                LinearLayout.LayoutParams adminParams = new LinearLayout.LayoutParams(-1, parent.dp(38));
                adminParams.setMargins(0, parent.dp(10), 0, 0);
                root.addView(adminFullEdit, adminParams);
            }

            AlertDialog dialog = new AlertDialog.Builder(parent)
                .setTitle("Edit Profil")
                .setView(sv)
                .setPositiveButton("SIMPAN", null)
                .setNegativeButton("BATAL", null)
                .create();

            changeAvatar.setOnClickListener(new ServerListClickListener(parent, 4));
            // Taps on the avatar go to an IndexedClickListener that holds the change-photo label,
            // so the avatar and the label lead to the same listener setup.
            avatarView.setOnClickListener(new IndexedClickListener(9, changeAvatar));
            if (adminFullEdit != null) {
                adminFullEdit.setOnClickListener(new ServerDialogClickListener(parent, dialog, username));
            }
            // SIMPAN has a null listener. The show listener receives every input, the shared
            // region lists, the token, the username and addressLocked, so it knows whether the
            // address fields apply.
            dialog.setOnShowListener(new ServerDialogShowListener2(
                dialog,
                nickInput,
                statusInput,
                locationInput,
                addressProvinceSpinner,
                addressDistrictSpinner,
                parent,
                token,
                username,
                regencies,
                regions,
                addressLocked
            ));
            // The dismiss listener is created with code 2 for this activity and runs however the
            // dialog is closed.
            dialog.setOnDismissListener(new PreviewDismissListener(parent, 2));
            dialog.show();
            break;
            }
            case 7: {
            SibarugaServerListActivity parent2 = (SibarugaServerListActivity) second;
            String key = (String) third;
            ServerEntry server = (ServerEntry) fourth;
            String callsign = (String) first;
            try {
                // Any exception from this call or from the steps that follow is caught below and
                // reported through ServerErrorNotifier on the UI thread.
                ServerConnectionConfig config = SibarugaApi.connectServerConfig(server.id, key, callsign);
                // A null or blank nickname from the server config is replaced by the callsign. For
                // example, a nickname of "  " becomes the callsign.
                String name = config.nickname == null || config.nickname.trim().isEmpty()
                    ? callsign
                    : config.nickname.trim();
                // Only member accounts store the resolved name as both the display name and the
                // current nickname.
                if (parent2.isMemberAccount()) {
                    parent2.prefs().edit()
                        .putString("member_display_name", name)
                        .putString("member_current_nickname", name)
                        .apply();
                }
                // The connection entry copies credentials, host, ports and the encryption flag
                // from the config, with the resolved nickname and serverType 1.
                ServerEntry entry = new ServerEntry();
                entry.username = config.username;
                entry.password = config.password;
                entry.host = config.host;
                entry.tcpPort = config.tcpPort;
                entry.udpPort = config.udpPort;
                entry.encrypted = config.encrypted;
                entry.nickname = name;
                entry.serverType = 1;
                // The identity saved with the server username and name reuses the member's stored
                // status message, which defaults to an empty string.
                parent2.saveServerIdentity(
                    entry.username,
                    name,
                    parent2.prefs().getString("member_status_message", "")
                );
                // The ready entry goes to BackgroundLoadTask with code 26 on the UI thread.
                parent2.runOnUiThread(new BackgroundLoadTask(parent2, 26, entry));
            } catch (Exception e) {
                parent2.runOnUiThread(new ServerErrorNotifier(parent2, e, 7));
            }
            break;
            }
            case 0: {
            // Refreshes the member's address and asks for one when required.
            String token = (String) third;
            String username = (String) first;
            SharedPreferences prefs = (SharedPreferences) second;
            MainActivity activity = (MainActivity) fourth;
            try {
                LoginResult profile = ProfileLookup.fetchProfile(token, username);
                // The trimmed address is written both to preferences and to
                // SibarugaUserRowLayout's cache for this username, with null in the cache's second
                // argument.
                String targetAddress = profile.addressDisplay.trim();
                prefs.edit().putString("member_address_display", targetAddress).apply();
                SibarugaUserRowLayout.cacheUserInfo(username, null, targetAddress);
                // When a prompt is needed, UiTaskRunnable with code 3 is posted and this branch
                // leaves addressRequestRunning set. In every other outcome, including a failed
                // fetch, the flag is cleared so a later request can start.
                if (profile.needsAddressPrompt) {
                    activity.runOnUiThread(new UiTaskRunnable(activity, username, profile, 3));
                } else {
                    AddressDialogs.addressRequestRunning.set(false);
                }
            } catch (Exception e) {
                AddressDialogs.addressRequestRunning.set(false);
            }
            break;
            }
            case 1: {
            // Loads a member profile for the admin meta editor.
            String token = (String) third;
            String username = (String) first;
            Activity activity = (Activity) fourth;
            SharedPreferences prefs = (SharedPreferences) second;
            try {
                // The username is URL-encoded into the path, so "budi santoso" becomes
                // /admin/profiles/budi+santoso. The request is a GET carrying the token and no
                // body.
                JSONObject resp = SibarugaApi.requestJson("GET", "/admin/profiles/" + URLEncoder.encode(username, "UTF-8"), token, null);
                JSONObject admin = resp.optJSONObject("profile");
                DefaultRegistry profile = new DefaultRegistry(admin);
                // The parsed profile goes to mode 2 on the UI thread through the (Activity,
                // Object, String, Object) constructor, which puts activity, prefs, token and
                // profile into first to fourth, the order mode 2 reads.
                activity.runOnUiThread(new MultiTaskRunnable(activity, prefs, token, profile, 2));
            } catch (Exception e) {
                // Any failure, whether encoding, network or JSON, is handed to ActivityUiTask with
                // code 1 on the UI thread.
                activity.runOnUiThread(new ActivityUiTask(activity, 1));
            }
            break;
            }
            case 2: {
            // Shows the admin meta editor for a member profile.
            Activity mcActivity = (Activity) first;
            SharedPreferences mcPrefs = (SharedPreferences) second;
            String mcToken = (String) third;
            DefaultRegistry profile = (DefaultRegistry) fourth;
            // Nothing is built when the activity is finishing, for example if it closed while mode
            // 1 was fetching.
            if (mcActivity.isFinishing()) break;
            ScrollView sv2 = new ScrollView(mcActivity);
            sv2.setFillViewport(false);
            sv2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            LinearLayout root = new LinearLayout(mcActivity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(UiHelper.dpToPx(mcActivity, 12), UiHelper.dpToPx(mcActivity, 7), UiHelper.dpToPx(mcActivity, 12), UiHelper.dpToPx(mcActivity, 8));
            sv2.addView(root, new FrameLayout.LayoutParams(-1, -2));
            root.addView(UiHelper.createLabelView(mcActivity, "Username (identitas teknis)"));
            EditText usernameEdit = UiHelper.createEditText(mcActivity, (String) profile.username, InputType.TYPE_CLASS_TEXT, true);
            // The username is shown but disabled, so the admin cannot change the account's
            // identity.
            usernameEdit.setEnabled(false);
            root.addView(usernameEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Nama"));
            EditText nameEdit = UiHelper.createEditText(mcActivity, (String) profile.fullName, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, false);
            root.addView(nameEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Email"));
            EditText emailEdit = UiHelper.createEditText(mcActivity, (String) profile.email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false);
            root.addView(emailEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Nickname"));
            EditText nicknameEdit = UiHelper.createEditText(mcActivity, (String) profile.nickname, InputType.TYPE_CLASS_TEXT, false);
            root.addView(nicknameEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Status / Pesan Profil"));
            EditText statusEdit = new EditText(mcActivity);
            statusEdit.setSingleLine(false);
            statusEdit.setMinLines(2);
            statusEdit.setMaxLines(4);
            statusEdit.setGravity(Gravity.TOP | Gravity.START);
            statusEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            statusEdit.setText((String) profile.statusMessage);
            SibarugaUtils.styleInputField(statusEdit);
            root.addView(statusEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 62)));
            root.addView(UiHelper.createLabelView(mcActivity, "Role"));
            Spinner roleSpinner = new Spinner(mcActivity);
            List<String> roles = Arrays.asList("member", "operator", "admin");
            roleSpinner.setAdapter(UiHelper.createSpinnerAdapter(mcActivity, roles));
            // indexOf returns -1 for a role not in the list, and Math.max turns that into 0. A
            // stored role of "Admin" (capitalised) or null therefore preselects "member".
            roleSpinner.setSelection(Math.max(0, roles.indexOf((String) profile.role)));
            root.addView(roleSpinner, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Status Akun"));
            Spinner accountStatusSpinner = new Spinner(mcActivity);
            List<String> accountStatuses = Arrays.asList("active", "suspended", "disabled", "banned");
            accountStatusSpinner.setAdapter(UiHelper.createSpinnerAdapter(mcActivity, accountStatuses));
            // The same fallback applies here: an unknown status preselects "active".
            accountStatusSpinner.setSelection(Math.max(0, accountStatuses.indexOf((String) profile.accountStatus)));
            // A ban can only be lifted through the dedicated unban action.
            accountStatusSpinner.setEnabled(!"banned".equalsIgnoreCase((String) profile.accountStatus));
            root.addView(accountStatusSpinner, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Alamat"));
            TextView addressPreview2 = new TextView(mcActivity);
            String savedAddress = (String) profile.address;
            // A null or blank saved address shows "ALAMAT: -"; otherwise the trimmed address
            // follows the prefix.
            addressPreview2.setText(savedAddress != null && !savedAddress.trim().isEmpty() ? "ALAMAT: " + ((String) profile.address).trim() : "ALAMAT: -");
            addressPreview2.setTextColor(0xfff0c94c);
            addressPreview2.setTextSize(10);
            addressPreview2.setPadding(0, 0, 0, UiHelper.dpToPx(mcActivity, 4));
            root.addView(addressPreview2, new LinearLayout.LayoutParams(-1, -2));
            root.addView(UiHelper.createLabelView(mcActivity, "Provinsi"));
            Spinner provsSpinner = new Spinner(mcActivity);
            provsSpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
            root.addView(provsSpinner, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Kabupaten / Kota"));
            Spinner regencySpinner = new Spinner(mcActivity);
            regencySpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
            root.addView(regencySpinner, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));
            root.addView(UiHelper.createLabelView(mcActivity, "Lokasi / Kelurahan"));
            EditText locationEdit = UiHelper.createEditText(mcActivity, (String) profile.location, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, false);
            locationEdit.setHint("Contoh: KALOSI");
            root.addView(locationEdit, new LinearLayout.LayoutParams(-1, UiHelper.dpToPx(mcActivity, 42)));

            // The region list is parsed once from the bundled JSON and cached.
            ArrayList<RegionItem> provinces = UiHelper.pendingItems;
            if (provinces == null) {
                provinces = new ArrayList<>();
                // The resource is read on the calling thread the first time this branch runs. The
                // try-with-resources closes both the reader and the stream.
                try (InputStream is = mcActivity.getResources().openRawResource(R.raw.sibaruga_indonesia_regions);
                        BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                    JSONObject regionsJson = new JSONObject(sb.toString());
                    JSONArray provArray = regionsJson.optJSONArray("provinces");
                    if (provArray != null) {
                        for (int i = 0; i < provArray.length(); i++) {
                            JSONObject provJson = provArray.optJSONObject(i);
                            if (provJson != null) {
                                ArrayList<AddressItem> regencies = new ArrayList<>();
                                JSONArray regArray = provJson.optJSONArray("regencies");
                                if (regArray != null) {
                                    for (int j = 0; j < regArray.length(); j++) {
                                        JSONObject regJson = regArray.optJSONObject(j);
                                        if (regJson != null) {
                                            regencies.add(new AddressItem(regJson.optString("id", ""), regJson.optString("code", ""), regJson.optString("label", "")));
                                        }
                                    }
                                }
                                // Provinces and regencies missing an id, code or label get empty
                                // strings, and null array entries are skipped.
                                provinces.add(new RegionItem(provJson.optString("id", ""), provJson.optString("code", ""), provJson.optString("label", ""), regencies));
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The list is cached even when parsing failed part way, so a broken or empty
                // result is kept and not read again.
                UiHelper.pendingItems = provinces;
            }

            ArrayList<AddressItem> currentRegencies = new ArrayList<>();
            List<String> provinceLabels = new ArrayList<>();
            provinceLabels.add("Pilih Provinsi");
            // Each entry reads "label  •  code" after the placeholder at position 0.
            for (RegionItem province : provinces) provinceLabels.add(province.label + "  •  " + province.code);
            provsSpinner.setAdapter(UiHelper.createSpinnerAdapter(mcActivity, provinceLabels));

            // currentRegencies starts empty and is shared by the form task, the province listener,
            // the mode 3 follow-up and the show listener.
            AddressFormTask task = new AddressFormTask(provsSpinner, regencySpinner, provinces, currentRegencies, locationEdit, addressPreview2);
            provsSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(currentRegencies, provinces, regencySpinner, mcActivity, task));
            // Regency changes and location edits both route to the same form task, using dispatch
            // codes 2 and 3.
            regencySpinner.setOnItemSelectedListener(new OnItemSelectedDispatcher(2, task));
            locationEdit.addTextChangedListener(new TextChangeDispatcher(3, task));

            String savedProvinceId = (String) profile.provinceId;
            if (savedProvinceId != null && !savedProvinceId.trim().isEmpty()) {
                // Only the first province with a matching id is selected, at index plus one
                // because of the placeholder. If no province matches, nothing is posted.
                for (int i = 0; i < provinces.size(); i++) {
                    if (((String) profile.provinceId).equals(provinces.get(i).id)) {
                        provsSpinner.setSelection(i + 1);
                        // The regency lookup is posted to the regency spinner's queue, so it runs
                        // after the province selection has been handled rather than immediately.
                        regencySpinner.post(new MultiTaskRunnable(currentRegencies, profile, regencySpinner, task, 3));
                        break;
                    }
                }
            }

            TextView note = new TextView(mcActivity);
            note.setText("Admin dapat mengubah metadata profil. Username tetap dikunci. Status banned hanya dapat dicabut melalui tindakan Cabut BAN.");
            note.setTextColor(0xffa7b1b5);
            note.setTextSize(10);
            note.setPadding(0, UiHelper.dpToPx(mcActivity, 8), 0, 0);
            root.addView(note, new LinearLayout.LayoutParams(-1, -2));

            String currentNickname = (String) profile.nickname;
            AlertDialog dialog = new AlertDialog.Builder(mcActivity)
                .setTitle("Edit Meta • " + (currentNickname != null && !currentNickname.trim().isEmpty() ? ((String) profile.nickname).trim() : (String) profile.username))
                .setView(sv2)
                .setPositiveButton("SIMPAN", null)
                .setNegativeButton("BATAL", null)
                .create();
            // The show listener receives every editable view, both region lists, the original
            // profile, the token, the preferences and the scroll view.
            dialog.setOnShowListener(new ProfileDialogShowListener(dialog, nameEdit, emailEdit, nicknameEdit, statusEdit, locationEdit, provsSpinner, regencySpinner, provinces, currentRegencies, profile, mcActivity, roleSpinner, accountStatusSpinner, mcToken, mcPrefs, sv2));
            dialog.show();
            break;
            }
            case 3: {
            // Preselects the saved regency in the admin meta editor.
            ArrayList<AddressItem> regencyList = (ArrayList<AddressItem>) third;
            DefaultRegistry profile = (DefaultRegistry) first;
            Spinner regencySpinner = (Spinner) second;
            AddressFormTask task = (AddressFormTask) fourth;
            int selectedRegencyIndex = 0;
            // Same matching as mode 6: the first regency with the profile's regencyId is selected
            // at index plus one, and no match leaves the spinner as it is.
            for (int i = 0; i < regencyList.size(); i++) {
                if (((String) profile.regencyId).equals(regencyList.get(i).id)) {
                    selectedRegencyIndex = i + 1;
                    break;
                }
            }
            if (selectedRegencyIndex > 0) {
                regencySpinner.setSelection(selectedRegencyIndex);
            }
            // The form task runs whether or not a regency matched, so the preview matches the
            // final spinner state.
            task.run();
            break;
            }
            case 8: {
            // Handles a member sign-in result: either a further verification step or the finished session.
            SibarugaServerListActivity activity = (SibarugaServerListActivity) second;
            MemberAuthResult result = (MemberAuthResult) fourth;
            String loginKey = (String) third;
            String loginName = (String) first;
            // The loading indicator from the sign-in request is hidden before either outcome is
            // handled.
            activity.showLoading(false);
            boolean requiresVerification = result.requiresVerification;
            MemberSession session = (MemberSession) result.session;
            // When a verification step is required, the key, verification id and target are stored
            // on the activity for the verification dialog to use, and no session is applied.
            if (requiresVerification) {
                activity.pendingVerificationKey = loginKey;
                activity.pendingVerificationId = result.verificationId;
                activity.pendingVerificationTarget = result.verificationTarget;
                activity.showVerificationDialog();
            } else {
                // The typed login name is remembered alongside the session's username before the
                // session is applied.
                SibarugaServerListActivity.rememberLogin(loginName, session.username);
                activity.applyMemberSession(session);
                String sessionUsername = session.username;
                // The nickname is read after applyMemberSession has run, and is then passed to
                // MemberLoginTask on the executor, with the loading indicator shown again.
                String nickname = activity.getDisplayNickname();
                activity.showLoading(true);
                activity.executor.execute(new MemberLoginTask(activity, sessionUsername, nickname, false));
            }
            break;
            }
        }
    }

    /**
     * Keeps the natural order: first to fourth receive a to d. Modes 2 and 9 read their slots in
     * this layout.
     */
    public MultiTaskRunnable(Activity a, Object b, String c, Object d, int mode) {
        this.mode=mode; this.first=a;this.second=b;this.third=c;this.fourth=d;
    }
    /**
     * Moves the parameters around: a goes to third, b to first, the Activity c to fourth and d to
     * second. Modes 0, 1 and 4 read exactly this layout.
     */
    public MultiTaskRunnable(Object a, Object b, Activity c, Object d, int mode) {
        this.mode=mode; this.third=a;this.first=b;this.fourth=c;this.second=d;
    }
    /**
     * An ArrayList in the first position picks this overload, because ArrayList implements
     * Serializable and is not an Activity. The mode 6 and mode 3 posts rely on this, reading the
     * list from third, the profile from first, the spinner from second and the updater from
     * fourth.
     */
    public MultiTaskRunnable(Serializable a, Object b, Object c, Object d, int mode) {
        this.mode=mode; this.third=a;this.first=b;this.second=c;this.fourth=d;
    }

    /**
     * The key goes to third and the name to first. Modes 5 and 8 read activity from second, object
     * from fourth, third as token or key, and first as username or login name.
     */
    public MultiTaskRunnable(SibarugaServerListActivity activity, Object object, String key, String name, int mode) {
        this.mode = mode;
        this.second = activity;
        this.fourth = object;
        this.third = key;
        this.first = name;
    }
    /**
     * Fixes the mode to 7, the server connection task, which reads the activity from second, the
     * key from third, the server from fourth and the callsign from first.
     */
    public MultiTaskRunnable(SibarugaServerListActivity activity, String key, ServerEntry server, String callsign) {
        this.mode = 7;
        this.second = activity;
        this.third = key;
        this.fourth = server;
        this.first = callsign;
    }
}
