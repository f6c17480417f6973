package unnamed;

import android.widget.EditText;

/**
 * The password-toggle end-icon delegate of a Material text field, whose own class Material keeps
 * private: the password field and the icon refresh that IndexedClickListener (mode 3) calls.
 */
public abstract class PasswordToggle {
    public EditText passwordField;

    public abstract void refresh();
}
