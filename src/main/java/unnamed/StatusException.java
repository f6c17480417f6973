package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        // The message joins status.b and status.c with ": ", writing a null c as empty.
        super(status.b + ": " + (status.c != null ? status.c : ""));
        this.status = status;
    }
}
