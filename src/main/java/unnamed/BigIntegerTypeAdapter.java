/*
 * Converts JSON values to BigInteger and back. Read consumes a null token as null, and otherwise
 * reads the value as a string and parses it in base 10. Write hands the BigInteger straight to the
 * writer.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Type adapter for {@link java.math.BigInteger BigIntegers}.
 */
public class BigIntegerTypeAdapter extends JsonTypeAdapter {
    @Override public final Object read(JsonReader reader) {
        // 9 is the null token
        if (reader.peek() == 9) {
            reader.nextNull();
            return null;
        }

        String value = reader.nextString();
        try {
            SibarugaApi.checkNumberLength(value);
            return new BigInteger(value);
        } catch (NumberFormatException e) {
            // Any NumberFormatException is rethrown with the bad text and the reader's path.
            throw new IllegalStateDetailException(StringUtils.concatToBuilder("Failed parsing '", value, "' as BigInteger; at path ").append(reader.getPath(true)).toString(), e);
        }
    }

    @Override public final void write(JsonWriter out, Object value) throws IOException {
        out.value((BigInteger) value);
    }

}
