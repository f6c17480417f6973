// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A file kept in a channel on the server. */
public class RemoteFile {
    public int nFileID, nChannelID;
    public String szFileName;
}
