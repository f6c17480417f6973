// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A file transfer in progress. */
public class FileTransfer {
    public int nTransferID;
    public String szLocalFilePath;
}
