// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Video codec of a media stream; 0 is none. */
public class VideoCodec {
    public int nCodec;
}
