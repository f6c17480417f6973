/*
 * Collects a member's province, regency and location through a form dialog built in code.
 * promptAddressIfMissing reads the stored token and username from private preferences, claims the
 * shared addressRequestRunning flag and starts a background task. showAddressDialog builds the
 * form from a bundled JSON region list and hands the same views and lists to a province listener
 * and a show listener. It then shows the dialog and starts a load task on another thread. The flag
 * stays set until something calls set(false); the shown code does so only when a required dialog
 * is asked for on a finishing activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AddressDialogs {
    /**
     * Claimed by compareAndSet in promptAddressIfMissing, so later calls return while it is true;
     * being static, it is shared by all threads and activities.
     */
    public static final AtomicBoolean addressRequestRunning = new AtomicBoolean(false);

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates: 3 dp at density
     * 2.75 gives 8.25 + 0.5 = 8.75, cast to 8; 8 dp gives 22.5, cast to 22.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Builds the small caption placed above each form field, with 8 dp above and 3 dp below the
     * text; setTextSize with a bare float is in scaled pixels.
     */
    public static TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(-5787211);
        label.setTextSize(9.0f);
        label.setPadding(0, dpToPx(context, 8), 0, dpToPx(context, 3));
        return label;
    }

    public static void promptAddressIfMissing(MainActivity mainActivity) {
        // Nothing is read or started for a closing activity.
        if (mainActivity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = mainActivity.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        final String token = trimOrEmpty(prefs.getString("guest_token", ""));
        final String username = trimOrEmpty(prefs.getString("member_username", ""));
        // Without both a token and a username there is no member to ask about, and the flag is
        // left untouched.
        if (token.isEmpty() || username.isEmpty()) {
            return;
        }
        // Only the caller that flips the flag from false to true goes on; every other caller
        // returns while it stays set.
        if (!addressRequestRunning.compareAndSet(false, true)) {
            return;
        }
        // The work runs on a named thread off the UI thread, and the flag remains set after this
        // method returns.
        new Thread(new MultiTaskRunnable(token, username, prefs, mainActivity, 0), "portal-address-required").start();
    }

    /**
     * Null becomes the empty string, so callers can test isEmpty without a null check.
     */
    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * With required true the form is required: there is no cancel button and the dialog can't be
     * dismissed. With required false, an existing address and a negative cooldown skip the dialog.
     */
    public static void showAddressDialog(MainActivity mainActivity, String username, boolean required, LoginResult callback) {
        if (mainActivity.isFinishing()) {
            // Only the required path clears the shared flag before giving up on a finishing
            // activity; the optional path leaves it as it is.
            if (required) {
                addressRequestRunning.set(false);
                return;
            }
            return;
        }
        SharedPreferences prefs = mainActivity.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        final String addressDisplay = trimOrEmpty(prefs.getString("member_address_display", ""));
        if (!required && !addressDisplay.isEmpty() && FeatureEntitlementCache.getCooldownSeconds(mainActivity, "address") < 0) {
            return;
        }
        final String token = trimOrEmpty(prefs.getString("guest_token", ""));
        // username must not be null, as it is trimmed without a check.
        final String trimmedUsername = username.trim();
        if (token.isEmpty() || trimmedUsername.isEmpty()) {
            return;
        }
        // Filled from the raw JSON resource; if reading or parsing throws, it keeps only the
        // provinces added before the failure, and when empty the province spinner shows just its
        // placeholder.
        final ArrayList provinces = new ArrayList();
        try {
            InputStream regionsInput = mainActivity.getResources().openRawResource(R.raw.sibaruga_indonesia_regions);
            InputStreamReader inputStreamReader = new InputStreamReader(regionsInput);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                StringBuilder json = new StringBuilder();
                // Lines are concatenated without their line breaks, and the whole text is parsed
                // once after the last line.
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    json.append(line);
                }
                // A missing or non-array provinces key leaves the list empty; entries that are not
                // JSON objects are skipped at both the province and regency level.
                JSONArray provinceArray = new JSONObject(json.toString()).optJSONArray("provinces");
                if (provinceArray != null) {
                    for (int i = 0; i < provinceArray.length(); i++) {
                        JSONObject provinceJson = provinceArray.optJSONObject(i);
                        if (provinceJson != null) {
                            ArrayList regencies = new ArrayList();
                            JSONArray regencyArray = provinceJson.optJSONArray("regencies");
                            if (regencyArray != null) {
                                for (int j = 0; j < regencyArray.length(); j++) {
                                    JSONObject regencyJson = regencyArray.optJSONObject(j);
                                    if (regencyJson != null) {
                                        // The short code falls back to the code field and then to
                                        // the empty string; a missing id or label becomes an empty
                                        // string.
                                        regencies.add(new AddressItem(regencyJson.optString("id", ""), regencyJson.optString("short", regencyJson.optString("code", "")), regencyJson.optString("label", "")));
                                    }
                                }
                            }
                            // A province is still added when it has no regencies array, with an
                            // empty regency list.
                            provinces.add(new RegionItem(provinceJson.optString("id", ""), provinceJson.optString("short", provinceJson.optString("code", "")), provinceJson.optString("label", ""), regencies));
                        }
                    }
                }
            } catch (Throwable th) {
                // Closes the reader before rethrowing, keeping a close failure attached as a
                // suppressed exception.
                try {
                    bufferedReader.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                // Exceptions reach the outer catch and are dropped; Errors are not caught there
                // and leave the method.
                throw th;
            }
            // Closes on the success path; closing the BufferedReader also closes the wrapped
            // resource stream.
            bufferedReader.close();
        } catch (Exception unused) {
        }
        // Shared with the province listener, the show listener and the load task; it starts empty.
        final ArrayList shownRegencies = new ArrayList();
        LinearLayout form = new LinearLayout(mainActivity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(mainActivity, 18), dpToPx(mainActivity, 8), dpToPx(mainActivity, 18), 0);
        TextView provinceLabel = createLabel(mainActivity, "Provinsi");
        final Spinner provinceSpinner = new Spinner(mainActivity);
        provinceSpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
        TextView regencyLabel = createLabel(mainActivity, "Kabupaten / Kota");
        final Spinner regencySpinner = new Spinner(mainActivity);
        regencySpinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
        TextView locationLabel = createLabel(mainActivity, "Lokasi / Kelurahan");
        final EditText locationInput = new EditText(mainActivity);
        locationInput.setSingleLine(true);
        locationInput.setHint("Contoh: KALOSI");
        SibarugaUtils.styleInputField(locationInput);
        // Position 0 is a placeholder, so the province at list index k sits at spinner position k
        // + 1.
        ArrayList provinceLabels = new ArrayList();
        provinceLabels.add("Pilih Provinsi");
        int size = provinces.size();
        for (int i = 0; i < size; i++) {
            provinceLabels.add(((RegionItem) provinces.get(i)).label);
        }
        ArrayAdapter provinceAdapter = new ArrayAdapter(mainActivity, R.layout.sibaruga_spinner_item, android.R.id.text1, provinceLabels);
        provinceAdapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
        provinceSpinner.setAdapter(provinceAdapter);
        ArrayList regencyOptions = new ArrayList();
        // The regency spinner starts with only its placeholder item.
        regencyOptions.add("Pilih Kabupaten / Kota");
        ArrayAdapter regencyAdapter = new ArrayAdapter(mainActivity, R.layout.sibaruga_spinner_item, android.R.id.text1, regencyOptions);
        regencyAdapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
        regencySpinner.setAdapter(regencyAdapter);
        form.addView(provinceLabel);
        form.addView(provinceSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(mainActivity, 44)));
        form.addView(regencyLabel);
        form.addView(regencySpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(mainActivity, 44)));
        form.addView(locationLabel);
        form.addView(locationInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(mainActivity, 44)));
        // The listener gets the regency spinner, the shared shown-regency list and the parsed
        // provinces, linking the two spinners.
        provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(shownRegencies, provinces, regencySpinner, mainActivity));
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(required ? "Lengkapi Alamat" : "Edit Alamat");
        // The save button has no click listener here; the show listener receives the dialog, the
        // inputs, the token and the username.
        builder.setView(form).setPositiveButton("SIMPAN", null);
        if (!required) {
            builder.setNegativeButton("BATAL", null);
        }
        AlertDialog dialog = builder.create();
        // Both calls follow required, so back presses and outside touches close only the optional
        // form.
        dialog.setCancelable(!required);
        dialog.setCanceledOnTouchOutside(!required);
        // The dismiss listener is told whether the form was required.
        dialog.setOnDismissListener(new AddressDismissListener(required));
        dialog.setOnShowListener(new AddressDialogShowListener(dialog, prefs, locationInput, provinceSpinner, regencySpinner, mainActivity, token, trimmedUsername, provinces, shownRegencies));
        dialog.show();
        // The load task starts only after show(), on its own thread, holding the same views and
        // lists as the listeners.
        new Thread(new AddressLoadTask(callback, token, trimmedUsername, mainActivity, locationInput, provinces, provinceSpinner, regencySpinner, shownRegencies), "portal-address-load").start();
    }
}
