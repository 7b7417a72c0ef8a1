/*
 * Shows Places autocomplete predictions for a typed query and passes a tapped one to the hosting
 * context. performFiltering runs on the Filter's worker thread: it sends the query with the shared
 * session token and blocks until Places answers. publishResults then swaps in the new list, or an
 * empty list plus a toast on failure, and refreshes every row. A row click passes the current
 * list, the clicked position and that row's progress bar to onPlaceClick. The constructor's
 * context must implement PlaceAutoCompleteInterface.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
 * Address predictions from Places for the text typed in SearchAddressActivity. The filter asks
 * Places on its own worker thread; a tapped prediction goes to the host's onPlaceClick.
 */
public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.ViewHolder> implements Filterable {

    /**
     * Implemented by the hosting context. It receives the live result list with an index rather
     * than a single item, together with the clicked row's progress bar.
     */
    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(ArrayList<PlaceAutocomplete> mResultList, int position, ProgressBar progressBar);
    }

    /**
     * One prediction: the place id to fetch, and the address shown.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }
    }

    private final Context context;
    private final int layout;
    private final PlacesClient placesClient;
    /**
     * Sent with every query, so all lookups made through one adapter belong to the same
     * autocomplete session.
     */
    private final AutocompleteSessionToken token;
    /**
     * The constructor's context, cast to the callback type.
     */
    private final PlaceAutoCompleteInterface listener;
    /**
     * Replaced as a whole by publishResults, never edited in place. It starts empty, so
     * getItemCount is 0 before the first answer.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, int layout, PlacesClient placesClient, AutocompleteSessionToken token, LatLngBounds bounds) {
        this.context = context;
        this.layout = layout;
        this.placesClient = placesClient;
        this.token = token;
        // Throws ClassCastException when the context does not implement
        // PlaceAutoCompleteInterface.
        this.listener = (PlaceAutoCompleteInterface) context;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter, but every one of them writes to the same mResultList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PlaceAutocomplete> found = new ArrayList<>();
                // A null query skips Places and publishes an empty list with count 0.
                if (constraint != null) {
                    try {
                        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                                .setQuery(constraint.toString()).setSessionToken(token).build();
                        // The filter runs on its own thread, where waiting is allowed; a task that
                        // is already complete is read as it is.
                        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
                        FindAutocompletePredictionsResponse response = task.isComplete() ? task.getResult() : Tasks.await(task);
                        // Each prediction keeps its place id and its full text. Passing null to
                        // getFullText gives the text without style spans.
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions())
                            found.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception itself is returned as the values, with count left at 0.
                        // This lets publishResults, on the main thread, tell a failure apart from
                        // an empty answer.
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
                // On a failed lookup, shows a toast and replaces the exception with an empty list
                // before the cast below.
                if (results.values instanceof Exception) {
                    Toast.makeText(context, R.string.server_error_message, Toast.LENGTH_SHORT).show();
                    results.values = new ArrayList<PlaceAutocomplete>();
                }
                // The cast is unchecked. values is always a list here, because performFiltering
                // returns either a list or an exception, and the exception case was replaced
                // above.
                mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the caller's row layout. That layout must contain tv_place, or binding fails on
        // a null TextView.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_place.setText(mResultList.get(position).description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has moved reports its current index. During list changes it can be
                // RecyclerView.NO_POSITION (-1).
                listener.onPlaceClick(mResultList, holder.getAdapterPosition(), holder.pb_place);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_place;
        ProgressBar pb_place;

        ViewHolder(View itemView) {
            super(itemView);
            tv_place = itemView.findViewById(R.id.tv_place);
            pb_place = itemView.findViewById(R.id.pb_place);
        }
    }
}
