/*
 * Shows a search box over a list of cities for the country and state given to newInstance. Each
 * text change, plus an initial empty query, starts a background request. A reply refills both
 * cities (the objects a tap returns) and the adapter (the names shown) in the same order, so list
 * positions line up. currentQuery records the latest search, so replies to older queries are
 * dropped.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.interfaces.OnSelectCity;
import au.jallemex.customer.response.CustomerSearchCitiesResponse;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities of a state, narrowed by the name typed, and hands the one tapped to its
 * caller.
 */
public class SelectCityDialog extends DialogFragment {
    private String country_code;
    private String state;
    private OnSelectCity onSelectCity;
    /**
     * Runs parallel to the adapter: entry i here is row i of the list, which the click handler
     * relies on. Changed only on the UI thread.
     */
    private final List<CustomerSearchCitiesResponse.City> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The most recent query. It is written on the UI thread by searchCities and read on the UI
     * thread when a reply arrives.
     */
    private String currentQuery;

    public static SelectCityDialog newInstance(String country_code, String state, OnSelectCity onSelectCity) {
        SelectCityDialog dialog = new SelectCityDialog();
        dialog.country_code = country_code;
        dialog.state = state;
        dialog.onSelectCity = onSelectCity;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.customer_dialog_select_city, null);
        EditText ed_search_city = view.findViewById(R.id.ed_search_city);
        ListView lv_cities = view.findViewById(R.id.lv_cities);
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        lv_cities.setAdapter(adapter);
        lv_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes cities directly. This works because both lists are refilled
                // together in one UI-thread pass.
                if (onSelectCity != null)
                    onSelectCity.onSelectCity(cities.get(position));
                // Allowing state loss avoids an exception if the tap comes after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
        ed_search_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchCities(s.toString());
            }
        });
        // An empty name fills the list before anything is typed.
        searchCities("");
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(view);
        return dialog;
    }

    private void searchCities(final String name) {
        currentQuery = name;
        // The request runs off the main thread. Each keystroke starts its own thread, and earlier
        // threads are not cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerSearchCitiesResponse response = RequestWrapper.getSearchCities(name, country_code, state);
                final FragmentActivity activity = getActivity();
                // A null response, a null city list or a detached fragment leaves the current list
                // as it is.
                if (response == null || response.getCities() == null || activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale replies. Typing "Sy" and then "Syd" starts two requests; if
                        // the "Sy" reply arrives last, currentQuery is already "Syd", so that
                        // reply is ignored.
                        if (!name.equals(currentQuery))
                            return;
                        cities.clear();
                        cities.addAll(response.getCities());
                        // ArrayAdapter's clear and add notify the ListView themselves, so no
                        // separate refresh is needed.
                        adapter.clear();
                        for (CustomerSearchCitiesResponse.City city : cities)
                            adapter.add(city.getCity_name());
                    }
                });
            }
        }).start();
    }
}
