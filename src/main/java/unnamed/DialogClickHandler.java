/*
 * Handles a dialog button press by casting its three stored arguments according to type and
 * forwarding the work. Type 0 opens a time picker or clears a field, type 2 hides the keyboard and
 * joins a channel with the typed password, type 1 deletes a local file and then requests it again
 * from the client, and every other type refreshes the channel list and updates a channel.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.RemoteFile;
import dk.galbemex.gui.ChannelPropActivity;
import dk.galbemex.gui.MainActivity;

import java.io.File;

/**
 * Click listener shared by several dialogs; {@code type} selects the action
 * and the meaning of the three stored arguments.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int type;
    /**
     * The arguments are untyped and are cast only in onClick, so a type paired with the wrong
     * argument set fails with ClassCastException at click time.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogClickHandler(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                ChannelPropActivity activity = (ChannelPropActivity) first;
                EditText edittext = (EditText) second;
                String password = (String) third;
                // A which of 0 opens the time picker with the field and password; any other button
                // index clears the field instead.
                if (which == 0)
                    activity.pickTime(edittext, password);
                else
                    edittext.setText("");
            }
            break;
            case 2: {
                MainActivity activity = (MainActivity) first;
                EditText edt = (EditText) second;
                Channel chan = (Channel) third;
                // The keyboard is hidden through the field's window token before the password is
                // read and the join is issued.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                String password = edt.getText().toString();
                activity.joinChannel(chan, password);
            }
            break;
            // Although it is written before case 1, the switch still routes type 1 to its own
            // case; this branch takes every type other than 0, 1 and 2, negatives included.
            default: {
                MainActivity activity = (MainActivity) first;
                Channel chan = (Channel) second;
                String password = (String) third;
                activity.channelListAdapter.notifyDataSetChanged();
                activity.updateChannel(chan, password);
            }
            break;
            case 1: {
                FileDownloadState activity = (FileDownloadState) first;
                File existingFile = (File) second;
                RemoteFile remoteFile = (RemoteFile) third;
                // The existing file must be deleted first; if deletion fails, no download request
                // is sent and a toast shows the file's path.
                if (existingFile.delete())
                {
                    int cmdid = activity.client.doRecvFile(activity.channelId,
                                                           remoteFile.nFileID, existingFile.getAbsolutePath());
                    // A command id of zero or below counts as a failed request and is reported
                    // with the remote file name.
                    if (cmdid <= 0) {
                        String filename = remoteFile.szFileName;
                        Toast.makeText(activity.context, activity.context.getString(R.string.download_failed, filename),
                                       Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Context context = activity.context;
                    Toast.makeText(context, context.getString(R.string.err_file_delete, existingFile.getAbsolutePath()),
                                   Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }
}
