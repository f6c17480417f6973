package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a {@link ContentPayload}.
 */
public interface ResultBuilder {

    /**
     * Each setter supplies one part of the payload assembled by build().
     */
    void setFlags(int flags);

    void setUri(Uri value);

    void setExtras(Bundle b);

    ContentPayload build();
}
