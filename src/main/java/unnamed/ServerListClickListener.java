package unnamed;

import android.content.Intent;
import android.view.View;

import dk.galbemex.gui.SibarugaAvatarCropActivity;
import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * GANTI FOTO PROFIL of the profile dialog (mode 4): picks and crops a new photo; the result
 * (request 5002) goes to the dialog's preview and is uploaded when the profile is saved.
 */
public final class ServerListClickListener implements View.OnClickListener {
    public final SibarugaServerListActivity activity;

    public ServerListClickListener(SibarugaServerListActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.avatarPickMode = 2;
        activity.startActivityForResult(new Intent(activity, SibarugaAvatarCropActivity.class), 5002);
    }
}
