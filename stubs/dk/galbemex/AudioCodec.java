// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Voice codec settings of a channel; a frame size of 0 is as long as the interval. */
public class AudioCodec {
    public int nBitrateKbps = 32, nIntervalMSec = 40, nFrameMSec = 0;
}
