package au.jallemex.customer.interfaces;

import android.location.Address;

/**
 * Receives the address found for a point, or null when none was found.
 */
public interface OnChangeAddress {
    void onChangeAddress(Address address);
}
