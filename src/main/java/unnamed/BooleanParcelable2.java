/*
 * Wraps one boolean as a Parcelable that compares by value. Writing emits a header, then field 1
 * declared with size 4, then the boolean as an int, then closes the header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable2 extends AbstractParcelable {
    /**
     * The creator is a shared ParcelCreator selected by 12.
     */
    public static final Parcelable.Creator<BooleanParcelable2> CREATOR = new ParcelCreator(12);

    public final boolean value;

    public BooleanParcelable2(boolean z) {
        this.value = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanParcelable2)) {
            return false;
        }
        return this.value == ((BooleanParcelable2) obj).value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.value)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int iBeginParcelHeader = SibarugaUtils.beginParcelHeader(parcel, 20293);
        SibarugaUtils.writeIntPair(parcel, 1, 4);
        // True is written as 1 and false as 0, filling the 4 bytes declared just above.
        parcel.writeInt(this.value ? 1 : 0);
        // Closing takes the value returned by beginParcelHeader, so the two calls must be paired.
        SibarugaUtils.finishParcelHeader(parcel, iBeginParcelHeader);
    }
}
