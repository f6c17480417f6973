package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final int action;
    public final Toolbar toolbar;

    @Override
    public final void run() {
        // Action 0 collapses the expanded item's action view when one exists; any other action
        // invalidates the toolbar's menu.
        switch(this.action) {
            case 0:
                this.toolbar.collapseActionView();

                return;
            default:
                this.toolbar.invalidateMenu();
        }
    }

    public ToolbarTask(Toolbar toolbar, int action) {
        this.action = action;
        this.toolbar = toolbar;
    }
}
