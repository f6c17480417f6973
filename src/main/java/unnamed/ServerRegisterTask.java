/*
 * Builds the shared registration body with the Google email as the email and without adding a
 * password. It posts the body to /auth/register with the guest token and parses the member reply.
 * The request blocks until the backend answers, and both outcomes are passed back to the UI
 * thread.
 */
package unnamed;

import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * Registers the member of a Google sign-in (on the executor): the Google account's email, no
 * password.
 */
public final class ServerRegisterTask implements Runnable {
    public final SibarugaServerListActivity activity;
    public final String googleEmail, username, displayName, avatarData, location;
    public final String regencyId, regency, provinceId, province, guestToken;

    public ServerRegisterTask(SibarugaServerListActivity activity, String googleEmail, String username, String displayName, String avatarData,
            String location, String regencyId, String regency, String provinceId, String province, String guestToken) {
        this.activity = activity;
        this.googleEmail = googleEmail;
        this.username = username;
        this.displayName = displayName;
        this.avatarData = avatarData;
        this.location = location;
        this.regencyId = regencyId;
        this.regency = regency;
        this.provinceId = provinceId;
        this.province = province;
        this.guestToken = guestToken;
    }

    @Override
    public void run() {
        // Catching Exception covers the IllegalStateException for an unreachable server, JSON
        // errors, and the IllegalArgumentException from a photo payload that does not decode. Any
        // of these reaches the UI instead of ending the worker thread.
        try {
            MemberAuthResult result = ApiClient.parseAuthResponse(SibarugaApi.requestJson("POST", "/auth/register", guestToken,
                    ServerUpdateTask.registrationBody(username, displayName, googleEmail, avatarData, location, regencyId, regency, provinceId, province)));
            // Passes googleEmail in the slot where ServerUpdateTask passes the username again;
            // both registration flows continue through tag 8.
            activity.runOnUiThread(new MultiTaskRunnable(activity, result, username, googleEmail, 8));
        } catch (Exception e) {
            // Mode 2 marks the failure as coming from the Google sign-up.
            activity.runOnUiThread(new ServerErrorNotifier(activity, e, 2));
        }
    }
}
