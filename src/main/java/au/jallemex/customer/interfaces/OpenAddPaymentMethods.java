package au.jallemex.customer.interfaces;

/**
 * Opens the screen that adds a payment method of the chosen kind.
 */
public interface OpenAddPaymentMethods {
    void openPaymentMethods(int id);
}
