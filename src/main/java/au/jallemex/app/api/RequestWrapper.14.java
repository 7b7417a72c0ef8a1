package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.PaymentsToContractorResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.editview.myNewServiceAttr;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method blocks on OkHttp execute() and must run off the main thread. On empty or unparseable
 * responses the methods show the server-down message and return null. Other exceptions are
 * recorded to Crashlytics and swallowed.
 */
public class RequestWrapper {
    /**
     * Every endpoint path is this prefix plus an endpoint name, such as
     * "<protocol>://admin.backend.example/webservice/save-address-changes". The field is not final
     * and each call reads it at call time.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "admin.backend.example", "webservice");
    /**
     * save-address-changes
     */
    public static SaveBookingOFResponse  saveEditedDeletedAddressBookingAndroid(FormBody.Builder requestBody) {
        SaveBookingOFResponse  res = null;
        Response response = null;

        try {

            String path = FULL_PATH + "save-address-changes";

            // These fields are appended to the caller's builder, and FormBody.Builder keeps
            // duplicates. Reusing one builder for a second call therefore sends each field twice.
            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody f = requestBody.build();


            Request request = new Request.Builder().url(path).post(f).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();


            String jsonData = "";
            if (response.body() != null) {
                // A response body can be read only once, so every later use works from jsonData.
                jsonData = response.body().string();
            }

            // The error report and the logged and stored text use the raw response, before
            // fixResponseObjects rewrites it.
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: save-address-changes " + jsonData);

            myNewServiceAttr.setResponseString(jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);


            // An absent body leaves jsonData as "", which lands here as a server-down case.
            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            JSONObject resUPDB = new JSONObject(jsonData);
            res = new SaveBookingOFResponse();
            // If IsSuccess is missing or not a boolean, getBoolean throws after res was created,
            // so the caller gets an empty response object, not null.
            res.setIsSuccess(resUPDB.getBoolean("IsSuccess"));
            if (resUPDB.getBoolean("IsSuccess")) {
                JSONObject msg = resUPDB.getJSONObject("Msg");
                // On success Msg is mapped into a typed Result. On failure it is kept as the raw
                // JSONObject, and getJSONObject throws if Msg is not an object.
                res.setResult(MainApplication.gson.fromJson(msg.toString(), SaveBookingOFResponse.Result.class));
            } else {
                res.setMsgObject(resUPDB.getJSONObject("Msg"));

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return res;

    }

    /**
     * update-booking-status
     */
    public static SaveBookingOFResponse sendBookingStatus(FormBody.Builder requestBody) {
        SaveBookingOFResponse  res = null;
        Response response;

        try {

            String path = FULL_PATH + "update-booking-status";

            // When offline, the device sends nothing, shows the offline message and returns null.
            if (MainApplication.isConnected) {


                requestBody
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");


                FormBody f = requestBody.build();


                Request request = new Request.Builder().url(path).post(f).build();
                String mRequestBodyText = requestBodyToString(request);
                Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

                response = MainApplication.client.newCall(request).execute();

                String jsonData = "";
                if (response.body() != null) {
                    jsonData = response.body().string();
                }
                sendWebServiceError(jsonData, requestBodyToString(request), path);
                Log.i("RequestWrapper", " response: update-booking-status " + jsonData);
                myNewServiceAttr.setResponseString(jsonData);
                jsonData = Utils.fixResponseObjects(jsonData);

                // parse errors are only reported; the sync is still logged as done
                try {
                    if (jsonData == null || jsonData.isEmpty()) {

                        ShowErrorMessageServerDown();
                        // This return leaves before the "Sync DONE" log line.
                        return null;
                    }

                    JSONObject resUB = new JSONObject(jsonData);
                    res = new SaveBookingOFResponse();
                    res.setIsSuccess(resUB.getBoolean("IsSuccess"));
                    if (resUB.getBoolean("IsSuccess")) {
                        JSONObject msg = resUB.getJSONObject("Msg");
                        res.setResult(MainApplication.gson.fromJson(msg.toString(), SaveBookingOFResponse.Result.class));
                    } else {
                        res.setMsgObject(resUB.getJSONObject("Msg"));

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
            // This log line also runs when offline or after a parse error, so it does not mean the
            // status was saved.
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return res;

    }

    /**
     * add-edit-customer-contact
     */
    public static AddEditCustomerContactResponse addEditCustomerContact(FormBody.Builder requestBody) {
        AddEditCustomerContactResponse addEditCustomerContactResponseResponse = null;
        Response response;
        try {

            String path = FULL_PATH + "add-edit-customer-contact";

            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody f = requestBody.build();

            Request request = new Request.Builder().url(path).post(f).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();

            String jsonData = "";
            if (response.body() != null) {
                jsonData = response.body().string();
            }
            Log.i("RequestWrapper", " response: add-edit-customer-contact " + jsonData);

            sendWebServiceError(jsonData, requestBodyToString(request), path);

            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            addEditCustomerContactResponseResponse = MainApplication.gson.fromJson(jsonData, AddEditCustomerContactResponse.class);
            // Gson yields null when the text is the JSON literal null, which the empty check above
            // does not catch.
            if (addEditCustomerContactResponseResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEditCustomerContactResponseResponse;
    }

    /**
     * delete-customer-contact
     */
    public static MsgTypeResponse deleteCustomerContact(int contact_id) {
        MsgTypeResponse deleteCustomerContactResponse = null;
        Response response;
        String jsonData = "";

        try {

            String path = FULL_PATH + "delete-customer-contact";

            FormBody.Builder form = new FormBody.Builder();
            form.add("contact_id", contact_id + "");

            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");
            FormBody f = form.build();
            Request request = new Request.Builder().url(path).post(f).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: delete-customer-contact " + jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            deleteCustomerContactResponse = MainApplication.gson.fromJson(jsonData, MsgTypeResponse.class);
            if (deleteCustomerContactResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // The not-authorized dialog is only shown. The response is still returned for the
            // caller to inspect.
            if (!deleteCustomerContactResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return deleteCustomerContactResponse;
    }

    /**
     * customer-login
     */
    public static String getCustomerLoginReturnStringResponce(String customer_contact, String booking_num) {
        Response response;
        String jsonData = "";
        try {

            String path = FULL_PATH + "customer-login";

            FormBody form = new FormBody.Builder()
                    .add("customer_contact", customer_contact)
                    .add("use_default_payment_type", "1")
                    .add("booking_num", booking_num)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("appversion", Utils.getAppVersion() + "")
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("from_app", "1")
                    .build();

            Request request = new Request.Builder().url(path).post(form).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                jsonData = response.body().string();
                Log.i("RequestWrapper", " response: customer-login " + jsonData);
                // Here the response is fixed only when a body exists, and it is logged before
                // fixing.
                jsonData = Utils.fixResponseObjects(jsonData);
            }

            // Unlike the other calls, the error report here gets the already fixed text.
            sendWebServiceError(jsonData, requestBodyToString(request), path);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * The access token comes from the caller rather than the logged-in user. The role and company
     * are fixed to customer and Constants.COMPANY_ID.
     */
    public static AddCustomerBillingResponse getAddCustomerBillingInfo(int customer_id, String card_name, String dccard, String cvn, String expiry_date, String card_title, String business_name, String access_token, String is_logged_in, String card_type) {

        Response response;
        String jsonData = "";
        AddCustomerBillingResponse addCustomerBillingResponse = null;
        try {
            String path = FULL_PATH + "add-customer-billing-info";

            FormBody.Builder requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("card_title", card_title)
                    .add("business_name", business_name)
                    .add("customer_id", customer_id + "")
                    .add("card_name", card_name)
                    .add("EWAY_CARDNUMBER", dccard)
                    .add("EWAY_CARDCVN", cvn)
                    .add("expiry_date", expiry_date)
                    .add("is_logged_in", is_logged_in)
                    .add("card_type", card_type + "")
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID);


            FormBody f = requestBody.build();

            Request request = new Request.Builder().url(path).post(f).build();
            // the body holds card data, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            // The error report gets the masked form rather than requestBodyToString, so the card
            // number and CVN never leave the device in it.
            sendWebServiceError(jsonData, billingFormWithoutCardData(f), path);
            Log.i("RequestWrapper", " response: add-customer-billing-info " + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // Returning here keeps a failed check from reaching the Gson parse below.
                return null;
            }
            addCustomerBillingResponse = MainApplication.gson.fromJson(jsonData, AddCustomerBillingResponse.class);
            if (addCustomerBillingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addCustomerBillingResponse;
    }

    /**
     * today-scheduled-visit-job-status
     *
     * @params
     * 1- access_tokn
     * 2- os 
     * 3- new_number_format
     * 4- return_merged_visits=1
     * 5- timezone
     * 6- scheduled_visit_job_status
     * 7- job_status_time
     * 8- booking_id
     * 9- lat
     * 10- lon
     * 11- answers
     * 12- is_base
     * 13- visit_id
     * 14- change_job_status_to_running_late=0
     * 15-estimated_time_arrival
     * @return MsgTypeResponseObject
     */
    public static MsgTypeResponse getTodayScheduledVisitJobStatus(int isJobStart,
                                                                  boolean isBase,
                                                                  int visitID,
                                                                  int bookingId,
                                                                  String jobStatusTime,
                                                                  double latitude,
                                                                  double longitude,
                                                                  JSONArray answers,
                                                                  String estimateTimeToFinish,
                                                                  String estimatedTimeArrival,
                                                                  int change_job_status_to_running_late, String timeZone) {
        MsgTypeResponse msgTypeResponse = null;
        Response response;
        String jsonData = "";

        try {

            String path = FULL_PATH + "today-scheduled-visit-job-status";


            FormBody.Builder form = new FormBody.Builder();
            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .add("timezone", timeZone==null||timeZone.equalsIgnoreCase("")?"":timeZone)
                    .add("scheduled_visit_job_status", isJobStart + "")
                    .add("job_status_time", jobStatusTime)
                    .add("booking_id", bookingId + "")
                    .add("lat", latitude + "")
                    .add("lon", longitude + "")
                    .add("answers", answers + "")
                    .add("estimated_time_arrival", estimatedTimeArrival + "")
            ;
            // estimate_time_to_finish is sent only for status 4 and omitted for every other
            // status.
            if (isJobStart == 4)
                form.add("estimate_time_to_finish", estimateTimeToFinish);
            // A base visit always sends visit_id 0, whatever visitID holds.
            if (isBase) {
                form.add("is_base", "1");
                form.add("visit_id", "0");
            } else {
                form.add("is_base", "0");
                form.add("visit_id", visitID + "");
            }

            // Only the value 0 is sent; any other value leaves the field out of the request.
            if (change_job_status_to_running_late == 0)
                form.add("change_job_status_to_running_late", "0");
            FormBody f = form.build();

            Request request = new Request.Builder().url(path).post(f).build();

            String log = String.valueOf(request) + "\n" + requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + log);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: today-scheduled-visit-job-status " + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);


            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(jsonData, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }


    public static PaymentsToContractorResponse paymentsToContractor(int pageNumber, String endFromDateOfThisPage) {
        Response response;
        String jsonData = "";
        PaymentsToContractorResponse payResponse = null;
        try {
            String path = FULL_PATH + "payments-to-contractor";
            String accessToken = MainApplication.getLoginUser().getAccess_token();

            // This call sends a multipart form where the others use a URL-encoded FormBody.
            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("page_number", pageNumber + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("return_merged_visits", "1");
            // The page cursor is sent only from page 2 on, so on page 1 endFromDateOfThisPage is
            // ignored and may be null.
            if (pageNumber > 1)
                requestBody.addFormDataPart("endFromDateOfThisPage", endFromDateOfThisPage);

            MultipartBody fStr = requestBody.build();

            Request request = new Request.Builder().url(path).post(fStr).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();


            if (response.body() != null) {
                jsonData = response.body().string();
            }
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: payments-to-contractor " + jsonData);
            // The raw response text is stored before it is fixed, as in the booking calls.
            myNewServiceAttr.setResponseString(jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return null;
            }

            payResponse = MainApplication.gson.fromJson(jsonData, PaymentsToContractorResponse.class);


            if (payResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // A not-authorized response still returns payResponse after the dialog.
            if (!payResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return payResponse;

    }

    /**
     * check-status-to-payment
     */
    public static MsgProfileResponse checkCanCreateInvoiceForContractor(int booking_id) {
        MsgProfileResponse res = null;
        Response response;

        String jsonData = "";


        String path = FULL_PATH + "check-status-to-payment";
        // The connectivity check sits outside the try, so when offline no request is built and
        // null is returned.
        if (MainApplication.isConnected) {
            try {

                FormBody requestBody = new FormBody.Builder()
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", booking_id + "")
                        .add("return_merged_visits", "1").build();


                Request request = new Request.Builder().url(path).post(requestBody).build();
                response = MainApplication.client.newCall(request).execute();
                // The log is written after execute(). A FormBody can still be rendered after
                // sending because it holds its fields in memory.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    jsonData = response.body().string();
                }
                sendWebServiceError(jsonData, requestBodyToString(request), path);
                Log.i("RequestWrapper", "response: check-status-to-payment " + jsonData);

                // Emptiness is tested on the raw text before fixing, and body().string() never
                // gives null, so no null check is needed here.
                if (jsonData.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                jsonData = Utils.fixResponseObjects(jsonData);
                res = MainApplication.gson.fromJson(jsonData, MsgProfileResponse.class);


                if (res == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                if (!res.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();


            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else
            MsgWrapper.MsgInternetIsOffline();

        return res;

    }
    /**
     * sign-up-customer
     */
    public static CustomerSignUpResponse signUpCustomer(FormBody.Builder requestBody) {
        CustomerSignUpResponse signUpResponse = null;
        Response response;
        String jsonData = "";
        try {


            String path = FULL_PATH + "sign-up-customer";

            // Sign-up sends no access token. The device and push fields are the same set that
            // customer-login sends.
            requestBody
                    .add("check_validation", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("task", "register")
                    .add("appversion", Utils.getAppVersion() + "")
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1");


            FormBody f = requestBody.build();


            Request request = new Request.Builder().url(path).post(f).build();
            String mRequestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + mRequestBodyText);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: sign-up-customer" + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            signUpResponse = MainApplication.gson.fromJson(jsonData, CustomerSignUpResponse.class);
            if (signUpResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return signUpResponse;
    }

    /**
     * Builds a form-encoded copy of the body for error reports, with the card number and CVN
     * values replaced by "***". The name is matched in decoded form, but encoded names and values
     * are written, so the other fields look as they were sent. For example, the fields card_name,
     * EWAY_CARDNUMBER and EWAY_CARDCVN give
     * "card_name=A%20B&EWAY_CARDNUMBER=***&EWAY_CARDCVN=***".
     */
    private static String billingFormWithoutCardData(FormBody body) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            if (i > 0) sb.append('&');
            String name = body.name(i);
            sb.append(body.encodedName(i)).append('=');
            if ("EWAY_CARDNUMBER".equals(name) || "EWAY_CARDCVN".equals(name)) {
                sb.append("***");
            } else {
                sb.append(body.encodedValue(i));
            }
        }
        return sb.toString();
    }

}
