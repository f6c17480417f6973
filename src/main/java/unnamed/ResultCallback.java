package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ResultCallback {
    /**
     * Called with one ConnectionResult per delivered outcome.
     */
    void onResult(ConnectionResult result);
}
