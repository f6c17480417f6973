package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaGlobalBackgroundLayout;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaVipAvatarDecorationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs one of several UI tasks chosen by kind. The meaning and type of target, primary and
 * secondary depend on kind, and each case casts them without checking, so the arguments must match
 * the kind.
 */
public final class UiTaskRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final Object secondary;

    public final Object primary;

    /**
     * Argument order here: obj2 becomes primary and obj3 becomes secondary.
     */
    public UiTaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    /**
     * This overload fixes kind to 1 and stores the layout in secondary and the anchor view in
     * primary, the reverse of the general constructor's argument order.
     */
    public UiTaskRunnable(Activity activity, SibarugaPresentationLayout sibarugaPresentationLayout, View view) {
        this.kind = 1;
        this.target = activity;
        this.secondary = sibarugaPresentationLayout;
        this.primary = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewTransitionHolder transitionHolder = (ViewTransitionHolder) this.target;
                View view = (View) this.primary;
                EffectInfo effectInfo = (EffectInfo) this.secondary;
                // The container releases the view from its transition before the effect is marked
                // complete.
                transitionHolder.container.endViewTransition(view);
                effectInfo.complete();
                return;
            case 1:
                Activity activity = (Activity) this.target;
                SibarugaPresentationLayout layout = (SibarugaPresentationLayout) this.secondary;
                View anchor = (View) this.primary;
                // Reads the private icon container by reflection and keeps it just below the anchor view.
                try {
                    Field nField = SibarugaPresentationLayout.class.getDeclaredField("n");
                    nField.setAccessible(true);
                    Object nIconContainer = nField.get(layout);
                    if (nIconContainer instanceof LinearLayout) {
                        LinearLayout nLayout = (LinearLayout) nIconContainer;
                        ViewGroup.LayoutParams params = nLayout.getLayoutParams();
                        if (params instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                            // Top margin is the anchor's bottom plus a 6 dp gap. For example, a
                            // bottom of 120 px at density 2 gives 120 + 12 = 132 px.
                            int topMargin = anchor.getBottom() + CompatUtil.dpToPx(activity, 6);
                            // A bottom of zero or less is treated as not laid out yet, so the
                            // anchor's height is used instead.
                            if (topMargin <= 0) {
                                topMargin = anchor.getHeight() + CompatUtil.dpToPx(activity, 6);
                            }
                            // setLayoutParams requests a new layout, so it is only called when the
                            // margin actually changes.
                            if (flParams.topMargin != topMargin) {
                                flParams.topMargin = topMargin;
                                nLayout.setLayoutParams(flParams);
                            }
                        }
                    }
                } catch (Exception ignored) {}
                return;
            case 2:
                DelegateHolder holder = (DelegateHolder) this.target;
                ChangeEvent callback = (ChangeEvent) this.primary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.secondary;
                try {
                    FontRequestEmojiCompatConfig fontConfig = DefaultEmojiCompatConfig.create((Context) holder.delegate);
                    // This throw is caught below, so a missing provider reaches onFailed like any
                    // other load error.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // The executor is set before load starts.
                    fontConfig.setLoadingExecutor(threadPoolExecutor);
                    // The config's metadata loader is not public API; EmojiCompat loads it with the
                    // config instead.
                    EmojiCompat.init(fontConfig);
                    return;
                } catch (Throwable th) {
                    callback.onFailed(th);
                    // The executor is shut down only on failure. On success it stays in use by the
                    // load callback.
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 3:
                AddressDialogs.showAddressDialog((MainActivity) this.target, (String) this.primary, true, (LoginResult) this.secondary);
                return;
            case 4:
                ArrayList arrayList = (ArrayList) this.target;
                LoginResult loginResult = (LoginResult) this.primary;
                AdapterView<?> spinner = (Spinner) this.secondary;
                String str = loginResult.addressKey;
                // The result is one past the list index of the first matching key. For example, a
                // match at list index 2 selects spinner position 3.
                int iIndexOf = 0;
                while (true) {
                    if (iIndexOf >= arrayList.size()) {
                        iIndexOf = 0;
                        break;
                    } else if (((AddressItem) arrayList.get(iIndexOf)).id.equals(str)) {
                        iIndexOf++;
                        break;
                    } else {
                        iIndexOf++;
                    }
                }
                // With no match or an empty list the index stays 0, and the current selection is
                // left alone.
                if (iIndexOf > 0) {
                    spinner.setSelection(iIndexOf);
                }
                return;
            case 5:
                AlertDialog alertDialog = (AlertDialog) this.target;
                Exception exc = (Exception) this.primary;
                Activity activity2 = (Activity) this.secondary;
                // Both dialog buttons (positive -1, negative -2) are enabled again so the user can
                // retry or cancel.
                alertDialog.getButton(-1).setEnabled(true);
                alertDialog.getButton(-2).setEnabled(true);
                String message = exc.getMessage();
                // A null or blank exception message falls back to a generic text. Duration 1 is
                // Toast.LENGTH_LONG.
                Toast.makeText(activity2, "BAN gagal: " + (message != null && !message.trim().isEmpty() ? message : "tidak diketahui"), 1).show();
                return;
            case 6:
                SibarugaGlobalBackgroundLayout sibarugaGlobalBackgroundLayout = (SibarugaGlobalBackgroundLayout) this.target;
                ImageOptions settings = (ImageOptions) this.primary;
                Movie movie = (Movie) this.secondary;
                // Nothing is applied to a layout that is no longer attached. In that case the
                // decoded movie is simply dropped.
                if (sibarugaGlobalBackgroundLayout.isAttachedToWindow()) {
                    // The previous bitmap is recycled before being replaced, since the movie takes
                    // its place.
                    sibarugaGlobalBackgroundLayout.recycleBitmap();
                    sibarugaGlobalBackgroundLayout.backgroundMovie = movie;
                    sibarugaGlobalBackgroundLayout.backgroundBitmap = null;
                    sibarugaGlobalBackgroundLayout.loadedId = settings.id;
                    sibarugaGlobalBackgroundLayout.applySettings(settings);
                    // The start time marks frame zero of the movie animation.
                    sibarugaGlobalBackgroundLayout.movieStartTime = SystemClock.uptimeMillis();
                    sibarugaGlobalBackgroundLayout.invalidate();
                    return;
                }
                return;
            case 7:
                SibarugaGlobalBackgroundLayout sibarugaGlobalBackgroundLayout2 = (SibarugaGlobalBackgroundLayout) this.target;
                ImageOptions settings2 = (ImageOptions) this.primary;
                Bitmap bitmap = (Bitmap) this.secondary;
                // The new bitmap is applied only while the layout is attached.
                if (sibarugaGlobalBackgroundLayout2.isAttachedToWindow()) {
                    sibarugaGlobalBackgroundLayout2.recycleBitmap();
                    sibarugaGlobalBackgroundLayout2.backgroundMovie = null;
                    sibarugaGlobalBackgroundLayout2.backgroundBitmap = bitmap;
                    sibarugaGlobalBackgroundLayout2.loadedId = settings2.id;
                    sibarugaGlobalBackgroundLayout2.applySettings(settings2);
                    sibarugaGlobalBackgroundLayout2.movieStartTime = 0L;
                    sibarugaGlobalBackgroundLayout2.invalidate();
                    return;
                }
                // When the layout is detached, nothing else references the decoded bitmap, so it
                // is recycled here.
                bitmap.recycle();
                return;
            case 8:
                SibarugaMainActivity sibarugaMainActivity = (SibarugaMainActivity) this.target;
                AdSettings profile = (AdSettings) this.secondary;
                String str2 = (String) this.primary;
                // The profile is applied only if the activity is alive and the stored guest token
                // still equals the one this result was fetched with. Results for a replaced token
                // are dropped.
                if (!sibarugaMainActivity.isFinishing() && !sibarugaMainActivity.isDestroyed() && str2.equals(sibarugaMainActivity.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", ""))) {
                    String strTrim = profile.defaultText.trim();
                    String str3 = profile.message;
                    String str4 = profile.buttonText;
                    String strTrim2 = profile.secondaryText.trim();
                    SharedPreferences backendPrefs = sibarugaMainActivity.getSharedPreferences("sibaruga_backend", 0);
                    // The old avatar URL is read before the editor writes the new one. This lets
                    // the change check below compare against it.
                    String previousAvatarUrl = backendPrefs.getString("member_avatar_url", "");
                    SharedPreferences.Editor editorPutString = backendPrefs.edit().putString("member_display_name", strTrim).putString("member_current_nickname", strTrim).putString("member_status_message", strTrim2).putString("member_name", profile.linkUrl);
                    String str5 = profile.imageUrl;
                    if (str5 == null) {
                        str5 = "member";
                    }
                    editorPutString.putString("member_role", str5).putString("member_avatar_url", str4).putString("member_address_display", profile.footer).apply();
                    // Avatar caches are cleared only when the avatar URL actually changed.
                    if (!str4.equals(previousAvatarUrl)) {
                        AvatarLoader.clearNickCache(str3);
                        SibarugaProfileImageView.invalidateCallsign(str3);
                    }
                    SharedPreferences sharedPreferences = sibarugaMainActivity.getSharedPreferences("sibaruga_identity", 0);
                    SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                    // Every identity entry ending in _nickname or _status is overwritten with the
                    // new name or status.
                    for (String str6 : sharedPreferences.getAll().keySet()) {
                        if (str6.endsWith("_nickname")) {
                            editorEdit.putString(str6, strTrim);
                        } else if (str6.endsWith("_status")) {
                            editorEdit.putString(str6, strTrim2);
                        }
                    }
                    editorEdit.apply();
                    if (sibarugaMainActivity.getService() != null && sibarugaMainActivity.getService().teamTalk != null) {
                        User userGetUser = sibarugaMainActivity.getService().usersById.get(sibarugaMainActivity.getService().teamTalk.getMyUserID());
                        // A missing user counts as an empty nickname and status.
                        String strTrim3 = userGetUser != null && userGetUser.szNickname != null ? userGetUser.szNickname.trim() : "";
                        String strTrim4 = userGetUser != null && userGetUser.szStatusMsg != null ? userGetUser.szStatusMsg.trim() : "";
                        // The nickname is sent to the server only when it differs. This includes
                        // the case where the user is not found yet.
                        if (!strTrim.equals(strTrim3)) {
                            sibarugaMainActivity.getService().teamTalk.doChangeNickname(strTrim);
                        }
                        // The status change needs the current status mode, so it is sent only when
                        // the user is known.
                        if (userGetUser != null && !strTrim2.equals(strTrim4)) {
                            sibarugaMainActivity.getService().teamTalk.doChangeStatus(userGetUser.nStatusMode, strTrim2);
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                SibarugaServerListActivity sibarugaServerListActivity = (SibarugaServerListActivity) this.target;
                AlertDialog alertDialog2 = (AlertDialog) this.primary;
                Exception exc2 = (Exception) this.secondary;
                // The save button is enabled again so the user can retry after the error.
                alertDialog2.getButton(-1).setEnabled(true);
                sibarugaServerListActivity.showMessage("Gagal menyimpan profil: " + SibarugaServerListActivity.localizeError(exc2));
                return;
            case 10:
                Context context = (Context) this.target;
                String str7 = (String) this.primary;
                ImageView imageView = (ImageView) this.secondary;
                try {
                    // Without a guest token no request is made.
                    String strTrim5 = context.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", "").trim();
                    if (!strTrim5.isEmpty()) {
                        String avatarUrl = RemoteAvatarLoader.fetchAvatarUrl(strTrim5, str7);
                        if (!avatarUrl.isEmpty()) {
                            Bitmap avatarBitmap = AvatarLoader.downloadBitmap(avatarUrl);
                            if (avatarBitmap != null) {
                                // The bitmap is cached before the main thread is asked to show it.
                                AvatarLoader.bitmapCache.put(str7, avatarBitmap);
                                AvatarLoader.mainHandler.post(() -> { if (str7.equals(imageView.getTag())) imageView.setImageBitmap(avatarBitmap); });
                            }
                        }
                    }
                } catch (Exception unused) {
                } finally {
                    // The pending entry is removed on every path, including failures, so a later
                    // request for the same key can run again.
                    AvatarLoader.inFlight.remove(str7);
                }
                return;
            case 11:
                Dialog dialog = (AlertDialog) this.target;
                String str8 = (String) this.secondary;
                MainActivity mainActivity = (MainActivity) this.primary;
                // The dialog is dismissed before the metadata update starts.
                dialog.dismiss();
                UiHelper.updateUserMetadata(mainActivity, str8);
                return;
            default:
                // Builds the VIP decoration dialog; the controls are editable only for VIP accounts.
                MainActivity mainActivity2 = (MainActivity) this.target;
                String str9 = (String) this.primary;
                VipSettings vipSettings = (VipSettings) this.secondary;
                // A null settings object counts as not VIP.
                boolean z = vipSettings != null && vipSettings.enabled;
                LinearLayout linearLayout = new LinearLayout(mainActivity2);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(ColorMatrices.dp(mainActivity2, 16), ColorMatrices.dp(mainActivity2, 10), ColorMatrices.dp(mainActivity2, 16), ColorMatrices.dp(mainActivity2, 8));
                linearLayout.setBackgroundResource(R.drawable.sibaruga_modern_card_bg);
                TextView textView = new TextView(mainActivity2);
                textView.setText(z ? "Fitur hiburan akun VIP" : "Pratinjau saja • fitur dapat diubah oleh Admin dan Member VIP");
                textView.setTextColor(-5787211);
                textView.setTextSize(10.0f);
                linearLayout.addView(textView);
                FrameLayout frameLayout = new FrameLayout(mainActivity2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ColorMatrices.dp(mainActivity2, 96));
                layoutParams.topMargin = ColorMatrices.dp(mainActivity2, 6);
                linearLayout.addView(frameLayout, layoutParams);
                TextView textView2 = new TextView(mainActivity2);
                textView2.setText("VIP");
                textView2.setTextColor(-1);
                textView2.setTextSize(18.0f);
                textView2.setTypeface(null, 1);
                textView2.setGravity(17);
                textView2.setBackgroundResource(R.drawable.sibaruga_user_self_bg);
                frameLayout.addView(textView2, new FrameLayout.LayoutParams(ColorMatrices.dp(mainActivity2, 64), ColorMatrices.dp(mainActivity2, 64), 17));
                SibarugaVipAvatarDecorationView sibarugaVipAvatarDecorationView = new SibarugaVipAvatarDecorationView(mainActivity2);
                frameLayout.addView(sibarugaVipAvatarDecorationView, new FrameLayout.LayoutParams(ColorMatrices.dp(mainActivity2, 82), ColorMatrices.dp(mainActivity2, 82), 17));
                TextView textView3 = new TextView(mainActivity2);
                textView3.setText("NAMA MEMBER VIP");
                textView3.setGravity(17);
                textView3.setTypeface(null, 1);
                textView3.setTextSize(14.0f);
                linearLayout.addView(textView3, new LinearLayout.LayoutParams(-1, ColorMatrices.dp(mainActivity2, 30)));
                Spinner spinner2 = new Spinner(mainActivity2);
                spinner2.setAdapter(new ArrayAdapter(mainActivity2, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.CROWN_LABELS));
                Spinner spinner3 = new Spinner(mainActivity2);
                spinner3.setAdapter(new ArrayAdapter(mainActivity2, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.NAME_COLOR_LABELS));
                Spinner spinner4 = new Spinner(mainActivity2);
                spinner4.setAdapter(new ArrayAdapter(mainActivity2, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.FRAME_EFFECT_LABELS));
                ColorMatrices.addLabeledSpinner(mainActivity2, linearLayout, "Mahkota avatar", spinner2);
                ColorMatrices.addLabeledSpinner(mainActivity2, linearLayout, "Warna display name", spinner3);
                ColorMatrices.addLabeledSpinner(mainActivity2, linearLayout, "Efek bingkai avatar", spinner4);
                // Crown and frame indices are clamped to 0..6. For example, 9 becomes 6 and -1
                // becomes 0.
                int iMax = vipSettings == null ? 0 : Math.max(0, Math.min(6, vipSettings.crownIndex));
                int iMax2 = vipSettings == null ? 0 : Math.max(0, Math.min(6, vipSettings.frameIndex));
                // Null settings default the name colour to "cyan".
                String str10 = vipSettings == null ? "cyan" : vipSettings.nameColor;
                int i5 = 0;
                // Only the first 6 colour keys are searched, ignoring case. With no match, index 0
                // is used.
                for (int i7 = 0; i7 < 6; i7++) {
                    if (ColorMatrices.NAME_COLOR_KEYS[i7].equalsIgnoreCase(str10)) {
                        i5 = i7;
                        break;
                    }
                }
                spinner2.setSelection(iMax);
                spinner4.setSelection(iMax2);
                spinner3.setSelection(i5);
                // Non-VIP accounts see the preview with all three spinners disabled.
                spinner2.setEnabled(z);
                spinner3.setEnabled(z);
                spinner4.setEnabled(z);
                // The listeners are attached after the initial selections are set. run() is then
                // called once so the preview matches those selections immediately.
                RoleRefresher roleRefresher = new RoleRefresher(sibarugaVipAvatarDecorationView, spinner2, spinner4, textView3, spinner3);
                OnItemSelectedDispatcher onItemSelectedDispatcher = new OnItemSelectedDispatcher(5, roleRefresher);
                spinner2.setOnItemSelectedListener(onItemSelectedDispatcher);
                spinner3.setOnItemSelectedListener(onItemSelectedDispatcher);
                spinner4.setOnItemSelectedListener(onItemSelectedDispatcher);
                roleRefresher.run();
                // A null positive text leaves the dialog without a save button for non-VIP
                // accounts.
                AlertDialog alertDialogCreatorCreate = new AlertDialog.Builder(mainActivity2).setTitle("MEMBER VIP").setView(linearLayout).setNegativeButton("TUTUP", null).setPositiveButton(z ? "SIMPAN" : null, null).create();
                // The show listener gets the spinners and the VIP flag so the save action can be
                // wired once the dialog's buttons exist.
                alertDialogCreatorCreate.setOnShowListener(new VipDialogShowListener(alertDialogCreatorCreate, z, spinner2, spinner4, spinner3, str9, mainActivity2));
                alertDialogCreatorCreate.show();
                return;
        }
    }
}
