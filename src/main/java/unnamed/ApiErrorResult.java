package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Parcelable error result. Equality and hashing cover errorCode, errorMessage and subCode
 * together.
 */
public final class ApiErrorResult extends AbstractBase {
    /** A generic error code. */
    public final ErrorCode errorCode;

    /** A human-readable message describing the error in more detail. */
    public final String errorMessage;

    /** A subcode for more detail on the error. */
    public final int subCode;

    /**
     * Creates an instance of this class with the specified properties.
     *
     * @param errorCode
     * A generic error code.
     * @param errorMessage
     * A human-readable message describing the error in more detail.
     * @param subCode
     * A subcode for more detail on the error.
     * @throws IllegalArgumentException if errorCode is not supported.
     */
    public ApiErrorResult(int errorCode, int subCode, String errorMessage) {
        // An unsupported code is rethrown unchecked, so construction fails instead of storing it.
        try {
            this.errorCode = ErrorCode.fromCode(errorCode);
        } catch (ErrorCodeException e) {
            throw new IllegalArgumentException(e);
        }
        this.errorMessage = errorMessage;
        this.subCode = subCode;
    }

    @Override
    public final boolean equals(Object that) {
        if (!(that instanceof ApiErrorResult)) {
            return false;
        }
        ApiErrorResult thatError = (ApiErrorResult) that;
        // subCode is boxed here. All three fields must match.
        return (SibarugaUtils.equalsNullable(this.errorCode, thatError.errorCode))
                && (SibarugaUtils.equalsNullable(this.errorMessage, thatError.errorMessage))
                && (SibarugaUtils.equalsNullable(this.subCode, thatError.subCode));
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash equally.
        return Arrays.hashCode(new Object[]{this.errorCode, this.errorMessage, this.subCode});
    }

    @Override
    public final String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(getClass().getSimpleName());
        // The numeric code is always printed and the message only when non-null. subCode never
        // appears.
        String code = String.valueOf(this.errorCode.code);
        ToStringBuilder holder = new ValueHolder(12);
        // append the error code holder behind the current last entry
        ((ToStringBuilder) toStringBuilder.next).next = holder;
        // The tail moves to the holder only after linking it, so the later message entry follows
        // the code.
        toStringBuilder.next = holder;
        holder.value = code;
        holder.name = "errorCode";
        if (this.errorMessage != null) {
            toStringBuilder.add(this.errorMessage, "errorMessage");
        }
        return toStringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // Field ids 2, 3 and 4 and the 4-byte int lengths must match what CREATOR reads. The
        // header is finished last so it spans every field.
        int header = SibarugaUtils.beginParcelHeader(dest, 20293);
        {
            SibarugaUtils.writeIntPair(dest, 2, 4);
            dest.writeInt(this.errorCode.code);
        }
        SibarugaUtils.writeStringField(dest, 3, this.errorMessage);
        {
            SibarugaUtils.writeIntPair(dest, 4, 4);
            dest.writeInt(this.subCode);
        }
        SibarugaUtils.finishParcelHeader(dest, header);
    }

    /**
     * Android requires this public static field to be named CREATOR to recreate instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ApiErrorResult> CREATOR = new ParcelCreator(25);
}
