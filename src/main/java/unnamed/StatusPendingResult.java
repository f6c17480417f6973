package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {
    public StatusPendingResult(cn0 client) {
        super(client);
    }

    /**
     * The given Status is returned unchanged as the result.
     */
    public final k10 b(Status status) {
        return status;
    }
}
