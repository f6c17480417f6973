package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
     * Lets only one required-address request run at a time. promptAddressIfMissing sets it, and
     * showAddressDialog clears it when the activity is finishing.
     */
    public static final AtomicBoolean addressRequestRunning = new AtomicBoolean(false);

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
     */
    public static int dpToPx(Context context, int i) {
        return (int) ((i * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static TextView createLabel(Context context, String str) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(-5787211);
        textView.setTextSize(9.0f);
        textView.setPadding(0, dpToPx(context, 8), 0, dpToPx(context, 3));
        return textView;
    }

    /**
     * Does nothing unless a guest token and a member username are both stored as non-blank.
     */
    public static void promptAddressIfMissing(MainActivity mainActivity) {
        if (mainActivity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = mainActivity.getSharedPreferences("sibaruga_backend", 0);
        final String trimOrEmpty = trimOrEmpty(prefs.getString("guest_token", ""));
        final String trimOrEmpty2 = trimOrEmpty(prefs.getString("member_username", ""));
        if (trimOrEmpty.isEmpty() || trimOrEmpty2.isEmpty()) {
            return;
        }
        // compareAndSet lets exactly one caller start the thread; every other caller returns.
        if (!addressRequestRunning.compareAndSet(false, true)) {
            return;
        }
        new Thread(new MultiTaskRunnable(trimOrEmpty, trimOrEmpty2, prefs, mainActivity, 0), "portal-address-required").start();
    }

    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * With z true the form is required: there is no cancel button and the dialog can't be
     * dismissed. With z false, an existing address and a negative cooldown skip the dialog.
     */
    public static void showAddressDialog(MainActivity mainActivity, String str, boolean z, LoginResult callback) {
        if (mainActivity.isFinishing()) {
            // Releases the request flag, because the required dialog won't be shown.
            if (z) {
                addressRequestRunning.set(false);
                return;
            }
            return;
        }
        SharedPreferences prefs = mainActivity.getSharedPreferences("sibaruga_backend", 0);
        final String trimOrEmpty = trimOrEmpty(prefs.getString("member_address_display", ""));
        if (!z && !trimOrEmpty.isEmpty() && FeatureEntitlementCache.getCooldownSeconds(mainActivity, "address") < 0) {
            return;
        }
        final String token = trimOrEmpty(prefs.getString("guest_token", ""));
        final String trimOrEmpty2 = str.trim();
        if (token.isEmpty() || trimOrEmpty2.isEmpty()) {
            return;
        }
        final ArrayList arrayList = new ArrayList();
        // Any read or JSON error is swallowed, which leaves the province list empty or partly
        // filled; the dialog is still shown.
        try {
            InputStream openRawResource = mainActivity.getResources().openRawResource(R.raw.sibaruga_indonesia_regions);
            InputStreamReader inputStreamReader = new InputStreamReader(openRawResource);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                // A missing "provinces" array gives an empty list, and null entries are skipped.
                JSONArray optJSONArray = new JSONObject(sb.toString()).optJSONArray("provinces");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            ArrayList regencies = new ArrayList();
                            JSONArray optJSONArray2 = optJSONObject.optJSONArray("regencies");
                            if (optJSONArray2 != null) {
                                for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                    JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                                    if (optJSONObject2 != null) {
                                        // The short name uses "short", then "code", then empty.
                                        regencies.add(new AddressItem(optJSONObject2.optString("id", ""), optJSONObject2.optString("short", optJSONObject2.optString("code", "")), optJSONObject2.optString("label", "")));
                                    }
                                }
                            }
                            arrayList.add(new RegionItem(optJSONObject.optString("id", ""), optJSONObject.optString("short", optJSONObject.optString("code", "")), optJSONObject.optString("label", ""), regencies));
                        }
                    }
                }
            } catch (Throwable th) {
                // Closes the reader and keeps any failure to close as a suppressed exception on
                // the original error.
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            // On success the reader is closed here, because the catch above only closes it on
            // failure.
            bufferedReader.close();
        } catch (Exception unused) {
        }
        final ArrayList arrayList2 = new ArrayList();
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dpToPx(mainActivity, 18), dpToPx(mainActivity, 8), dpToPx(mainActivity, 18), 0);
        TextView createLabel = createLabel(mainActivity, "Provinsi");
        final Spinner spinner = new Spinner(mainActivity);
        spinner.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
        TextView createLabel2 = createLabel(mainActivity, "Kabupaten / Kota");
        final Spinner spinner2 = new Spinner(mainActivity);
        spinner2.setBackgroundResource(R.drawable.sibaruga_dialog_form_field);
        TextView createLabel3 = createLabel(mainActivity, "Lokasi / Kelurahan");
        final EditText editText = new EditText(mainActivity);
        editText.setSingleLine(true);
        editText.setHint("Contoh: KALOSI");
        SibarugaUtils.styleInputField(editText);
        ArrayList provinceLabels = new ArrayList();
        // The placeholder sits at index 0, so spinner position i maps to province i - 1.
        provinceLabels.add("Pilih Provinsi");
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            provinceLabels.add(((RegionItem) arrayList.get(i)).label);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(mainActivity, R.layout.sibaruga_spinner_item, android.R.id.text1, provinceLabels);
        arrayAdapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
        spinner.setAdapter(arrayAdapter);
        ArrayList regencyOptions = new ArrayList();
        // The regency spinner starts with only its placeholder.
        regencyOptions.add("Pilih Kabupaten / Kota");
        ArrayAdapter arrayAdapter2 = new ArrayAdapter(mainActivity, R.layout.sibaruga_spinner_item, android.R.id.text1, regencyOptions);
        arrayAdapter2.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
        spinner2.setAdapter(arrayAdapter2);
        linearLayout.addView(createLabel);
        linearLayout.addView(spinner, new LinearLayout.LayoutParams(-1, dpToPx(mainActivity, 44)));
        linearLayout.addView(createLabel2);
        linearLayout.addView(spinner2, new LinearLayout.LayoutParams(-1, dpToPx(mainActivity, 44)));
        linearLayout.addView(createLabel3);
        linearLayout.addView(editText, new LinearLayout.LayoutParams(-1, dpToPx(mainActivity, 44)));
        spinner.setOnItemSelectedListener(new ProvinceSelectedListener(arrayList2, arrayList, spinner2, mainActivity));
        AlertDialog.Builder title = new AlertDialog.Builder(mainActivity).setTitle(z ? "Lengkapi Alamat" : "Edit Alamat");
        // The button gets a null listener here; the show listener receives the dialog together
        // with all fields and lists.
        title.setView(linearLayout).setPositiveButton("SIMPAN", null);
        if (!z) {
            title.setNegativeButton("BATAL", null);
        }
        AlertDialog create = title.create();
        // The required form can't be closed with back or by touching outside.
        create.setCancelable(!z);
        create.setCanceledOnTouchOutside(!z);
        create.setOnDismissListener(new AddressDismissListener(z));
        create.setOnShowListener(new AddressDialogShowListener(create, prefs, editText, spinner, spinner2, mainActivity, token, trimOrEmpty2, arrayList, arrayList2));
        create.show();
        // Loading starts after show() on its own thread and shares the same views and lists with
        // the dialog.
        new Thread(new AddressLoadTask(callback, token, trimOrEmpty2, mainActivity, editText, arrayList, spinner, spinner2, arrayList2), "portal-address-load").start();
    }
}
