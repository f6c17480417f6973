/*
 * Carries one membership change for a user in a group through two stages, picked by mode. Mode 1
 * builds the confirmation prompt and shows it through ConfirmDialogs, passing a MembershipAction
 * that carries out the change. Mode 0 sends the change with ApiClient.updateMembership and posts
 * either a MembershipResultTask or a ShowErrorRunnable to the activity's UI thread. Both stages
 * share the same dialog, activity, user, token and channel title.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import dk.galbemex.gui.MainActivity;

/**
 * A runnable holder for background actions (requests and UI i/o)
 */
public final class KickOrPromoteTask implements Runnable {
    public final AlertDialog dialog;
    public final Activity act;
    public final String userName;
    public final String groupName;
    public final String token;
    public final int userId;
    public final boolean isRemoval;
    public final String channelTitle;

    public final int mode;

    /**
     * This is the mode 0 constructor. The two constructors take the same values in different
     * argument orders, and only the constructor used decides which branch run takes.
     */
    public KickOrPromoteTask(String userName, String groupName, String token, int userId, boolean isRemoval, Activity act, String channelTitle, AlertDialog dialog) {
        this.mode = 0;
        this.userName = userName;
        this.groupName = groupName;
        this.token = token;
        this.userId = userId;
        this.isRemoval = isRemoval;
        this.act = act;
        this.channelTitle = channelTitle;
        this.dialog = dialog;
    }

    public KickOrPromoteTask(AlertDialog dialog, MainActivity activity, boolean isRemoval, String userName, String groupName, int userId, String token, String channelTitle) {
        this.mode = 1;
        this.dialog = dialog;
        this.act = activity;
        this.isRemoval = isRemoval;
        this.userName = userName;
        this.groupName = groupName;
        this.userId = userId;
        this.token = token;
        this.channelTitle = channelTitle;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    org.json.JSONObject body = ApiClient.updateMembership(
                            userName,
                            groupName,
                            token,
                            userId,
                            isRemoval
                    );

                    // A response without a "kicked" key counts as not kicked.
                    final boolean kicked = body.optBoolean("kicked", false);

                    final String custodyTitle = channelTitle;

                    act.runOnUiThread(new MembershipResultTask(custodyTitle, kicked, act, dialog));
                } catch (Exception e) {
                    // Any failure, including an exception from the request or a null response
                    // body, reaches the UI thread as a ShowErrorRunnable that uses the same
                    // dialog.
                    act.runOnUiThread(new ShowErrorRunnable(dialog, act, e, 5));
                }
                break;
            case 1:
                MainActivity activity = (MainActivity) act;
                boolean remove = isRemoval;

                String actionLabel = remove ? "Cabut Warga" : "Jadikan Warga";
                // Example: userName "u1", groupName "g" and remove true give "u1 akan dicabut dari
                // warga g?".
                String currentTitle = userName + (remove ? " akan dicabut dari warga " : " akan menjadi warga ") + groupName + "?";

                // The action receives the same removal flag as the label and question, so the
                // prompt text and the change it confirms always match.
                ConfirmDialogs.show(
                        dialog,
                        activity,
                        actionLabel,
                        currentTitle,
                        new MembershipAction(
                                activity,
                                userId,
                                token,
                                channelTitle,
                                remove,
                                1
                        )
                );
                break;
        }
    }
}
