/*
 * Shows the company's business addresses in a vertical RecyclerView so the customer can pick one.
 * The list comes from RequestWrapper.getCompanyBusinessAddressCustomerGuest on a background
 * thread. A response with a business type and a non-empty address list is handed to
 * CustomerSelectBusinessAddressAdapter on the UI thread; any other result closes the screen. Back,
 * from either the toolbar or the device, just finishes the activity.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.customer.adapter.CustomerSelectBusinessAddressAdapter;
import au.jallemex.customer.response.CompanyBusinessAddress;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerSelectBusinessAddressActivity extends BaseActivity {

    CustomerSelectBusinessAddressAdapter selectBusinessAddressAdapter;
    /**
     * Empty until a successful fetch replaces it with the server list.
     */
    List<BusinessAddress> allBusinessAddress = new ArrayList<>();
    RecyclerView rv_addresses;
    Toolbar myToolbar;
    ProgressBar progressbar;
    TextView tv_text, tv_add, tvBack;
    LinearLayout ll_error;
    RelativeLayout rl_container_select_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_business_address);
        rv_addresses = (RecyclerView) findViewById(R.id.rv_addresses);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tv_text = (TextView) findViewById(R.id.tv_text);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        tvBack = (TextView) findViewById(R.id.ta_back);
        tv_add = (TextView) findViewById(R.id.tv_add);
        // The add action is hidden; this screen only selects from existing addresses.
        tv_add.setVisibility(View.GONE);
        rl_container_select_address = findViewById(R.id.rl_container_select_address);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        tv_text.setText(getString(R.string.select_address));


        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_addresses.setLayoutManager(mLayoutManager1);
        rv_addresses.setNestedScrollingEnabled(false);

        // The network call runs off the main thread. Creating the adapter and calling setAdapter
        // are posted back with runOnUiThread, because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompanyBusinessAddress response = RequestWrapper.getCompanyBusinessAddressCustomerGuest();

                // Each link of the nested chain is null-checked, and an empty address list counts
                // as a failure. The adapter therefore never receives a null or empty list.
                if (response != null && response.getBusiness_type() != null && response.getBusiness_addressObject() != null && response.getBusiness_addressObject().getBusiness_address() != null && response.getBusiness_addressObject().getBusiness_address().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBusinessAddress = response.getBusiness_addressObject().getBusiness_address();
                            selectBusinessAddressAdapter = new CustomerSelectBusinessAddressAdapter(CustomerSelectBusinessAddressActivity.this, allBusinessAddress);
                            rv_addresses.setAdapter(selectBusinessAddressAdapter);
                        }
                    });
                } else {
                    // A null, incomplete or empty response closes the screen without showing any
                    // message.
                    finish();
                }
            }
        }).start();


        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back label routes through onBackPressed, so both back paths behave
                // the same.
                CustomerSelectBusinessAddressActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
