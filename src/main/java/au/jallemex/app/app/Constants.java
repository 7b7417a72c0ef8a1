package au.jallemex.app.app;

/**
 * Values shared across the app.
 */
public class Constants {
    // The company this app belongs to; set from the customer's details once known.
    public static String COMPANY_ID = "1";
    public static final String DEFAULT_LANGUAGE = "en";
    // The company's name, sent with a saved card.
    public static String COMPANY_NAME = "Jallemex Services";
}
