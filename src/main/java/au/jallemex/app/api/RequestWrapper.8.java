package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddWorkingHourResponse;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.WeatherForecastResponse;
import au.jallemex.app.api.respone.WorkingHoursResponse;
import au.jallemex.app.api.respone.customer.ConfirmCustomerBookingResponse;
import au.jallemex.app.api.respone.customer.CustomerComplaintTypeResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class RequestWrapper {

    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "admin.service.example", "webservice");


    /**
     * Posts with user_role "customer" and the caller's token. form_list is sent as its compact
     * JSONArray text, for example [{"q":1}]; a null list becomes the four-letter string "null"
     * through string concatenation.
     */
    public static MsgTypeResponse saveCustomerForms(String answers, int forms_id, String access_token, JSONArray form_list) {
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "save-customer-forms";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("item_id", answers)
                    .add("customer_id", "" + forms_id)
                    .add("answers", "" + form_list)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "request: " + request);
            Call call = MainApplication.client.newCall(request);
            // execute() blocks the calling thread until the server answers or the call fails, so
            // this and every other method here must run off the Android main thread; a network
            // attempt on the main thread throws and lands in the catch block.
            Response responseServer = call.execute();

            if (responseServer.body() != null) {
                // The body can be read only once, so the text is kept in this variable. This raw
                // text is what sendWebServiceError receives, because fixResponseObjects runs only
                // after it. The HTTP status is never checked, so an error page goes through the
                // same steps as a success body.
                responseString = responseServer.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            // Gson returns null for an empty string, so an empty body yields a null result rather
            // than an exception; malformed JSON throws and is caught below.
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            Log.i("RequestWrapper", "response : " + "save-customer-forms" + " " + responseString);
        } catch (Exception e) {
            // Any failure here, whether a network error, a missing login user or a parse error, is
            // recorded and swallowed. The method then returns whatever was assigned, which is null
            // unless parsing already succeeded, so callers must treat null as failure.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }


    /**
     * The caller builds the whole form, including token and role; nothing is added here. Returns
     * null after ShowErrorMessageServerDown when the body is empty or parses to null, and null
     * after any exception.
     */
    public static ConfirmCustomerBookingResponse getCancelBookingByCustomer(RequestBody formBody) {
        ConfirmCustomerBookingResponse customerBookingResponse = null;
        try {
            String url = FULL_PATH + "cancel-booking-by-customer";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: getCancelBookingByCustomer: " + "cancel-booking-by-customer" + " " + responseString);
            // Here the text is logged before parsing, so it reaches the log even when Gson throws.
            customerBookingResponse = MainApplication.gson.fromJson(responseString, ConfirmCustomerBookingResponse.class);
            if (customerBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerBookingResponse;
    }

    
    /**
     * The response is only logged and passed to sendWebServiceError, never parsed, so the caller
     * cannot tell whether the location was stored.
     */
    public static void sendContractorLocation(double latitude, double longitude, int bookingId, int visitId, boolean isBase) {
        String responseString = "";
        String url = FULL_PATH + "save-contractor-location";

        try {
            // "" + latitude uses Double.toString, so -33.8688 goes out as "-33.8688", but a value
            // under 0.001 in magnitude, such as 0.0005, goes out as "5.0E-4". Unlike the builder
            // overload, this one sends no new_number_format field. If getLoginUser() returns null,
            // the exception is caught below and nothing is sent.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("lat", "" + latitude)
                    .add("lon", "" + longitude)
                    .add("booking_id", "" + bookingId)
                    .add("os", "android");

            // A base location always sends visit_id "0" and ignores visitId. Only a non-base
            // location carries the given visit id.
            if (isBase) {
                formBuilder.add("is_base", "1");
                formBuilder.add("visit_id", "0");
            } else {
                formBuilder.add("is_base", "0");
                formBuilder.add("visit_id", "" + visitId);
            }

            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString: sendContractorLocation " + "save-contractor-location" + " " + responseString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * The caller supplies the location fields, and this method adds access_token, os and
     * new_number_format itself. If the caller adds them too, FormBody keeps both copies as
     * separate fields. The builder is changed in place, so reusing it for a second call would add
     * these three fields again.
     */
    public static void sendContractorLocation(FormBody.Builder formBuilder) {
        String responseString = "";
        String url = FULL_PATH + "save-contractor-location";

        try {
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString: sendContractorLocation " + "save-contractor-location" + " " + responseString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A plain GET with no token or form fields. Unlike the other calls, the body goes through
     * neither sendWebServiceError nor fixResponseObjects before parsing.
     */
    public static WeatherForecastResponse getWeatherForecast() {
        String url = FULL_PATH + "get-weather-forecast";
        WeatherForecastResponse weatherForecastResponse = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", responseString);

            weatherForecastResponse = MainApplication.gson.fromJson(responseString, WeatherForecastResponse.class);
            if (weatherForecastResponse == null) {
                // The WeatherForecast flag is cleared here and on any exception, but this method
                // never sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("WeatherForecast", false);
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("WeatherForecast", false);
        }
        return weatherForecastResponse;
    }

    public static MsgProfileResponse addComplaintByCustomer(RequestBody formBody) {
        String url = FULL_PATH + "add-complaint-by-customer";
        MsgProfileResponse msgProfileResponse = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "add-complaint-by-customer" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Uses the logged-in user's token. The overload below is for a customer whose token and id are
     * passed in.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            // An empty body is rejected before Gson is called. The null test also covers
            // fixResponseObjects handing back null.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * Customer variant: the token and customer id come from the caller, user_role is "customer",
     * and the logged-in user is not read.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId, int customer_id, String accessToken) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", accessToken);
            formBuilder.add("customer_id", "" + customer_id);
            formBuilder.add("user_role", "customer");
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Same form as the customer getCheckPayment, posted to check-status-to-payment instead.
     */
    public static MsgProfileResponse getCheckStatusToPayment(int bookingId, int customer_id, String accessToken) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-status-to-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", accessToken);
            formBuilder.add("customer_id", "" + customer_id);
            formBuilder.add("user_role", "customer");
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * The response is only logged. It is not parsed or passed to sendWebServiceError, so a failed
     * call that throws nothing leaves no trace beyond the log.
     */
    @SuppressWarnings("all")
    public static void markAllContractorCommentsAsSeen() {
        try {
            String url = FULL_PATH + "mark-all-contractor-comments-as-seen";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String s = "";
            if (response.body() != null) {
                s = response.body().string();
            }
            Log.i("RequestWrapper", "responseString:  " + "mark-all-contractor-comments-as-seen" + " " + s);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    public static CustomerComplaintTypeResponse getCustomerComplaintType(String accessToken, int customerId) {
        String responseString = "";
        CustomerComplaintTypeResponse customerComplaintTypeResponse = null;
        try {
            String url = FULL_PATH + "get-complaint-types";
            // company_id comes from Constants.COMPANY_ID, not from the caller; only the token and
            // customer id vary per call.
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", customerId + "")
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "get-complaint-types" + " " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerComplaintTypeResponse = MainApplication.gson.fromJson(responseString, CustomerComplaintTypeResponse.class);
            if (customerComplaintTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerComplaintTypeResponse;
    }



    /**
     * The body is checked for emptiness before parsing, then for a null parse. An unauthorized
     * reply is returned non-null after the dialog, as the check below shows.
     */
    public static WorkingHoursResponse getWorkingHours() {
        WorkingHoursResponse customerComplaintTypeResponse = null;
        try {
            String url = FULL_PATH + "get-working-hours";

            // is_multi is sent as "1" on every call.
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("is_multi", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString); // remove character if response is array
            Log.i("RequestWrapper", "responseString: " + "get-working-hours" + " " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerComplaintTypeResponse = MainApplication.gson.fromJson(responseString, WorkingHoursResponse.class);
            if (customerComplaintTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // An unauthorized result still comes back to the caller after the dialog is shown.
                // Callers that act on the data must check getAuthrezed() themselves.
                if (!customerComplaintTypeResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerComplaintTypeResponse;
    }


    /**
     * The caller builds the whole form. Returns null for an empty or unparseable body or on any
     * exception; an unauthorized reply still comes back non-null after the dialog.
     */
    public static AddWorkingHourResponse addWorkingHours(RequestBody formBody) {
        AddWorkingHourResponse addbookmarkResponse = null;
        try {
            String url = FULL_PATH + "add-working-hours";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString); // remove character if response is array
            Log.i("RequestWrapper", "responseString " + "add-working-hours" + " " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            addbookmarkResponse = MainApplication.gson.fromJson(responseString, AddWorkingHourResponse.class);
            if (addbookmarkResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // As in getWorkingHours, an unauthorized result is still returned after the
                // dialog.
                if (!addbookmarkResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addbookmarkResponse;
    }


    /**
     * The caller builds the whole form. There is no empty-string check before parsing; Gson's null
     * result for an empty body leads to the same server-down path.
     */
    public static MsgProfileResponse getChangeBookingTime(RequestBody formBody) {
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "change-booking-time";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "change-booking-time" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * Parses the raw body without fixResponseObjects, unlike most calls here, so an array-shaped
     * reply reaches Gson unchanged.
     */
    public static GetBookingImagesResponse getBookingImages(int bookingId) {
        String responseString = "";
        GetBookingImagesResponse getBookingImagesResponse = null;
        try {
            String url = FULL_PATH + "get-photos";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString : " + "get-photos" + " " + responseString);
            getBookingImagesResponse = MainApplication.gson.fromJson(responseString, GetBookingImagesResponse.class);
            if (getBookingImagesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // The response is returned even when unauthorized; the dialog is the only signal
                // given here.
                if (!getBookingImagesResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return getBookingImagesResponse;
    }

    /**
     * Customer variant of getBookingImages. It checks only for a null result and never tests
     * getAuthrezed(), so no not-authorized dialog is shown from here. The URL is built outside the
     * try block, before any request work.
     */
    public static GetBookingImagesResponse getCustomerBookingImages(int bookingId, int customerId, String accessToken) {
        String responseString = "";
        String url = FULL_PATH + "get-photos";
        GetBookingImagesResponse getjobImageResponse = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("booking_id", "" + bookingId)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customerId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);


            Log.i("RequestWrapper", "Request: " + "get-photos" + " " + responseString);
            getjobImageResponse = MainApplication.gson.fromJson(responseString, GetBookingImagesResponse.class);
            if (getjobImageResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return getjobImageResponse;
    }

    @SuppressWarnings("all")
    public static MsgProfileResponse getDeleteImage(int image_id, int booking_id) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {

            String url = FULL_PATH + "delete-attachment";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + image_id)
                    .add("type", "booking")
                    .add("itemId", "" + booking_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "delete-attachment" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // A non-null but unauthorized response is returned to the caller after the dialog.
                if (!msgProfileResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }
    
    /**
     * Same endpoint as getDeleteImage, but only the attachment id is sent, with no type or itemId.
     */
    public static MsgProfileResponse getDeleteImageFromProfile(int image_id) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {

            String url = FULL_PATH + "delete-attachment";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + image_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "delete-attachment" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // As in getDeleteImage, the response is returned even when unauthorized.
                if (!msgProfileResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }
}
