/*
 * Gson adapter for Double fields that accepts JSON numbers and numeric strings alike and never
 * returns null from read.
 */
package au.jallemex.app.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Numbers that the server may send as strings ("-33.86"). An empty or unreadable value reads as 0.
 */
public class StringToDoubleAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // A JSON null also reads as 0.0, so callers cannot tell it apart from a real zero.
            return 0.0;
        }
        try {
            // Trims first, so " 12.5 " reads as 12.5.
            return Double.parseDouble(in.nextString().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
