package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather forecast for one day.
 */
public class WeatherForecast extends Table {
    @SerializedName("date")
    private String date;
    @SerializedName("summary")
    private String summary;

    @Override
    protected String rowKey() {
        return String.valueOf(date);
    }

    /**
     * Replaces the stored rows with the server's list.
     */
    public static void saveAll(List<WeatherForecast> rows) {
        deleteAll(WeatherForecast.class);
        for (WeatherForecast row : rows)
            row.save();
    }

    public static List<WeatherForecast> getAll() {
        return all(WeatherForecast.class);
    }
}
