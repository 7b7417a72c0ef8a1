package au.jallemex.customer.response.customerproperties;

/**
 * A reply of the server, read by Gson.
 */
public class CompanyCustomerPropertiesResponse {
}
