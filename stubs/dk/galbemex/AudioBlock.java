// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A block of 16-bit little-endian PCM audio, interleaved when stereo. */
public class AudioBlock {
    public int nStreamID, nSampleRate, nChannels, nSamples, uSampleIndex;
    public byte[] lpRawAudio;
}
