package au.jallemex.customer.fragment.mybooking;

/**
 * The PAST tab: the customer's completed, cancelled and failed bookings.
 */
public class PastFragment extends BookingsTabFragment {

    @Override
    String status() {
        return "past";
    }

    @Override
    int position() {
        return 2;
    }
}
