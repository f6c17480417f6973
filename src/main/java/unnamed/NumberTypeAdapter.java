/*
 * Reads and writes JSON numbers as longs, with JSON null mapping to Java null in both directions.
 */
package unnamed;

import java.io.IOException;

public class NumberTypeAdapter extends JsonTypeAdapter {

    @Override
    public final Object read(JsonTokenReader jsonReader) {
        // Token 9 is a JSON null.
        if (jsonReader.peekToken() == 9) {
            jsonReader.skipNull();
            return null;
        }
        try {
            return jsonReader.nextLong();
        } catch (NumberFormatException e) {
            // A NumberFormatException from nextLong is rethrown wrapped in
            // IllegalStateDetailException.
            throw new IllegalStateDetailException(e);
        }
    }

    @Override
    public final void write(JsonTokenWriter jsonWriter, Object obj) throws IOException {
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.writeNull();
        } else {
            // longValue truncates fractions, so 2.9 is written as 2.
            jsonWriter.writeValue(number.longValue());
        }
    }
}
