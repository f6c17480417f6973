/*
 * Converts JSON strings to dates by trying a list of DateFormat instances in order and then ISO
 * 8601, passing the parsed Date to a resolver. Writing uses the first format in the list. The
 * formats are shared, so parsing and formatting lock on the list.
 */
package unnamed;

import java.util.Objects;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads dates with a list of date formats, falling back to ISO 8601, and writes them with
 * the first format.
 */
public final class DefaultDateTypeAdapter extends JsonTypeAdapter {

    public static final DateTypeFactory DEFAULT_FACTORY = new DateTypeFactory();

    /**
     * Index 0 is the US default date-time format added by the constructor, which write and
     * toString use.
     */
    public final ArrayList dateFormats = new ArrayList();
    public final DateTypeResolver delegate;

    public DefaultDateTypeAdapter(DateTypeResolver delegate, int style) {
        this.delegate = Objects.requireNonNull(delegate);
        dateFormats.add(DateFormat.getDateTimeInstance(
                DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US));
        // The default-locale format is added only when it differs from US, which avoids a
        // duplicate attempt.
        if (!Locale.getDefault().equals(Locale.US)) {
            dateFormats.add(DateFormat.getDateTimeInstance(
                    DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
        // On Java 9 and later an explicit US pattern built from MMM d, yyyy and h:mm:ss a is
        // added, so text in that shape still parses.
        if (DeviceInfo.majorJavaVersion >= 9) {
            dateFormats.add(new SimpleDateFormat(StringUtils.concat("MMM d, yyyy", " ", "h:mm:ss a"), Locale.US));
        }
    }

    @Override public Object read(JsonReader reader) {
        // 9 is the null token
        if (reader.peek() == 9) {
            reader.nextNull();
            return null;
        }
        String currentField = reader.nextString();
        Date date = null;
        // DateFormat objects keep mutable state, so the whole loop runs under the list's lock.
        synchronized (dateFormats) {
            int size = dateFormats.size();
            for (int i = 0; i < size; i++) {
                DateFormat dateFormat = (DateFormat) dateFormats.get(i);
                TimeZone originalTimeZone = dateFormat.getTimeZone();
                try {
                    date = dateFormat.parse(currentField);
                    break;
                }
                catch (ParseException ex) {
                    // try the next format
                }
                finally {
                    // Parsing text with a zone can change the format's time zone; restoring it
                    // keeps later parses and write unaffected.
                    dateFormat.setTimeZone(originalTimeZone);
                }
            }
        }
        if (date == null) {
            try {
                // Reached only when every listed format failed.
                date = ISO8601Utils.parse(currentField, new ParsePosition(0));
            }
            catch (ParseException ex) {
                throw new IllegalStateDetailException(StringUtils.concatToBuilder("Failed parsing '", currentField, "' as Date; at path ").append(reader.getPath(true)).toString(), ex);
            }
        }
        // The parsed Date goes to the resolver, whose result is returned.
        return delegate.deserialize(date);
    }

    @Override public void write(JsonWriter out, Object datex) throws IOException {
        Date date = (Date) datex;
        if (date == null) {
            out.nullValue();
            return;
        }
        String dateFormatAsString;

        DateFormat dateFormat = (DateFormat)dateFormats.get(0);
        synchronized (dateFormats) {
            dateFormatAsString = dateFormat.format(date);
        }
        out.value(dateFormatAsString);

    }

    @Override
    public String toString() {
        DateFormat defaultFormat = (DateFormat)dateFormats.get(0);
        if (defaultFormat instanceof SimpleDateFormat) {
            return "DefaultDateTypeAdapter(" + ((SimpleDateFormat)defaultFormat).toPattern() + ')';
        }
        return "DefaultDateTypeAdapter(" + defaultFormat.getClass().getSimpleName() + ')';
    }
}
