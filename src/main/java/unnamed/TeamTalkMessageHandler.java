/*
 * Reacts to one TeamTalk message type chosen by mode. Mode 0 starts either a server request or a
 * direct login, and 1 queues server properties as a service event. Mode 2 reports an encryption
 * error in the log and a toast, 3 forwards a user's audio block, and any other mode records media
 * file status and updates the own user's status bit. Every branch works on the ChatHost held in
 * service.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.latimjong.tt5.R;

import dk.galbemex.ClientErrorMsg;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.ServerProperties;
import dk.galbemex.TTMessage;
import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;

/**
 * Handles one kind of TeamTalk message on behalf of a {@link ChatHost}; {@code mode}
 * selects which.
 */
public final class TeamTalkMessageHandler extends TtMessageHandler {
    public final int mode;

    /**
     * Holds the constructor's delegate argument, not the host passed to the superclass; every
     * branch uses this one.
     */
    public final ChatHost service;

    public TeamTalkMessageHandler(ChatHost service, ChatHost delegate, int mode) {
        super(service);
        this.mode = mode;
        this.service = delegate;
    }

    @Override
    public final void handle(TTMessage msg) {
        switch (mode) {
            case 0:
            ChatHost host = service;
            String subid = host.serverEntry.username;
            // Usernames "galbemex" or ending in "@galbemex.dk" go through ServerRequestTask. All
            // others log in directly.
            if (subid.equals("galbemex") || host.serverEntry.username.endsWith("@galbemex.dk")) {
                // Runs the request task with no arguments instead of calling login here.
                new ServerRequestTask(host).execute(new Void[0]);
            } else {
                host.login();
            }
                break;
            case 1:
                ChatHost host2 = service;
                ServerProperties serverProperties = msg.serverproperties;
                ServiceEvent serviceEvent = new ServiceEvent();
                // The payload is queued rather than handled here; the type code goes with it for
                // whoever drains eventQueue.
                serviceEvent.nMsgType = 536870912;
                serviceEvent.payload = serverProperties;
                host2.eventQueue().add(serviceEvent);
                break;
            case 2:
                ChatHost host3 = service;
                ClientErrorMsg errorMsg = msg.clienterrormsg;
                Log.i("galbemex", "Encryption error: " + errorMsg.szErrorMsg + " connecting to "
                        + host3.serverEntry.host + ":" + host3.serverEntry.tcpPort);
                // The error text is shown to the user in a long toast through a formatted string
                // resource.
                Toast.makeText(host3, host3.getResources().getString(R.string.text_con_encryption_error, errorMsg.szErrorMsg), Toast.LENGTH_LONG).show();
                break;
            case 3:
                int userId = msg.nSource;
                ChatHost host4 = service;
                int streamType = msg.nStreamType;
                // The host must be a SibarugaTeamTalkService, or the cast throws.
                SibarugaTeamTalkService sibarugaTeamTalkService = (SibarugaTeamTalkService) host4;
                // Together with the last clause, this reduces to: teamTalk is set, the source is
                // audioBlockUserId, bit 1 of streamType is set, and it is not the case that the
                // service is capturing while the source is 0.
                if ((!sibarugaTeamTalkService.capturing || userId != 0 || (streamType & 1) == 0) && sibarugaTeamTalkService.teamTalk != null && userId == sibarugaTeamTalkService.audioBlockUserId && (streamType & 1) != 0) {
                    // Acquires the audio block for this user with argument 1 and hands it to the
                    // service.
                    sibarugaTeamTalkService.onUserAudioBlock(userId, sibarugaTeamTalkService.teamTalk.acquireUserAudioBlock(1, userId));
                }
                break;
            default:
                ChatHost host6 = service;
                MediaFileInfo mediaFileInfo = msg.mediafileinfo;
                host6.mediaFileInfo = mediaFileInfo;
                // Media file info is stored even when the own user is not in usersById; only the
                // status update is skipped.
                User user = (User) host6.usersById.get(host6.teamTalk.getMyUserID());
                if (user != null) {
                    int status = mediaFileInfo.nStatus;
                    if (status != 1) {
                        if (status != 2) {
                            if (status != 3 && status != 4) {
                                break;
                            }
                        } else {
                            // Status 2 sets bit 2048 in the status mode and keeps the status
                            // message.
                            host6.teamTalk.doChangeStatus(user.nStatusMode | 2048, user.szStatusMsg);
                            break;
                        }
                    }
                    // Statuses 1, 3 and 4 clear that bit (-2049 is every bit but 2048); any other
                    // status leaves the mode unchanged.
                    host6.teamTalk.doChangeStatus((user.nStatusMode & -2049), user.szStatusMsg);
                    break;
                }
                break;
        }
    }
}
