/*
 * Validates a port number typed into a text field, setting or clearing the field's error message
 * after each edit. Only afterTextChanged does work, and equality and hashing follow the wrapped
 * field.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

public final class EditTextPortValidator implements TextWatcher {
    public final TextInputEditText editText;

    public EditTextPortValidator(TextInputEditText et) {
        this.editText = et;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Surrounding spaces are ignored, so " 8080 " is accepted as 8080.
        String text = s.toString().trim();
        // An empty field counts as not yet entered and shows no error.
        if (text.isEmpty()) {
            this.editText.setError(null);
            return;
        }
        try {
            int port = Integer.parseInt(text);
            // 1 to 65535 is the valid TCP/UDP port range, so 0 or 70000 gets the range message.
            if (port < 1 || port > 65535) {
                this.editText.setError("Port must be between 1 and 65535");
            } else {
                this.editText.setError(null);
            }
        } catch (NumberFormatException ex) {
            this.editText.setError("Invalid port number");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof EditTextPortValidator) {
            EditTextPortValidator other = (EditTextPortValidator) o;
            if (this.editText.equals(other.editText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.editText.hashCode();
    }

    // Record-style description: ClassName[component=value, ...]
    @Override
    public final String toString() {
        Object[] values = new Object[]{this.editText};
        String[] names;
        // The single name "b" gives one component, so the result is EditTextPortValidator[b=...]
        // with the field's own string after the equals sign.
        if ("b".length() == 0) {
            names = new String[0];
        } else {
            names = "b".split(";");
        }
        StringBuilder builder = new StringBuilder(EditTextPortValidator.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
