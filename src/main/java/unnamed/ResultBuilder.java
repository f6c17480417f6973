/*
 * Setter-style builder: flags, Uri and extras are set first, then build() returns a
 * ContentInfoCompat.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import androidx.core.view.ContentInfoCompat;

/**
 * Builds a {@link ContentInfoCompat}.
 */
public interface ResultBuilder {

    void setFlags(int flags);

    void setUri(Uri value);

    void setExtras(Bundle b);

    ContentInfoCompat build();
}
