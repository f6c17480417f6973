package unnamed;

import android.widget.AutoCompleteTextView;

/**
 * The dropdown end-icon delegate of a Material text field, whose own class Material keeps private:
 * its text view, the popup's dirty flag and the two actions that IndexedClickListener (mode 1) and
 * SwitchRunnable (tag 9) call.
 */
public abstract class FocusableEditor {
    public AutoCompleteTextView autoCompleteTextView;
    public boolean dropdownPopupDirty;

    public abstract void setEndIconChecked(boolean checked);

    public abstract void focus();
}
