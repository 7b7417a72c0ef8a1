package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CitiesApplySalesTaxResponse;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerDeleteCardResponse;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers for the web service. Each one posts a form to FULL_PATH plus an endpoint name and
 * blocks until the reply arrives, so on Android they must run off the main thread. Most return the
 * parsed reply, or null after showing a server-down message; any exception is sent to Crashlytics
 * and also ends in null.
 */
public class RequestWrapper {
    /**
     * The trailing slash lets endpoint names be appended directly, e.g. FULL_PATH + "pay-now"
     * gives ".../webservice/pay-now".
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "api.backend.example", "webservice");

    /**
     * Used only for the file-path image uploads below Android Q.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");

    /**
     * Sends either a voice note or a text message with optional images, never both. The reply is
     * parsed as it comes, without the fixResponseObjects pass the other calls use.
     */
    public static AddChatWithOfficeResponse addCustomerChat(int customerId, String accessToken, ChatWithOfficeResultObject chatWithOfficeResultObject, ArrayList<String> fileObj, String identifiedAudioFileName) {
        try {
            AddChatWithOfficeResponse gottenChatResultObject = null;
            String url = FULL_PATH + "add-customer-discussion";

            MultipartBody.Builder multitypeBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("customer_id", "" + customerId)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            // When an audio file name is given, the message text and any images are left out of
            // the request.
            if (identifiedAudioFileName == null) {
                multitypeBuilder.addFormDataPart("user_message", "" + CustomerUtils.fixRequestObjects(chatWithOfficeResultObject.getUser_message()));

                // A null or empty list sends no image parts and no count field.
                if (fileObj != null && !fileObj.isEmpty()) {
                    // From Android Q on, images are read through the content resolver
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // From Q on, entries are treated as content URIs and streamed, and every
                        // image is labelled jpg whatever its real format. Parts are numbered
                        // imageDiscussion0/ext0, imageDiscussion1/ext1, and so on.
                        for (int i = 0; i < fileObj.size(); i++) {
                            ContentResolver cr = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody =
                                    new InputStreamRequestBody(mediaType, cr, Uri.parse(fileObj.get(i)));
                            String fn = fileObj.get(i).substring(fileObj.get(i).lastIndexOf("/") + 1);
                            multitypeBuilder.addFormDataPart("imageDiscussion" + i, fn, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < fileObj.size(); i++) {
                            // Below Q, entries are plain file paths. The extension is the text
                            // after the last dot, e.g. "/sdcard/DCIM/a.png" gives "png". A name
                            // with no dot sends the whole name as ext, because lastIndexOf returns
                            // -1 and substring then starts at 0.
                            String fileName = fileObj.get(i).substring(fileObj.get(i).lastIndexOf("/") + 1);
                            multitypeBuilder.addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, new File(fileObj.get(i))))
                                    .addFormDataPart("ext" + i, fileName.substring(fileName.lastIndexOf(".") + 1));
                        }
                    }
                    // Equals the number of numbered image parts, so indices run from 0 to count-1.
                    multitypeBuilder.addFormDataPart("count", fileObj.size() + "");
                }
            } else {
                multitypeBuilder.addFormDataPart("is_audio", "1");
                // The full audio path is used both as the part's file name and to open the file.
                // The type is always audio/mp3.
                multitypeBuilder.addFormDataPart("audio_discussion", identifiedAudioFileName, RequestBody
                        .create(MediaType.parse("audio/mp3"),new File(identifiedAudioFileName)));
            }

            RequestBody body = multitypeBuilder.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "request " + request);

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            // body().string() reads and closes the body and can only be called once, so the text
            // is kept in responseString.
            if (response.body() != null)
                responseString = response.body().string();

            // Receives the raw reply text, before any fix-up.
            sendWebServiceError(responseString, requestBodyToString(request), url);


            Log.i("RequestWrapper", " responseString: " + "add-customer-discussion" + responseString);

            // Gson returns null for an empty string, so parsing before the empty check does not
            // throw on that path.
            gottenChatResultObject = MainApplication.gson.fromJson(responseString, AddChatWithOfficeResponse.class);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            return gottenChatResultObject;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller builds the whole form, including token and ids. Nothing is added here.
     */
    public static DeleteDiscussionResponse deleteCustomerChatWithOffice(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "delete-customer-discussion";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();

            DeleteDiscussionResponse getGetCustomerScheduledResponse = null;

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Request: " + request);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString delete-customer-discussion " + responseString);
            getGetCustomerScheduledResponse = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (getGetCustomerScheduledResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return getGetCustomerScheduledResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most calls here, only IOException is caught. A malformed reply makes Gson throw, and
     * that exception reaches the caller.
     */
    public static CustomerGetReferralCodeResponse getReferralCodeForCustomer(int customerId, String access_token) {
        String url = FULL_PATH + "generate-referral-code";

        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", access_token);
        body.add("customer_id", customerId + "");
        body.add("user_role", "customer");
        body.add("os", "android").add("new_number_format", "1");
        FormBody requestBody = body.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Log.i("RequestWrapper", "Request: " + request);
        String responseString = null;

        try {
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // responseString is still null here if the call failed or had no body.
        responseString = Utils.fixResponseObjects(responseString);

        if (responseString == null || responseString.isEmpty()) {
            ShowErrorMessageServerDown();
            return null;
        } else
            return MainApplication.gson.fromJson(responseString, CustomerGetReferralCodeResponse.class);

    }

    /**
     * No access token is sent for this endpoint.
     */
    public static CheckReferralCodeValidityResponse CheckReferralCodeValidity(int customerId, String referralCode, double total) {
        CheckReferralCodeValidityResponse checkReferralCodeValidityResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "check-referral-code-validity";

            FormBody.Builder body = new FormBody.Builder();
            body.add("referral_code", "" + referralCode);
            // The double is formatted by concatenation, e.g. 49.5 gives "49.5" and 50 gives
            // "50.0".
            body.add("total", "" + total);

            body.add("customer_id", "" + customerId);
            body.add("user_role", "customer");
            body.add("os", "android").add("new_number_format", "1");
            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "check-referral-code-validity " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            checkReferralCodeValidityResponse = MainApplication.gson.fromJson(responseString, CheckReferralCodeValidityResponse.class);
            if (checkReferralCodeValidityResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return checkReferralCodeValidityResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return checkReferralCodeValidityResponse;
    }


    public static CustomerPayNowResponse customerPayNow(int customerId, String accessToken, int mServiceId, String promo_code) {
        CustomerPayNowResponse customerPayNowResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "pay-now";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", "" + accessToken);
            body.add("booking_id", "" + mServiceId);
            body.add("customer_id", "" + customerId);
            body.add("user_role", "customer");

            body.add("os", "android").add("new_number_format", "1");
            body.add("return_merged_visits", "1");

            // The promo_code field is left out entirely when the code is null or empty.
            if (promo_code != null && !promo_code.equalsIgnoreCase(""))
                body.add("promo_code", "" + promo_code);

            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "pay-now " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            customerPayNowResponse = MainApplication.gson.fromJson(responseString, CustomerPayNowResponse.class);
            if (customerPayNowResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return customerPayNowResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPayNowResponse;
    }

    public static CustomerDeleteCardResponse deleteCustomerCard(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "delete-customer-billing-info";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "delete-customer-billing-info " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString != null && !responseString.isEmpty()) {
                CustomerDeleteCardResponse gottenResponse = MainApplication.gson.fromJson(responseString, CustomerDeleteCardResponse.class);
                if (gottenResponse != null) {
                    return gottenResponse;
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On success the reply carries the updated booking details.
     */
    public static CustomerGetBookingDetailsResponse deleteCustomerService(int customerId, String accessToken, int mServiceId, JSONArray services_id) {
        CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "delete-service";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", "" + accessToken);
            body.add("customer_id", "" + customerId);
            body.add("booking_id", "" + mServiceId);
            // The array is sent as its JSON text, e.g. ids 3 and 7 give "[3,7]".
            body.add("services", "" + services_id);

            // These flags are sent with this request only, and the reply follows their format.
            body.add("new_version_linking_services_visit", "1");
            body.add("return_merged_visits", "1");

            body.add("os", "android").add("new_number_format", "1");

            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "delete-service " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            customerGetBookingDetailsResponse = MainApplication.gson.fromJson(responseString, CustomerGetBookingDetailsResponse.class);

            if (customerGetBookingDetailsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return customerGetBookingDetailsResponse;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerGetBookingDetailsResponse;
    }


    public static AddCustomerBillingResponse getEditCustomerBillingInfo(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "add-customer-billing-info";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "add-customer-billing-info " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            AddCustomerBillingResponse gottenResponse = MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            if (gottenResponse != null) {
                return gottenResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only token, time zone and os; no user_role or new_number_format.
     */
    public static MsgTypeResponse changeUserTimeZone(String timeZone, String accessToken) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "change-user-timezone";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", accessToken);
            body.add("timezone", Utils.fixRequestObjects(timeZone));
            body.add("os", "android");

            FormBody builtRequestBody = body.build();

            Request request = new Request.Builder().url(url).post(builtRequestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "change-user-timezone " + responseString);

            responseString = Utils.fixResponseObjects(responseString);


            if (responseString != null && !responseString.isEmpty()) {
                msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
                if (msgTypeResponse != null) {
                    return msgTypeResponse;
                } else {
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
        }
        return msgTypeResponse;
    }

    /**
     * Two preference flags are cleared on different failures. "SYNCED" is cleared when the request
     * itself throws. "CitiesApplyTax" is cleared when the reply is empty or parses to null.
     */
    public static CitiesApplySalesTaxResponse getAllCitiesApplySalesTax() {
        CitiesApplySalesTaxResponse allCitiesWithTax = null;
        String responseString;
        try {
            String url = FULL_PATH + "cities-apply-sales-tax";

            FormBody.Builder body = new FormBody.Builder();
            // Depends on a logged-in user. A failure here is caught below and clears "SYNCED".
            body.add("access_token", MainApplication.getLoginUser().getAccess_token());
            body.add("os", "android");

            FormBody builtRequestBody = body.build();

            Request request = new Request.Builder().url(url).post(builtRequestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "cities-apply-sales-tax " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
            e.printStackTrace();
            // The catch has to return: responseString is only definitely assigned when the first
            // block completes.
            return allCitiesWithTax;
        }

        // Parse failures are only reported; they do not reset the sync flag
        try {
            if (responseString != null && !responseString.isEmpty()) {
                allCitiesWithTax = MainApplication.gson.fromJson(responseString, CitiesApplySalesTaxResponse.class);
                if (allCitiesWithTax == null) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("CitiesApplyTax", false);
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("CitiesApplyTax", false);
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return allCitiesWithTax;
    }

    /**
     * No server-down message is shown on this path. Failures reach the caller only as a null
     * return.
     */
    public static CustomerDetailsResponse getCustomerDetails(String access_token, String customer_id, String user_role) {
        CustomerDetailsResponse gottenCustomerResultObject = null;
        try {
            String url = FULL_PATH + "get-customer-details";

            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", user_role)
                    .add("customer_id", customer_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-customer-details " +  responseString);

            responseString = Utils.fixResponseObjects(responseString);
            gottenCustomerResultObject = MainApplication.gson.fromJson(responseString, CustomerDetailsResponse.class);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return gottenCustomerResultObject;
    }

    /**
     * Adds os to the caller's builder. Reusing the same builder for a second call sends os twice,
     * since FormBody.Builder appends rather than replaces.
     */
    public static AddCustomerBillingResponse postCustomerGateWayAddPayment(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "add-customer-billing-info-gateway";
            body.add("os", "android");
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "add-customer-billing-info-gateway " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            AddCustomerBillingResponse gottenResponse = MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            if (gottenResponse != null) {
                return gottenResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }
}
