/*
 * Routes a list item click to one of three targets chosen by mode: a spinner dialog, a dropdown
 * popup or a search view. Each mode casts the stored target to its own type, so mode and target
 * have to be paired correctly at construction.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

   
    public ItemClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

  
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        DropdownPopupHelper dropdownPopupHelper;
        Object selectedItem;
        int mode = this.mode;
        Object t = this.target;
        switch (mode) {
            case 0:
                SpinnerDialog spinnerDialog = (SpinnerDialog) t;
                AdapterView adapterView2 = spinnerDialog.spinner;
                // The selection is set before the optional click callback, so the listener sees
                // the new position; the dialog is dismissed either way.
                adapterView2.setSelection(i);
                if (adapterView2.getOnItemClickListener() != null) {
                    adapterView2.performItemClick(view, i, spinnerDialog.adapter.getItemId(i));
                }
                spinnerDialog.dismiss();
                return;
            case 1:
                DropdownPopup dropdownPopup = (DropdownPopup) t;
                dropdownPopupHelper = dropdownPopup.popupHelper;
                // A negative position means no row was given, so the item comes from the popup
                // list's current selection, or is null if the popup is closed.
                if (i < 0) {
                    selectedItem = !dropdownPopupHelper.popupWindow.isShowing() ? null : dropdownPopupHelper.listView.getSelectedItem();
                } else {
                    selectedItem = dropdownPopup.getAdapter().getItem(i);
                }
                dropdownPopup.selectItem(selectedItem);
                AdapterView.OnItemClickListener onItemClickListener = dropdownPopup.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // A missing view or position is filled from the list selection; with the popup
                    // closed this gives a null view, position -1 and id Long.MIN_VALUE.
                    if (view == null || i < 0) {
                        view = !dropdownPopupHelper.popupWindow.isShowing() ? null : dropdownPopupHelper.listView.getSelectedView();
                        i = !dropdownPopupHelper.popupWindow.isShowing() ? -1 : dropdownPopupHelper.listView.getSelectedItemPosition();
                        j = !dropdownPopupHelper.popupWindow.isShowing() ? Long.MIN_VALUE : dropdownPopupHelper.listView.getSelectedItemId();
                    }
                    onItemClickListener.onItemClick(dropdownPopupHelper.listView, view, i, j);
                }
                dropdownPopupHelper.dismiss();
                return;
            default:
                ((SearchView) t).m(i);
                return;
        }
    }
}
