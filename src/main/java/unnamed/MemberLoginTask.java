package unnamed;

import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * After a member session was stored (on the executor): reads the member's own profile for the
 * address and status the screen keeps, then lists the member's servers.
 */
public final class MemberLoginTask implements Runnable {
    public final SibarugaServerListActivity activity;
    public final boolean member;

    public MemberLoginTask(SibarugaServerListActivity activity, String username, String nickname, boolean member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void run() {
        String token = activity.prefs().getString("guest_token", "").trim();
        try {
            AdSettings me = ApiClient.fetchMe(token);
            activity.prefs().edit().putString("member_address_display", me.footer).putString("member_status_message", me.secondaryText).apply();
            activity.completeLogin(token, member);
        } catch (Exception e) {
            activity.runOnUiThread(new ServerErrorNotifier(activity, e, 4));
        }
    }
}
