/*
 * Holds a payload, two flags, a count and two int arrays, and writes them to a Parcel as numbered
 * entries 1 to 6 inside an outer header that is closed after the last entry.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends o {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new gp0(26);

    public final q10 payload;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final int[] idsFirst;
    public final int count;
    public final int[] idsSecond;

    public ParcelableRecord(q10 payload, boolean flagOne, boolean flagTwo, int[] idsFirst, int count, int[] idsSecond) {
        this.payload = payload;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.idsFirst = idsFirst;
        this.count = count;
        this.idsSecond = idsSecond;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Every field is written as a numbered entry inside one enclosing header
        int start = gm.l0(dest, 20293);
        
        gm.h0(dest, 1, this.payload, flags);
        
        // Fixed-size entries get a header with size 4 followed by one int, and booleans become 1
        // or 0.
        gm.o0(dest, 2, 4);
        dest.writeInt(this.flagOne ? 1 : 0);
        
        gm.o0(dest, 3, 4);
        dest.writeInt(this.flagTwo ? 1 : 0);
        
        // A null array writes no entry 4 at all rather than an empty one; entry 6 follows the same
        // rule.
        if (this.idsFirst != null) {
            int token = gm.l0(dest, 4);
            dest.writeIntArray(this.idsFirst);
            gm.n0(dest, token);
        }
        
        gm.o0(dest, 5, 4);
        dest.writeInt(this.count);
        
        if (this.idsSecond != null) {
            int token = gm.l0(dest, 6);
            dest.writeIntArray(this.idsSecond);
            gm.n0(dest, token);
        }
        
        gm.n0(dest, start);
    }
}
