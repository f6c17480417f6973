/*
 * Callback interface through which implementers are handed a FileTransfer.
 */
package unnamed;

import dk.galbemex.FileTransfer;

public interface FileTransferListener {
    void onTransfer(FileTransfer transfer);
}
