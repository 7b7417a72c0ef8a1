/*
 * Gson adapter for Date fields held as seconds in JSON, turning them into millisecond Dates on
 * read and back on write.
 */
package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Unix timestamps in seconds to Date and back.
 */
public class TimestampToDate extends TypeAdapter<Date> {
    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        // Integer division drops the milliseconds, so a Date at 1999 ms is written as 1.
        if (value == null)
            out.nullValue();
        else
            out.value(value.getTime() / 1000);
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // Fractions survive to the millisecond, so "90.25" becomes 90250 ms; an empty or
            // unreadable value gives null.
            return new Date((long) (Double.parseDouble(in.nextString().trim()) * 1000));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
