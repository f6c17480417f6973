/*
 * Holds an account identifier paired with a token and checks both when it is built. The identifier
 * is trimmed and must be non-null and non-empty; the token must be non-empty and is stored as
 * given. Equality and hash code both use the two fields, and writeToParcel stores them as string
 * fields 1 and 2 inside a parcel header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class AccountIdentifier extends AbstractParcelable {
    public static final Parcelable.Creator<AccountIdentifier> CREATOR = new ParcelCreator2(16);
    public final String accountId;
    public final String token;

    public AccountIdentifier(String accountId, String token) {
        SibarugaUtils.checkNotNullWithMessage(accountId, "Account identifier cannot be null");
        // Whitespace is trimmed before the emptiness check, so "  " is rejected while " abc " is
        // stored as "abc".
        String trim = accountId.trim();
        SibarugaUtils.checkNotEmptyWithMessage(trim, "Account identifier cannot be empty");
        this.accountId = trim;
        // Unlike the identifier, the token is not trimmed, so " t " and "t" count as different
        // tokens.
        SibarugaUtils.checkNotEmpty(token);
        this.token = token;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AccountIdentifier)) {
            return false;
        }
        AccountIdentifier accountIdentifier = (AccountIdentifier) obj;
        // Two identifiers are equal only when both the trimmed identifier and the token match
        // exactly, and only another AccountIdentifier can match.
        return SibarugaUtils.equalsNullable(this.accountId, accountIdentifier.accountId) && SibarugaUtils.equalsNullable(this.token, accountIdentifier.token);
    }

    @Override
    public final int hashCode() {
        // The hash uses the same two fields as equals, so equal instances always give equal hash
        // codes.
        return Arrays.hashCode(new Object[]{this.accountId, this.token});
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned by the header call has to be handed to the finishing call after the
        // last field is written.
        int beginParcelHeader = SibarugaUtils.beginParcelHeader(parcel, 20293);
        SibarugaUtils.writeStringField(parcel, 1, this.accountId);
        SibarugaUtils.writeStringField(parcel, 2, this.token);
        SibarugaUtils.finishParcelHeader(parcel, beginParcelHeader);
    }
}
