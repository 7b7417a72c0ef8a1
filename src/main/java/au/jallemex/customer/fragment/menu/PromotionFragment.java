/*
 * Inflates the promotions layout and does nothing else: it requests no data and binds no views, so
 * the screen shows whatever the layout file itself holds.
 */
package au.jallemex.customer.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.activity.MenuItemsActivity;

import com.rsvp.app.R;

/**
 * The company's promotions for the customer; there are none now.
 */
public class PromotionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_promotions, container, false);
    }
}
