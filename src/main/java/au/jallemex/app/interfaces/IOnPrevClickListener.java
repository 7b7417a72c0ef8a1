package au.jallemex.app.interfaces;

/**
 * The contractor's pages of the booking wizard answer Prev as the customer's pages do.
 */
public interface IOnPrevClickListener extends au.jallemex.customer.interfaces.IOnPrevClickListener {
}
