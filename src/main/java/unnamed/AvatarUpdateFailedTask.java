/*
 * Shows a long toast saying the profile photo could not be updated or removed; the activity only
 * serves as the toast's context.
 */
package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.SibarugaMainActivity;

/**
 * The profile photo upload or removal failed.
 */
public final class AvatarUpdateFailedTask implements Runnable {
    public final SibarugaMainActivity activity;
    /**
     * True picks the removal message, false the update message.
     */
    public final boolean clearAvatar;

    public AvatarUpdateFailedTask(SibarugaMainActivity activity, boolean clearAvatar) {
        this.activity = activity;
        this.clearAvatar = clearAvatar;
    }

    @Override
    public void run() {
        Toast.makeText(activity, clearAvatar ? "Gagal menghapus foto profil" : "Gagal memperbarui foto profil", Toast.LENGTH_LONG).show();
    }
}
