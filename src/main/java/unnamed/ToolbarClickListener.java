/*
 * A click listener for MainActivity whose kind picks between two actions. Kind 0 toggles the side
 * panel, but only while the activity state reports a connection. Any other kind dismisses the
 * shared popup menu and then opens the drawer of the presentation layout, if the window contains
 * one.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ActivityState sessionState = activity.activityState;
                if (sessionState != null && sessionState.connected) {
                    // A locked panel is unlocked before its expanded state is flipped, and
                    // refreshSidePanel then redraws it.
                    if (activity.getSidePanel().isLocked()) {
                        activity.getSidePanel().setLocked(false);
                    }
                    activity.getSidePanel().setExpanded(!activity.getSidePanel().isExpanded());
                    activity.refreshSidePanel();
                }
                return;
            }
            default: {
                PopupMenu popupMenu = SibarugaApi.popupMenu;
                if (popupMenu != null) {
                    // The shared field is cleared before dismiss, so it ends up null even if
                    // dismiss throws. Any exception from dismiss is ignored.
                    SibarugaApi.popupMenu = null;
                    try {
                        popupMenu.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                // The layout is searched for from the decor view, and when none is found the click
                // does nothing more.
                SibarugaPresentationLayout layout = SibarugaMainActivity.findPresentationLayout(activity.getWindow().getDecorView());
                if (layout != null) {
                    layout.showDrawer();
                    return;
                }
                return;
            }
        }
    }
}
