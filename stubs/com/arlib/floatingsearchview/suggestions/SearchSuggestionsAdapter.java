package com.arlib.floatingsearchview.suggestions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * Stand-in for arimorty's floatingsearchview (SearchSuggestionsAdapter): only the callback that
 * lets the app style each suggestion row.
 */
public class SearchSuggestionsAdapter {

    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition);
    }
}
