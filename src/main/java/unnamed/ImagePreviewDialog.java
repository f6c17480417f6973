package unnamed;

import android.widget.ImageView;

import dk.galbemex.gui.SibarugaProfileImageView;

/**
 * Loads a user's profile photo into a view again after it changed.
 */
public final class ImagePreviewDialog implements Runnable {
    public final ImageView view;
    public final String username;

    public ImagePreviewDialog(ImageView view, String username) {
        this.view = view;
        this.username = username;
    }

    @Override
    public void run() {
        if (view instanceof SibarugaProfileImageView) ((SibarugaProfileImageView) view).setProfileCallsign(username);
    }
}
