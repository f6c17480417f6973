/*
 * One click listener class serves many unrelated views: the mode picks an action, and trigger is
 * cast to the type that action needs. The actions clear a text field, toggle password visibility,
 * copy text to the clipboard, show a legal document in a dialog, toggle sticky push-to-talk, open
 * avatar cropping, forward clicks, run tasks, reset a gain slider, and pick or stream a media
 * file. Mode and trigger must match, because a mismatched pair fails with ClassCastException at
 * click time. Any mode without its own case, including 16 from the second constructor, copies a
 * message's text.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.latimjong.tt5.R;

import dk.galbemex.SoundLevel;
import dk.galbemex.TextMessage;
import dk.galbemex.VideoCodec;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerEntryActivity;
import dk.galbemex.gui.SibarugaAvatarCropActivity;
import dk.galbemex.gui.SibarugaLegalLinkTextView;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.SibarugaPttStickyToggle;
import dk.galbemex.gui.StreamMediaActivity;

public final class IndexedClickListener implements View.OnClickListener {
    /**
     * Values 0 to 15 have their own cases in onClick, and every other value falls to the copy-text
     * default.
     */
    public final int mode;

    /**
     * The object the chosen action works on; its runtime type must be the one that mode's case
     * casts to.
     */
    public final Object trigger;

    public IndexedClickListener(int mode, Object trigger) {
        this.mode = mode;
        this.trigger = trigger;
    }

    /**
     * The copier argument is not stored, because the default branch copies through TextCopier's
     * static method.
     */
    public IndexedClickListener(TextCopier copier, ClientEvent message) {
        mode = 16;
        this.trigger = message;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                    TextInputLayout field =
                            (TextInputLayout) trigger;
                    if (field.getEditText() != null) {
                        Editable text = field.getEditText().getText();
                        if (text != null) text.clear();
                        // Refreshing the end icon after clearing keeps it in step with the
                        // now-empty text.
                        field.refreshEndIconDrawableState();
                    }
                    return;
                }

            case 1: {
                    ((FocusableEditor)
                            trigger).focus();
                    return;
                }

            case 2: {
                    ((MainActivity.ActionHandler)
                            trigger).handleClick();
                    return;
                }

            case 3: {
                    PasswordToggle field =
                            (PasswordToggle) trigger;
                    if (field.passwordField != null) {
                        // The caret is saved because swapping the transformation method can reset
                        // the selection. It is restored only when it is non-negative, since -1
                        // means there is no selection.
                        int prevCaret = field.passwordField.getSelectionEnd();
                        boolean wasHidden =
                                field.passwordField != null &&
                                        field.passwordField.getTransformationMethod()
                                                instanceof PasswordTransformationMethod;

                        // Text that was masked is shown as plain text, and plain text is masked
                        // again.
                        if (wasHidden)
                            field.passwordField.setTransformationMethod(null);
                        else
                            field.passwordField.setTransformationMethod(
                                    PasswordTransformationMethod.getInstance());
                        if (prevCaret >= 0)
                            field.passwordField.setSelection(prevCaret);

                        // Update ikon
                        field.refresh();
                    }
                    return;
                }

            case 4: {
                    ServerEntryActivity host = (ServerEntryActivity) trigger;
                    // The label field's current text goes onto the clipboard as plain text with
                    // the clip label "label".
                    String value = host.binding.labelInput.getText().toString();
                    ClipboardManager clp = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                    clp.setPrimaryClip(ClipData.newPlainText("label", value));
                    return;
                }

            case 5: {
                    SibarugaLegalLinkTextView widget =
                            (SibarugaLegalLinkTextView) trigger;
                    Object tag = widget.getTag();
                    // The tag picks the document. "privacy", trimmed and in any case, shows the
                    // privacy page, and any other tag, including none, shows the terms page.
                    String type = tag == null ? "" : tag.toString().trim();
                    boolean isPrivacy = "privacy".equalsIgnoreCase(type);
                    String title = isPrivacy ? "Kebijakan Privasi" : "Syarat dan Ketentuan";
                    String asset = isPrivacy ? "privacy.html" : "terms.html";

                    // WebView berisi dokumen legal dari assets.
                    WebView view = new WebView(widget.getContext());
                    view.setBackgroundColor(0xFF000000);
                    WebSettings settings = view.getSettings();
                    settings.setJavaScriptEnabled(false);
                    // file HTML lokal di assets — allow asset read,
                    // block semua akses jaringan.
                    settings.setAllowFileAccess(true);
                    settings.setAllowContentAccess(false);
                    settings.setBlockNetworkLoads(true);
                    view.loadUrl("file:///android_asset/legal/".concat(asset));
                    // 12 dp is converted to pixels with rounding; with density 2.0 this gives
                    // 24.5, truncated to 24 px.
                    int pad = (int) (widget.getResources().getDisplayMetrics().density * 12f + 0.5f);
                    view.setPadding(pad, 0, pad, 0);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

                    AlertDialog dialog = new AlertDialog.Builder(widget.getContext())
                            .setTitle(title)
                            .setView(view)
                            .setPositiveButton("TUTUP", null)
                            .create();
                    // The WebView is handed to PreviewDismissListener, which runs when the dialog
                    // closes.
                    dialog.setOnDismissListener(new PreviewDismissListener(view, 1));
                    dialog.show();
                    // Ukuran dipaksa setelah show: 94% lebar, 82% tinggi layar.
                    if (dialog.getWindow() != null) {
                        int w = (int) (widget.getResources().getDisplayMetrics().widthPixels * 0.94f);
                        int h = (int) (widget.getResources().getDisplayMetrics().heightPixels * 0.82f);
                        dialog.getWindow().setLayout(w, h);
                    }
                    return;
                }

            case 6: {
                    SibarugaPttStickyToggle host =
                            (SibarugaPttStickyToggle) trigger;
                    // While the PTT safety lock is on, the toggle is refused and the stored
                    // preference stays as it was.
                    if (SibarugaPttButton.isSafetyLocked(host.getContext())) {
                        Toast.makeText(
                                host.getContext(),
                                "PTT terkunci. Long-press gembok untuk membuka.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The current sticky flag defaults to false and its inverse is written; apply
                    // saves asynchronously, and the icon is then redrawn from the new state.
                    boolean newSticky =
                            !host.prefs.getBoolean(
                                    "sibaruga_ptt_sticky",
                                    false);
                    host.prefs.edit()
                            .putBoolean(
                                    "sibaruga_ptt_sticky",
                                    newSticky)
                            .apply();
                    host.refreshIcon();

                    return;
                }

            case 7: {
                    SibarugaMainActivity host = (SibarugaMainActivity) trigger;
                    // A true result from rejectIfTransmitting stops the click before any crop
                    // screen opens.
                    if (host.rejectIfTransmitting()) return;

                    // klik foto profil → buka crop activity
                    Intent i = new Intent(host, SibarugaAvatarCropActivity.class);
                    // Request code 7210 identifies the crop result in the host's onActivityResult.
                    host.startActivityForResult(i, 7210);
                    return;
                }

            case 8: {
                    Button button = (Button) trigger;
                    // Forwards the click to the trigger button, running that button's own click
                    // listener.
                    button.performClick();
                    return;
                }

            case 9: {
                    TextView label = (TextView) trigger;
                    // Same as mode 8, but for a TextView trigger.
                    label.performClick();
                    return;
                }

            case 10: {
                    AlertDialog tool =
                            (AlertDialog) trigger;
                    tool.dismiss();
                    return;
                }

            case 11: {
                    // Modes 11 and 12 behave identically and both run the RoleRefresher on the UI
                    // thread.
                    RoleRefresher task = (RoleRefresher) trigger;
                    task.run();
                    return;
                }

            case 12: {
                    RoleRefresher task = (RoleRefresher) trigger;
                    task.run();
                    return;
                }

            case 13: {
                    Runnable task = (Runnable) trigger;
                    task.run();
                    return;
                }

            case 14: {
                    SeekBar bar =
                            (SeekBar) trigger;
                    // Moves the slider to the position that MicGainConverter maps from the default
                    // sound volume.
                    bar.setProgress(MicGainConverter.volumeToProgress(SoundLevel.SOUND_VOLUME_DEFAULT));
                    return;
                }

            case 15: {
                    StreamMediaActivity host = (StreamMediaActivity) trigger;
                    int id = v.getId();
                    // One listener serves both the select and stream buttons in this mode, and the
                    // view id decides which.
                    if (id == R.id.media_file_select_btn) {
                        // On API 33 and later the click stops if either media permission request
                        // is still pending, or if neither permission is granted, so one granted
                        // permission is enough. Older versions need storage read permission
                        // instead.
                        if (Build.VERSION.SDK_INT >= 33) {
                            boolean videoGranted = AppPermission.READ_MEDIA_VIDEO.checkAndRequest(host, false);
                            boolean audioGranted = AppPermission.READ_MEDIA_AUDIO.checkAndRequest(host, false);
                            if (AppPermission.READ_MEDIA_VIDEO.requested ||
                                    AppPermission.READ_MEDIA_AUDIO.requested ||
                                    !videoGranted && !audioGranted)
                                return;
                        } else if (!AppPermission.READ_EXTERNAL_STORAGE.checkAndRequest(host, false)) {
                            return;
                        }

                        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Any MIME type is accepted; the chooser result returns to the host under
                        // request code 1.
                        getContentIntent.setType("*/*");

                        Intent chooserIntent = Intent.createChooser(getContentIntent, "File");
                        host.startActivityForResult(chooserIntent, 1);
                    } else if (id == R.id.media_file_stream_btn) {
                        String path = host.pathInput.getText().toString();
                        // An empty path is ignored silently, and no stream is started.
                        if(!path.isEmpty()) {
                            VideoCodec codec = new VideoCodec();
                            codec.nCodec = 0;
                            boolean success = host.activityState.getService().teamTalk
                                    .startStreamingMediaFileToChannel(path, codec);

                            if(!success) {
                                Toast.makeText(host, R.string.err_stream_media,
                                        Toast.LENGTH_LONG).show();
                            }else {
                                // On success the path is saved under last_media_file and the
                                // screen closes. On failure a toast is shown and the screen stays
                                // open.
                                PreferenceManager.getDefaultSharedPreferences(host.getBaseContext()).edit()
                                        .putString("last_media_file", path)
                                        .apply();
                                host.finish();
                            }
                        }
                    }
                    return;
                }

            default: {
                    // The trigger must be a ClientEvent; its szMessage text is copied.
                    TextMessage message = (ClientEvent) trigger;
                    TextCopier.copyText(v.getContext(), message.szMessage);
                    return;
                }
        }
    }
}
