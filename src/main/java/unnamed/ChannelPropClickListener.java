/*
 * Routes clicks on the channel properties screen to one of several actions, chosen by an integer
 * code fixed at construction. The codes open a child-channel editor, confirm deletion, launch the
 * audio codec editor for a result, save overlay or running-text settings on a background thread,
 * save the whole form, or cancel. The two settings paths read every field value and the stored
 * guest token on the UI thread and mark the matching button busy. They then hand those values as
 * arguments to a runnable started on a new named thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.latimjong.tt5.R;

import dk.galbemex.AudioCodec;
import dk.galbemex.Channel;
import dk.galbemex.gui.AudioCodecActivity;
import dk.galbemex.gui.ChannelPropActivity;

public final class ChannelPropClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: codes 0 to 5 map to the cases below, and any other value
     * cancels and closes the activity.
     */
    public final int action;
    public final ChannelPropActivity activity;

    public ChannelPropClickListener(ChannelPropActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        String empty = "";
        ChannelPropActivity activity = this.activity;
        switch (action) {
            case 0:
                // Opens another properties screen and passes this channel's id as the new one's
                // parent id.
                activity.startActivity(new Intent(activity, ChannelPropActivity.class).putExtra("parentid", activity.channel.nChannelID));
                return;
            case 1:
                // Deletion needs confirmation, and only the positive button runs the delete
                // listener; a null channel name is shown as empty text.
                new AlertDialog.Builder(activity).setTitle("Hapus Channel").setMessage("Hapus channel " + (activity.channel.szName != null ? activity.channel.szName : empty) + "?").setPositiveButton("HAPUS", new ConfirmDialogClickListener(0, activity)).setNegativeButton("BATAL", null).show();
                return;
            case 2:
                // Acts only for the audio codec button, so the same code attached to any other
                // view does nothing.
                if (view.getId() == R.id.setup_audcodec_btn) {
                    Intent intent = new Intent(activity, AudioCodecActivity.class).putExtra(AudioCodec.class.getName(), new Gson().toJson(activity.channel.audiocodec));
                    // The activity is marked busy before the codec editor starts. The codec and
                    // the whole channel travel as JSON extras, and the result comes back under
                    // request code 1.
                    activity.setBusy(true);
                    activity.startActivityForResult(intent.putExtra(Channel.class.getName(), new Gson().toJson(activity.channel)), 1);
                    return;
                }
                return;
            case 3: {
                // Ignored until a channel is present and loaded, so fields that are only partly
                // filled are never sent.
                if (activity.channel == null || !activity.loaded) {
                    return;
                }
                String message = EditTextUtils.textOf(activity.overlayMessageEdit);
                // An enabled overlay needs a message; otherwise the error is shown on the field,
                // it takes focus, and nothing is sent.
                if (activity.overlayEnabledBox.isChecked() && message.isEmpty()) {
                    activity.overlayMessageEdit.setError("Pesan wajib diisi ketika overlay aktif");
                    activity.overlayMessageEdit.requestFocus();
                    return;
                }
                // Falls back to 10 seconds when the field does not hold a whole number, for
                // example when it is empty.
                int duration = 10;
                try {
                    duration = Integer.parseInt(activity.overlayDurationEdit.getText().toString().trim());
                } catch (NumberFormatException ignored) {
                }
                // Clamps the duration to the range 3 to 3600 and writes it back so the field shows
                // the saved value: 1 becomes 3, 5000 becomes 3600, and non-numeric text becomes
                // 10.
                int max = Math.max(3, Math.min(3600, duration));
                activity.overlayDurationEdit.setText(String.valueOf(max));
                // Reads the token from the backend preferences, or an empty string when none is
                // stored; an empty token is still passed on.
                String token = activity.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", empty).trim();
                int itemId = activity.itemId;
                String itemKey = activity.itemKey;
                boolean enabled = activity.overlayEnabledBox.isChecked();
                String title = EditTextUtils.textOf(activity.overlayTitleEdit);
                String color = EditTextUtils.textOf(activity.overlayColorEdit);
                String link = EditTextUtils.textOf(activity.overlayLinkEdit);
                ChannelPropActivity.setBusyViews(activity.overlayButton, activity.overlayProgress, true);
                // The runnable gets all its inputs here as arguments and runs on a named thread,
                // which keeps the save off the UI thread.
                new Thread(new ChannelSaveRunnable(activity, token, itemId, activity.channel.nChannelID, itemKey, enabled, title, message, max, color, link), "sibaruga-channel-overlay-save").start();
                return;
            }
            case 4: {
                if (activity.channel == null || !activity.loaded) {
                    return;
                }
                String message = EditTextUtils.textOf(activity.runningTextEdit);
                // Running text follows the overlay rule: when it is enabled, a message is
                // required.
                if (activity.runningTextEnabledBox.isChecked() && message.isEmpty()) {
                    activity.runningTextEdit.setError("Pesan wajib diisi ketika running text aktif");
                    activity.runningTextEdit.requestFocus();
                    return;
                }
                String token = activity.getSharedPreferences("sibaruga_backend", 0).getString("guest_token", empty).trim();
                int itemId = activity.itemId;
                String itemKey = activity.itemKey;
                boolean enabled = activity.runningTextEnabledBox.isChecked();
                // Speed and repeat are passed as raw text; unlike the overlay duration, they get
                // no parsing or clamping here.
                String speed = EditTextUtils.textOf(activity.runningTextSpeedEdit);
                String repeat = EditTextUtils.textOf(activity.runningTextRepeatEdit);
                ChannelPropActivity.setBusyViews(activity.runningTextButton, activity.runningTextProgress, true);
                new Thread(new ChannelUpdateTask(activity, token, itemId, activity.channel.nChannelID, itemKey, enabled, message, speed, repeat), "sibaruga-channel-running-text-save").start();
                return;
            }
            case 5:
                // Delegates saving of the full form to the activity.
                activity.saveChanges();
                return;
            default:
                // Any other code cancels: the result is set to 0 and the screen closes.
                activity.setResult(0);
                activity.finish();
                return;
        }
    }
}
