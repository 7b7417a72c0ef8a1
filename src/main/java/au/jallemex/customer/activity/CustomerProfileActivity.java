/*
 * Shows and edits the customer's basic details, and leads to the address screen and to a new
 * avatar. The eleven detail fields are tied by position: FIELDS, FIELD_IDS, the fields array and
 * the values in showProfile share one index, so a new field must go into all four at the same
 * place. The details load on a background thread at start. save() checks the first name, builds
 * the form body and the result Intent from the same trimmed values, and posts them on another
 * thread. A picked image is handed to UploadImageService rather than uploaded here.
 * changePasswordDialog is static and takes any Activity, so it does not rely on this screen's
 * state.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.customer.response.customerproperties.CustomerProfileResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import okhttp3.FormBody;

/**
 * The customer's profile (opened from the home's drawer for result): the basic details, loaded
 * from the server and saved with editBasicCustomerProfile, returned as result 33; the address
 * (CustomerPersonalBusinessProfileActivity), returned as result 44; the photo, sent through
 * UploadImageService (code 9).
 */
public class CustomerProfileActivity extends CustomerBaseActivity {
    // Request codes of the photo picked as the avatar and of the address screen.
    private static final int REQUEST_PICK_AVATAR = 301;
    private static final int REQUEST_EDIT_ADDRESS = 302;
    // The basic details: the form's fields, which are also the extras of result 33.
    private static final String[] FIELDS = {"first_name", "last_name", "email1", "email2", "email3",
            "mobile1", "mobile2", "mobile3", "phone1", "phone2", "phone3"};
    /**
     * Same order as FIELDS: index i in one array names the view at index i in the other.
     */
    private static final int[] FIELD_IDS = {R.id.ed_first_name, R.id.ed_last_name, R.id.ed_email1, R.id.ed_email2, R.id.ed_email3,
            R.id.ed_mobile1, R.id.ed_mobile2, R.id.ed_mobile3, R.id.ed_phone1, R.id.ed_phone2, R.id.ed_phone3};
    /**
     * Filled in onCreate by index from FIELD_IDS. Index 0 is the first name, the only field save()
     * requires.
     */
    private final EditText[] fields = new EditText[FIELDS.length];
    private int customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_profile);
        for (int i = 0; i < FIELDS.length; i++)
            fields[i] = findViewById(FIELD_IDS[i]);
        // If the setting is missing the id is 0, which is still sent with the load, the save and
        // the avatar upload.
        customerId = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
        findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any image content type may be picked; the chosen Uri comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_AVATAR);
            }
        });
        findViewById(R.id.tv_edit_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(CustomerProfileActivity.this, CustomerPersonalBusinessProfileActivity.class), REQUEST_EDIT_ADDRESS);
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed or unauthorised load leaves the fields blank; the user can still type
                // and save.
                final CustomerProfileResponse response = RequestWrapper.getCustomerProfile(customerId, "basic");
                if (response != null && response.getAuthrezed() != null && response.getAuthrezed() && response.getResult() != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProfile(response.getResult());
                        }
                    });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upload service stores the new avatar while this screen is in front.
        MainApplication.sLastActivity = this;
    }

    private void showProfile(Customer customer) {
        // Built in FIELDS order so that values[i] fills fields[i]. The first and last names come
        // from the getters ending in 1.
        String[] values = {customer.getFirst_name1(), customer.getLast_name1(), customer.getEmail1(), customer.getEmail2(), customer.getEmail3(),
                customer.getMobile1(), customer.getMobile2(), customer.getMobile3(), customer.getPhone1(), customer.getPhone2(), customer.getPhone3()};
        for (int i = 0; i < FIELDS.length; i++)
            fields[i].setText(values[i]);
    }

    /**
     * The first name is required. The details go to the server on a plain thread; once saved
     * they go back to the home as result 33.
     */
    private void save() {
        // Only the first name is checked. The other ten fields may be blank and are then sent as
        // empty strings.
        if (fields[0].getText().toString().trim().isEmpty()) {
            fields[0].setError(getString(R.string.first_name_required));
            return;
        }
        final Intent data = new Intent();
        // The access token and customer id go first, then each field under its FIELDS name, e.g.
        // first_name=Ann.
        final FormBody.Builder body = new FormBody.Builder()
                .add("access_token", CustomerUtils.accessToken)
                .add("customer_id", "" + customerId);
        // One pass puts the same trimmed value into the request and the result, so the caller gets
        // exactly what was saved.
        for (int i = 0; i < FIELDS.length; i++) {
            String value = fields[i].getText().toString().trim();
            data.putExtra(FIELDS[i], value);
            body.add(FIELDS[i], value);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgTypeResponse response = RequestWrapper.editBasicCustomerProfile(body);
                // Result 33 carries all eleven details under the FIELDS keys.
                if (response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success) {
                    setResult(33, data);
                    finish();
                } else if (response != null) {
                    MsgWrapper.MsgShowValidationDialog(response.getMsg());
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload starts only after a successful pick that has a Uri; a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent upload = new Intent(this, UploadImageService.class);
            // Code 9 is the location value this screen gives the service for the avatar. The Uri
            // travels as a string.
            upload.putExtra("UploadImageLocation", 9);
            upload.putExtra("image_uri", data.getData().toString());
            upload.putExtra("customer_id", customerId);
            startService(upload);
        } else if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == 44) {
            // The address changed: the home takes it from this screen's result.
            setResult(44, data);
            finish();
        }
    }

    /**
     * Asks for the account's email and has the server send a link to set a new password; the
     * server's answer is shown.
     */
    public static void changePasswordDialog(final Activity activity, String email, View view) {
        // The email box is built in code and is the dialog's only view.
        final EditText ed_email = new EditText(activity);
        ed_email.setHint(R.string.email);
        // A null email leaves the box empty, showing only the hint.
        if (email != null)
            ed_email.setText(email);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_password)
                .setView(ed_email)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is read when Send is tapped. It is not checked, so an empty
                        // address is still sent.
                        final String address = ed_email.getText().toString().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MsgTypeResponse response = RequestWrapper.resetCustomerPassword(address);
                                // Only a non-null answer is shown, and its message appears whether
                                // the server accepted or refused the reset.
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
