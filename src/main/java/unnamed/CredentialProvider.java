package unnamed;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * A provider that returns credentials to the user.
 */
public interface CredentialProvider {

    /**
     * Returns {@code true} if this provider is available on the device, and
     * {@code false} if not.
     */
    boolean isAvailableOnDevice();

    /**
     * Retrieves the user's credentials from this provider.
     *
     * @param context the context that can be used to inflate and style response UI
     * @param request the credential request
     * @param cancellationSignal signal for observing cancellation requests
     * @param executor the callback function will be executed using this executor
     * @param callback the callback object that will be invoked with the result
     */
    void onGetCredential(Context context, CredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialCallback callback);

    /**
     * Overload that takes a PendingCredentialHandle instead of a CredentialRequest. The other
     * parameters play the same roles: the cancellationSignal is observed for cancellation, and the
     * callback is invoked on the executor.
     */
    void onGetCredential(Context context, PendingCredentialHandle request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialCallback callback);

    /**
     * Prepares a credential request ahead of retrieval.
     *
     * @param request the credential request to prepare
     * @param cancellationSignal signal for observing cancellation requests
     * @param executor the callback function will be executed using this executor
     * @param callback the callback object that will be invoked with the result
     */
    void onPrepareCredential(CredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialCallback callback);

}
