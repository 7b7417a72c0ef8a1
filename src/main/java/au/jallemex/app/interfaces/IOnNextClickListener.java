package au.jallemex.app.interfaces;

/**
 * The contractor's pages of the booking wizard answer Next as the customer's pages do: one
 * wizard (au.jallemex.customer.activity.MakeBookingActivity) runs the pages of both sides.
 */
public interface IOnNextClickListener extends au.jallemex.customer.interfaces.IOnNextClickListener {
}
