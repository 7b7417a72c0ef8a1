package au.jallemex.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.backend.BackendServer;
import au.jallemex.customer.Wait;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuItemsActivityTest {
    private MenuItemsActivity home;

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        CustomerUtils.accessToken = "";
        // Chris signs in by account and reaches the home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("chris@example.org");
        ((EditText) login.findViewById(R.id.ed_password)).setText("chris-secret");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(MenuItemsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // The customer's session is a static: later tests start signed out.
        CustomerUtils.accessToken = "";
    }

    private ListAdapter tab(int position) {
        home.myBookingFragment.viewPager.setCurrentItem(position);
        Wait.until(() -> {
            Fragment tab = home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(position);
            return tab != null && tab.getView() != null && ((ListView) tab.getView().findViewById(R.id.lv_bookings)).getAdapter() != null;
        });
        return ((ListView) home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(position).getView().findViewById(R.id.lv_bookings)).getAdapter();
    }

    @Test
    public void theCustomersBookingsAreInTheirTabsAndASearchNarrowsThem() {
        ListAdapter upcoming = tab(0);
        assertEquals(2, upcoming.getCount());
        assertEquals("B-1001 - Confirmed", upcoming.getItem(0));
        assertEquals("B-1005 - Pending", upcoming.getItem(1));

        // A search by service name keeps the bookings with that service.
        home.findViewById(R.id.rl_search).performClick();
        EditText query = findEditText(home.findViewById(R.id.floating_search_view));
        query.setText("oven");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListAdapter found = ((ListView) home.myBookingFragment.tabPagerFragmentMyBookingAdapter.getFragment(0).getView().findViewById(R.id.lv_bookings)).getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("B-1001 - Confirmed", found.getItem(0));

        ListAdapter inProgress = tab(1);
        assertEquals(1, inProgress.getCount());
        assertEquals("B-1004 - In Progress", inProgress.getItem(0));
        ListAdapter past = tab(2);
        assertEquals(1, past.getCount());
        assertEquals("B-1003 - Completed", past.getItem(0));
    }

    @Test
    public void theChatsListTheCustomersConversationsWithTheirLastMessages() {
        home.findViewById(R.id.rl_chat).performClick();
        Wait.until(() -> home.findViewById(R.id.rv_list_of_bookings_chats) != null
                && ((RecyclerView) home.findViewById(R.id.rv_list_of_bookings_chats)).getAdapter().getItemCount() > 0);
        RecyclerView chats = home.findViewById(R.id.rv_list_of_bookings_chats);

        assertEquals(2, chats.getAdapter().getItemCount());
        assertEquals("B-1001\nChris Nguyen: Great, the key is under the mat.", row(chats, 0));
        assertEquals("B-1003\nSam Carter: All windows are done.", row(chats, 1));
    }

    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_booking_num)).getText() + "\n"
                + ((TextView) holder.itemView.findViewById(R.id.tv_last_msg)).getText();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
