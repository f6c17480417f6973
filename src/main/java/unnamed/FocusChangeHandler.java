/*
 * One focus listener serving two delegate types, chosen by kind. Kind 0 casts the target to
 * ClearTextEndIconDelegate and animates its end icon to whatever shouldShowEndIcon reports. Any
 * other kind casts it to FocusableEditor, stores the new focus flag and refreshes its state. A
 * target whose type does not match its kind throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final EndIconDelegate target;

    public FocusChangeHandler(EndIconDelegate endIconDelegate, int i) {
        this.kind = i;
        this.target = endIconDelegate;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.kind;
        EndIconDelegate endIconDelegate = this.target;
        switch (i) {
            case 0:
                ClearTextEndIconDelegate clearTextEndIconDelegate = (ClearTextEndIconDelegate) endIconDelegate;
                clearTextEndIconDelegate.setEndIconVisibleAnimated(clearTextEndIconDelegate.shouldShowEndIcon());
                return;
            default:
                FocusableEditor focusableEditor = (FocusableEditor) endIconDelegate;
                focusableEditor.hasFocus = z;
                focusableEditor.refreshState();
                // On focus loss the editor is unchecked and popupDirty is reset; gaining focus
                // leaves both unchanged.
                if (!z) {
                    focusableEditor.setChecked(false);
                    focusableEditor.popupDirty = false;
                    return;
                }
                return;
        }
    }
}
