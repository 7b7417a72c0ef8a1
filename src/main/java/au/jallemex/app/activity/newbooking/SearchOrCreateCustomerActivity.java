/*
 * Lets a contractor find or create a customer and start a new booking for them. Search and Create
 * each check the connection, run their request on a new thread and pass the response to
 * showCustomers(). That method switches to the UI thread and rebuilds both the customers list and
 * the list view from the response. Tapping a row hands that customer to makeBooking(), which
 * collects the ticked service checkboxes, loads the shared booking state in CustomerUtils and
 * Utils, and opens MakeBookingActivity with the customer id and the calendar date passed through.
 */
package au.jallemex.app.activity.newbooking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.utils.CustomerUtils;
import au.jallemex.customer.activity.MakeBookingActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * Where a contractor picks or creates the customer of a new booking, estimate or invoice (extras
 * "isBookingInvoiceEstimate", "dateSelectFromCalendar"): search the customers, or add one, tick
 * the services, then tap a customer to run the booking wizard for them, on the day chosen.
 */
public class SearchOrCreateCustomerActivity extends BaseActivity {
    private EditText ed_search, ed_first_name, ed_last_name, ed_email, ed_mobile;
    private ListView lv_customers;
    private LinearLayout ll_services;
    /**
     * Mirrors the list view rows by index. It changes only together with the adapter, on the UI
     * thread, so a tapped position always matches a customer.
     */
    private final List<Customer> customers = new ArrayList<>();
    /**
     * Mirrors the checkboxes in ll_services by index, which makeBooking relies on. Any other view
     * added to that layout before them would break both the cast and the pairing.
     */
    private final List<ContractorServices> services = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_or_create_customer);
        ed_search = findViewById(R.id.ed_search);
        ed_first_name = findViewById(R.id.ed_first_name);
        ed_last_name = findViewById(R.id.ed_last_name);
        ed_email = findViewById(R.id.ed_email);
        ed_mobile = findViewById(R.id.ed_mobile);
        lv_customers = findViewById(R.id.lv_customers);
        ll_services = findViewById(R.id.ll_services);
        Button btn_search = findViewById(R.id.btn_search);
        Button btn_create = findViewById(R.id.btn_create);

        // One checkbox is added per stored service, in list order, so child i of ll_services
        // belongs to services.get(i).
        services.addAll(ContractorServices.getAll());
        for (ContractorServices service : services) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(service.getService_name());
            ll_services.addView(checkBox);
        }

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, the user is told and no request is made.
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                    return;
                }
                // The search text is read here, on the UI thread, before the worker starts.
                String like = ed_search.getText().toString().trim();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        showCustomers(RequestWrapper.searchForCustomer(MainApplication.getLoginUser().getAccess_token(), like));
                    }
                }).start();
            }
        });
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                    return;
                }
                // The new customer's fields use the server's names with a "1" suffix. The reply is
                // shown in the same list as a search result.
                FormBody.Builder body = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("first_name1", ed_first_name.getText().toString().trim())
                        .add("last_name1", ed_last_name.getText().toString().trim())
                        .add("email1", ed_email.getText().toString().trim())
                        .add("mobile1", ed_mobile.getText().toString().trim());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        showCustomers(RequestWrapper.addCustomer(body));
                    }
                }).start();
            }
        });
        lv_customers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                makeBooking(customers.get(position));
            }
        });
    }

    private void showCustomers(SearchCustomerResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null response leaves the current list as it was.
                if (response == null) {
                    return;
                }
                // An error shows the server's message and also keeps the previous list.
                if (response.getType() == Utils.MessageType.error) {
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                    return;
                }
                // The list is cleared before refilling, so a result with no customers empties it.
                customers.clear();
                if (response.getResult() != null) {
                    customers.addAll(response.getResult());
                }
                List<String> names = new ArrayList<>();
                for (Customer customer : customers) {
                    // Each row is the display name, with the email on a second line.
                    names.add(customer.getDisplay_name() + "\n" + customer.getEmail1());
                }
                lv_customers.setAdapter(new ArrayAdapter<>(SearchOrCreateCustomerActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }

    /**
     * Starts the booking wizard for the customer with the ticked services (one at least).
     */
    private void makeBooking(Customer customer) {
        ArrayList<NewBookingServices> chosen = new ArrayList<>();
        // Each ticked service copies its id, its category, its price as the sub total and its
        // estimated hours into a new wizard entry.
        for (int i = 0; i < services.size(); i++) {
            if (((CheckBox) ll_services.getChildAt(i)).isChecked()) {
                NewBookingServices service = new NewBookingServices();
                service.setServiceID(services.get(i).getId());
                service.setCategoryID(services.get(i).getCategory_id());
                service.setSubTotal(services.get(i).getPrice());
                service.setEstimate_hours(services.get(i).getEstimate_hours());
                chosen.add(service);
            }
        }
        // With nothing ticked, the snackbar asks for a service and the wizard isn't started.
        if (chosen.isEmpty()) {
            MsgWrapper.showSnackBar(lv_customers, getString(R.string.choose_a_service));
            return;
        }
        // The wizard's pages of both sides work on one booking.
        CustomerUtils.resetCompleteBookingWithCustomer();
        NewBooking newBooking = CustomerUtils.newBooking;
        // Only the customer's first name, last name and email are copied into the shared booking.
        newBooking.setFirstName(customer.getFirst_name1());
        newBooking.setLastName(customer.getLast_name1());
        newBooking.setEmail1(customer.getEmail1());
        CustomerUtils.newBookingServicesList = chosen;
        // Both static lists point at the same list object, so a change made through either one is
        // seen by the other.
        Utils.newBookingServicesList = chosen;
        Intent intent = new Intent(this, MakeBookingActivity.class);
        // The wizard gets isAddEdit 0 and the customer's id. A missing calendar date is passed on
        // as 0.
        intent.putExtra("isAddEdit", 0);
        intent.putExtra("contractor_customer_id", customer.getId());
        intent.putExtra("dateSelectFromCalendar", getIntent().getLongExtra("dateSelectFromCalendar", 0));
        startActivity(intent);
    }
}
