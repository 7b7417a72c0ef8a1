/*
 * The text view calls getFilter: performFiltering runs on a background thread and waits for the
 * Places predictions. publishResults runs on the UI thread and swaps in the new list, then passes
 * it to onResultsList and redraws. getCount and getItem read mResultList, not the ArrayAdapter's
 * own item storage, so only the latest search's predictions are shown.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.annotation.NonNull;

import au.jallemex.app.interfaces.OnResultsList;
import au.jallemex.customer.db.PlaceAutocomplete;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The drop-down of an address AutoCompleteTextView: Places predictions for the text typed, kept
 * to one country. Each new list is also handed to onResultsList, so the host can look up the
 * prediction at a tapped position.
 */
public class GooglePlaceAutoCompleteAdapter extends ArrayAdapter<PlaceAutocomplete> implements Filterable {
    private final PlacesClient placesClient;
    /**
     * One session token for every request this adapter makes.
     */
    private final AutocompleteSessionToken token;
    private final String countryCode;
    private final OnResultsList onResultsList;
    /**
     * Replaced, not edited, on each search; onResultsList receives the same list instance.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();

    public GooglePlaceAutoCompleteAdapter(Context context, int textViewResourceId, int resource, PlacesClient placesClient, AutocompleteSessionToken token,
                                          LatLngBounds bounds, String countryCode, OnResultsList onResultsList) {
        // The layout ids are passed to ArrayAdapter, which builds the drop-down row views; the
        // items come from getItem.
        super(context, resource, textViewResourceId);
        this.placesClient = placesClient;
        this.token = token;
        this.countryCode = countryCode;
        this.onResultsList = onResultsList;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PlaceAutocomplete> found = new ArrayList<>();
                // A null constraint makes no request and publishes an empty list.
                if (constraint != null) {
                    try {
                        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                                .setQuery(constraint.toString()).setCountry(countryCode).setSessionToken(token).build();
                        // The filter runs on its own thread, where waiting is allowed; a task that
                        // is already complete is read as it is.
                        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
                        // Tasks.await blocks until the task ends and throws if it failed or was
                        // interrupted; the catch below handles that.
                        FindAutocompletePredictionsResponse response = task.isComplete() ? task.getResult() : Tasks.await(task);
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions())
                            found.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is returned in values as a signal for publishResults,
                        // which runs on the UI thread where a Toast can be shown.
                        results.values = e;
                        return results;
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values instanceof Exception) {
                    Toast.makeText(getContext(), R.string.server_error_message, Toast.LENGTH_SHORT).show();
                    // After a failure the drop-down is emptied instead of keeping the previous
                    // search's predictions.
                    results.values = new ArrayList<PlaceAutocomplete>();
                }
                mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                if (onResultsList != null)
                    onResultsList.onAddList(mResultList);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The prediction's full text is what goes into the text field when a row is
                // picked.
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }
}
