/*
 * Pending result tied to a GoogleApiClient. When it fails, the Status itself is the result, so
 * callers always get a Status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {
    public StatusPendingResult(GoogleApiClient client) {
        super(client);
    }

    /**
     * Status implements Result, so it is returned directly instead of wrapping it.
     */
    public final Result createFailedResult(Status status) {
        return status;
    }
}
