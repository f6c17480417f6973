package unnamed;

import androidx.activity.OnBackPressedCallback;

import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Back in the room: the activity's own handling first, then the default back.
 */
public final class ActivityResultCallback extends OnBackPressedCallback {
    public final SibarugaMainActivity activity;

    public ActivityResultCallback(SibarugaMainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (!activity.handleBackPressed()) {
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    }
}
