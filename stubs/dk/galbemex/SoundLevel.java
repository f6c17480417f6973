// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Gain and volume scale of the client: 1000 is unchanged (100 %). */
public class SoundLevel {
    public static final int SOUND_VOLUME_DEFAULT = 1000, SOUND_GAIN_DEFAULT = 1000;
}
