package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Play services' sign-in coordinator, which it keeps private; RunnableTask's default task reports a
 * failed sign-in to its callback.
 */
public final class SignInCoordinator {
    public Callback callback;

    /**
     * Receives the failed sign-in result.
     */
    public interface Callback {
        void onSignInFailed(ConnectionResult result);
    }
}
