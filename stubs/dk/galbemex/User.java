// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A logged-in user. uUserState bit 1 is talking, bit 2 muted here; uLocalSubscriptions bit 16 is voice. */
public class User {
    public int nUserID, nChannelID, nStatusMode, uUserState, uLocalSubscriptions, uVersion;
    public int nVolumeVoice = SoundLevel.SOUND_VOLUME_DEFAULT, nVolumeMediaFile = SoundLevel.SOUND_VOLUME_DEFAULT;
    public String szNickname, szUsername, szStatusMsg, szClientName, szIPAddress;
}
