/*
 * Validates a dialog form on click and hands the values to a background task on activity.executor.
 * The two constructors fix mode: 0 builds the account form that submits ServerRegisterTask or
 * ServerUpdateTask, and 1 builds the profile form that submits ProfileSaveTask. Checks run in a
 * fixed order, and the first failing one sets an error or shows a toast and returns, leaving the
 * dialog open. Spinners and their lists must stay in step, since a selected position is mapped to
 * a list element.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.ArrayList;
import java.util.List;

public final
class ServerFormClickListener implements View.OnClickListener {

  /**
   * 0 comes from the second constructor and 1 from the profile constructor; onClick switches on
   * it.
   */
  public final int mode;

  public final SibarugaServerListActivity activity;
  public final EditText nameInput;
  public final EditText statusInput;
  public final EditText emailInput;
  /**
   * Its type depends on mode: an EditText in mode 0 and a String in mode 1. onClick casts it to
   * match.
   */
  public final Object firstValue;
  public final Object secondValue;
  public final Spinner provinceSpinner;
  public final Spinner citySpinner;
  public final List provinces;
  public final ArrayList cities;
  public final boolean hasAccount;
  public final AlertDialog dialog;

  /**
   * Mode 1 (profile) form. firstValue gets the session token and secondValue the username.
   */
  public
  ServerFormClickListener(
    final AlertDialog dialog,
    final EditText nameInput,
    final EditText statusInput,
    final EditText emailInput,
    final Spinner provinceSpinner,
    final Spinner citySpinner,
    final SibarugaServerListActivity activity,
    final String token,
    final String username,
    final java.util.ArrayList cities,
    final List provinces,
    final boolean hasAccount
  ) {
    this.mode = 1;
    this.activity = activity;
    this.nameInput = nameInput;
    this.statusInput = statusInput;
    this.emailInput = emailInput;
    this.provinceSpinner = provinceSpinner;
    this.citySpinner = citySpinner;
    this.hasAccount = hasAccount;
    this.provinces = provinces;
    this.cities = cities;
    this.dialog = dialog;
    this.firstValue = token;
    this.secondValue = username;
  }

  /**
   * Mode 0 form: firstValue holds pwInput and secondValue holds locInput.
   */
  public
  ServerFormClickListener(
    final SibarugaServerListActivity SSLA,
    final EditText nameInput,
    final EditText statusInput,
    final EditText emailInput,
    final EditText pwInput,
    final EditText locInput,
    final Spinner provinceSpinner,
    final Spinner citySpinner,
    final List provinces,
    final java.util.ArrayList cities,
    final boolean hasAccount,
    final AlertDialog dialog
  ){
    this.mode = 0;
    this.activity = SSLA;
    this.nameInput = nameInput;
    this.statusInput = statusInput;
    this.emailInput = emailInput;
    this.firstValue = pwInput;
    this.secondValue = locInput;
    this.provinceSpinner = provinceSpinner;
    this.citySpinner = citySpinner;
    this.provinces = provinces;
    this.cities = cities;
    this.hasAccount = hasAccount;
    this.dialog = dialog;
  }

  @Override
  public final void
  onClick(View view) {
    RegionItem prov;
    AddressItem city;
    int selProvIdx;
    int selCityIdx;
    switch(mode){
      case 0:
        EditText pwInput = (EditText) firstValue;
        EditText locInput = (EditText) secondValue;

    String username = EditTextUtils.textOf(nameInput);
    String displayName = EditTextUtils.textOf(statusInput);
    String email = EditTextUtils.textOf(emailInput);
    String fullName = pwInput.getText().toString();
    String loc = SibarugaServerListActivity.toTitleCase(locInput.getText().toString());

    // Spinner position 0 is skipped as a placeholder, and position p maps to list element p-1.
    // With 5 provinces, positions 1 to 5 pick items 0 to 4; position 0 or a position past the list
    // leaves the value null.
    selProvIdx = provinceSpinner.getSelectedItemPosition();
    selCityIdx = citySpinner.getSelectedItemPosition();

    prov = null;
    city = null;
    if (selProvIdx > 0 && selProvIdx - 1 < provinces.size()) {
        prov = (RegionItem) provinces.get(selProvIdx - 1);
    }
    if (selCityIdx > 0 && selCityIdx - 1 < cities.size()) {
        city = (AddressItem) cities.get(selCityIdx - 1);
    }

    // The first character must be a letter or digit, followed by 1 to 31 letters, digits, dots,
    // underscores or minus signs, so 2 to 32 in total. "ab" passes, while "a" and "_ab" fail.
    if (!username.matches("[A-Za-z0-9][A-Za-z0-9._-]{1,31}")) {
        nameInput.setError("Gunakan 2–32 huruf, angka, titik, garis bawah, atau tanda minus");
        return;
    }
    if (displayName.length() < 2) {
        statusInput.setError("Nama tampilan wajib diisi");
        return;
    }
    // The email is checked only without an account; with one, the typed email is never sent.
    if (!hasAccount && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        emailInput.setError("Email wajib dan harus valid");
        return;
    }
    if (prov == null || city == null) {
        activity.showToast("Pilih Provinsi dan Kabupaten/Kota");
        return;
    }
    if (loc.length() < 2) {
        locInput.setError("Lokasi wajib diisi");
        return;
    }
    // The 8-character minimum on the pwInput text applies only without an account.
    if (!hasAccount && fullName.length() < 8) {
        pwInput.setError("Minimal 8 karakter");
        return;
    }

    String avatarData = activity.avatarBase64;
    // The dialog closes only after every check has passed, just before the task is queued.
    dialog.dismiss();
    activity.avatarPreview = null;
    // With an account, ServerRegisterTask gets activity.googleEmail. Without one, ServerUpdateTask
    // gets the typed email and the pwInput text.
    if(hasAccount){
      final String googleEmail = activity.googleEmail;

      final String provinceCode = prov.code;
      final String provinceName = prov.label;
      final String cityCodeFinal = city.code;
      final String cityNameFinal = city.label;
      final String locFinal = loc;
      final String usernameFinal = username;
      final String displayNameFinal = displayName;
      // The guest token is read from preferences and trimmed; it is an empty string when the key
      // is absent.
      final String guestTokenOwnerUI = activity.prefs().getString("guest_token", "").trim();

      activity.showLoading(true);
      activity.executor.execute(new ServerRegisterTask(
          activity,
          googleEmail,
          usernameFinal,
          displayNameFinal,
          avatarData,
          locFinal,
          cityCodeFinal,
          cityNameFinal,
          provinceCode,
          provinceName,
          guestTokenOwnerUI
      ));
    }else{
      final String provinceCodeForUpdate = prov.code;
      final String provinceNameForUpdate = prov.label;
      final String cityCodeForUpdate = city.code;
      final String cityNameForUpdate = city.label;
      final String displayNameForUpdate = displayName;
      final String locForUpdate = loc;
      final String emailForUpdate = email;
      final String fullNameForUpdate = fullName;
      final String usernameForUpdate = username;
      final String guestTokenForUpdate = activity.prefs().getString("guest_token", "").trim();

      activity.showLoading(true);
      activity.executor.execute(new ServerUpdateTask(
          activity,
          usernameForUpdate,
          displayNameForUpdate,
          emailForUpdate,
          fullNameForUpdate,
          avatarData,
          locForUpdate,
          cityCodeForUpdate,
          cityNameForUpdate,
          provinceCodeForUpdate,
          provinceNameForUpdate,
          guestTokenForUpdate
      ));
    }
      break;
      default:
        String profileToken = (String) firstValue;
        String profileUsername = (String) secondValue;
    // A blank name falls back to getMemberDisplayName, and the 2-character minimum applies to
    // whichever name is used.
    final String displayName2 = nameInput.getText().toString() == null ? "" : nameInput.getText().toString().trim();
    String displayNameForAccount = displayName2.isEmpty() ? activity.getMemberDisplayName() : displayName2;
    if (displayNameForAccount.length() < 2) {
        nameInput.setError("Nama tampilan terlalu pendek");
        return;
    }
    String status = statusInput.getText() == null ? "" : EditTextUtils.textOf(statusInput);
    // Only statuses over 160 characters are rejected; an empty status is allowed.
    if (status.length() > 160) {
        statusInput.setError("Status maksimal 160 karakter");
        return;
    }
    boolean connectableAccount = hasAccount;
    prov = null;
    city = null;
    String profileLoc = "";
    // Location and region are only asked for when there is no account yet
    if (!connectableAccount) {
        // In this mode emailInput holds the location text, which is title-cased before the length
        // check.
        profileLoc = SibarugaServerListActivity.toTitleCase(emailInput.getText().toString());
        selProvIdx = provinceSpinner.getSelectedItemPosition();
        selCityIdx = citySpinner.getSelectedItemPosition();
        if (selProvIdx > 0 && selProvIdx - 1 < provinces.size()) {
            prov = (RegionItem) provinces.get(selProvIdx - 1);
        }
        if (selCityIdx > 0 && selCityIdx - 1 < cities.size()) {
            city = (AddressItem) cities.get(selCityIdx - 1);
        }
        if (prov == null || city == null) {
            activity.showToast("Pilih Provinsi dan Kabupaten/Kota");
            return;
        }
        if (profileLoc.length() < 2) {
            emailInput.setError("Lokasi wajib diisi");
            return;
        }
    }
    // With an account, prov and city stay null and the location stays empty, and they are passed
    // to the task that way.
    final boolean localAccountFinal = connectableAccount;
    final String tokenFinal = profileToken;
    final String usernameFinal = profileUsername;
    final String displayNameFinal = displayNameForAccount;
    final String statusFinal = status;
    final String locFinal = profileLoc;
    final AlertDialog serverProgress = dialog;
    // Disabling the save button, rather than dismissing, keeps the dialog open and blocks a second
    // submission while ProfileSaveTask runs with the dialog in hand.
    final Button saveButton = serverProgress.getButton(DialogInterface.BUTTON_POSITIVE);
    saveButton.setEnabled(false);
    activity.executor.execute(new ProfileSaveTask(
        activity,
        localAccountFinal,
        tokenFinal,
        displayNameFinal,
        statusFinal,
        locFinal,
        city,
        prov,
        usernameFinal,
        serverProgress
    ));
        break;
    }
  }
}
