/*
 * Runnable that sends one text message to each user id in a list, one batch per run, and reposts
 * itself on the dispatcher's main handler every 16 ms until the list is done. Before each batch it
 * checks that the dispatcher generation still matches and that the client is still in the same
 * channel with the same user id. If either check fails it stops, and the remaining ids are never
 * sent. sentCount keeps the position between runs.
 */
package unnamed;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;

import java.util.ArrayList;

public final class TextMessageSender implements Runnable {
    public final int channelId;
    public final ReactionDispatcher owner;
    public final String message;
    public final int sessionId;
    public int sentCount;
    public final TeamTalkBase ttClient;
    public final int userId;
    public final ArrayList userIds;

    public TextMessageSender(ReactionDispatcher reactionDispatcher, int sessionId, TeamTalkBase teamTalkBase, int channelId, int userId, ArrayList arrayList, String message) {
        this.sessionId = sessionId;
        this.ttClient = teamTalkBase;
        this.channelId = channelId;
        this.userId = userId;
        this.userIds = arrayList;
        this.message = message;
        this.owner = reactionDispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ReactionDispatcher reactionDispatcher = this.owner;
        if (this.sessionId == reactionDispatcher.generation) {
            TeamTalkBase teamTalkBase = this.ttClient;
            if (teamTalkBase.getMyChannelID() == this.channelId && teamTalkBase.getMyUserID() == this.userId) {
                ArrayList arrayList = this.userIds;
                // Sends at most 8 messages per run, then reschedules itself
                int min = Math.min(arrayList.size(), this.sentCount + 8);
                while (true) {
                    int sent = this.sentCount;
                    if (sent >= min) {
                        break;
                    }
                    TextMessage textMessage = new TextMessage();
                    textMessage.nMsgType = 4;
                    // Each list element must be an Integer, and the index advances before the
                    // message is sent.
                    textMessage.nToUserID = ((Integer) arrayList.get(this.sentCount++)).intValue();
                    textMessage.szMessage = this.message;
                    teamTalkBase.doTextMessage(textMessage);
                }
                if (this.sentCount < arrayList.size()) {
                    reactionDispatcher.mainHandler.postDelayed(this, 16L);
                }
            }
        }
    }
}
