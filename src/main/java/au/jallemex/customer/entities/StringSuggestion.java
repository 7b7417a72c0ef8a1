package au.jallemex.customer.entities;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search suggestion: the text, and whether it comes from the user's history.
 */
public class StringSuggestion implements SearchSuggestion {
    private final String body;
    private boolean isHistory = true;

    public StringSuggestion(String body) {
        this.body = body;
    }

    public StringSuggestion(String body, boolean isHistory) {
        this.body = body;
        this.isHistory = isHistory;
    }

    @Override
    public String getBody() {
        return body;
    }

    public boolean getIsHistory() {
        return isHistory;
    }
}
