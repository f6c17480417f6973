/*
 * A profile record of nine values that can be sent in a Parcel, with value equality.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Among the fields, only id is passed to a null check in the constructor.
 */
public final class ProfileRecord extends AbstractParcelable {

    public final String id;
    public final String idToken;
    public final String email;
    public final String displayName;
    public final Uri photoUri;
    public final String serverAuthCode;
    public final String accountName;
    public final String tokenType;
    public final GrantedScopes grantedScopes;

    public ProfileRecord(String id, String idToken, String email, String displayName, Uri photoUri, String serverAuthCode, String accountName, String tokenType, GrantedScopes grantedScopes) {
        SibarugaUtils.checkNotNull(id);
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.serverAuthCode = serverAuthCode;
        this.accountName = accountName;
        this.tokenType = tokenType;
        this.grantedScopes = grantedScopes;
    }

    /**
     * Compares all nine fields in pairs through SibarugaUtils.equalsNullable; a non-ProfileRecord
     * argument, including null, gives false.
     */
    public final boolean equals(Object object) {
        if (!(object instanceof ProfileRecord)) {
            return false;
        }
        ProfileRecord profileRecord = (ProfileRecord) object;
        return SibarugaUtils.equalsNullable(this.id, profileRecord.id) && SibarugaUtils.equalsNullable(this.idToken, profileRecord.idToken) && SibarugaUtils.equalsNullable(this.email, profileRecord.email) && SibarugaUtils.equalsNullable(this.displayName, profileRecord.displayName) && SibarugaUtils.equalsNullable(this.photoUri, profileRecord.photoUri) && SibarugaUtils.equalsNullable(this.serverAuthCode, profileRecord.serverAuthCode) && SibarugaUtils.equalsNullable(this.accountName, profileRecord.accountName) && SibarugaUtils.equalsNullable(this.tokenType, profileRecord.tokenType) && SibarugaUtils.equalsNullable(this.grantedScopes, profileRecord.grantedScopes);
    }

    /**
     * Hashes the same nine fields in the same order that equals compares them. Any field added to
     * one method must be added to the other, or equal records could hash differently.
     */
    public final int hashCode() {
        Object[] objArr = new Object[9];
        objArr[0] = this.id;
        objArr[1] = this.idToken;
        objArr[2] = this.email;
        objArr[3] = this.displayName;
        objArr[4] = this.photoUri;
        objArr[5] = this.serverAuthCode;
        objArr[6] = this.accountName;
        objArr[7] = this.tokenType;
        objArr[8] = this.grantedScopes;
        return Arrays.hashCode(objArr);
    }

    /**
     * CREATOR is what the Parcelable framework uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProfileRecord> CREATOR = new ParcelCreator2(15);

    /**
     * Each value is written under its own field number, 1 through 9, between a header start and
     * finish. Renumbering or reordering these changes the parcel layout.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishParcelHeader after the last field.
        int headerStart = SibarugaUtils.beginParcelHeader(parcel, 20293);
        SibarugaUtils.writeStringField(parcel, 1, this.id);
        SibarugaUtils.writeStringField(parcel, 2, this.idToken);
        SibarugaUtils.writeStringField(parcel, 3, this.email);
        SibarugaUtils.writeStringField(parcel, 4, this.displayName);
        // The Uri and the scopes object are written as parcelables with the caller's flags, while
        // the other seven fields are written as strings.
        SibarugaUtils.writeParcelableField(parcel, 5, this.photoUri, flags);
        SibarugaUtils.writeStringField(parcel, 6, this.serverAuthCode);
        SibarugaUtils.writeStringField(parcel, 7, this.accountName);
        SibarugaUtils.writeStringField(parcel, 8, this.tokenType);
        SibarugaUtils.writeParcelableField(parcel, 9, this.grantedScopes, flags);
        SibarugaUtils.finishParcelHeader(parcel, headerStart);
    }
}
