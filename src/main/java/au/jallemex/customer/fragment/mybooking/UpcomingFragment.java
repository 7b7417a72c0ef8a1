package au.jallemex.customer.fragment.mybooking;

/**
 * The NEW tab: the customer's bookings still to come.
 */
public class UpcomingFragment extends BookingsTabFragment {

    @Override
    String status() {
        return "upcoming";
    }

    @Override
    int position() {
        return 0;
    }
}
