/*
 * Base for converters that read one value from a JSON reader and write one to a JSON writer.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public abstract class JsonTypeAdapter {
    public abstract Object read(so jsonReader) throws MalformedURLException, UnknownHostException, pr;

    public abstract void write(to jsonWriter, Object obj) throws IOException;

    /**
     * An adapter that is already an xg0 returns itself, so calling this on the result does not
     * wrap it again.
     */
    public final xg0 nullSafe() {
        return !(this instanceof xg0) ? new xg0(this) : (xg0) this;
    }
}
