/*
 * Parcelable wrapper around a single PendingIntent, written as field 1 inside a parcel header.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcel extends AbstractParcelable {
    public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new ParcelCreator2(6);
    public final PendingIntent pendingIntent;

    public PendingIntentParcel(PendingIntent pendingIntent) {
        AppUtils.checkNotNull(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned here has to be handed to finishParcelHeader, so every field write
        // stays between the two calls.
        int beginPos = AppUtils.beginParcelHeader(dest, 20293);
        AppUtils.writeParcelableField(dest, 1, this.pendingIntent, flags);
        AppUtils.finishParcelHeader(dest, beginPos);
    }
}
