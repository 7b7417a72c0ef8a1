package au.jallemex.customer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;

import com.rsvp.app.R;

/**
 * The customer's profile; the screen joins with the customer's profile screens.
 */
public class CustomerProfileActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_placeholder);
    }

    /**
     * Asks for the account's email and has the server send a link to set a new password; the
     * server's answer is shown.
     */
    public static void changePasswordDialog(final Activity activity, String email, View view) {
        final EditText ed_email = new EditText(activity);
        ed_email.setHint(R.string.email);
        if (email != null)
            ed_email.setText(email);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_password)
                .setView(ed_email)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String address = ed_email.getText().toString().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MsgTypeResponse response = RequestWrapper.resetCustomerPassword(address);
                                if (response != null)
                                    MsgWrapper.showMessage(activity.getString(R.string.reset_password), response.getMsg());
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
