package unnamed;

import android.widget.TextView;

import dk.galbemex.gui.SibarugaUserRowLayout;

/**
 * Fetches a member's profile for a user row in the background, caches its status message and
 * address under the callsign, and shows the status if the row still shows that user.
 */
public final class StatusRequestTask implements Runnable {
    public final SibarugaUserRowLayout row;
    public final String token, callsign, fallback;
    public final int userId;
    public final long sessionId;
    public final TextView statusView;

    public StatusRequestTask(SibarugaUserRowLayout row, String token, String callsign, int userId, long sessionId,
                             String fallback, TextView statusView) {
        this.row = row;
        this.token = token;
        this.callsign = callsign;
        this.userId = userId;
        this.sessionId = sessionId;
        this.fallback = fallback;
        this.statusView = statusView;
    }

    @Override
    public void run() {
        try {
            LoginResult profile = ProfileLookup.fetchProfile(token, callsign);
            SibarugaUserRowLayout.cacheUserInfo(callsign, profile.statusMessage, profile.addressDisplay);
            row.post(() -> {
                if (row.boundUserId == userId && row.sessionId == sessionId) {
                    statusView.setText(SibarugaUserRowLayout.displayName(callsign, fallback));
                }
            });
        } catch (Exception ignored) {
        } finally {
            SibarugaUserRowLayout.pendingStatusRequests.remove(callsign);
        }
    }
}
