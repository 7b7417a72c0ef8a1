package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.editview.myNewServiceAttr;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/*
 * RequestWrapper — methods to post requests to the web service and
 * return the response classes.
 */
public class RequestWrapper {
    /**
     * FULL_PATH ends in a slash so each method can append a bare endpoint name, e.g.
     * "<PROTOCOL>://host.example/webservice/update-sync". Every method below blocks on OkHttp's
     * execute() and so has to run off the Android main thread; on the main thread the call throws
     * NetworkOnMainThreadException, which the catch blocks only record, so the caller just gets
     * null.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "host.example", "webservice");

    /**
     * Returns the fixed-up response text, not a parsed object. It returns null without sending
     * anything when bookings is null or empty, null when the fixed body is empty, and null when
     * offline, after the offline message. Exceptions are recorded and not rethrown.
     */
    public static String postUpdateSync(ArrayList<Booking> bookings) {
        String responseBody = null;
        try {
            String url = FULL_PATH + "update-sync";
            if (MainApplication.isConnected) {
                FormBody.Builder formBuilder = new FormBody.Builder();

                if (bookings != null && bookings.size() > 0) {

                    // Keys carry an explicit index so the form posts an array in list order.
                    // Bookings with ids 17 and 42 are sent as booking_ids[0]=17 and
                    // booking_ids[1]=42.
                    int i = 0;
                    for (Booking b : bookings) {
                        formBuilder.add("booking_ids[" + i + "]", b.getId() + "");
                        i++;
                    }

                    FormBody formBody = formBuilder
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("os", "android")
                            .add("new_number_format", "1")
                            .build();
                    Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                    Request request = requestBuilder.build();
                    Response response = MainApplication.client.newCall(request).execute();

                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        // OkHttp's body().string() consumes the stream and can be read only once.
                        // The text is therefore kept in responseBody and reused for logging, error
                        // reporting and parsing.
                        responseBody = response.body().string();
                        Log.i("RequestWrapper", "Response: update-sync " + responseBody);
                    }

                    // Send web service error
                    sendWebServiceError(responseBody, requestBodyToString(request), url);

                    // sendWebServiceError above sees the raw server text. Only the text returned
                    // by fixResponseObjects is checked and returned, and that result may be null
                    // or empty.
                    responseBody = Utils.fixResponseObjects(responseBody);

                    if (responseBody == null || responseBody.isEmpty()) {
                        ShowErrorMessageServerDown();
                        return null;
                    }

                } else {
                    return null;
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Unlike postUpdateSync, this method does not check MainApplication.isConnected, so an offline
     * call fails inside execute() and lands in the catch. It returns null on an empty or
     * unparseable body and on any exception. The first two cases store false under
     * "booking-status"; an exception stores false under "SYNCED".
     */
    public static GetBookingStatusResponse getBookingStatus() {
        try {
            String url = FULL_PATH + "get-booking-status";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-booking-status " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                return null;
            }

            GetBookingStatusResponse getAllPaymentChangeSyncResponse = null;
            // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
            // The throw ends in the catch below, so both cases yield null.
            getAllPaymentChangeSyncResponse = MainApplication.gson.fromJson(responseBody, GetBookingStatusResponse.class);
            if (getAllPaymentChangeSyncResponse == null) {

                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                return null;
            }


            // The not-authorized dialog does not stop the response from being returned. Callers
            // that must not proceed have to check getAuthrezed() themselves.
            if (!getAllPaymentChangeSyncResponse.getAuthrezed()) {

                MsgWrapper.showNotAuthorizedDialog();
            }
            return getAllPaymentChangeSyncResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
            return null;
        }
    }

    /**
     * company_id comes from the logged-in user here, not from Constants.COMPANY_ID as in
     * getBookingStatus. There is no authorization check and no stored flag. Null is returned on an
     * empty or unparseable body and on any exception.
     */
    public static FormsQuestionResponse getUpdateBookingQuestion() {

        String responseBody = "";
        try {
            String url = FULL_PATH + "get-update-booking-question";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("company_id", MainApplication.getLoginUser().getCompany_id() + "")
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-update-booking-question " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            FormsQuestionResponse formsQuestionResponse = null;
            formsQuestionResponse = MainApplication.gson.fromJson(responseBody, FormsQuestionResponse.class);
            if (formsQuestionResponse == null) {

                ShowErrorMessageServerDown();
                return null;
            }

            return formsQuestionResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as getBookingStatus. The "all-property-type" key gets false on every
     * failure path, exceptions included.
     */
    public static GetAllPropertyTypeResponse getAllPropertyType() {
        try {
            String url = FULL_PATH + "get-all-property-type";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-all-property-type " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                return null;
            }

            GetAllPropertyTypeResponse getAllPropertyTypeResponse = null;
            getAllPropertyTypeResponse = MainApplication.gson.fromJson(responseBody, GetAllPropertyTypeResponse.class);
            if (getAllPropertyTypeResponse == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                return null;
            }

            if (!getAllPropertyTypeResponse.getAuthrezed()) {

                MsgWrapper.showNotAuthorizedDialog();
            }
            return getAllPropertyTypeResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
            return null;
        }
    }

    /**
     * Posts one booking as JSON and parses the reply by hand, because success and failure replies
     * carry the result under different keys. Returns null, without marking the booking synced,
     * when the fixed body is empty. It also returns without marking when an exception escapes the
     * outer try.
     */
    public static SaveBookingOFResponse postSaveBookingAndroid(JSONObject jsonObject, int rbookingId) {
        SaveBookingOFResponse saveBookingOFResponse = null;
        String responseBody = "";

        try {
            String url = FULL_PATH + "receive-data-from-android";
            if (MainApplication.isConnected) {

                FormBody.Builder formbuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", "" + rbookingId)
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("bookings", jsonObject.toString())
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", " response: receive-data-from-android " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                // Set Response String
                myNewServiceAttr.setResponseString(responseBody);

                // myNewServiceAttr receives the raw server text before fixResponseObjects runs.
                // Anything reading that stored string sees the unfixed form.
                responseBody = Utils.fixResponseObjects(responseBody);

                // Parse errors are only recorded; the booking is still marked as synced below
                try {
                    if (responseBody == null || responseBody.isEmpty()) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                    JSONObject jObject = new JSONObject(responseBody);

                    saveBookingOFResponse = new SaveBookingOFResponse();
                    // getBoolean throws JSONException when "IsSuccess" is absent or not a boolean.
                    // The inner catch then lets the newly created SaveBookingOFResponse be
                    // returned with no result set.
                    saveBookingOFResponse.setIsSuccess(jObject.getBoolean("IsSuccess"));
                    // On success the Result is read from "Msg". service_products is read by
                    // parsing the whole body a second time with Gson, because it sits at the top
                    // level of the reply and not inside "Msg".
                    if (jObject.getBoolean("IsSuccess")) {
                        JSONObject Msg_object = jObject.getJSONObject("Msg");
                        SaveBookingOFResponse.Result result = MainApplication.gson.fromJson(Msg_object.toString(), SaveBookingOFResponse.Result.class);
                        saveBookingOFResponse.setResult(result);
                        saveBookingOFResponse.setService_products(MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class).getService_products());

                    } else {
                        // On failure the Result is built from "old_booking", and "Msg" is kept as
                        // a raw JSONObject for the caller. Both keys must be present, or
                        // getJSONObject throws into the inner catch.
                        JSONObject Msg_object = jObject.getJSONObject("Msg");
                        JSONObject oldBooking = jObject.getJSONObject("old_booking");
                        SaveBookingOFResponse.Result result = MainApplication.gson.fromJson(oldBooking.toString(), SaveBookingOFResponse.Result.class);

                        saveBookingOFResponse.setResult(result);

                        saveBookingOFResponse.setMsgObject(Msg_object);
                        saveBookingOFResponse.setService_products(MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class).getService_products());
                    }
                } catch (Exception ex) {

                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return saveBookingOFResponse;
        }

        // Marking the booking synced has its own try block. A failure in the local Booking store
        // is recorded without discarding the response already built.
        try {

            Booking.setIsSyncByBookingID(rbookingId, true);
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return saveBookingOFResponse;
    }

    /**
     * is_bank_transfer is always sent as "1". Offline, the method returns null after the offline
     * message. On an exception it stores false under "payment-type" and returns whatever had been
     * parsed before the throw, which is null unless the throw came after parsing.
     */
    public static PaymentTypesResponse getPaymentTypes() {

        PaymentTypesResponse paymentTypesResponse = null;
        try {
            String url = FULL_PATH + "get-payment-types";
            if (MainApplication.isConnected) {
                FormBody formBody = new FormBody.Builder()
                        .add("is_bank_transfer", "1")
                        .add("company_id", Constants.COMPANY_ID)
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: get-payment-types " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                    return null;
                }

                paymentTypesResponse = MainApplication.gson.fromJson(responseBody, PaymentTypesResponse.class);
                if (paymentTypesResponse == null) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                    return null;
                }

                if (!paymentTypesResponse.getAuthrezed()) {

                    MsgWrapper.showNotAuthorizedDialog();
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
        }

        return paymentTypesResponse;
    }

    /**
     * Fields are added to the caller's builder, not to a copy. A builder passed in twice would
     * carry every field twice, so each call needs a fresh one. This variant adds the logged-in
     * user's access_token and the device UID. Null is returned offline, on an empty or unparseable
     * body, and on any exception.
     */
    public static AddPaymentResponse postGateWayAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Uses the same endpoint as postGateWayAddPayment but adds no access_token. Any credential has
     * to be in the caller's builder already. The same fresh-builder rule applies.
     */
    public static AddPaymentResponse postGateWayAddPaymentCustomer(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Sends exactly the same request as postGateWayAddPaymentCustomer; only the log text differs.
     */
    public static AddPaymentResponse postGateWayCustomerAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: dd-payment-by-credit-card-gateway Customer " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * The add-payment counterpart of postGateWayAddPayment. It adds access_token and deviceuid to
     * the caller's builder and returns null on the same failures.
     */
    public static AddPaymentResponse postAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * The add-payment counterpart of postGateWayAddPaymentCustomer. It adds no access_token, so
     * any credential must already be in the caller's builder.
     */
    public static AddPaymentResponse postAddPaymentCustomer(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Adds neither access_token nor deviceuid, only os and the two format flags. Every identifying
     * field must already be in the caller's builder. Because getUDID is not called, nothing here
     * reads MainApplication.sContext.
     */
    public static AddPaymentResponse postAddPaymentCustomerBackground(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }
}
