/*
 * Wraps a single boolean so it can travel through an Android Parcel, with equality and hashing
 * based only on that boolean. writeToParcel writes the value as an int between a begin call and a
 * finish call on the header, and CREATOR rebuilds instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BoolParcelable2 extends AbstractParcelable {

    public static final Parcelable.Creator<BoolParcelable2> CREATOR = new ParcelCreator(19);
    public final boolean value;

    public BoolParcelable2(boolean value) {
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof BoolParcelable2)) {
            return false;
        }
        BoolParcelable2 that = (BoolParcelable2) other;
        return this.value == that.value;
    }

    public final int hashCode() {
        // The boolean is boxed into a one-element array, so equal values give equal hashes,
        // matching equals.
        Object[] elements = new Object[]{this.value};
        return Arrays.hashCode(elements);
    }

    public final void writeToParcel(Parcel out, int flags) {
        // The value returned here must be handed to finishParcelHeader after the field is written.
        int header = SibarugaUtils.beginParcelHeader(out, 20293);
        SibarugaUtils.writeIntPair(out, 1, 4);
        // true is written as 1 and false as 0.
        out.writeInt(this.value ? 1 : 0);
        SibarugaUtils.finishParcelHeader(out, header);
    }
}
