package unnamed;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * Releases what a closed dialog showed: 0 the image of the channel logo preview, 1 the web view
 * of a legal text, 2 the photo picked in the profile dialog of the server list (not uploaded).
 */
public final class PreviewDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int mode;

    public PreviewDismissListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mode == 0) {
            ((ImageView) target).setImageDrawable(null);
        } else if (mode == 1) {
            ((WebView) target).destroy();
        } else {
            SibarugaServerListActivity activity = (SibarugaServerListActivity) target;
            activity.avatarPreviewView = null;
            activity.avatarPreviewBase64 = null;
        }
    }
}
