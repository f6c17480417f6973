package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalkBase;

import java.io.File;

/**
 * Downloads of one channel's files into the app's download folder. A file that is already there
 * is only replaced after the user agrees (DialogClickHandler 1 deletes it, then downloads).
 */
public final class FileDownloadState {
    public final Context context;
    public final TeamTalkBase client;
    public final int channelId;

    public FileDownloadState(Context context, TeamTalkBase client, int channelId) {
        this.context = context;
        this.client = client;
        this.channelId = channelId;
    }

    public void download(RemoteFile remoteFile) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(remoteFile.szFileName).getName());
        if (file.exists()) {
            new AlertDialog.Builder(context).setTitle(remoteFile.szFileName).setMessage("File sudah ada. Timpa?")
                    .setPositiveButton("TIMPA", new DialogClickHandler(this, file, remoteFile, 1))
                    .setNegativeButton("BATAL", null).show();
        } else if (client.doRecvFile(channelId, remoteFile.nFileID, file.getAbsolutePath()) <= 0) {
            Toast.makeText(context, context.getString(R.string.download_failed, remoteFile.szFileName), Toast.LENGTH_LONG).show();
        }
    }
}
