package au.jallemex.customer.adapter;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.db.ImagesNewBooking;

import java.util.ArrayList;

/**
 * The customer's photos page shows its photos as the contractor's does.
 */
public class AddPhotoNewBookingGridViewAdapter extends au.jallemex.app.adapter.newbooking.AddPhotoNewBookingGridViewAdapter {

    public AddPhotoNewBookingGridViewAdapter(Fragment fragment, ArrayList<ImagesNewBooking> images) {
        super(fragment, images);
    }
}
