/*
 * Query a Uri with a projection and selection array, then close.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

public interface CursorProvider {
    Cursor query(Uri uri, String[] projection, String[] selection);

    void close();
}
