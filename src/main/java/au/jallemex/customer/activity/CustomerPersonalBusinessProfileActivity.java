/*
 * Loads the customer's personal address on a background thread at start, fills the form in
 * showAddress, and keeps the loaded Customer in profile. Save does nothing until that load has
 * succeeded, because save() takes the city, country, city id and position from profile rather than
 * from the form. save() packs the edited fields into the result Intent first and then sends those
 * same values to the server. What is returned therefore matches what was sent.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Customer;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * The customer's personal address (from the profile, or the "edit profile" link when the address
 * is outside the company's area): loaded with getCustomerPersonalProfile, saved with
 * editPersonalCustomerProfile and returned as result 44 with the address extras the home reads.
 */
public class CustomerPersonalBusinessProfileActivity extends CustomerBaseActivity {
    private EditText ed_unit_lot_number, ed_street_number, ed_street_address, ed_suburb, ed_postcode, ed_state;
    private TextView tv_city;
    // The address as loaded: its city, country and position go back unchanged.
    private Customer profile;
    private int customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_personal_profile);
        ed_unit_lot_number = findViewById(R.id.ed_unit_lot_number);
        ed_street_number = findViewById(R.id.ed_street_number);
        ed_street_address = findViewById(R.id.ed_street_address);
        ed_suburb = findViewById(R.id.ed_suburb);
        ed_postcode = findViewById(R.id.ed_postcode);
        ed_state = findViewById(R.id.ed_state);
        tv_city = findViewById(R.id.tv_city);
        // If the setting is missing the id is 0, and that id is still used for both the load and
        // the save.
        customerId = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // profile stays null until a load succeeds, so a tap before then, or after a
                // failed load, is ignored.
                if (profile != null)
                    save();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerPersonalBusinessProfileResponse response = RequestWrapper.getCustomerPersonalProfile(customerId, CustomerUtils.accessToken, "personal");
                // Only an authorised answer with a result fills the form; any other answer leaves
                // the fields empty and profile null.
                if (response != null && response.getAuthrezed() != null && response.getAuthrezed() && response.getResult() != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddress(response.getResult());
                        }
                    });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }

    private void showAddress(Customer customer) {
        profile = customer;
        ed_unit_lot_number.setText(customer.getUnit_lot_number());
        ed_street_number.setText(customer.getStreet_number());
        ed_street_address.setText(customer.getStreet_address());
        ed_suburb.setText(customer.getSuburb());
        ed_postcode.setText(customer.getPostcode());
        ed_state.setText(customer.getState());
        // City and country are shown but cannot be edited. For example, city Sydney and country
        // Australia show as "Sydney, Australia".
        tv_city.setText(customer.getCity() + ", " + customer.getCountry());
    }

    /**
     * Sends the address on a plain thread; once saved it goes back as result 44.
     */
    private void save() {
        // The trimmed values serve twice: as the extras of result 44 and as the source of the
        // request below.
        final Intent data = new Intent();
        data.putExtra("unit_lot_no", ed_unit_lot_number.getText().toString().trim());
        data.putExtra("street_no", ed_street_number.getText().toString().trim());
        data.putExtra("street_name", ed_street_address.getText().toString().trim());
        data.putExtra("suburb", ed_suburb.getText().toString().trim());
        data.putExtra("postcode", ed_postcode.getText().toString().trim());
        data.putExtra("state", ed_state.getText().toString().trim());
        // These five values come from profile unchanged, since the form has no field for them.
        data.putExtra("city_name", profile.getCity());
        data.putExtra("country_name", profile.getCountry());
        data.putExtra("city_id", profile.getCity_id());
        data.putExtra("lat", profile.getLat());
        data.putExtra("lon", profile.getLon());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The values are read back from data so the request and the result agree. The
                // arguments follow the method's order, with the empty string passed as given
                // between postcode and city id.
                MsgTypeResponse response = RequestWrapper.editPersonalCustomerProfile(customerId, data.getStringExtra("unit_lot_no"),
                        data.getStringExtra("street_no"), data.getStringExtra("street_name"), data.getStringExtra("suburb"),
                        data.getStringExtra("postcode"), "", profile.getCity_id(), data.getStringExtra("state"), profile.getLat(), profile.getLon());
                // Only an authorised success sets result 44 and closes the screen.
                if (response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success) {
                    setResult(44, data);
                    finish();
                } else if (response != null) {
                    MsgWrapper.MsgShowValidationDialog(response.getMsg());
                }
            }
        }).start();
    }
}
