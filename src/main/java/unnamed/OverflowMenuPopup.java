/*
 * Popup for an ActionMenuController, built in one of two modes that decide what onDismiss clears.
 * The submenu constructor (mode 0) anchors to the controller's overflow button, or to its menu
 * view when there is none, unless flag value 32 is set on the submenu item. The toolbar
 * constructor (mode 1) sets its own gravity. Both take the controller's popupCallback and pass it
 * to the popup when one already exists. On dismissal mode 0 clears submenuPopup, while mode 1
 * closes the toolbar menu and clears overflowPopup, each before the base dismissal runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.latimjong.tt5.R;

public final class OverflowMenuPopup extends MenuPopupLauncher {
    public final int mode;
    public final ActionMenuController owner;

    public OverflowMenuPopup(ActionMenuController controller, Context context, SubMenuModel subMenu, View view) {
        super(context, subMenu, view, false, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 0;
        this.owner = controller;
        if ((subMenu.item.flags & 32) != 32) {
            this.anchor = controller.overflowButton == null ? (View) controller.menuView : controller.overflowButton;
        }
        MenuCallback menuCallback = (MenuCallback) (this.callback = controller.popupCallback);
        MenuPopupView popupView = this.popup;
        if (popupView != null) {
            popupView.setCallback(menuCallback);
        }
    }

    @Override
    public final void onDismiss() {
        switch (this.mode) {
            case 0:
                this.owner.submenuPopup = null;
                super.onDismiss();
                return;
            default:
                ToolbarWidget menu = this.owner.menu;
                if (menu != null) {
                    menu.close(true);
                }
                this.owner.overflowPopup = null;
                super.onDismiss();
                return;
        }
    }

    public OverflowMenuPopup(ActionMenuController controller, Context context, ToolbarWidget toolbarWidget, View view) {
        super(context, toolbarWidget, view, true, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 1;
        this.owner = controller;
        this.gravity = 8388613;
        MenuCallback menuCallback = (MenuCallback) (this.callback = controller.popupCallback);
        MenuPopupView popupView = this.popup;
        if (popupView != null) {
            popupView.setCallback(menuCallback);
        }
    }
}
