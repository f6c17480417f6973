/*
 * An immutable Parcelable that holds one boolean and compares and hashes by that value alone.
 * CREATOR, built from ParcelCreator2(22), is what reads instances back from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new ParcelCreator2(22);
    public final boolean value;

    public BooleanParcelable(boolean z) {
        this.value = Boolean.valueOf(z);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanParcelable)) {
            return false;
        }
        BooleanParcelable other = (BooleanParcelable) obj;
        return this.value == other.value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.value)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishParcelHeader must receive the position that beginParcelHeader returned, so these
        // calls bracket the body. The pair (1, 4) is written before the value, which is stored as
        // int 1 or 0.
        int beginParcelHeader = MiscUtils.beginParcelHeader(parcel, 20293);
        MiscUtils.writeIntPair(parcel, 1, 4);
        parcel.writeInt(this.value ? 1 : 0);
        MiscUtils.finishParcelHeader(parcel, beginParcelHeader);
    }
}
