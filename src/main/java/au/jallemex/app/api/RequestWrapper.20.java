package au.jallemex.app.api;
import android.content.Intent;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.DeleteScheduledVisitResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.JobRequestRepeatedBookingsResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.RepeatedBookingDatesResponse;
import au.jallemex.app.api.respone.bookingDetails.VisitRouteTimeLineResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.office.response.AdminMapResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestWrapper {
    public static String PROTOCOL = "https";
    public static String SITE = "admin.fieldservice.example";
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.fieldservice.example", "webservice");

    /**
     * Every method here calls execute() on the calling thread and blocks until the server answers.
     * On Android they must run off the main thread. Each returns null when the body is empty or
     * when any exception occurs.
     */
    public static EmailResponse sendBookingPreview(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "send-booking-confirmation-email";
        EmailResponse response = null;
        try {
            // add() appends to the caller's builder. Passing the same builder again sends
            // access_token, os and new_number_format twice.
            FormBody formBody2 = formBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-booking-confirmation-email" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * No access_token is added here, so the caller's builder must already hold it.
     * return_merged_visits is added to the caller's builder as well, and reusing that builder
     * repeats the field.
     */
    public static MsgResponse confirmRepeatedBookingDates(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "confirm-repeated-booking-dates";
        MsgResponse response = null;
        try {
            formBody.add("return_merged_visits", "1");
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "confirm-repeated-booking-dates" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same contract as confirmRepeatedBookingDates: the caller supplies access_token and the
     * booking fields. Only return_merged_visits and os are appended.
     */
    public static RepeatedBookingDatesResponse getRepeatedBookingDates(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-repeated-booking-dates";
        RepeatedBookingDatesResponse response = null;
        try {
            body.add("return_merged_visits", "1");
            FormBody formBody = body
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-booking-dates" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, RepeatedBookingDatesResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Only os is appended, so every other field, including the token, comes from the caller.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLine(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-booking-visit-timeline";
        VisitRouteTimeLineResponse response = null;
        try {
           body.add("os", "android");

            FormBody formBody = body.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response get-booking-visit-timeline" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint and handling as getBookingVisitRouteTimeLine. Any difference in role has to
     * come from the fields the caller adds.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLineForCustomer(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-booking-visit-timeline";
        VisitRouteTimeLineResponse response = null;
        try {
            body.add("os", "android");

            FormBody formBody = body.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response get-booking-visit-timeline" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * The token travels in the query string, so only the copy with the token set to "***" is
     * logged and reported. This method has no empty-body check. Gson returns null for an empty
     * string, so the caller gets null with no server-down message.
     */
    public static GetFlagsResponse getAppFlags()
    {
        HttpUrl url = new HttpUrl.Builder()
                .scheme(PROTOCOL)
                .host(SITE)
                .addPathSegment("webservice")
                .addPathSegment("company")
                .addPathSegment("get-flags")
                .addQueryParameter("os", "android")
                .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                .build();
        GetFlagsResponse response = null;
        try {
            Request request = new Request.Builder().url(url).get().build();
            HttpUrl loggedUrl = url.newBuilder().setQueryParameter("access_token", "***").build();
            Log.i("RequestWrapper", "Request: " + request.method() + " " + loggedUrl);
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            // A GET has no form body, so describeBody returns the request text without masking.
            // The URL passed here is the masked one.
            sendWebServiceError(bodyString, describeBody(request), loggedUrl.toString());
            Log.i("RequestWrapper", "response company/get-flags" + bodyString);
             response = MainApplication.gson.fromJson(bodyString, GetFlagsResponse.class);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Uses the passed token with user_role "customer". The overload with no arguments instead uses
     * the logged-in user's token as "contractor".
     */
    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField(String access_token)
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            // If Gson yields null, this call throws into the catch and the method returns null. A
            // non-null response that is not authorized is still returned after the dialog is
            // shown.
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField()
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as getCompanyCustomerCustomField, with item_type "user" added.
     */
    public static CustomerCustomAttributesResponse getCompanyFieldworkerCustomField()
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("item_type", "user")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * booking_id is sent as its decimal string, for example 42 becomes "42".
     */
    public static JobRequestRepeatedBookingsResponse getRepeatedBookings(int booking_id)
    {
        String url = FULL_PATH + "contractor/get-repeated-bookings";
        String bodyString   = "";
        JobRequestRepeatedBookingsResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", booking_id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();

            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-bookings" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, JobRequestRepeatedBookingsResponse.class);
            if (!response.getAuthorized()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Posts the caller's fields to save-customer-custom-fields. No token is added here, so the
     * caller's builder must carry it.
     */
    public static MsgTypeResponse getCompanyFieldworkerCustomFields(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "customer/save-customer-custom-fields";
        MsgTypeResponse response = null;
        try {
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgTypeResponse.class);
            if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The caller supplies the token and any map filters. Only os and new_number_format are
     * appended.
     */
    public static AdminMapResponse getAdminMapInfo(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "office-user/get-map-info";
        AdminMapResponse response = null;
        try {
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "office-user/get-map-info" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, AdminMapResponse.class);
            if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Appends the token, flags and return_merged_visits to the caller's builder, then posts. After
     * a response is parsed, a not-authorized result still goes on to the tracking check below.
     * Exceptions are sent to Crashlytics as well as printed.
     */
    public static DeleteScheduledVisitResponse deleteScheduledVisit(FormBody.Builder appendTo) {
        DeleteScheduledVisitResponse response = null;
        try {
            String url = FULL_PATH + "delete-scheduled-visit";
            FormBody formBody = appendTo
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1").build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response httpResponse = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper","Request: " + request + "\n " + describeBody(request));
            String bodyString="";
            if (httpResponse.body()!=null)
                bodyString = httpResponse.body().string();

            sendWebServiceError(bodyString,describeBody(request), url);
            Log.i("RequestWrapper", "response: delete-scheduled-visit" + bodyString);
            // fixResponseObjects may return null, so null is checked here along with empty.
            bodyString = Utils.fixResponseObjects(bodyString);
            if (bodyString == null || bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            response = MainApplication.gson.fromJson(bodyString, DeleteScheduledVisitResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthorized()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Stop location tracking when no visits with actions remain for today
            List<BookingMultipleDays> list = BookingMultipleDays.getTodayDatesWithAction();
            if (list == null || list.isEmpty()) {
                // Stopping needs a Context, so this uses MainApplication.sLastActivity. If that is
                // null, the call throws into the catch after the response was already parsed, and
                // the parsed response is still returned.
                Intent intent = new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(intent);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Fails without any message: an empty body or a null parse both return null and show no
     * server-down dialog. Only exceptions are reported to Crashlytics.
     */
    public static BookingStatusCountResponse getCountsByStatus(String access_token,String statusId) {
        try {
            String url = FULL_PATH + "get-counts";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("type", "status")
                    .add("type_id", statusId)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);

            Log.i("RequestWrapper", "Response: get-counts   " + bodyString);
            bodyString = Utils.fixResponseObjects(bodyString);
            if (bodyString == null || bodyString.isEmpty()) {
                return null;
            }
            BookingStatusCountResponse response = MainApplication.gson.fromJson(bodyString, BookingStatusCountResponse.class);
            if (response == null) {
                return null;
            }

            return response;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the raw response text rather than a parsed object. The log line notes only that a
     * response arrived, so the token value is never logged. user_role and customer_id are sent
     * only when userRole equals "customer", ignoring case. A null userRole throws inside the try,
     * and null is returned.
     */
    public static String getTwilioAccessToken(String access_token,int customer_id,String userRole) {
        String response = null;
        try {
            FormBody.Builder appendTo = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("receive_calls", "1");

            if (userRole.equalsIgnoreCase("customer")) {
                appendTo.add("user_role", "customer");
                appendTo.add("customer_id", customer_id + "");
            }
            FormBody formBody = appendTo.build();
            Request request = new Request.Builder().url("https://admin.fieldservice.example/webservice/twilio-access-token").post(formBody).build();

            String log = request + "\n " + describeBody(request);
            Log.i("RequestWrapper","Request: " + log);

            // Unlike the other calls, this response is neither reported through
            // sendWebServiceError nor checked as JSON.
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
                Log.i("RequestWrapper", "response: twilio-access-token  \nreceived");
            }
            if (response == null || response.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Concatenating the JSONArray with "" sends its JSON text, for example ["0400"] as the numbers
     * field. return_full_number is what separates this call from verifyNumbers. An empty body
     * returns null without the server-down dialog.
     */
    public static MsgResponse getFullNumbers(JSONArray array, String company_id) {
        String bodyString = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        MsgResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", array + "")
                    .add("company_id", company_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_full_number", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty())
                return null;
            Log.i("RequestWrapper", "verify-numbers" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as getFullNumbers, with the company fixed to Constants.COMPANY_ID and no
     * return_full_number flag.
     */
    public static MsgResponse verifyNumbers(JSONArray array) {
        String responseString = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        MsgResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", array + "")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            if (response_webservice.body() != null)
                responseString = response_webservice.body().string();

            sendWebServiceError(responseString, describeBody(request), url);
            if (responseString.isEmpty())
                return null;
            Log.i("RequestWrapper", "verify-numbers" + responseString);
            response = MainApplication.gson.fromJson(responseString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    // Reports a non-JSON response to the error e-mail endpoint on a background thread
    public static void sendWebServiceError(String bodyResponse, String parametersBody, String path) {

        if (!isJSONValid(bodyResponse)) {
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String body = "";
                        // The null branch keeps the report sending even when there is no body
                        // text.
                        if (bodyResponse != null) {
                            body = "\n\n\n" + " Body by Kim:         " + bodyResponse;
                        } else {
                            body = "Body by Kim: the response null";
                        }

                        String params = "\n\n\n" + "Parameters by Kim:          " + parametersBody + "\n\n";
                        // path becomes the mail subject, so callers pass the endpoint URL.
                        // getAppFlags passes the masked URL so the token does not go out in the
                        // report.
                        FormBody formBody = new FormBody.Builder()
                                .add("current_version", Utils.getAppVersion() + "")
                                .add("app_name", Utils.getAppName())
                                .add("body", body + params)
                                .add("subject", path + "")
                                .add("os", "android")
                                .add("new_number_format", "1")
                                .build();

                        Request request = new Request.Builder().url("https://admin.fieldservice.example/webservice/send-error-email").post(formBody).build();

                        MainApplication.client.newCall(request).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            errorThread.start();
        }
    }

    /**
     * Builds the loggable form of a request body with every non-empty access_token value replaced
     * by "***". Both the decoded and the URL-encoded value are replaced, because either form may
     * appear in the text. An empty token is skipped, since replacing "" would insert "***" between
     * every character. Requests with no FormBody body, such as GET, come back unmasked. Any
     * exception propagates into the caller's try block.
     */
    private static String describeBody(Request request) throws Exception {
        String text = requestBodyToString(request);
        if (text != null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                // Compares every field by name, so a form carrying access_token twice has both
                // values masked.
                if ("access_token".equals(form.name(i)) && !form.value(i).isEmpty()) {
                    text = text.replace(form.value(i), "***").replace(form.encodedValue(i), "***");
                }
            }
        }
        return text;
    }

    /**
     * Accepts either a JSON object or a JSON array at top level, so "[]" and "{}" both count as
     * valid. Any text that org.json cannot parse as one of these returns false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }



}
