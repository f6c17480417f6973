/*
 * Reads and writes Number values for the JSON adapter layer. A token code of 9 reads as null; any
 * non-null Number is written as its toString text, and null goes to the writer's i().
 */
package unnamed;

import java.io.IOException;

public class NumberTypeAdapter2 extends JsonTypeAdapter {
    @Override
    public final Object read(so jsonReader) {
        // token 9 is a JSON null
        if (jsonReader.v() == 9) {
            jsonReader.r();
            return null;
        }
        return jsonReader.o();
    }

    @Override
    public final void write(to jsonWriter, Object obj) throws IOException {
        Number value = (Number) obj;
        if (value == null) {
            jsonWriter.i();
        } else {
            jsonWriter.p(value.toString());
        }
    }
}
