package au.jallemex.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * These are static helpers that call execute() on MainApplication.client. That call is synchronous
 * and blocks the calling thread, so they must run off the Android main thread, where network
 * access throws.
 */
public class RequestWrapper {

    public static final String TAG = "RequestWrapper";
    public static String PROTOCOL = "https";
    public static String PROTOCOL_PATH = String.format("%s://", PROTOCOL);
    public static String SITE = "api.backend.example";
    public static final String PATH = "webservice";
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH);
    public static String FILE_PATH = String.format("%s://%s/", PROTOCOL, SITE);
    public static String IMG_ATTACHMENT = FILE_PATH + "/uploads/image_attachment/";
    //for image path
    public static final String UPLAOD_ATTACHMENT = "uploads/image_attachment";
    public static String PHOTO_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, UPLAOD_ATTACHMENT);

    //payment
    public static final String PATH_PAYMENT = "payment";
    public static String FULL_PATH_PAYMENT = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_PAYMENT);

    //payment
    public static final String PATH_EWAYADD = "ewayAdd";
    public static String FULL_PATH_PAYMENT_EWAYADD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_EWAYADD);


    //payment
    public static final String PATH_PAYPALADD = "paypalAdd";
    public static String FULL_PATH_PAYMENT_PAYPALADD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_PAYPALADD);

    //payment
    public static final String PATH_SQUAREPAY = "squarePay";
    public static String FULL_PATH_PAYMENT_SQUAREPAY = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_SQUAREPAY);


    //payment
    public static final String PATH_TAP = "tapPay";
    public static String FULL_PATH_PAYMENT_TAP = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_TAP);


    //payment
    public static final String PATH_CREDITCARD = "card";
    public static String FULL_PATH_PAYMENT_CREDITCARD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_CREDITCARD);


    //photo uploading
    public static String PTHOT_UPLOAD_PATH = FULL_PATH + "image-upload";
    public static String PTHOT_UPLOAD_CONTRACTOR_PATH = FULL_PATH + "image-upload-contractor";


    public static String PHOTO_PROFILE_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, "uploads");
    public static final String PATH_ATTACHMENT = "uploads/attachment_files";
    public static String FILE_ATTACHMENT_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_ATTACHMENT);


    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");
    public static final String SIGNUP = "signUp.php";
    public static String FULL_PATH_SIGNUP = String.format("%s://%s/%s/", PROTOCOL, SITE, SIGNUP);

    public static final String UPLAOD_PROFILE_ATTACHMENT = "uploads";
    //Forget password
    public static final String FORGET_PASSWORD = "forget/password";
    public static String FULL_PATH_FORGET_PASSWORD = String.format("%s://%s/%s/", PROTOCOL, SITE, FORGET_PASSWORD);

    /**
     * This is the form field name sent with every authenticated call, not a token value.
     */
    public static final String ACCESS_TOKEN = "access_token";


    //FOR Sign up Link
    public static String SIGNUP_LINK_UNFORMATTED = PROTOCOL_PATH + SITE + "/contractor/index/sign-up?company_id=%s";

    /**
     * This is the form field name under which the month count string is posted.
     */
    public static final String MONTH_COUNT = "month_count";


    /**
     * The login sends credentials plus device and push details. It returns the parsed reply, or
     * null on an empty or unparsable reply or any exception. Exceptions are recorded to
     * Crashlytics.
     */
    public static LoginResponse getLogin(String u, String p, String uuid, int company_id, String userType) {
        String responseJSONString = "";
        String path = FULL_PATH + "login";
        try {
            // A null value, such as an unset FCM token from preferences, makes
            // FormBody.Builder.add throw. The catch below then turns it into a null return.
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("uuid", uuid)
                    .add("appname", Utils.getAppName())
                    .add("company_id", "" + company_id)
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("user_type", userType)
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            // The body is reported as received, before Utils.fixResponseObjects processes it. A
            // missing body is passed on as "".
            sendWebServiceError(responseJSONString, requestBodyToString(request), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: login " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse loginResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                // gson returns null rather than throwing for input such as whitespace only or the
                // JSON literal null. That case is treated the same as an empty body.
                if(loginResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return loginResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The fields match getLogin except that view_roles=1 is added and user_type is not sent. Null
     * handling is the same.
     */
    public static LoginResponse multipleRolesInSameCompany(String u, String p, String uuid, int company_id) {
        String responseJSONString = "";
        String path = FULL_PATH + "multiple-roles-in-same-company";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", "" + company_id)
                    .add("uuid", uuid)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            sendWebServiceError(responseJSONString, requestBodyToString(request), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: multiple-roles-in-same-company " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse loginResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                if(loginResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return loginResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This sends the same fields as multipleRolesInSameCompany but returns the processed reply
     * text without parsing it. It returns null on an empty reply or any exception.
     */
    public static String multipleRolesInSameCompanyWithCustomer(String u, String p, String uuid, int company_id) {
        String responseJSONString = null;
        String path = FULL_PATH + "multiple-roles-in-same-company-with-customer";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", "" + company_id)
                    .add("uuid", uuid)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
                // The error report and fixResponseObjects run only when a body exists. Otherwise
                // responseJSONString stays null and falls into the server-down branch.
                sendWebServiceError(responseJSONString, requestBodyToString(request), path);
                responseJSONString = Utils.fixResponseObjects(responseJSONString);
                Log.i(TAG, "Response: multiple-roles-in-same-company-with-customer " + responseJSONString);
            }
            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                return responseJSONString;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    public static MsgResponse checkAppVersion() {
        String path = FULL_PATH + "check-app-version";
        String responseJSON = "";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("current_version", "" + Utils.getAppVersion())
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            responseJSON = response.body() != null ? response.body().string() : "";
            responseJSON = Utils.fixResponseObjects(responseJSON);
            Log.i(TAG, "Response: check-app-version " + responseJSON);
            // This method skips sendWebServiceError and the server-down dialog. Callers get null
            // both from a failed call and from gson finding nothing to parse.
            return MainApplication.gson.fromJson(responseJSON, MsgResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No company_id is sent here, unlike the other login calls. Empty and null replies are handled
     * the same way.
     */
    public static LoginResponse getCheckUserInMultiCompanies(String u, String p, String uuid) {
        String responseJSONString = "";
        String path = FULL_PATH + "check-user-in-multi-companies";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("uuid", uuid)
                    .add("appname", Utils.getAppName())
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            sendWebServiceError(responseJSONString, requestBodyToString(request), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: check-user-in-multi-companies " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse bookingResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                if(bookingResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return bookingResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If no user is logged in, getLoginUser() yields null and reading its token throws. The catch
     * turns that into a null return. The reply text is returned unparsed.
     */
    public static String getBookingsByCount(String monthCount) {
        try {
            String path = FULL_PATH + "get-all-bookings";
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                    .add(MONTH_COUNT, monthCount)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseRaw = response.body() != null ? response.body().string() : "";
            sendWebServiceError(responseRaw, requestBodyToString(request), path);
            responseRaw = Utils.fixResponseObjects(responseRaw);
            Log.i(TAG, "Response: get-all-bookings " + responseRaw);
            if (responseRaw != null && !responseRaw.isEmpty()) {
                return responseRaw;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * This posts to the same endpoint as getBookingsByCount, but with the customer's own token and
     * id and user_role=customer.
     */
    public static CustomerGetAllBookingResponse getCustomerBookingsByStatus(String monthCount,String accessToken,String customerId,
                                                                            String status) {
        try {
            String responseRaw="";
            String path = FULL_PATH + "get-all-bookings";
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, accessToken)
                    .add(MONTH_COUNT, monthCount)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("customer_id", customerId)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("user_role", "customer")
                    .add("status", status)
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseRaw = response.body().string();
            }
            sendWebServiceError(responseRaw, requestBodyToString(request), path);
            responseRaw = Utils.fixResponseObjects(responseRaw);
            Log.i(TAG, "Response: get-all-bookings " + responseRaw);
            // There is no empty check before parsing here. gson can yield null for an empty or
            // whitespace-only body, which is then reported through the server-down branch.
            CustomerGetAllBookingResponse bookingResponse = MainApplication.gson.fromJson(responseRaw, CustomerGetAllBookingResponse.class);
            if(bookingResponse==null){
                ShowErrorMessageServerDown();
                return null;
            }
            return bookingResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The request is built outside the try, so an exception while building it reaches the caller.
     * Inside the try only IOException is caught, so a parse error from gson also reaches the
     * caller. An IO failure or a missing body returns null without the server-down dialog or a
     * Crashlytics record.
     */
    public static CustomerGetBookingDetailsResponse getCustomerBookingDetails(String bookingId,String accessToken,String customerId) {
        String path = FULL_PATH + "get-customer-booking";
        RequestBody requestBody = new FormBody.Builder()
                .add(ACCESS_TOKEN, accessToken)
                .add("booking_id", bookingId)
                .add("os", "android")
                .add("new_number_format", "1")
                .add("customer_id", customerId)
                .add("user_role", "customer")
                .add("new_version_linking_services_visit", "1")
                .add("return_merged_visits", "1")
                .build();
        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .build();
        Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
        String responseRaw = null;
        Response response;
        CustomerGetBookingDetailsResponse bookingDetailsResponse=null;
        try {
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseRaw = response.body().string();
                sendWebServiceError(responseRaw, requestBodyToString(request), path);
                responseRaw = Utils.fixResponseObjects(responseRaw);
                Log.i(TAG, "Response: get-customer-booking " + responseRaw);
                bookingDetailsResponse = MainApplication.gson.fromJson(responseRaw, CustomerGetBookingDetailsResponse.class);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bookingDetailsResponse;

    }

    /**
     * This returns null when no user is logged in, when the reply is empty, or on any exception.
     * It returns "" when the request is skipped, and the reply text otherwise.
     */
    public static String getUpdatedBookings() {
        try {
            if (MainApplication.getLoginUser() != null) {
                String path = FULL_PATH + "get-updated-bookings";
                FormBody.Builder formBodyBuilder =
                        new FormBody.Builder();
                // The request runs only while the "count" entry in the "COUNT" preferences is
                // missing or "0". Any other stored value returns "" at once, so callers must tell
                // "" (skipped) apart from null (no user, empty reply or failure).
                SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("COUNT", Context.MODE_PRIVATE);
                String count = sharedPreferences.getString("count", "0");
                if (count == null || count.equalsIgnoreCase("0")) {
                    Calendar calendar = Calendar.getInstance();
                    // Setting UTC does not change getTimeInMillis, which counts from the epoch
                    // whatever the zone. With no stored last login the calendar keeps the current
                    // time, so the sync starts from now.
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    if (User.getUserDataBase() != null && User.getUserDataBase().getLastLogin() != null) {
                        calendar.setTime(User.getUserDataBase().getLastLogin());
                    }

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appname", Utils.getAppName());
                    jsonObject.put("appversion", Utils.getAppVersion());
                    // deviceuid and uuid both carry the same getUDID value.
                    jsonObject.put("deviceuid", Utils.getUDID(MainApplication.sContext));
                    jsonObject.put("devicemodel", Utils.getDeviceModel());
                    jsonObject.put("devicename", Utils.getDeviceName());
                    jsonObject.put("deviceversion", Utils.getDeviceAndroidVersion());
                    jsonObject.put("uuid", Utils.getUDID(MainApplication.sContext));
                    jsonObject.put("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
                    // sync_history is sent as a JSON array holding one device object.
                    jsonArray.put(jsonObject);

                    RequestBody requestBody = formBodyBuilder
                            .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                            .add("last_sync_time", "" + calendar.getTimeInMillis() / 1000)
                            .add("sync_history", jsonArray.toString())
                            .add("os", "android")
                            .add("new_number_format", "1")
                            .add("new_version_linking_services_visit", "1")
                            .add("return_merged_visits", "1")
                            .add("is_last_request", "1")
                            .build();

                    Request request = new Request.Builder()
                            .url(path)
                            .post(requestBody)
                            .build();
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    sendWebServiceError(responseBody, requestBodyToString(request), path);
                    responseBody = Utils.fixResponseObjects(responseBody);
                    Log.i(TAG, "Response: get-updated-bookings " + responseBody);
                    if (responseBody != null && !responseBody.isEmpty()) {
                        return responseBody;
                    } else {
                        ShowErrorMessageServerDown();
                        return null;
                    }

                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * from is posted as page_number. A missing login user throws, and the outer catch returns
     * null.
     */
    public static ContractorServicesResponse getContractorServices(int from) {
        String path = FULL_PATH + "contractor-services";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                    .add("page_number", "" + from)
                    .add("use_default_payment_type", "1")
                    .add("deviceuid", Utils.getUDID(MainApplication.getContext()))
                    .add("return_custom_service", "1")
                    .add("return_new_service_location_setting", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Log.i(TAG, "Request getContractorServices 22: start  " + from);
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = null;
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to keep a
            // very large services reply from ending the app. If either failure comes before the
            // body is read, responseBody stays null and the empty branch below handles it.
            try {
                Log.i(TAG, "Request getContractorServices 22: " + request+"\n "+requestBodyToString(request));
                if (response.body() != null) {
                    responseBody = response.body().string();
                    sendWebServiceError(responseBody, requestBodyToString(request), path);
                    responseBody = Utils.fixResponseObjects(responseBody);
                    Log.i(TAG, "Response: contractor-services " + responseBody);
                }
            } catch (OutOfMemoryError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // Every failure path in this method sets "contractor_services" to false. No path
                // here sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            }
            if (responseBody != null && !responseBody.isEmpty()) {
                ContractorServicesResponse contractorServicesResponse = MainApplication.gson.fromJson(responseBody, ContractorServicesResponse.class);
                if(contractorServicesResponse==null){
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                    return null;
                }
                // An unauthorised reply still shows the dialog and is still returned, so callers
                // receive the response either way.
                if (!contractorServicesResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
                return contractorServicesResponse;
            } else {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            return null;
        }
    }

}
