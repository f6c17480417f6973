/*
 * Runnable that closes an optional submenu and then asks the toolbar widget to perform the child
 * entry's action, but only when that entry is enabled and has a submenu.
 */
package unnamed;

public final class MenuRefreshTask implements Runnable {
    public final MenuItemEntry childMenu;
    public final ToolbarWidget toolbarWidget;
    public final ItemConsumer parentMenu;
    public final SubmenuInfo supportMenu;

    public MenuRefreshTask(ItemConsumer itemConsumer, SubmenuInfo submenuInfo, MenuItemEntry menuItemEntry, ToolbarWidget toolbarWidget) {
        this.parentMenu = itemConsumer;
        this.supportMenu = submenuInfo;
        this.childMenu = menuItemEntry;
        this.toolbarWidget = toolbarWidget;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ItemConsumer itemConsumer = this.parentMenu;
        // The owner is cast without a check, so an owner that is not a LayoutListenerHolder throws
        // ClassCastException.
        LayoutListenerHolder layoutListenerHolder = (LayoutListenerHolder) itemConsumer.owner;
        SubmenuInfo submenuInfo = this.supportMenu;
        if (submenuInfo != null) {
            // The flag is true only around the close call and is reset right after it, so it
            // covers just this one close.
            layoutListenerHolder.shouldCloseImmediately = true;
            submenuInfo.menu.close(false);
            layoutListenerHolder.shouldCloseImmediately = false;
        }
        MenuItemEntry menuItemEntry = this.childMenu;
        if (!menuItemEntry.isEnabled() || !menuItemEntry.hasSubMenu()) {
            return;
        }
        this.toolbarWidget.performItemAction(menuItemEntry, null, 4);
    }
}
