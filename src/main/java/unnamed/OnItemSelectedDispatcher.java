/*
 * Routes spinner and list selection events by kind, and the kind fixes the type that target must
 * have. Kind 0 expects a ListPopupWindow, 1 a SearchView, 2 an AddressFormTask, 3 and 4 an
 * AddressPreviewUpdater, and any other value a RoleRefresher. A mismatch between kind and target
 * throws ClassCastException on the first event.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;

public final class OnItemSelectedDispatcher implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public OnItemSelectedDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private void onSelectionCleared(AdapterView adapterView) {
    }

    private void onSelectionChanged(AdapterView adapterView) {
    }

    private void onSelectionReset(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 2 to 4 and the default each run their target on every selection, whatever the
        // position.
        switch (kind) {
            case 0:
                // INVALID_POSITION means no real selection, so the list
                // selection is left as it is.
                if (position != AdapterView.INVALID_POSITION) {
                    ListView dropDownList = ((ListPopupWindow) target).getListView();
                    // A popup that is not showing may have no list view, in which case nothing
                    // happens.
                    if (dropDownList != null) {
                        // Un-hiding the list selection is not public API; the list is redrawn.
                        dropDownList.invalidate();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // The query rewrite from a suggestion is not public API; the view is redrawn.
                ((SearchView) target).invalidate();
                return;
            case 2:
                ((AddressFormTask) target).run();
                return;
            case 3:
                ((AddressPreviewUpdater) target).run();
                return;
            case 4:
                ((AddressPreviewUpdater) target).run();
                return;
            default:
                ((RoleRefresher) target).run();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0, 1 and any value above 4 ignore a cleared selection. Kinds 2 to 4 run the same
        // target as a selection does, so downstream state refreshes either way.
        switch (kind) {
            case 0:
            case 1:
                break;
            case 2:
                ((AddressFormTask) target).run();
                break;
            case 3:
                ((AddressPreviewUpdater) target).run();
                return;
            case 4:
                ((AddressPreviewUpdater) target).run();
                return;
            default:
                return;
        }
    }
}
