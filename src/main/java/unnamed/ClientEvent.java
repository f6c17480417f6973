package unnamed;

import dk.galbemex.TextMessage;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A text message as the chat shows it: with the sender's name and the time. Type
 * Integer.MIN_VALUE is a line of the service's own log.
 */
public class ClientEvent extends TextMessage {
    /** Longest text that one message carries. */
    public static final int MAX_LENGTH = 512;

    public String senderName = "";
    public Date time = new Date();

    public ClientEvent(int msgType) {
        nMsgType = msgType;
    }

    public static ClientEvent of(int msgType, String text) {
        ClientEvent event = new ClientEvent(msgType);
        event.szMessage = text;
        return event;
    }

    /** This message cut into parts of at most MAX_LENGTH characters. */
    public Vector<ClientEvent> split() {
        Vector<ClientEvent> parts = new Vector<>();
        String text = szMessage == null ? "" : szMessage;
        int start = 0;
        do {
            ClientEvent part = of(nMsgType, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
            part.nChannelID = nChannelID;
            part.nFromUserID = nFromUserID;
            part.nToUserID = nToUserID;
            part.senderName = senderName;
            part.time = time;
            parts.add(part);
            start += MAX_LENGTH;
        } while (start < text.length());
        return parts;
    }

    /** Puts a history in time order. */
    public static void normalizeHistory(List<ClientEvent> history) {
        synchronized (history) {
            history.sort((a, b) -> a.time.compareTo(b.time));
        }
    }
}
