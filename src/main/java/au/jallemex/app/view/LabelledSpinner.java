/*
 * Wraps one Spinner in a vertical LinearLayout so it can be placed like any view; its items are
 * plain strings shown with the platform's spinner item layouts. The listener relays the spinner's
 * selection callbacks and passes this wrapper as the first argument. That lets one listener serve
 * several instances and tell them apart.
 */
package au.jallemex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.List;

/**
 * A drop-down list of strings that reports the chosen item to its listener.
 */
public class LabelledSpinner extends LinearLayout {
    private final Spinner spinner;

    /**
     * Selection callback; its first argument is the LabelledSpinner, not the inner Spinner.
     */
    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    public LabelledSpinner(Context context) {
        this(context, null);
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spinner = new Spinner(context);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call installs a new adapter over the given list, replacing the earlier items.
     */
    public void setItemsArray(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Replaces any earlier listener. The listener is called without a null check, so it must not
     * be null.
     */
    public void setOnItemChosenListener(final OnItemChosenListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemChosen(LabelledSpinner.this, parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingChosen(LabelledSpinner.this, parent);
            }
        });
    }

    /**
     * Passed straight to the inner spinner; the position must lie within the current items.
     */
    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
