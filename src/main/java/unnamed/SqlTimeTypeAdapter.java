/*
 * Converts java.sql.Time to and from JSON strings in the 12-hour form "hh:mm:ss a", with JSON null
 * read and written as null. The factory returns a new adapter only when the requested raw type is
 * exactly Time, and null for any other type. Parsing and formatting share one SimpleDateFormat, so
 * both lock the adapter, and each parse restores the formatter's time zone afterwards.
 */
package unnamed;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SqlTimeTypeAdapter extends JsonTypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public final JsonTypeAdapter create(a4 parent, TypeToken typeToken) {
            // Exact class match, so subclasses of Time are not handled by this factory.
            if (typeToken.rawType == Time.class) {
                return new SqlTimeTypeAdapter();
            }
            return null;
        }
    };
    public final SimpleDateFormat timeFormat;

    @Override
    public final Object read(JsonReader jsonReader) {
        // 9 is the null token.
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        String nextString = jsonReader.nextString();
        Time time;
        synchronized (this) {
            TimeZone timeZone = this.timeFormat.getTimeZone();
            try {
                Date date = this.timeFormat.parse(nextString);
                time = new Time(date.getTime());
            } catch (ParseException e) {
                // Input that does not match the pattern fails with a message naming the value and
                // its JSON path.
                throw new IllegalStateDetailException("Failed parsing '" + nextString + "' as SQL Time; at path " + jsonReader.getPath(true), e);
            } finally {
                this.timeFormat.setTimeZone(timeZone);
            }
        }
        return time;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object value) throws IOException {
        Time time = (Time) value;
        String format;
        if (time == null) {
            jsonWriter.nullValue();
            return;
        }
        synchronized (this) {
            format = this.timeFormat.format(time);
        }
        jsonWriter.value(format);
    }

    private SqlTimeTypeAdapter() {
        // Uses the default locale and time zone. The hh field runs from 1 to 12, so the AM/PM
        // marker separates morning from afternoon times.
        this.timeFormat = new SimpleDateFormat("hh:mm:ss a");
    }
}
