package unnamed;

import dk.galbemex.RemoteFile;

/**
 * Callback that receives a single RemoteFile.
 */
public interface RemoteFileCallback2 {
    void onRemoteFile(RemoteFile file);
}
