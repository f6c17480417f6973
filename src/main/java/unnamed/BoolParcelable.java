/*
 * Parcelable holder for one boolean, with value-based equality and the boolean written as an int
 * inside a header block.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BoolParcelable extends AbstractParcelable {
    /**
     * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<BoolParcelable> CREATOR = new ParcelCreator2(11);
    public final boolean value;

    public BoolParcelable(boolean value) {
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof BoolParcelable)) {
            return false;
        }
        BoolParcelable boolParcelable = (BoolParcelable) obj;
        return this.value == boolParcelable.value;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.value)});
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginParcelHeader = AppUtils.beginParcelHeader(parcel, 20293);
        AppUtils.writeIntPair(parcel, 1, 4);
        // True is stored as 1 and false as 0, between the header begun above and closed below with
        // the position it returned.
        parcel.writeInt(this.value ? 1 : 0);
        AppUtils.finishParcelHeader(parcel, beginParcelHeader);
    }
}
