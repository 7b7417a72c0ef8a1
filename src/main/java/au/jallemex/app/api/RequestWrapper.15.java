package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.response.customerproperties.CustomerProfileResponse;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static, blocking helpers for the customer web service. Each one POSTs to FULL_PATH plus an
 * endpoint name, passes the raw body to sendWebServiceError and runs it through
 * Utils.fixResponseObjects. All but loginCustomer then parse it with Gson. An empty result or a
 * null parse shows the server-down message and yields null. Any exception is recorded in
 * Crashlytics instead of being thrown.
 */
public class RequestWrapper {
    /**
     * Built once when the class loads and ends in a slash, so endpoint names are appended without
     * a leading slash, as in FULL_PATH + "login-customer".
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "admin.backend.example", "webservice");
    /**
     * Returns the processed response text, not a parsed object. On an exception it returns
     * whatever responseString held at that point: "" if the call itself failed, or the text read
     * so far if a later step threw.
     */
    public static String loginCustomer(FormBody.Builder datasets) {
        String responseString = "";
        try {
            String url = FULL_PATH + "login-customer";
            // These fields are appended to the caller's builder, so the call changes it. Reusing
            // the builder for a second request would send every field twice. The same UDID goes
            // out as both uuid and deviceuid.
            datasets.add("company_id", Constants.COMPANY_ID)
                    .add("use_default_payment_type", "1")
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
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
                    .add("from_app", "1")
                    .add("user_type", "customer");


            RequestBody body = datasets.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            // execute() blocks the calling thread until the response arrives, so every method here
            // has to run off the Android main thread.
            Response response = MainApplication.client.newCall(request).execute();
            // body().string() reads the whole body and closes it. It can be consumed only once,
            // which is why the text is kept in responseString.
            if (response.body() != null) {
                responseString = response.body().string();
            }
            // Gets the raw body before fixResponseObjects rewrites it. It is called for every
            // response, successful or not.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: login-customer" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            // Only an empty processed string counts as a server failure here. Any non-empty text,
            // including an error payload, is handed back to the caller.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseString;
    }

    public static DeleteDiscussionResponse deleteCustomerDiscussion(FormBody.Builder formBody) {
        DeleteDiscussionResponse responseWrapper = null;
        try {
            String serviceType = "delete-discussion";
            String url = FULL_PATH + serviceType;
            RequestBody body = formBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Request: " + request);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);
            // Gson returns null for an empty string, so the null check below also covers an empty
            // body. Malformed JSON throws instead; that lands in the catch and returns null
            // without the server-down message.
            responseWrapper = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Unlike the customer calls, this one takes its token from the logged-in user. If that lookup
     * throws, the catch records it and null comes back.
     */
    public static au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse getBookingContractorPayment(int bookingId) {
        String serviceType = "booking-contractor-payment";

        au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse responseWrapper = null;
        String responseString = "";

        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);

            responseWrapper = MainApplication.gson.fromJson(responseString, au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse.class);

            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Sends a new total discount for one booking and returns the parsed booking response, or null
     * on any failure.
     */
    public static EditBookingResponse updateBookingDiscount(int bookingId, double discount) {
        String serviceType = "update-booking-discount";

        EditBookingResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // The discount goes out in Double.toString form: 12.5 becomes "12.5" and 10 becomes
            // "10.0". Values under 0.001, or from 10,000,000 up, switch to exponent form, so
            // 0.0005 becomes "5.0E-4".
            RequestBody body = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("total_discount", "" + discount)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);

            responseWrapper = MainApplication.gson.fromJson(responseString, EditBookingResponse.class);

            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return responseWrapper;
    }

    /**
     * The token is passed in rather than read from CustomerUtils. page_number is sent unchanged,
     * so any paging limits are left to the server.
     */
    public static CustomerPaymentsResponse getCustomerPayments(int customerId, String token, int pageNumber) {
        String serviceType = "get-customer-payments";

        CustomerPaymentsResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("page_number", "" + pageNumber)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }


            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            // Empty text and a null parse end the same way, with the server-down message and null,
            // so callers cannot tell them apart.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPaymentsResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Adds "os" to the caller's builder, so a fresh builder is needed for each call. FormBody
     * keeps repeated names, and a reused builder would carry "os" twice.
     */
    public static CustomerBookingsWithLastConversationResponse getCustomerBookingsWithLastConversationResponse( FormBody.Builder datasets) {
        String serviceType = "get-customer-bookings-with-last-conversation";

        CustomerBookingsWithLastConversationResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            datasets.add("os", "android");
            RequestBody body = datasets.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }


            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerBookingsWithLastConversationResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * get-customer-profile is also called by getCustomerSelectProfile, getCustomerPersonalProfile
     * and getCustomerBusinessProfile with the same core fields. Only the response class, the token
     * source and business_profile_id differ. The word after the endpoint in each log line tells
     * the four apart.
     */
    public static CustomerProfileResponse getCustomerProfile(int customerId, String profileType) {
        String serviceType = "get-customer-profile";

        CustomerProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            // "" + profileType turns a null profileType into the text "null" instead of leaving
            // the field out.
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " basic" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerProfileResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    public static CustomerSelectProfileResponse getCustomerSelectProfile(int customerId, String profileType) {
        String serviceType = "get-customer-profile";

        CustomerSelectProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " all" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerSelectProfileResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Reads the token from its parameter, not from CustomerUtils.accessToken.
     */
    public static CustomerPersonalBusinessProfileResponse getCustomerPersonalProfile(int customerId, String token, String profileType) {
        String serviceType = "get-customer-profile";
        CustomerPersonalBusinessProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + serviceType + " personal" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPersonalBusinessProfileResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // The explicit return keeps the result null on any exception. The same holds in
            // getCustomerPaymentMethods and getCustomerBusinessProfile.
            return null;
        }
        return responseWrapper;
    }

    public static CustomerPaymentMethodsResponse getCustomerPaymentMethods(String token, int customerId, int businessProfileId) {
        String serviceType = "get-customer-payments-methods";
        CustomerPaymentMethodsResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("os", "android");
            // A businessProfileId of 0 means no profile, and profile_id is then left out of the
            // request entirely.
            if (businessProfileId != 0) {
                builder.add("profile_id", "" + businessProfileId);

            }


            RequestBody body = builder
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPaymentMethodsResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return responseWrapper;
    }


    public static CustomerPersonalBusinessProfileResponse getCustomerBusinessProfile(int customerId, String profileType, int businessId) {
        String serviceType = "get-customer-profile";

        CustomerPersonalBusinessProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("business_profile_id", ""+businessId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " business" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPersonalBusinessProfileResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return responseWrapper;
    }


    public static MsgTypeResponse setDefaultPaymentMethod(int customerID,int id,int businessProfileId) {
        String serviceType = "set-default-payment-method";

        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // This is the only request here sent as multipart/form-data rather than a URL-encoded
            // form.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            builder.addFormDataPart("os", "android")
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("customer_id", "" + customerID)
                    .addFormDataPart("default_payment_method_id", ""+id);

            // Both -1 and 0 mean no business profile here, so business_profile_id is sent only for
            // other values. The field name differs from the profile_id used by
            // get-customer-payments-methods.
            if(businessProfileId != -1 && businessProfileId != 0){
                builder.addFormDataPart("business_profile_id", ""+businessProfileId);
            }

            RequestBody body = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    public static MsgTypeResponse editPersonalCustomerProfile(int customerId, String unitNumber,
                                                              String streetNumber, String streetAddress,
                                                              String suburb, String postCode, String poBox,
                                                              int cityId, String state, double latitude, double longitude) {
        String serviceType = "edit-personal-customer-profile";
        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            // The string parameters are prefixed with "", so a null becomes the text "null"; state
            // is added as it is. Coordinates use Double.toString, so -33.8688 is sent as
            // "-33.8688".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("unit_lot_number", "" +unitNumber)
                    .add("street_number", "" +streetNumber)
                    .add("street_address", ""+streetAddress)
                    .add("suburb", ""+suburb)
                    .add("postcode", ""+postCode)
                    .add("po_box", ""+poBox)
                    .add("city_id", ""+cityId)
                    .add("state", state)
                    .add("lat", ""+latitude)
                    .add("lon", ""+longitude)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }


    public static MsgTypeResponse deleteBusinessCustomerProfile(int customerId,int personalBusinessProfileId) {
        String serviceType = "delete-business-customer-profile";

        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // The profile to delete goes out under the plain name "id".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("id", ""+personalBusinessProfileId)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

}
