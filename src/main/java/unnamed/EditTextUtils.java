package unnamed;

import android.widget.EditText;

/**
 * Text helpers of the dialogs' input fields.
 */
public final class EditTextUtils {
    /** The field's text without surrounding whitespace; callers check getText() for null first. */
    public static String textOf(EditText edit) {
        return edit.getText().toString().trim();
    }
}
