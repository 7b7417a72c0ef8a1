/*
 * Reacts to connectivity broadcasts. It does this by reading MainApplication.isConnected and
 * networkAvailable, not by acting on the status string that NetworkUtil returns. Going online, it
 * notifies listeners, reloads the user, sends offline data and resumes a pending GetDataByCount
 * download. It also restores the user's saved status and sends any payment stored in the
 * "EWAY_PAYMENT" preferences. Going offline, it stops the download, marks the user offline,
 * refreshes the visible screen and notifies listeners. Each payment is sent by one of two
 * sendAddPaymentData variants on an AsyncTask, and the stored payment is cleared only when the
 * server reports success.
 */
package au.jallemex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import au.jallemex.app.R;
import au.jallemex.app.Utils.NetworkUtil;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.User;
import au.jallemex.app.interfaces.OnInternetChangeListener;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Callbacks told about online and offline changes. Null entries are skipped rather than
     * removed.
     */
    ArrayList<OnInternetChangeListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The result serves only as a fallback user status when none was saved under "old_status".
        String status = NetworkUtil.getConnectivityStatusString(context);

        if (MainApplication.isConnected) {
            startOnlineChanges();
            // The user is reloaded from the database on every broadcast, so the status set below
            // applies to the stored user.
            MainApplication.setLoginUser(User.getUserDataBase());
            MainApplication.setDateFormat();
            if (MainApplication.getLoginUser() != null) {
                try {
                    SendOfflineAsyncTask sendOfflineAsyncTask = new SendOfflineAsyncTask();
                    sendOfflineAsyncTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A stored page other than "0" means a download was cut off; the service is
                // restarted from that page. Android O and later require startForegroundService for
                // a background start, and onCreate then calls startForeground.
                SharedPreferences prefs = MainApplication.getContext().getSharedPreferences("COUNT", Context.MODE_PRIVATE);
                String anObject = prefs.getString("count", "0");
                if (anObject != null && !anObject.equalsIgnoreCase("0")) {
                    Intent intentService = new Intent(context, GetDataByCount.class);
                    intentService.putExtra("count", String.valueOf(anObject));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(intentService);
                    else
                        context.startService(intentService);
                }

                // If the user saved a status before going offline, that status is restored.
                // Otherwise the connectivity string is used.
                prefs = context.getSharedPreferences("GO_ONLINE", Context.MODE_PRIVATE);
                status = prefs.getString("old_status", status);

                MainApplication.getLoginUser().setStatus(status);
                User.UpdateStatus(MainApplication.getLoginUser());


                // This is the non-customer payment path. It requires an access code and at least
                // one of customer_id or access_token to be empty. For example, an access code with
                // an empty access_token takes this path even if customer_id is set.
                prefs = context.getSharedPreferences("EWAY_PAYMENT", Context.MODE_PRIVATE);
                String accessCode = prefs.getString("access_code", "");
                if (accessCode != null && !accessCode.equalsIgnoreCase("")
                        && (prefs.getString("customer_id", "").equalsIgnoreCase("")
                        || prefs.getString("access_token", "").equalsIgnoreCase(""))) {
                    String pay_amount = prefs.getString("pay_amount", "");
                    String comment = prefs.getString("comment", "");
                    String received_date = prefs.getString("received_date", "");

                    int bookingID = prefs.getInt("booking_id", -1);
                    sendAddPaymentData(context, bookingID, accessCode, pay_amount, comment, received_date);
                }
            }


            // This block also runs without a logged-in user. It needs both customer_id and the
            // customer's access_token.
            SharedPreferences prefs = context.getSharedPreferences("EWAY_PAYMENT", Context.MODE_PRIVATE);
            String access_token = prefs.getString("access_token", "");
            String customer_id = prefs.getString("customer_id", "");

            // Needs both values to be non-empty, which the earlier payment check rules out. So at
            // most one of the two payment sends runs per broadcast.
            if (customer_id != null && access_token != null && !access_token.equalsIgnoreCase("")
                    && !customer_id.equalsIgnoreCase("")) {

                String pay_amount = prefs.getString("pay_amount", "");
                String comment = prefs.getString("comment", "");
                String received_date = prefs.getString("received_date", "");

                int bookingID = prefs.getInt("booking_id", -1);
                sendAddPaymentData(context, bookingID, prefs.getString("access_code", ""), pay_amount
                        , comment, received_date, customer_id, access_token);
            }
        } else if (MainApplication.networkAvailable && !MainApplication.isConnected) {
            // Stopping the service triggers its onDestroy, which ends the paging loop after the
            // current request. The stored page is kept so the next online broadcast resumes the
            // download.
            context.stopService(new Intent(context, GetDataByCount.class));
            MainApplication.setLoginUser(User.getUserDataBase());
            MainApplication.setDateFormat();
            if (MainApplication.getLoginUser() != null) {
                MainApplication.getLoginUser().setStatus(context.getResources().getString(R.string.offline));
                User.UpdateStatus(MainApplication.getLoginUser());
                // Only the dashboard and ProfileActivity are refreshed to show the offline status.
                if (MainApplication.sLastActivity != null) {
                    if (MainApplication.sLastActivity instanceof ContractorDashBoardNew) {
                        ((ContractorDashBoardNew) MainApplication.sLastActivity).onRefresh();
                    } else if (MainApplication.sLastActivity instanceof ProfileActivity) {
                        ((ProfileActivity) MainApplication.sLastActivity).onRefresh();
                    }
                }
            }

            // When neither networkAvailable nor isConnected is true, no branch runs and the
            // broadcast is ignored.
            startOfflineChanges();
        }
    }

    /**
     * Calls every non-null listener in list order.
     */
    public void startOnlineChanges() {
        for (OnInternetChangeListener listener : listeners) {
            if (listener != null)
                listener.OnInternetOn();
        }
    }

    public void startOfflineChanges() {
        for (OnInternetChangeListener listener : listeners) {
            if (listener != null)
                listener.OnInternetOff();
        }
    }

    /**
     * Posts a stored payment for a logged-in user in the background. Only a success result clears
     * the stored payment; any other result, or an exception, leaves it in place, so the next
     * online broadcast sends it again.
     */
    public void sendAddPaymentData(final Context context, final int bookingID, final String accessCode, final String paymentAmount
            , final String comment, final String received_date) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("received_date", "" + received_date);
                    // The bank charges, withholding and acknowledgment fields are always sent as
                    // zero, and the reference as empty.
                    params.add("bank_charges", "0");
                    params.add("amount", "" + paymentAmount);
                    params.add("description", "" + Utils.fixRequestObjects("" + comment));
                    params.add("reference", "");
                    params.add("amount_withheld", "0");
                    params.add("withholding_tax", "0");
                    params.add("is_acknowledgment", "0");
                    // Sets use_default_payment_type, which the customer variant does not send.
                    params.add("use_default_payment_type", "1");
                    params.add("booking_id", "" + bookingID);
                    params.add("access_code", "" + accessCode);

                    // A null response changes nothing, so the payment stays stored.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postAddPayment(params);
                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject1 = addPaymentResponse.getResultObject();
                        // Only the success case is handled; every other result type leaves the
                        // stored payment to be retried.
                        switch (resultObject1.getType()) {
                            case success:
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(context);
                                // Update Data
                                if (resultObject1.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject1.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        Booking.saveBookings(bookings);
                                    }
                                }

                                break;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Customer variant of the payment post. It sends the same base form plus the customer's
     * credentials and device details, uses a separate request method, and handles the result the
     * same way.
     */
    public void sendAddPaymentData(final Context context, final int bookingID, final String accessCode, final String paymentAmount
            , final String comment, final String received_date, final String customer_id, final String access_token) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("received_date", "" + received_date);
                    params.add("bank_charges", "0");
                    params.add("amount", "" + paymentAmount);
                    params.add("description", "" + Utils.fixRequestObjects("" + comment));
                    params.add("reference", "");
                    params.add("amount_withheld", "0");
                    params.add("withholding_tax", "0");
                    params.add("is_acknowledgment", "0");
                    params.add("booking_id", "" + bookingID);
                    params.add("access_code", "" + accessCode);

                    // These fields identify the customer and device, because this path can run
                    // without a logged-in user.
                    params.add("user_role", "customer");
                    params.add("customer_id", "" + customer_id);
                    params.add("access_token", "" + access_token);
                    // The device id is taken from MainApplication.sContext, not from the
                    // receiver's context, so it depends on whatever context was last stored there.
                    params.add("deviceuid", Utils.getUDID(MainApplication.sContext));
                    params.add("os", "android");
                    params.add("new_number_format", "1");
                    params.add("return_merged_visits", "1");

                    // The success handling below matches the first variant: stored payment data is
                    // cleared and any returned bookings are saved.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postAddPaymentCustomerBackground(params);
                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject1 = addPaymentResponse.getResultObject();
                        switch (resultObject1.getType()) {
                            case success:
                                CustomerSharedPreferenceConstant.clearSharedPreferencePayment(context);
                                // Update Data
                                if (resultObject1.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject1.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        Booking.saveBookings(bookings);
                                    }
                                }

                                break;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }
}
