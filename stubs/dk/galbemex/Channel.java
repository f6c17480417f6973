// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel on the server; nParentID 0 is the root. Type bit 4 is a classroom channel, where
 * transmitUsers holds the stream types each user may send; bit 1 is a permanent channel. The
 * passwords reach only those who may change the channel.
 */
public class Channel {
    public int nChannelID, nParentID, nMaxUsers, uChannelType;
    public String szName, szTopic, szPassword, szOpPassword;
    public long nDiskQuota;
    public boolean bPassword;
    public AudioCodec audiocodec = new AudioCodec();
    public Map<Integer, Integer> transmitUsers = new HashMap<>();
}
