/*
 * Content observer whose Handler is created on the constructing thread, so change callbacks run
 * there. It also reacts to its own notifications.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public final class CursorRequeryObserver extends ContentObserver {
    public final CursorListAdapter owner;

    public CursorRequeryObserver(CursorListAdapter adapter) {
        super(new Handler());
        this.owner = adapter;
    }

    public final boolean deliverSelfNotifications() {
        return true;
    }

    public final void onChange(boolean selfChange) {
        // Requeries only when auto-requery is on and the cursor is open; the result of requery()
        // decides dataValid.
        if (this.owner.autoRequery && this.owner.cursor != null && !this.owner.cursor.isClosed()) {
            this.owner.dataValid = this.owner.cursor.requery();
        }

    }
}
