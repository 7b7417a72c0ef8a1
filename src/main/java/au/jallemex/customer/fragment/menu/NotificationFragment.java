/*
 * Lists the customer's notifications as plain text rows, fetched one page at a time. loadNextPage
 * runs once when the view is built and again each time the scroll listener sees the last row.
 * isLoading keeps at most one request out at a time, and isLastPage stops all further requests
 * after a failed or empty page. pageNumber advances only when a page returns rows, and those rows
 * are appended to the list behind the adapter.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.db.table.Notification;
import au.jallemex.customer.activity.MenuItemsActivity;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's notifications from the server, a page at a time as the list reaches its end.
 */
public class NotificationFragment extends Fragment {
    ListView lv_notifications;
    TextView tv_empty;
    /**
     * The adapter wraps this same list, so appending to it and then calling notifyDataSetChanged
     * is enough to show new rows.
     */
    List<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * The last page that returned rows. It is 0 before any load, so the first request asks for
     * page 1.
     */
    int pageNumber = 0;
    /**
     * isLastPage is never cleared. Once a page comes back failed or empty, this fragment instance
     * makes no more requests.
     */
    boolean isLoading, isLastPage;

    public static NotificationFragment newInstance(MenuItemsActivity activity) {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_notifications, container, false);
        lv_notifications = view.findViewById(R.id.lv_notifications);
        tv_empty = view.findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        lv_notifications.setAdapter(adapter);
        lv_notifications.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The test also holds when the list is shorter than the screen; for example first
                // 0, visible 4, total 4 gives 4 >= 4. It fires on many scroll events, and the
                // guards in loadNextPage reduce these to a single request.
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadNextPage();
            }
        });
        // Starts the first page without waiting for a scroll.
        loadNextPage();
        return view;
    }

    /**
     * Asks for the next page on a plain thread; a failed or empty page ends the list.
     */
    private void loadNextPage() {
        // All of the paging state is read and written on the UI thread (here and in the
        // runOnUiThread block), so the checks need no locking.
        if (isLoading || isLastPage || getActivity() == null)
            return;
        isLoading = true;
        SharedPreferences settings = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        // The page number is fixed before the thread starts. With pageNumber 2 the request asks
        // for page 3, and pageNumber only becomes 3 if that page returns rows.
        final int page = pageNumber + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NotificationResponse response = RequestWrapper.getCustomerNotificationByPageNumber(customerId, accessToken, page);
                // The result is dropped when the fragment has left its activity while the request
                // was out.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        // A missing response, an unauthorised or absent flag, a missing result
                        // list or an empty one each count as the end of the list.
                        if (response == null || response.getAuthrezed() == null || !response.getAuthrezed()
                                || response.getResult() == null || response.getResult().isEmpty()) {
                            isLastPage = true;
                        } else {
                            pageNumber = page;
                            for (Notification notification : response.getResult())
                                rows.add(notification.getTitle() + "\n" + notification.getMessage());
                            adapter.notifyDataSetChanged();
                        }
                        // The empty message shows only once the end is reached with no rows, so it
                        // stays hidden while the first page loads.
                        tv_empty.setVisibility(rows.isEmpty() && isLastPage ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }
}
