package au.jallemex.customer.interfaces;

import au.jallemex.customer.activity.MakeBookingActivity;

/**
 * A page of the booking wizard told of a tap on Next. onNextClick() says whether the page may be
 * left; the pages that save first (photos, forms) take the activity and move it themselves.
 */
public interface IOnNextClickListener {
    boolean onNextClick();

    void onNextClick(MakeBookingActivity makeBookingActivity);
}
