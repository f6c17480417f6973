/*
 * Sends one email-and-password registration. registrationBody builds the fields that both sign-up
 * flows share, and run adds the password, posts the body to /auth/register with the guest token
 * and passes the parsed result to the UI thread. ServerRegisterTask also calls registrationBody
 * but sends no password. A field both flows need therefore belongs in registrationBody, and one
 * only this flow needs belongs in run.
 */
package unnamed;

import dk.galbemex.gui.SibarugaServerListActivity;

import org.json.JSONObject;

/**
 * Registers a member with email and password (on the executor). The backend mails a code, and the
 * verification dialog asks for it (MultiTaskRunnable 8).
 */
public final class ServerUpdateTask implements Runnable {
    public final SibarugaServerListActivity activity;
    public final String username, displayName, email, password, avatarData, location;
    public final String regencyId, regency, provinceId, province, guestToken;

    public ServerUpdateTask(SibarugaServerListActivity activity, String username, String displayName, String email, String password, String avatarData,
            String location, String regencyId, String regency, String provinceId, String province, String guestToken) {
        this.activity = activity;
        this.username = username;
        this.displayName = displayName;
        this.email = email;
        this.password = password;
        this.avatarData = avatarData;
        this.location = location;
        this.regencyId = regencyId;
        this.regency = regency;
        this.provinceId = provinceId;
        this.province = province;
        this.guestToken = guestToken;
    }

    /** The registration's body; a chosen photo goes along as image_base64. */
    public static JSONObject registrationBody(String username, String displayName, String email, String avatarData, String location, String regencyId,
            String regency, String provinceId, String province) throws Exception {
        // JSONObject.put returns the same object, so the chained puts build one body. Putting a
        // null value removes that key, so a null argument is left out of the request.
        JSONObject body = new JSONObject().put("username", username).put("display_name", displayName).put("email", email).put("location", location)
                .put("regency_id", regencyId).put("regency", regency).put("province_id", provinceId).put("province", province);
        // A chosen photo passes through readAvatarPayload. It strips a data URI prefix and
        // whitespace, so "data:image/png;base64,QUJD" is sent as "QUJD". A payload that does not
        // decode throws, and the whole registration goes to the catch block.
        return avatarData == null || avatarData.isEmpty() ? body : body.put("image_base64", SibarugaApi.readAvatarPayload(avatarData));
    }

    @Override
    public void run() {
        try {
            // Adds the password after the shared body is built, so only this flow sends it.
            JSONObject body = registrationBody(username, displayName, email, avatarData, location, regencyId, regency, provinceId, province).put("password", password);
            MemberAuthResult result = ApiClient.parseAuthResponse(SibarugaApi.requestJson("POST", "/auth/register", guestToken, body));
            // Passes the username twice, the second time in the slot where ServerRegisterTask
            // passes the Google email.
            activity.runOnUiThread(new MultiTaskRunnable(activity, result, username, username, 8));
        } catch (Exception e) {
            // Mode 5 marks the failure as coming from the email registration.
            activity.runOnUiThread(new ServerErrorNotifier(activity, e, 5));
        }
    }
}
