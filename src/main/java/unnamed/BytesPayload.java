/*
 * Parcelable value made of an enabled flag, a byte array and a key, compared by content and
 * written as a header-framed parcel with numbered fields. Data and key must be non-null only when
 * enabled is true; a disabled payload may carry nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import java.util.Arrays;

public final class BytesPayload extends AbstractParcelable {
    public static final Parcelable.Creator<BytesPayload> CREATOR = new ParcelCreator2(10);
    public final boolean enabled;
    public final byte[] data;
    public final String key;

    public BytesPayload(boolean enabled, byte[] data, String key) {
        if (enabled) {
            SibarugaUtils.checkNotNull(data);
            SibarugaUtils.checkNotNull(key);
        }

        this.enabled = enabled;
        this.data = data;
        this.key = key;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof BytesPayload)) return false;
        BytesPayload bytesPayload = (BytesPayload) o;
        // Arrays.equals compares bytes by content, so two payloads with distinct but equal arrays
        // are equal; hashCode uses Arrays.hashCode to stay consistent with this.
        return enabled == bytesPayload.enabled &&
                Arrays.equals(data, bytesPayload.data) &&
                Objects.equals(key, bytesPayload.key);
    }

    @Override
    public final int hashCode() {
        return 31 * Objects.hash(enabled, key) + Arrays.hashCode(data);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The start position returned here is handed to finishParcelHeader after the last field so
        // the header can be completed.
        int varintStart = SibarugaUtils.beginParcelHeader(parcel, 20293);
        SibarugaUtils.writeIntPair(parcel, 1, 4);
        // Field 1, the enabled flag, is written as int 1 or 0.
        parcel.writeInt(enabled ? 1 : 0);
        SibarugaUtils.writeByteArrayField(parcel, 2, data);
        SibarugaUtils.writeStringField(parcel, 3, key);
        SibarugaUtils.finishParcelHeader(parcel, varintStart);
    }
}
