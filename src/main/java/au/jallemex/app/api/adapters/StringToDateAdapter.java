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
            // The input carries no zone. The appended " +0000" is matched as literal text by the
            // pattern, not read as a zone, so the time is read in the device's default time zone
            // and keeps the day and clock time that were sent.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000", Locale.ENGLISH).
                    parse(in.nextString() + " +0000");
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return date;
    }
}
