/*
 * Saved view state that adds an error text and an on/off flag to the parent's state. The parcel
 * constructor must read in the same order that writeToParcel writes: parent state, then the
 * CharSequence, then the flag as the int 1 or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class ErrorSavedState extends ParcelableSavedState {

    public static final Parcelable.Creator<ErrorSavedState> CREATOR = (Parcelable.Creator)new SavedStateCreator(5);
    public CharSequence errorText;
    public boolean errorEnabled;
    
    public ErrorSavedState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        this.errorText = (CharSequence)TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        // Any stored int other than 1 reads back as false.
        this.errorEnabled = (parcel.readInt() == 1);
    }
    
    @Override
    public final String toString() {
        return "TextInputLayout.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " error=" + ((Object)this.errorText) + "}";
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        TextUtils.writeToParcel(this.errorText, parcel, n);
        parcel.writeInt((int)(this.errorEnabled ? 1 : 0));
    }

    /**
     * Used when saving; errorText stays null and errorEnabled false until the caller sets them.
     */
    public ErrorSavedState(final Parcelable parcelable) {
        super(parcelable);
    }
}
