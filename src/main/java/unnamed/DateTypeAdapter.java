/*
 * Reads and writes java.sql.Date values as JSON strings in the month-day-year pattern "MMM d,
 * yyyy", such as "Jan 5, 2015", and maps JSON null to null in both directions. FACTORY returns a
 * new adapter only when the requested raw type is exactly java.sql.Date, and null for any other
 * type.
 */
package unnamed;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter extends TypeAdapter {

    public static final TypeAdapterFactoryEntry FACTORY = new TypeAdapterFactoryEntry() {
        @Override
        public <T> TypeAdapter<T> dispatch(JsonClient json, TypeToken<T> typetoken) {
            if (typetoken.getRawType() == Date.class)
                return (TypeAdapter<T>) new DateTypeAdapter();
            else
                return null;
        }
    };
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every use is inside
     * synchronized (this); month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public DateTypeAdapter() {
    }

    public Date readDate(JsonReader jsonreader)
        throws IOException
    {
        Date date;
        synchronized (this) {
            if (jsonreader.peek() == JsonToken.NULL) {
                date = null;
                jsonreader.nextNull();
            } else {
                try {
                    // The parsed java.util.Date is rewrapped by its milliseconds; text that does
                    // not match the pattern becomes a JsonParseException.
                    date = new Date(format.parse(jsonreader.nextString()).getTime());
                } catch(ParseException parseexception) {
                    throw new JsonParseException(parseexception);
                }
            }
        }
        return date;
    }

    @Override
    public void write(JsonWriter jsonwriter, Object obj) throws IOException {
        writeDate(jsonwriter, (Date) obj);
    }

    public void writeDate(JsonWriter jsonwriter, Date date) throws IOException
    {
        synchronized (this) {
            String text;
            if (date == null) {
                text = null;
            } else {
                text = format.format(date);
            }
            jsonwriter.value(text);
        }
    }
    @Override
    public Object read(JsonReader jsonreader) throws IOException {
        return readDate(jsonreader);
    }
}
