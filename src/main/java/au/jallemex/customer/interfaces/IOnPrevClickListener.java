package au.jallemex.customer.interfaces;

import au.jallemex.customer.activity.MakeBookingActivity;

/**
 * A page of the booking wizard told of a tap on Prev, as IOnNextClickListener for Next.
 */
public interface IOnPrevClickListener {
    boolean onPrevClick();

    void onPrevClick(MakeBookingActivity makeBookingActivity);
}
