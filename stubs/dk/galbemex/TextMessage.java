// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** A text message: type 1 user, 2 channel, 3 broadcast, 4 custom. */
public class TextMessage {
    public int nMsgType, nFromUserID, nToUserID, nChannelID;
    public String szMessage;
}
