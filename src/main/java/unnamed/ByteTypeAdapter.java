/*
 * Converts JSON numbers to Byte objects and back, and passes JSON null through as null in both
 * directions.
 */
package unnamed;

import java.io.IOException;

public class ByteTypeAdapter extends JsonTypeAdapter {
    @Override
    public final Object read(so jsonReader) {
        // A peeked token kind of 9 is consumed and read as null.
        if (jsonReader.v() == 9) {
            jsonReader.r();
            return null;
        }
        int iN;
        try {
            iN = jsonReader.n();
        } catch (NumberFormatException e) {
            throw new IllegalStateDetailException(e);
        }
        // Values from -128 to 255 are accepted, so 200 becomes the byte -56 through the narrowing
        // cast; anything else fails with the reader path in the message.
        if (iN <= 255 && iN >= -128) {
            return Byte.valueOf((byte) iN);
        }
        MarginInsetsListener.throwWithDetails("Lossy conversion from ", iN, " to byte; at path ", jsonReader.h(true));
        return null;
    }

    @Override
    public final void write(to jsonWriter, Object obj) throws IOException {
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.i();
        } else {
            // byteValue narrows, so 300 is written as 44.
            jsonWriter.n(number.byteValue());
        }
    }
}
