package au.jallemex.customer.activity;

/**
 * The sign-in screen.
 */
public class LoginActivity extends CustomerBaseActivity {
}
