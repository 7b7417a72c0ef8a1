package au.jallemex.customer.activity;

import android.os.Bundle;

import com.rsvp.app.R;

/**
 * The company's field workers; it joins with the screens that list them.
 */
public class FieldworkersListActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_placeholder);
    }
}
