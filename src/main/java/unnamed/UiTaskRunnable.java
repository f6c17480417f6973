/*
 * Packs a dozen unrelated UI and loading jobs into one Runnable. The kind picks a branch of run,
 * and target, primary and secondary carry that branch's inputs, cast without checks, so the
 * objects supplied must match the kind. Most branches touch views, dialogs or preferences. Kind 2
 * starts emoji metadata loading on a given executor and reports through a callback. Kind 10
 * fetches and downloads an avatar on the running thread, then posts the view update to the main
 * handler. Kind 8 syncs a fetched profile into two preference files and the live session, and the
 * default kind builds and shows the VIP decoration dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Each instance runs a single job; it stores nothing besides the kind and the three inputs, all
 * final.
 */
public final class UiTaskRunnable implements Runnable {

    /**
     * Selects the branch in run: 0 to 11 pick a specific job, and any other value builds the VIP
     * dialog.
     */
    public final int kind;

    public final Object target;

    public final Object secondary;

    public final Object primary;

    /**
     * Argument order here: the second argument becomes primary and the third becomes secondary.
     */
    public UiTaskRunnable(Object target, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Always kind 1. Unlike the general constructor, the second argument goes to secondary and the
     * third to primary, matching the layout and anchor that branch 1 reads.
     */
    public UiTaskRunnable(Activity activity, SibarugaPresentationLayout layout, View anchor) {
        this.kind = 1;
        this.target = activity;
        this.secondary = layout;
        this.primary = anchor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewTransitionHolder transitionHolder = (ViewTransitionHolder) this.target;
                View view = (View) this.primary;
                EffectInfo effectInfo = (EffectInfo) this.secondary;
                // The container had held back removing this view; ending the transition lets it
                // detach, and only then is the effect reported complete.
                transitionHolder.container.endViewTransition(view);
                effectInfo.complete();
                return;
            case 1:
                Activity activity = (Activity) this.target;
                SibarugaPresentationLayout layout = (SibarugaPresentationLayout) this.secondary;
                View anchor = (View) this.primary;
                // Reads the private icon container by reflection and keeps it just below the anchor view.
                try {
                    Field iconContainerField = SibarugaPresentationLayout.class.getDeclaredField("n");
                    iconContainerField.setAccessible(true);
                    Object iconContainerValue = iconContainerField.get(layout);
                    // Only a LinearLayout whose params are FrameLayout params is moved; any other
                    // type, or any exception from the reflective access, leaves the layout
                    // untouched.
                    if (iconContainerValue instanceof LinearLayout) {
                        LinearLayout iconContainer = (LinearLayout) iconContainerValue;
                        ViewGroup.LayoutParams params = iconContainer.getLayoutParams();
                        if (params instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
                            // The container sits 6 dp below the anchor's bottom edge: with a
                            // bottom of 120 px and 6 dp equal to 12 px, the margin is 132.
                            int topMargin = anchor.getBottom() + CompatUtil.dpToPx(activity, 6);
                            // An anchor not yet laid out reports a bottom of 0, so its height plus
                            // 6 dp stands in for it.
                            if (topMargin <= 0) {
                                topMargin = anchor.getHeight() + CompatUtil.dpToPx(activity, 6);
                            }
                            // Params are reassigned only when the margin differs, since
                            // setLayoutParams requests a new layout each time.
                            if (flParams.topMargin != topMargin) {
                                flParams.topMargin = topMargin;
                                iconContainer.setLayoutParams(flParams);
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
                    // The holder's delegate must be a Context. A null config means no font
                    // provider was found, and the exception thrown for it goes to the catch below
                    // like any other failure.
                    FontRequestEmojiCompatConfig fontConfig = DefaultEmojiCompatConfig.create((Context) holder.delegate);
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // The executor is set before load starts.
                    fontConfig.setLoadingExecutor(threadPoolExecutor);
                    // The config's metadata loader is protected in EmojiCompat.Config, so it is
                    // reached by reflection; the callback hears the load's result.
                    Method getLoader = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
                    getLoader.setAccessible(true);
                    ((EmojiCompat.MetadataRepoLoader) getLoader.invoke(fontConfig)).load(new ExecutorShutdownCallback(callback, threadPoolExecutor));
                    // On success the executor stays running, and ExecutorShutdownCallback receives
                    // the outcome together with the executor.
                    return;
                } catch (Throwable th) {
                    // Any failure, including a missing reflective method, is reported to the
                    // callback, and the executor is shut down so it accepts no further work.
                    callback.onFailed(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 3:
                // Reopens the address dialog for the stored string, passing true and the login
                // result through unchanged.
                AddressDialogs.showAddressDialog((MainActivity) this.target, (String) this.primary, true, (LoginResult) this.secondary);
                return;
            case 4:
                ArrayList districts = (ArrayList) this.target;
                LoginResult loginResult = (LoginResult) this.primary;
                AdapterView<?> spinner = (Spinner) this.secondary;
                String addressKey = loginResult.addressKey;
                // The spinner position is one past the matching list index, so a match at index 2
                // selects position 3. With no match, or a null address key, the position falls
                // back to 0 and the selection is left as it is.
                int position = 0;
                while (true) {
                    if (position >= districts.size()) {
                        position = 0;
                        break;
                    } else if (((AddressItem) districts.get(position)).id.equals(addressKey)) {
                        position++;
                        break;
                    } else {
                        position++;
                    }
                }
                if (position > 0) {
                    spinner.setSelection(position);
                }
                return;
            case 5:
                AlertDialog banDialog = (AlertDialog) this.target;
                Exception banError = (Exception) this.primary;
                Activity banActivity = (Activity) this.secondary;
                // Both dialog buttons are enabled again so the user can retry or cancel.
                banDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                banDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                String message = banError.getMessage();
                // A null or blank exception message falls back to a generic text.
                Toast.makeText(banActivity, "BAN gagal: " + (message != null && !message.trim().isEmpty() ? message : "tidak diketahui"), Toast.LENGTH_LONG).show();
                return;
            case 6:
                SibarugaGlobalBackgroundLayout sibarugaGlobalBackgroundLayout = (SibarugaGlobalBackgroundLayout) this.target;
                ImageOptions settings = (ImageOptions) this.primary;
                Movie movie = (Movie) this.secondary;
                // A layout that has left the window ignores the decoded movie.
                if (sibarugaGlobalBackgroundLayout.isAttachedToWindow()) {
                    // The old bitmap is recycled and the bitmap field cleared, so the movie is the
                    // only background source.
                    sibarugaGlobalBackgroundLayout.recycleBitmap();
                    sibarugaGlobalBackgroundLayout.backgroundMovie = movie;
                    sibarugaGlobalBackgroundLayout.backgroundBitmap = null;
                    sibarugaGlobalBackgroundLayout.loadedId = settings.id;
                    sibarugaGlobalBackgroundLayout.applySettings(settings);
                    // The start time comes from uptimeMillis, which does not jump when the wall
                    // clock changes.
                    sibarugaGlobalBackgroundLayout.movieStartTime = SystemClock.uptimeMillis();
                    sibarugaGlobalBackgroundLayout.invalidate();
                    return;
                }
                return;
            case 7:
                SibarugaGlobalBackgroundLayout bitmapLayout = (SibarugaGlobalBackgroundLayout) this.target;
                ImageOptions bitmapSettings = (ImageOptions) this.primary;
                Bitmap bitmap = (Bitmap) this.secondary;
                if (bitmapLayout.isAttachedToWindow()) {
                    bitmapLayout.recycleBitmap();
                    bitmapLayout.backgroundMovie = null;
                    bitmapLayout.backgroundBitmap = bitmap;
                    bitmapLayout.loadedId = bitmapSettings.id;
                    bitmapLayout.applySettings(bitmapSettings);
                    // The movie is cleared and the start time reset to 0, so the bitmap is the
                    // only background source.
                    bitmapLayout.movieStartTime = 0L;
                    bitmapLayout.invalidate();
                    return;
                }
                // A detached layout never takes the bitmap, so it is recycled here to free its
                // pixel memory instead of waiting for garbage collection.
                bitmap.recycle();
                return;
            case 8:
                SibarugaMainActivity sibarugaMainActivity = (SibarugaMainActivity) this.target;
                AdSettings profile = (AdSettings) this.secondary;
                String requestToken = (String) this.primary;
                // The response is dropped if the activity is finishing or destroyed, or if the
                // stored guest token no longer equals the token the request was made with, so an
                // outdated profile cannot overwrite newer state.
                if (!sibarugaMainActivity.isFinishing() && !sibarugaMainActivity.isDestroyed() && requestToken.equals(sibarugaMainActivity.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).getString("guest_token", ""))) {
                    // The profile fields carry other meanings here: defaultText is the display
                    // name, message the username, buttonText the avatar URL and secondaryText the
                    // status. Display name and status are trimmed; the others are used as they
                    // are.
                    String displayName = profile.defaultText.trim();
                    String username = profile.message;
                    String newAvatarUrl = profile.buttonText;
                    String statusMessage = profile.secondaryText.trim();
                    SharedPreferences backendPrefs = sibarugaMainActivity.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
                    // Read before the edit below, so a changed avatar URL can be detected
                    // afterwards.
                    String previousAvatarUrl = backendPrefs.getString("member_avatar_url", "");
                    SharedPreferences.Editor editor = backendPrefs.edit().putString("member_display_name", displayName).putString("member_current_nickname", displayName).putString("member_status_message", statusMessage).putString("member_name", profile.linkUrl);
                    String role = profile.imageUrl;
                    // A missing role is stored as member.
                    if (role == null) {
                        role = "member";
                    }
                    editor.putString("member_role", role).putString("member_avatar_url", newAvatarUrl).putString("member_address_display", profile.footer).apply();
                    // Only a changed avatar URL clears the loader's cached avatar for this
                    // username and invalidates it in SibarugaProfileImageView.
                    if (!newAvatarUrl.equals(previousAvatarUrl)) {
                        AvatarLoader.clearNickCache(username);
                        SibarugaProfileImageView.invalidateCallsign(username);
                    }
                    SharedPreferences identityPrefs = sibarugaMainActivity.getSharedPreferences("sibaruga_identity", Context.MODE_PRIVATE);
                    SharedPreferences.Editor identityEditor = identityPrefs.edit();
                    // Every identity key ending in _nickname receives the display name, and every
                    // key ending in _status receives the status. Other keys stay unchanged, and an
                    // empty file writes nothing.
                    for (String key : identityPrefs.getAll().keySet()) {
                        if (key.endsWith("_nickname")) {
                            identityEditor.putString(key, displayName);
                        } else if (key.endsWith("_status")) {
                            identityEditor.putString(key, statusMessage);
                        }
                    }
                    identityEditor.apply();
                    // The live session is touched only when the service and its client exist;
                    // otherwise only the stored preferences change.
                    if (sibarugaMainActivity.getService() != null && sibarugaMainActivity.getService().teamTalk != null) {
                        User me = sibarugaMainActivity.getService().usersById.get(sibarugaMainActivity.getService().teamTalk.getMyUserID());
                        String currentNickname = me != null && me.szNickname != null ? me.szNickname.trim() : "";
                        String currentStatus = me != null && me.szStatusMsg != null ? me.szStatusMsg.trim() : "";
                        // A missing own user counts as an empty nickname, so a non-empty display
                        // name is still sent. The status change needs that user for its status
                        // mode and is skipped without it.
                        if (!displayName.equals(currentNickname)) {
                            sibarugaMainActivity.getService().teamTalk.doChangeNickname(displayName);
                        }
                        if (me != null && !statusMessage.equals(currentStatus)) {
                            sibarugaMainActivity.getService().teamTalk.doChangeStatus(me.nStatusMode, statusMessage);
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                SibarugaServerListActivity sibarugaServerListActivity = (SibarugaServerListActivity) this.target;
                AlertDialog profileDialog = (AlertDialog) this.primary;
                Exception saveError = (Exception) this.secondary;
                // The save button is re-enabled before the message appears, so the user can try
                // again.
                profileDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                sibarugaServerListActivity.showMessage("Gagal menyimpan profil: " + SibarugaServerListActivity.localizeError(saveError));
                return;
            case 10:
                Context context = (Context) this.target;
                String avatarKey = (String) this.primary;
                ImageView imageView = (ImageView) this.secondary;
                try {
                    // A blank guest token skips the request. Otherwise the URL lookup and the
                    // download run synchronously on whatever thread executes this runnable.
                    String guestToken = context.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).getString("guest_token", "").trim();
                    if (!guestToken.isEmpty()) {
                        String avatarUrl = RemoteAvatarLoader.fetchAvatarUrl(guestToken, avatarKey);
                        // An empty URL, or a download that returns null, leaves the cache and the
                        // view untouched.
                        if (!avatarUrl.isEmpty()) {
                            Bitmap avatarBitmap = AvatarLoader.downloadBitmap(avatarUrl);
                            if (avatarBitmap != null) {
                                // The bitmap is cached under the key before the view update is
                                // posted.
                                AvatarLoader.bitmapCache.put(avatarKey, avatarBitmap);
                                // The posted update checks that the view's tag still equals the
                                // key, so a view reused meanwhile for another avatar keeps its
                                // image.
                                AvatarLoader.mainHandler.post(() -> { if (avatarKey.equals(imageView.getTag())) imageView.setImageBitmap(avatarBitmap); });
                            }
                        }
                    }
                } catch (Exception unused) {
                } finally {
                    // The key is removed from inFlight on every outcome, including exceptions, so
                    // it never stays listed there.
                    AvatarLoader.inFlight.remove(avatarKey);
                }
                return;
            case 11:
                Dialog dialog = (AlertDialog) this.target;
                String metaUsername = (String) this.secondary;
                MainActivity mainActivity = (MainActivity) this.primary;
                // The dialog is closed before the metadata update for the username starts.
                dialog.dismiss();
                UiHelper.updateUserMetadata(mainActivity, metaUsername);
                return;
            default:
                // Builds the VIP decoration dialog; the controls are editable only for VIP accounts.
                MainActivity vipActivity = (MainActivity) this.target;
                String callsign = (String) this.primary;
                VipSettings vipSettings = (VipSettings) this.secondary;
                // Null settings count as not VIP, so the controls are read-only and no save button
                // is offered.
                boolean isVip = vipSettings != null && vipSettings.enabled;
                LinearLayout linearLayout = new LinearLayout(vipActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(ColorMatrices.dp(vipActivity, 16), ColorMatrices.dp(vipActivity, 10), ColorMatrices.dp(vipActivity, 16), ColorMatrices.dp(vipActivity, 8));
                linearLayout.setBackgroundResource(R.drawable.sibaruga_modern_card_bg);
                TextView hintView = new TextView(vipActivity);
                hintView.setText(isVip ? "Fitur hiburan akun VIP" : "Pratinjau saja • fitur dapat diubah oleh Admin dan Member VIP");
                hintView.setTextColor(-5787211);
                hintView.setTextSize(10.0f);
                linearLayout.addView(hintView);
                FrameLayout frameLayout = new FrameLayout(vipActivity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMatrices.dp(vipActivity, 96));
                layoutParams.topMargin = ColorMatrices.dp(vipActivity, 6);
                linearLayout.addView(frameLayout, layoutParams);
                TextView badgeView = new TextView(vipActivity);
                badgeView.setText("VIP");
                badgeView.setTextColor(Color.WHITE);
                badgeView.setTextSize(18.0f);
                badgeView.setTypeface(null, Typeface.BOLD);
                badgeView.setGravity(Gravity.CENTER);
                badgeView.setBackgroundResource(R.drawable.sibaruga_user_self_bg);
                // The 64 dp badge is centered under the 82 dp decoration view added next; later
                // children draw on top, so the decoration overlaps the badge.
                frameLayout.addView(badgeView, new FrameLayout.LayoutParams(ColorMatrices.dp(vipActivity, 64), ColorMatrices.dp(vipActivity, 64), Gravity.CENTER));
                SibarugaVipAvatarDecorationView sibarugaVipAvatarDecorationView = new SibarugaVipAvatarDecorationView(vipActivity);
                frameLayout.addView(sibarugaVipAvatarDecorationView, new FrameLayout.LayoutParams(ColorMatrices.dp(vipActivity, 82), ColorMatrices.dp(vipActivity, 82), Gravity.CENTER));
                TextView nameView = new TextView(vipActivity);
                nameView.setText("NAMA MEMBER VIP");
                nameView.setGravity(Gravity.CENTER);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.setTextSize(14.0f);
                linearLayout.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMatrices.dp(vipActivity, 30)));
                Spinner crownSpinner = new Spinner(vipActivity);
                crownSpinner.setAdapter(new ArrayAdapter(vipActivity, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.CROWN_LABELS));
                Spinner colorSpinner = new Spinner(vipActivity);
                colorSpinner.setAdapter(new ArrayAdapter(vipActivity, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.NAME_COLOR_LABELS));
                Spinner frameSpinner = new Spinner(vipActivity);
                frameSpinner.setAdapter(new ArrayAdapter(vipActivity, android.R.layout.simple_spinner_dropdown_item, ColorMatrices.FRAME_EFFECT_LABELS));
                ColorMatrices.addLabeledSpinner(vipActivity, linearLayout, "Mahkota avatar", crownSpinner);
                ColorMatrices.addLabeledSpinner(vipActivity, linearLayout, "Warna display name", colorSpinner);
                ColorMatrices.addLabeledSpinner(vipActivity, linearLayout, "Efek bingkai avatar", frameSpinner);
                // Crown and frame indices are clamped to 0 through 6, so 9 becomes 6 and -1
                // becomes 0. Without settings both are 0 and the colour key is cyan.
                int crownIndex = vipSettings == null ? 0 : Math.max(0, Math.min(6, vipSettings.crownIndex));
                int frameIndex = vipSettings == null ? 0 : Math.max(0, Math.min(6, vipSettings.frameIndex));
                String nameColor = vipSettings == null ? "cyan" : vipSettings.nameColor;
                int colorIndex = 0;
                // Only the first six colour keys are compared, ignoring case; with no match, or a
                // null colour key, index 0 stays selected.
                for (int i = 0; i < 6; i++) {
                    if (ColorMatrices.NAME_COLOR_KEYS[i].equalsIgnoreCase(nameColor)) {
                        colorIndex = i;
                        break;
                    }
                }
                // Selections are set before the listener is attached, and the refresher is then
                // run directly so the preview shows the starting choices at once.
                crownSpinner.setSelection(crownIndex);
                frameSpinner.setSelection(frameIndex);
                colorSpinner.setSelection(colorIndex);
                crownSpinner.setEnabled(isVip);
                colorSpinner.setEnabled(isVip);
                frameSpinner.setEnabled(isVip);
                RoleRefresher roleRefresher = new RoleRefresher(sibarugaVipAvatarDecorationView, crownSpinner, frameSpinner, nameView, colorSpinner);
                // One dispatcher serves all three spinners, so a change in any of them reruns the
                // same refresher over all the controls.
                OnItemSelectedDispatcher onItemSelectedDispatcher = new OnItemSelectedDispatcher(5, roleRefresher);
                crownSpinner.setOnItemSelectedListener(onItemSelectedDispatcher);
                colorSpinner.setOnItemSelectedListener(onItemSelectedDispatcher);
                frameSpinner.setOnItemSelectedListener(onItemSelectedDispatcher);
                roleRefresher.run();
                // With a null positive label the dialog shows no save button, so non-VIP users get
                // only the close button.
                AlertDialog vipDialog = new AlertDialog.Builder(vipActivity).setTitle("MEMBER VIP").setView(linearLayout).setNegativeButton("TUTUP", null).setPositiveButton(isVip ? "SIMPAN" : null, null).create();
                // The show listener is set before show, so it receives the dialog, the VIP flag,
                // the three spinners, the callsign and the activity when the dialog appears.
                vipDialog.setOnShowListener(new VipDialogShowListener(vipDialog, isVip, crownSpinner, frameSpinner, colorSpinner, callsign, vipActivity));
                vipDialog.show();
                return;
        }
    }
}
