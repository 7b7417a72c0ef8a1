package au.jallemex.app.api;

import android.content.SharedPreferences;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CallOutFeeResponse;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.DeleteUnavailableResponse;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.GeAlltRejectedQuestionsResponse;
import au.jallemex.app.api.respone.RegisterMobileResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.editview.myNewServiceAttr;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * These static helpers each send one blocking form POST through the shared MainApplication client
 * and log the request and response. Each passes the raw reply to sendWebServiceError, then parses
 * it with the shared Gson instance. Failures are recorded in Crashlytics and surface as a null,
 * false or unchanged result.
 */
public class RequestWrapper {
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example", "webservice");
    public static String FULL_PATH_PAYMENT = String.format("%s://%s/%s/", PROTOCOL, SITE, "payment");

    /**
     * The caller's builder has the shared fields appended and is built here. FormBody keeps
     * repeated names, so reusing the builder or pre-adding these keys sends them twice.
     */
    public static EditPaymentResponse getEditPayments(FormBody.Builder builder) {
        EditPaymentResponse resposneObj = null;
        String urlString = FULL_PATH + "edit-payment";
        try {

            builder.add("os", "android").add("new_number_format", "1");
            builder.add("return_merged_visits", "1");
            // The token lookup is inside the try block, so a failure there is recorded and the
            // method returns null.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            // execute() blocks until the server answers, so this must run off the main thread,
            // where Android refuses network calls.
            Response response = MainApplication.client.newCall(request).execute();
            // The request is logged only after execute returns, so a call that fails in transit is
            // never logged.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            // Without a body the string stays empty, which the parse below turns into null.
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: edit-payment " + responseString);
            // This is given the raw text before any fix-up or parsing, so it sees the body even
            // when parsing fails later.
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            // Gson returns null for empty input, so a missing body reaches the server-down branch
            // below instead of throwing.
            resposneObj = MainApplication.gson.fromJson(input, EditPaymentResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                Log.i("RequestWrapper", " responseString: " + "edit-payment" + " " + input);
            }
            // A false flag only shows the dialog. The parsed object is still returned, so callers
            // must check the flag themselves.
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            // Any failure lands here, from the token lookup through parsing. The method then
            // returns whatever resposneObj held, which is null unless parsing had already
            // succeeded.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    /**
     * The caller supplies the token, so this works without a logged-in user. It returns null when
     * the body is absent or the call fails.
     */
    public static RegisterMobileResponse unRegistrationCustomer(String access_token) {
        RegisterMobileResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token);
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("user_role", "customer");
            /*status = delete */
            builder.add("status", "delete");
            // The same endpoint is called with status "update" for registration. Here "delete" is
            // sent together with the stored FCM token.
            builder.add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                String responseString = response.body().string();
                Log.i("RequestWrapper", "response: register-mobile-ios" + "   " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), urlString);
                resposneObj = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }


    /**
     * This unregisters the token stored under "USER_LOG", using that store's access_token rather
     * than the logged-in user's.
     */
    public static RegisterMobileResponse unRegistrationGcm() {
        RegisterMobileResponse resposneObj = null;
        // This read sits before the try block, so a null sLastActivity throws to the caller
        // instead of being recorded in Crashlytics.
        SharedPreferences pref = MainApplication.sLastActivity.getSharedPreferences("USER_LOG", 0);
        // An absent key yields an empty string, which is then sent as the value.
        String access_token = pref.getString("access_token", "");
        String registration_id = pref.getString("registration_id", "");

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            // The null checks keep add from being handed null, which it rejects by throwing.
            builder.add("access_token", access_token == null ? "" : access_token);
            builder.add("os", "android");
            builder.add("devicetoken", registration_id == null ? "" : registration_id);
            builder.add("status", "delete");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                String responseString = response.body().string();
                Log.i("RequestWrapper", "response: register-mobile-ios" + "   " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), urlString);
                resposneObj = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    public static void postGcmRegistrationIDCustomer(String registration_id) {
        SharedPreferences customerPref = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", 0);
        // The token is read from the "access_code" key but sent as access_token. When no
        // customer_id was stored, the value "-1" is sent.
        String access_token = customerPref.getString("access_code", "");
        int customer_id = customerPref.getInt("customer_id", -1);
        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token == null ? "" : access_token);
            // String concatenation sends the int as decimal text, for example 42 becomes "42".
            builder.add("customer_id", "" + customer_id);
            builder.add("os", "android");
            builder.add("devicetoken", registration_id);
            builder.add("status", "update");
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            // The three push flags are always sent as "0" from every registration method.
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            builder.add("user_role", "customer");

            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            // Success is judged by a substring of the raw body, not by parsed JSON. The flag is
            // only ever set to true here, so a failed attempt leaves any earlier value in place.
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other registrations, this sends no access_token. The server receives only device
     * data and the office_user role.
     */
    public static void postGcmRegistrationIDOfficeUser(String registration_id) {

        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();

            builder.add("os", "android").add("new_number_format", "1");
            builder.add("devicetoken", registration_id);
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            builder.add("user_role", "office_user");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This registers the device under the logged-in user's token and sends no user_role field.
     */
    public static void postGcmRegistrationID(String registration_id) {

        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("devicetoken", registration_id);
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The server-error message appears only while an activity is recorded. With none, callers see
     * just the null return.
     */
    private static void ShowErrorMessageServerDown() {
        if (MainApplication.sLastActivity == null) {
            return;
        }
        MsgWrapper.MsgWrongFromServer();
        return;
    }

    public static EditPaymentResponse removePayments(int booking_id, int payment_id) {
        String responseString = "";
        EditPaymentResponse responseObj = null;
        try {
            // Payment deletion posts to FULL_PATH_PAYMENT, whose host is SITE rather than the
            // webservice host.
            String urlString = FULL_PATH_PAYMENT + "delete";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token()).add("booking_id", "" + booking_id).add("id", "" + payment_id)
                    .add("os", "android").add("new_number_format", "1").add("return_merged_visits", "1").build();

            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete payment " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);

            // An empty body is answered with the server-down message before Gson is involved.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseObj = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);
            if (responseObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!responseObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseObj;
    }

    /**
     * This returns null on an empty or unparsable reply and also clears the cache flag, so callers
     * can tell a failed fetch from an unauthorized one.
     */
    public static ComplaintTypesRespones getComplaintTypes() {
        ComplaintTypesRespones resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-complaint-types";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-complaint-types " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            // Parsing uses the adjusted text, not the raw body, while sendWebServiceError above
            // received the raw one.
            String input = Utils.fixResponseObjects(responseString);

            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                // Every failure path clears the "complaint-types" flag, including the catch.
                // Nothing in this method sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, ComplaintTypesRespones.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
        }
        return resposneObj;
    }

    public static void postUpdateUnavailable(final Unavailable unavailable) {
        // This returns at once. The outcome reaches callers only through
        // myNewServiceAttr.setResponseString, and nothing here signals success or failure back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseString = "";
                try {
                    String urlString = FULL_PATH + "unavailable-time";
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(unavailable.getStartDate());
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(unavailable.getEndDate());
                    // Times are sent as epoch milliseconds, so a start Date holding
                    // 1,700,000,000,000 ms goes out as "1700000000000". A null title or postcode
                    // makes add throw, which lands in the catch, and no request is sent.
                    FormBody formBody = new FormBody.Builder()
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("unavailable_event_id", "" + unavailable.getUnavailable_event_id()).add("title", unavailable.getTitle())
                            .add("event_start", "" + startDate.getTimeInMillis())/*startdate*/
                            .add("event_end", "" + endDate.getTimeInMillis())/*enddate*/
                            .add("postcode", unavailable.getPostcode())
                            .add("os", "android").add("new_number_format", "1").build();

                    Request request = new Request.Builder().url(urlString).post(formBody).build();
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "response: update unavailable-time " + responseString);
                    sendWebServiceError(responseString, requestBodyToString(request), urlString);
                    // This is stored before the empty check, so a missing body leaves an empty
                    // string here rather than the previous response.
                    myNewServiceAttr.setResponseString(responseString);
                    String input = Utils.fixResponseObjects(responseString);
                    if (input == null || input.isEmpty()) {
                        ShowErrorMessageServerDown();
                    }
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * This blocks the calling thread and reports only a boolean. The parsed response object is
     * discarded.
     */
    public static boolean deleteUnavailable(Unavailable unavailable) {
        DeleteUnavailableResponse responseObj = null;
        boolean isSuccess = false;
        try {
            String urlString = FULL_PATH + "delete-unavailable-event";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("unavailable_event_id", "" + unavailable.getUnavailable_event_id())
                    .add("os", "android").add("new_number_format", "1").build();

            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete-unavailable-event " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            responseObj = MainApplication.gson.fromJson(input, DeleteUnavailableResponse.class);
            if (!responseObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Only a value of exactly 1 counts as success; any other number returns false.
            isSuccess = responseObj.getIsSuccess() == 1;
        } catch (Exception e) {

            // Network and parse failures end here and return false. So does an empty body, because
            // it parses to null and the authorization check then throws.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static RejectQuestionsResposne getAllRejectQuestions() {
        RejectQuestionsResposne resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-all-reject-questions";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-all-reject-questions " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);

            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                // As with complaint types, every failure path clears "all-reject-questions", and
                // success leaves the flag untouched.
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, RejectQuestionsResposne.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
        }
        return resposneObj;
    }

    /**
     * Like getEditPayments, this appends the token and format fields to the caller's builder, so
     * the same duplicate-key rule applies.
     */
    public static GeAlltRejectedQuestionsResponse answerRejectQuestions(FormBody.Builder builder) {
        GeAlltRejectedQuestionsResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "answer-reject-questions";
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("return_merged_visits", "1");

            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: answer-reject-questions " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, GeAlltRejectedQuestionsResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    /**
     * An unauthorized reply still returns the object after the dialog, so callers should check
     * getAuthrezed before using the fee.
     */
    public static CallOutFeeResponse getCallOutFee() {
        CallOutFeeResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-call-out-fee";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token()).add("os", "android")
                    .add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-call-out-fee " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            // Appending "" turns a null input into the text "null", since Log.i rejects a null
            // message.
            Log.i("response call-out-fee", input + "");
            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, CallOutFeeResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

}
