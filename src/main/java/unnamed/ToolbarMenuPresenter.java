/*
 * Menu presenter that lets a toolbar show one menu item's action view in place of its other
 * children. Expanding adds the toolbar's view i and the item's action view, moves every child
 * whose view type is not 2 (except b) into list F, and marks the item expanded. Collapsing removes
 * those views, puts the saved children back and clears the marks. expandedItem records the open
 * item and menu is the menu set through initForMenu. updateMenuView collapses the open item once
 * it no longer belongs to that menu, and sub-menus and action-item flagging are left unhandled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public final class ToolbarMenuPresenter implements MenuPresenterCallback {
    public ToolbarWidget menu;
    public MenuItemModel expandedItem;
    public final Toolbar toolbar;

    public ToolbarMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override // unnamed.MenuPresenterCallback
    public final void onCloseMenu(ToolbarWidget closedMenu, boolean closeAll) {
    }

    @Override // unnamed.MenuPresenterCallback
    public final boolean collapseItemActionView(MenuItemModel item) {
        Toolbar toolbar = this.toolbar;
        // The action view is told it is collapsing while it is still attached, before it and view
        // i are removed.
        View view = toolbar.j;
        if (view instanceof CollapsibleView) {
            ((CollapsibleView) view).onActionViewCollapsed();
        }
        toolbar.removeView(toolbar.j);
        toolbar.removeView(toolbar.i);
        toolbar.j = null;
        // Restore the children that were hidden while the action view was expanded
        ArrayList hiddenViews = toolbar.F;
        // Saved children are re-added from the end of the list: children A, B, C were saved as C,
        // B, A when expanding, so adding A, then B, then C restores their order.
        for (int index = hiddenViews.size() - 1; index >= 0; index--) {
            toolbar.addView((View) hiddenViews.get(index));
        }
        hiddenViews.clear();
        this.expandedItem = null;
        toolbar.requestLayout();
        // The item is marked collapsed and its menu is notified only after the views are restored.
        item.actionViewExpanded = false;
        item.menu.onItemsChanged(false);
        toolbar.t();
        return true;
    }

    @Override // unnamed.MenuPresenterCallback
    public final boolean expandItemActionView(MenuItemModel item) {
        Toolbar toolbar = this.toolbar;
        toolbar.c();
        ViewParent parent = toolbar.i.getParent();
        // View i is added only when it is not already a child, and it is detached from any other
        // parent first, because Android does not allow a view to have two parents.
        if (parent != toolbar) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toolbar.i);
            }
            toolbar.addView(toolbar.i);
        }
        View actionView = item.getActionView();
        toolbar.j = actionView;
        this.expandedItem = item;
        ViewParent actionParent = actionView.getParent();
        if (actionParent != toolbar) {
            if (actionParent instanceof ViewGroup) {
                ((ViewGroup) actionParent).removeView(toolbar.j);
            }
            ToolbarLayoutParams layoutParams = Toolbar.h();
            layoutParams.gravity = (toolbar.o & 112) | 8388611;
            // View type 2 tags the action view so the hiding loop below keeps it in place.
            layoutParams.viewType = 2;
            toolbar.j.setLayoutParams(layoutParams);
            toolbar.addView(toolbar.j);
        }
        // Hide every other child while the action view is expanded
        for (int childIndex = toolbar.getChildCount() - 1; childIndex >= 0; childIndex--) {
            View childAt = toolbar.getChildAt(childIndex);
            // The loop runs from the last index down, so removing a child does not shift the
            // children still to be visited; children tagged 2 and view b stay.
            if (((ToolbarLayoutParams) childAt.getLayoutParams()).viewType != 2 && childAt != toolbar.b) {
                toolbar.removeViewAt(childIndex);
                toolbar.F.add(childAt);
            }
        }
        toolbar.requestLayout();
        item.actionViewExpanded = true;
        item.menu.onItemsChanged(false);
        View view = toolbar.j;
        if (view instanceof CollapsibleView) {
            ((CollapsibleView) view).onActionViewExpanded();
        }
        toolbar.t();
        return true;
    }

    @Override // unnamed.MenuPresenterCallback
    public final void updateMenuView() {
        boolean found;
        // Nothing happens unless an item is expanded; with no menu set, the expanded item is
        // always collapsed.
        if (this.expandedItem != null) {
            ToolbarWidget currentMenu = this.menu;
            if (currentMenu != null) {
                int size = currentMenu.items.size();
                int i = 0;
                while (true) {
                    if (i < size) {
                        // Items are compared by identity, so only the same object counts as still
                        // present.
                        if (this.menu.getItem(i) == this.expandedItem) {
                            found = true;
                            break;
                        }
                        i++;
                    } else {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    return;
                }
            }
            collapseItemActionView(this.expandedItem);
        }
    }

    @Override // unnamed.MenuPresenterCallback
    public final void initForMenu(Context context, ToolbarWidget newMenu) {
        MenuItemModel expanded;
        ToolbarWidget previousMenu = this.menu;
        // The open item is collapsed through the previous menu before the new menu replaces it.
        if (previousMenu != null && (expanded = this.expandedItem) != null) {
            previousMenu.collapseItem(expanded);
        }
        this.menu = newMenu;
    }

    @Override // unnamed.MenuPresenterCallback
    public final boolean onSubMenuSelected(SubMenuModel subMenu) {
        return false;
    }

    @Override // unnamed.MenuPresenterCallback
    public final boolean flagActionItems() {
        return false;
    }
}
