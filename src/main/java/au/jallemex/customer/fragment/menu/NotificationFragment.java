package au.jallemex.customer.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.jallemex.customer.activity.MenuItemsActivity;

import com.rsvp.app.R;

/**
 * The customer's notifications; none are kept on the device, so the screen tells there are none yet.
 */
public class NotificationFragment extends Fragment {

    public static NotificationFragment newInstance(MenuItemsActivity activity) {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_fragment_notifications, container, false);
    }
}
