package au.jallemex.customer.interfaces;

/**
 * Opens the add-payment-method form of the payment page for the chosen kind of method.
 */
public interface OpenAddPaymentMethods {
    void openPaymentMethods(int selectedMethods);
}
