package unnamed;

import com.google.android.gms.common.api.Api;

/**
 * A Play-services API client's connection, which Play services keeps private: the client and the
 * connected step that RunnableTask 24 runs (RunnableTask 25 disconnects the client).
 */
public abstract class ApiClientConnection {
    public Api.Client client;

    public abstract void handleConnected();
}
