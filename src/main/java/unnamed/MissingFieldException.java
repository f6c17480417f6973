/*
 * Unsupported-operation exception that holds a Feature; its message is "Missing " followed by that
 * Feature's string form.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class MissingFieldException extends UnsupportedOperationException {
    public final Feature missingField;

    public MissingFieldException(Feature nameVersion) {
        this.missingField = nameVersion;
    }

    public final String getMessage() {
        return "Missing " + missingField;
    }
}
