package unnamed;

import android.view.View;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaPresentationLayout;
import dk.galbemex.gui.SibarugaStableMainActivity;

/**
 * Taps in the presentation layout: 0 the drawer's dim area and 2 its close button hide the drawer,
 * 1 closes the notice overlay, 3 ("add root channel") hides the drawer and picks the new-channel
 * menu item.
 */
public final class PresentationClickListener implements View.OnClickListener {
    public final SibarugaPresentationLayout layout;
    public final int mode;

    public PresentationClickListener(SibarugaPresentationLayout layout, int mode) {
        this.layout = layout;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            layout.removePendingView();
            return;
        }
        layout.hideDrawer();
        if (mode == 3) SibarugaStableMainActivity.findMainHeader(layout).selectMenuItem(R.id.action_newchannel);
    }
}
