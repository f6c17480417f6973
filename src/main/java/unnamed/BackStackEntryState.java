/*
 * Captures a back stack entry as flat arrays and plain fields so it can cross a Parcel. The first
 * constructor packs each operation of the entry into six ints plus a fragment name and two state
 * ordinals. writeToParcel emits every field in a fixed order, and the Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Parcelable snapshot of the operations and titles of a back stack entry.
 */
public final class BackStackEntryState implements Parcelable {
    public final int[] opData;
    public final ArrayList fragmentNames;
    public final int[] oldStates;
    public final int[] newStates;
    public final int transition;
    public final int transitionStyle;
    public final String name;
    public final int breadCrumbIndex;
    public final CharSequence titleText;
    public final int titleResId;
    public final CharSequence shortTitleText;
    public final ArrayList sharedSourceNames;
    public final ArrayList sharedTargetNames;
    public final boolean reorderingAllowed;

    public BackStackEntryState(j7 bse) {
        final int numFrags = bse.a.size();
        // Six ints are reserved per operation, so an entry with 3 operations gets an 18-slot
        // array.
        opData = new int[numFrags * 6];

        // Entries whose g flag is false are rejected; if ThrowHelper.fail returns, the throw null
        // still aborts construction with a NullPointerException.
        if (!bse.g) {
            ThrowHelper.fail("Not on back stack");
            throw null;
        }

        fragmentNames = new ArrayList<>(numFrags);
        oldStates = new int[numFrags];
        newStates = new int[numFrags];

        int pos = 0;
        // Operation i occupies opData[i*6] to opData[i*6+5]: a, c as 1 or 0, then d, e, f, g. Its
        // fragment name is null when op.b is null.
        for (int i=0; i<numFrags; i++) {
            final rk op = (rk) bse.a.get(i);
            opData[pos++] = op.a;
            rj f = op.b;
            fragmentNames.add(f != null ? f.g : null);
            opData[pos++] = op.c ? 1 : 0;
            opData[pos++] = op.d;
            opData[pos++] = op.e;
            opData[pos++] = op.f;
            opData[pos++] = op.g;
            // Only enum ordinals are stored, so reading them back depends on the enum constants
            // keeping their order.
            oldStates[i] = op.h.ordinal();
            newStates[i] = op.i.ordinal();
        }
        transition = bse.f;
        name = bse.h;
        titleResId = bse.r;
        breadCrumbIndex = bse.i;
        titleText = bse.j;
        transitionStyle = bse.k;
        shortTitleText = bse.l;
        sharedSourceNames = bse.m;
        sharedTargetNames = bse.n;
        reorderingAllowed = bse.o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field for field, or every later value
        // is read into the wrong field.
        dest.writeIntArray(opData);
        dest.writeStringList(fragmentNames);
        dest.writeIntArray(oldStates);
        dest.writeIntArray(newStates);
        dest.writeInt(transition);
        dest.writeString(name);
        dest.writeInt(titleResId);
        dest.writeInt(breadCrumbIndex);
        // TextUtils.writeToParcel keeps CharSequence spans, and its CHAR_SEQUENCE_CREATOR
        // counterpart is used when reading.
        TextUtils.writeToParcel(titleText, dest, 0);
        dest.writeInt(transitionStyle);
        TextUtils.writeToParcel(shortTitleText, dest, 0);
        dest.writeStringList(sharedSourceNames);
        dest.writeStringList(sharedTargetNames);
        // The boolean travels as an int, 1 or 0, and is read back as any non-zero value being
        // true.
        dest.writeInt(reorderingAllowed ? 1 : 0);
    }

    public static final Parcelable.Creator<BackStackEntryState> CREATOR =
            new ParcelCreators(2);

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    public BackStackEntryState(Parcel in) {
        opData = in.createIntArray();
        fragmentNames = in.createStringArrayList();
        oldStates = in.createIntArray();
        newStates = in.createIntArray();
        transition = in.readInt();
        name = in.readString();
        titleResId = in.readInt();
        breadCrumbIndex = in.readInt();
        titleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        transitionStyle = in.readInt();
        shortTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        sharedSourceNames = in.createStringArrayList();
        sharedTargetNames = in.createStringArrayList();
        reorderingAllowed = in.readInt() != 0;
    }
}
