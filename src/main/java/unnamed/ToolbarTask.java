package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final int action;
    public final Toolbar toolbar;

    @Override
    public final void run() {
        // Action 0 collapses the expanded item's action view when one exists; any other action
        // calls m().
        switch(this.action) {
            case 0:
                ExpandableMenuItem item = this.toolbar.M == null ? null : this.toolbar.M.expandedItem;
                if (item != null) {
                    item.collapseActionView();
                }

                return;
            default:
                this.toolbar.m();
        }
    }

    public ToolbarTask(Toolbar toolbar, int action) {
        this.action = action;
        this.toolbar = toolbar;
    }
}
