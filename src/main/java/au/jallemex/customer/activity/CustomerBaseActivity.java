package au.jallemex.customer.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the customer side's screens.
 */
public class CustomerBaseActivity extends AppCompatActivity {
}
