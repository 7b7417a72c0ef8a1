/*
 * Entry screen with three ways in: browse services as a guest, sign in with an account, or sign in
 * with a booking number. Each button only starts the matching activity and leaves this one on the
 * back stack.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.jallemex.app.app.MainApplication;

import com.rsvp.app.R;

/**
 * The customer's sign-in screen: go on as a guest, sign in by account, or by booking number.
 */
public class CustomerLoginNewActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login_new);
        findViewById(R.id.btn_continue_as_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerLoginNewActivity.this, AllCategoriesActivity.class);
                // Tells AllCategoriesActivity it was opened for browsing from this screen.
                intent.putExtra("isBrowseService", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_login_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CustomerLoginNewActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.btn_login_booking_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerLoginNewActivity.this, LoginWithBookingNumber.class);
                // Tells the booking-number sign-in that it was started from the login screen.
                intent.putExtra("from_login", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the app's last activity each time it comes to the front, so the
        // shared static reference points here.
        MainApplication.sLastActivity = this;
    }
}
