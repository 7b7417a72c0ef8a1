package au.jallemex.customer.entities;

/**
 * One search suggestion: the text, and whether it comes from the user's history.
 */
public class StringSuggestion {
    private final String body;
    private boolean isHistory = true;

    public StringSuggestion(String body) {
        this.body = body;
    }

    public StringSuggestion(String body, boolean isHistory) {
        this.body = body;
        this.isHistory = isHistory;
    }

    public String getBody() {
        return body;
    }

    public boolean isHistory() {
        return isHistory;
    }
}
