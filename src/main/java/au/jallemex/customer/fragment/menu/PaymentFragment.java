package au.jallemex.customer.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.activity.MenuItemsActivity;

import com.rsvp.app.R;

/**
 * The customer's payments; none are listed until the customer has paid.
 */
public class PaymentFragment extends Fragment {

    public static PaymentFragment newInstance(MenuItemsActivity activity) {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_payments, container, false);
    }
}
