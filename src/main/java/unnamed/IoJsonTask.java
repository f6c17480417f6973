/*
 * Work that returns one result and may throw IOException or JSONException.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;

public interface IoJsonTask {
    Object run() throws IOException, JSONException;
}
