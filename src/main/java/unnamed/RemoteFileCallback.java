/*
 * Callback contract through which a RemoteFile is handed to a listener.
 */
package unnamed;

import dk.galbemex.RemoteFile;

public interface RemoteFileCallback {
    void onRemoteFile(final RemoteFile rmtFile);
}
