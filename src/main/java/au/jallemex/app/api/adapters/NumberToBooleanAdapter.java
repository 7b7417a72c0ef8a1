/*
 * Gson adapter that reads a JSON flag into a Boolean and writes it back as 1 or 0, so a value read
 * and then written again comes out as a number, never as true or false.
 */
package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The server sends flags as numbers (0/1), sometimes as strings or booleans. Any non-zero number
 * reads as true; null stays null.
 */
public class NumberToBooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null)
            out.nullValue();
        else
            out.value(value ? 1 : 0);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN)
            return in.nextBoolean();
        // nextString also accepts a number token and returns its text, so 1, "1" and " 2.0 " all
        // reach the parse below.
        String value = in.nextString().trim();
        if (value.equalsIgnoreCase("true"))
            return true;
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            // Any other text, such as "false", "yes" or "", reads as false.
            return false;
        }
    }
}
