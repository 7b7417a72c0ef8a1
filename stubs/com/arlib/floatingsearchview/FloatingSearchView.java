/*
 * Built wholly in code with no layout resources; unlike the library there is no menu, no switching
 * of the left action, and no animation when suggestions appear or go, so the bar always shows the
 * home arrow.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for arimorty's floatingsearchview 2.1.1, whose android.support views and layouts can't
 * join this AndroidX build. A plain search bar: a back ("home") button and a query field, with
 * the suggestion rows under it. Typing reports the old and new query, the keyboard's search
 * action reports the query, and a tapped row reports its suggestion.
 */
public class FloatingSearchView extends FrameLayout {

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    private final EditText queryInput;
    private final LinearLayout suggestionsSection;
    private final List<SearchSuggestion> suggestions = new ArrayList<>();
    private OnHomeActionClickListener homeActionClickListener;
    private OnFocusChangeListener focusChangeListener;
    private OnSearchListener searchListener;
    private OnQueryChangeListener queryChangeListener;
    private SearchSuggestionsAdapter.OnBindSuggestionCallback bindSuggestionCallback;
    private String oldQuery = "";
    private int textColor;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView home = new TextView(context);
        home.setText("\u2190");
        home.setPadding(24, 16, 24, 16);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeActionClickListener != null)
                    homeActionClickListener.onHomeClicked();
            }
        });
        queryInput = new EditText(context);
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null && !newQuery.equals(oldQuery))
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                oldQuery = newQuery;
            }
        });
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null)
                    searchListener.onSearchAction(getQuery());
                clearSuggestions();
                return true;
            }
        });
        queryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener == null)
                    return;
                if (hasFocus)
                    focusChangeListener.onFocus();
                else
                    focusChangeListener.onFocusCleared();
            }
        });
        bar.addView(home);
        bar.addView(queryInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        suggestionsSection = new LinearLayout(context);
        suggestionsSection.setOrientation(LinearLayout.VERTICAL);
        column.addView(bar);
        column.addView(suggestionsSection);
        addView(column);
    }

    public void setViewTextColor(int color) {
        textColor = color;
        queryInput.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        queryInput.setHintTextColor(color);
    }

    /**
     * Colors the background behind all the suggestion rows, not a separate divider line as in the
     * library.
     */
    public void setDividerColor(int color) {
        suggestionsSection.setBackgroundColor(color);
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnBindSuggestionCallback(SearchSuggestionsAdapter.OnBindSuggestionCallback callback) {
        bindSuggestionCallback = callback;
    }

    public String getQuery() {
        return queryInput.getText().toString();
    }

    public void setSearchText(CharSequence text) {
        queryInput.setText(text);
    }

    public void clearQuery() {
        queryInput.setText("");
    }

    public void setSearchFocused(boolean focused) {
        if (focused)
            queryInput.requestFocus();
        else
            queryInput.clearFocus();
    }

    public void clearSearchFocus() {
        setSearchFocused(false);
    }

    public void clearSuggestions() {
        swapSuggestions(new ArrayList<SearchSuggestion>());
    }

    /**
     * Shows these suggestions in place of the current ones, one row each.
     */
    public void swapSuggestions(List<? extends SearchSuggestion> newSuggestions) {
        suggestions.clear();
        suggestions.addAll(newSuggestions);
        suggestionsSection.removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            final SearchSuggestion item = suggestions.get(i);
            LinearLayout row = new LinearLayout(getContext());
            ImageView leftIcon = new ImageView(getContext());
            TextView text = new TextView(getContext());
            text.setText(item.getBody());
            // Each row keeps the color current when the list was swapped in; textColor starts at
            // 0, fully transparent, until setViewTextColor is called, unlike the library's themed
            // default.
            text.setTextColor(textColor);
            text.setPadding(24, 16, 24, 16);
            row.addView(leftIcon);
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null)
                        searchListener.onSuggestionClicked(item);
                    clearSuggestions();
                }
            });
            if (bindSuggestionCallback != null)
                bindSuggestionCallback.onBindSuggestion(row, leftIcon, text, item, i);
            suggestionsSection.addView(row);
        }
    }
}
