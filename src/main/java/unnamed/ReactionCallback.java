package unnamed;

import android.widget.Toast;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;

/**
 * The end of one reaction request. A receipt goes as "[[SIBARUGA_STAGE_V2:<receipt>]]" to every
 * user of the channel (the sender too, so each client shows it after verifying it); without one the
 * error text is shown.
 */
public final class ReactionCallback {
    public final MainActivity activity;
    public final int channelId;
    public final int userId;

    public ReactionCallback(MainActivity activity, int channelId, int userId, int serverId, int reaction) {
        this.activity = activity;
        this.channelId = channelId;
        this.userId = userId;
    }

    public void onResult(String receipt, String errorMessage) {
        if (receipt == null || receipt.isEmpty()) {
            if (errorMessage != null && !errorMessage.isEmpty() && !activity.isFinishing()) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        TeamTalkBase client = activity.getClient();
        // Sent only while still in the channel the reaction was authorized for.
        if (client == null || activity.getService() == null || client.getMyChannelID() != channelId || client.getMyUserID() != userId) {
            return;
        }
        ArrayList<Integer> userIds = new ArrayList<>();
        for (User user : activity.getService().usersById.values()) {
            if (user.nChannelID == channelId) userIds.add(user.nUserID);
        }
        ReactionDispatcher dispatcher = activity.reactionDispatcher;
        dispatcher.mainHandler.post(new TextMessageSender(dispatcher, dispatcher.generation, client, channelId, userId, userIds, SibarugaUtils.wrapReactionReceipt(receipt)));
    }
}
