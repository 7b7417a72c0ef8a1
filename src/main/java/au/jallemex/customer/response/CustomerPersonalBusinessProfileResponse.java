package au.jallemex.customer.response;

import au.jallemex.customer.response.customerproperties.CustomerProfileResponse;

/**
 * A reply of the server, read by Gson: the customer's profile (its personal or business part),
 * shaped as CustomerProfileResponse.
 */
public class CustomerPersonalBusinessProfileResponse extends CustomerProfileResponse {
}
