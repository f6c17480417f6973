// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Codec settings of a channel; the callers only pass it along. */
public class AudioCodec {
}
