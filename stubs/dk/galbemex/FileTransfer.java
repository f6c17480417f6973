// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A file transfer, known by the id of the command that asked for it. */
public class FileTransfer {
    public int nTransferID;
}
