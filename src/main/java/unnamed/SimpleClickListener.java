package unnamed;

import android.view.View;

/**
 * Takes a tap and does nothing with it, so it does not reach the views below (the drawer panel
 * over the drawer's dim area).
 */
public final class SimpleClickListener implements View.OnClickListener {
    public SimpleClickListener(int mode) {
    }

    @Override
    public void onClick(View view) {
    }
}
