package au.jallemex.app.app;

import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

/**
 * Values shared across the app.
 */
public class Constants {
    // The company this app belongs to; set from the customer's details once known.
    public static String COMPANY_ID = "1";
    public static final String DEFAULT_LANGUAGE = "en";

    // The company's country (ISO code): addresses outside it are not served.
    public static String COUNTRY_NAME_CODE = "AU";
    public static String COMPANY_NAME = "";

    /**
     * The company's name, from the settings stored at sign-in.
     */
    public static void setCompanyName() {
        COMPANY_NAME = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCompanyName(MainApplication.getContext());
    }
}
