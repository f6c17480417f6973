package unnamed;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

/**
 * An activity bound to the voice service through an {@link ActivityState}: told when the binding
 * comes and goes, and of the service's events while bound.
 */
public interface ItemActionListener {
    void onServiceConnected(ChatHost controller);

    void onServiceDisconnected(ChatHost controller);

    default void onLoginComplete(int cmdId, UserAccount account) {}

    default void onChannelNew(Channel channel) {}

    default void onChannelUpdated(Channel channel) {}

    default void onUserListChanged(User user) {}

    default void onUserJoinedChannel(User user) {}

    default void onUserLeftChannel(int channelId, User user) {}

    default void onUserStateChanged(User user) {}

    default void onVoiceTransmissionChanged(boolean transmitting, boolean failed) {}

    default void onSessionChanged() {}

    default void onSessionReset() {}

    default void onRefreshRequested(long time) {}
}
