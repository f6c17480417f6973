package unnamed;

import android.widget.PopupMenu;

/**
 * Forgets the room's overflow popup once it closes.
 */
public final class PopupDismissListener implements PopupMenu.OnDismissListener {
    @Override
    public void onDismiss(PopupMenu menu) {
        if (SibarugaApi.popupMenu == menu) SibarugaApi.popupMenu = null;
    }
}
