/*
 * Lists the customer's payments as text rows, fetched a page at a time in the same way as the
 * notifications list: isLoading allows one request at a time, isLastPage ends paging after a
 * failed or empty page, and pageNumber advances only on a page with rows. Each payment goes into
 * two lists in the same order: the objects behind the click handler and the text rows behind the
 * adapter. Tapping a row passes its payment object to the details screen.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

import static au.jallemex.customer.utils.CustomerUtils.fromHtml;
import static au.jallemex.customer.utils.CustomerUtils.precision;

/**
 * The customer's payments from the server, a page at a time as the list reaches its end; a row
 * opens the payment (PaymentDetailsActivity, extra "payment").
 */
public class PaymentFragment extends Fragment {
    ListView lv_payments;
    TextView tv_empty;
    /**
     * payments and rows grow together, one entry per payment in the same order. That is what lets
     * the click handler turn a row position straight into payments.get(index).
     */
    List<CustomerPayment> payments = new ArrayList<>();
    List<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * The last page that returned rows; 0 before any load, so the first request asks for page 1.
     */
    int pageNumber = 0;
    /**
     * isLastPage is never reset, so after one failed or empty page this instance stops asking the
     * server.
     */
    boolean isLoading, isLastPage;

    public static PaymentFragment newInstance(MenuItemsActivity activity) {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_payments, container, false);
        lv_payments = view.findViewById(R.id.lv_payments);
        tv_empty = view.findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        lv_payments.setAdapter(adapter);
        lv_payments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                // A payment object can go into an Intent only if CustomerPayment is Serializable
                // or Parcelable.
                intent.putExtra("payment", payments.get(index));
                startActivity(intent);
            }
        });
        lv_payments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The test also holds while the list is shorter than the screen; for example 0 + 3
                // >= 3. It fires often, and loadNextPage's guards ensure only one request is out.
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadNextPage();
            }
        });
        // Requests the first page right away, without waiting for a scroll.
        loadNextPage();
        return view;
    }

    /**
     * Asks for the next page on a plain thread; a failed or empty page ends the list.
     */
    private void loadNextPage() {
        // The flags are only touched on the UI thread, here and in the runOnUiThread callback, so
        // no locking is needed.
        if (isLoading || isLastPage || getActivity() == null)
            return;
        isLoading = true;
        // Declared final because the UI callback reads the currency symbol from it again when the
        // page arrives.
        final SharedPreferences settings = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        // Fixed before the thread starts. With pageNumber 1 this asks for page 2, and pageNumber
        // moves only if page 2 has rows.
        final int page = pageNumber + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerPaymentsResponse response = RequestWrapper.getCustomerPayments(customerId, accessToken, page);
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        // A missing response, a false or absent authorised flag, a missing result
                        // or an empty one each end the paging.
                        if (response == null || response.getAuthrezed() == null || !response.getAuthrezed()
                                || response.getResult() == null || response.getResult().isEmpty()) {
                            isLastPage = true;
                        } else {
                            pageNumber = page;
                            String currency_symbol = settings.getString("currency_symbol", "");
                            for (CustomerPayment payment : response.getResult()) {
                                payments.add(payment);
                                // A row looks like booking number, "#" invoice number, then symbol
                                // and amount. For example, booking "B100", invoice 7 and symbol
                                // "$" give "B100 - #7 - $" followed by the amount as precision
                                // formats it.
                                rows.add(payment.getBooking_num() + " - #" + payment.getInvoice_num() + " - "
                                        + fromHtml(currency_symbol) + precision.format(payment.getPaid_amount()));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Shown only when the end is reached with nothing listed, so it stays
                        // hidden while the first page is loading.
                        tv_empty.setVisibility(rows.isEmpty() && isLastPage ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }
}
