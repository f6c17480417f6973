/*
 * Wraps a Date adapter so JSON dates come back as java.sql.Timestamp. Read converts the delegate's
 * Date by its millisecond time, and write passes the value on unchanged, since a Timestamp is a
 * Date.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Reads and writes {@link Timestamp} values through a {@link Date} adapter.
 */
public final class TimestampTypeAdapter extends JsonTypeAdapter {
  public static final TimestampTypeFactory FACTORY =
      new TimestampTypeFactory();
  public final JsonTypeAdapter delegate;

  public TimestampTypeAdapter(JsonTypeAdapter delegate) {
    this.delegate = delegate;
  }

  @Override public Object read(JsonReader reader) throws MalformedURLException, UnknownHostException, JsonIoException {
    Date date = (Date) delegate.read(reader);
    if (date != null) {
      return new Timestamp(date.getTime());
    }
    // A null from the delegate stays null.
    return null;
  }

  @Override public void write(JsonWriter writer, Object value) throws IOException {
    Timestamp tstamp = (Timestamp) value;
    delegate.write(writer, tstamp);
  }
}
