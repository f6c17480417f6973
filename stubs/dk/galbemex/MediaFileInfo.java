// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Status of a media file being streamed (1 started, 2 playing, 3 error, 4 finished). */
public class MediaFileInfo {
    public int nStatus;
}
