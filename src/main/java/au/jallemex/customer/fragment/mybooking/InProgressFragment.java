package au.jallemex.customer.fragment.mybooking;

/**
 * The IN PROGRESS tab: the customer's bookings under way.
 */
public class InProgressFragment extends BookingsTabFragment {

    @Override
    String status() {
        return "in_progress";
    }

    @Override
    int position() {
        return 1;
    }
}
