// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/**
 * One event of the client, taken with TeamTalkBase.getMessage. nEvent says which; nSource is the
 * command id (CMD_*), the own user id (LOGGED_IN), the channel left (USER_LEFT) or the user of an
 * audio block. The voice-server stand-in sends these objects as they are, one JSON line each.
 */
public class TTMessage {
    public static final int CONNECTED = 1, CONNECT_FAILED = 2, CONNECTION_LOST = 3, CMD_SUCCESS = 4,
            CMD_ERROR = 5, LOGGED_IN = 6, KICKED = 7, SERVER_UPDATE = 8, USER_LOGIN = 9, USER_LOGOUT = 10,
            USER_JOINED = 11, USER_LEFT = 12, USER_TEXTMSG = 13, CHANNEL_NEW = 14, CHANNEL_UPDATE = 15,
            CHANNEL_REMOVE = 16, FILE_TRANSFER = 19, USER_AUDIOBLOCK = 20, STREAM_MEDIAFILE = 21,
            ENCRYPTION_ERROR = 22, USER_UPDATE = 500;

    public int nEvent, nSource, nStreamType;
    public User user;
    public Channel channel;
    public TextMessage textmessage;
    public UserAccount useraccount;
    public FileTransfer filetransfer;
    public ServerProperties serverproperties;
    public ClientErrorMsg clienterrormsg;
    public MediaFileInfo mediafileinfo;
}
