/*
 * Immutable string paired with a validated flag, compared and hashed by both fields. It is written
 * to a Parcel as two numbered fields between a header start call and a finish call, and CREATOR
 * supplies the Parcelable.Creator used to rebuild it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FlaggedString extends AbstractParcelable {
  public static final Parcelable.Creator<FlaggedString> CREATOR = new ParcelCreator2(9);
  public final boolean validated;
  public final String value;

  public FlaggedString(String value, boolean validated) {
    // Only a validated value must be non-null; an unvalidated one may be null.
    if (validated) {
      SibarugaUtils.checkNotNull(value);
    }
    this.validated = validated;
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FlaggedString)) {
      return false;
    }
    FlaggedString that = (FlaggedString) obj;
    return this.validated == that.validated && SibarugaUtils.equalsNullable(this.value, that.value);
  }

  @Override
  public final int hashCode() {
    Object[] values = {Boolean.valueOf(this.validated), this.value};
    return Arrays.hashCode(values);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    // The returned position must be passed to finishParcelHeader after both fields are written, so
    // the two calls always pair.
    int beginParcelHeader = SibarugaUtils.beginParcelHeader(parcel, 20293);
    // Field 1 is the flag, written as an int with 1 for true and 0 for false; field 2 is the
    // string.
    SibarugaUtils.writeIntPair(parcel, 1, 4);
    parcel.writeInt(this.validated ? 1 : 0);
    SibarugaUtils.writeStringField(parcel, 2, this.value);
    SibarugaUtils.finishParcelHeader(parcel, beginParcelHeader);
  }
}
