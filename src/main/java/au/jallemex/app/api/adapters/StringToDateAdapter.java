package au.jallemex.app.api.adapters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringToDateAdapter extends TypeAdapter<Date> {
    @Override
    public void write(JsonWriter out, Date value) throws IOException {
    }

    @Override
    public Date read(JsonReader in) throws IOException {

        Date date = null;
        try {
            // The input carries no zone, so " +0000" is appended and matched literally by the
            // pattern, which makes the time read as UTC.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000", Locale.ENGLISH).
                    parse(in.nextString() + " +0000");
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return date;
    }
}
