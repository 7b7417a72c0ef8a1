package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * These are static helpers, one per endpoint, and each POSTs a form to FULL_PATH plus the endpoint
 * name. Each one uses OkHttp's blocking execute(), so it must be called off the Android main
 * thread. An empty or null-parsing reply shows the server-down message and returns null. Any
 * exception is recorded to Crashlytics and also gives null.
 */
public class RequestWrapper {

    /**
     * FULL_PATH keeps its trailing slash, so every endpoint name below is appended with no leading
     * slash. It is not final, so any reassignment changes the target of every later call.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "admin.app.example", "webservice");
    /**
     * This type is used only for the avatar file part on devices below Android Q.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");

    /**
     * The caller decides between sending an id or not through business_customer_id (see below).
     * Every field except state and access_token is sent as text, even when it is empty.
     */
    public static MsgTypeResponse addEditBusinessCustomerProfile(int customer_id, String unit_lot_number, String street_number, String street_address,
                                                                 String suburb, String postcode, String pobox, int city_id, String state, double lat, double lon, int industry_type_id, String company_name,
                                                                 int business_customer_id, String email, int default_payment_method_id) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("add-edit-business-customer-profile")
                    .toString();
            // Each "" + value sends a null argument as the text "null". state and access_token are
            // added without it, so a null in either is passed on as null.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("customer_id", "" + customer_id)
                    .addFormDataPart("unit_lot_number", "" + unit_lot_number)
                    .addFormDataPart("street_number", "" + street_number)
                    .addFormDataPart("street_address", "" + street_address)
                    .addFormDataPart("suburb", "" + suburb)
                    .addFormDataPart("postcode", "" + postcode)
                    .addFormDataPart("po_box", "" + pobox)
                    .addFormDataPart("city_id", "" + city_id)
                    .addFormDataPart("state", state)
                    .addFormDataPart("lat", "" + lat)
                    .addFormDataPart("lon", "" + lon)
                    .addFormDataPart("business_name", "" + company_name)
                    .addFormDataPart("industry_type_id", "" + industry_type_id)
                    .addFormDataPart("default_payment_method_id", "" + default_payment_method_id)
                    .addFormDataPart("email1", "" + email)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            // -1 is the value that leaves the "id" part out. Any other value, including 0, is sent
            // as the id.
            if (business_customer_id != -1) {
                multipartBuilder.addFormDataPart("id", "" + business_customer_id);
            }
            MultipartBody requestBody = multipartBuilder.build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            // sendWebServiceError gets the raw body, before fixResponseObjects rewrites it, and it
            // is called on every response, not only failed ones.
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: add-edit-business-customer-profile" + response);
            // The emptiness check and the parse below both run on the rewritten string, not the
            // raw body.
            response = Utils.fixResponseObjects(response);

            // A null HTTP body leaves response as "", so it is handled the same way as an empty
            // reply.
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            // Gson returns null for a body that is the JSON literal null, which leads to the check
            // below. Malformed JSON throws instead and ends in the catch, with no server-down
            // message.
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                // This is the only method that calls sendWebServiceError a second time for the
                // same body, here after parsing gave null.
                sendWebServiceError(response, requestBodyToString(request), full_path);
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
     * This adds "os" and "new_number_format" to the caller's builder. FormBody.Builder.add
     * appends, so passing the same builder in twice sends each of these fields twice.
     */
    public static MsgTypeResponse editBasicCustomerProfile(FormBody.Builder formBuilder) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("edit-basic-customer-profile")
                    .toString();
            formBuilder.add("os", "android");
            // Only the two profile calls and the discussion call send new_number_format.
            formBuilder.add("new_number_format", "1");

            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: edit-basic-customer-profile" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * This is the universal-login variant. It sends universal_login=1 with no user_role and parses
     * the reply as a LoginResponse rather than a MsgTypeResponse.
     */
    public static LoginResponse resetPasswordUniversalLogin(String email) {

        String response = "";
        LoginResponse loginResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("company_id", Constants.COMPANY_ID)
                    .add("universal_login", "1")
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password universal_login" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            loginResponse = MainApplication.gson.fromJson(response, LoginResponse.class);

            if (loginResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return loginResponse;
    }

    /**
     * The role comes from the caller and is sent as is. A null userRole is not turned into the
     * text "null".
     */
    public static MsgTypeResponse resetPasswordByAccount(String email, String userRole) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_role", userRole)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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

    /**
     * This is the same call as resetPasswordByAccount with the role fixed to "customer".
     */
    public static MsgTypeResponse resetCustomerPassword(String email) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * Calling equalsIgnoreCase on company_id means a null company_id throws before any request is
     * made. The catch below then returns null. An empty string just leaves company_id out of the
     * form.
     */
    public static MsgTypeResponse resetContractorPassword(String email, String company_id) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            FormBody.Builder form = new FormBody.Builder();

            // company_id is only sent when one is given
            if (!company_id.equalsIgnoreCase(""))
                form.add("company_id", company_id);

            RequestBody requestBody = form
                    .add("os", "android")
                    .add("email", "" + email)

                    .build();



            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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

    /**
     * booking_id is sent as text. A null booking_id or email becomes the text "null".
     */
    public static MsgTypeResponse sendBookingConfirmationAsEmail(String booking_id, String email) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("send-booking-confirmation-email")
                    .toString();


            RequestBody requestBody = new FormBody.Builder()
                    .add("booking_id", "" + booking_id)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();


            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();

            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: send-booking-confirmation-email" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * Unlike the other methods, the request is built outside the try. An exception from the form
     * builder or from Request.Builder.url is not caught here and reaches the caller.
     */
    public static CustomerFaqs getAllGeneralFaqs(int page_number,int customer_id) {

        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-all-general-faqs")
                .toString();

        RequestBody requestBody = new FormBody.Builder()
                .add("access_token", CustomerUtils.accessToken)
                .add("customer_id", ""+customer_id)
                .add("page_number", ""+page_number)
                .add("os", "android")
                .build();

        Request request = new Request.Builder()
                .url(full_path)
                .post(requestBody)
                .build();

        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        Response responses = null;
        CustomerFaqs customerFaqs = null;
        try {
            responses = MainApplication.client.newCall(request).execute();
            // If the body is null, this method returns null without showing the server-down
            // message. The other methods show it in that case.
            if ( responses.body() != null) {
                String response = responses.body().string();

                sendWebServiceError(response, requestBodyToString(request), full_path);
                Log.i("RequestWrapper", " response: get-all-general-faqs" + response);
                response = Utils.fixResponseObjects(response);

                if (response == null || response.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                customerFaqs = MainApplication.gson.fromJson(response, CustomerFaqs.class);
                if (customerFaqs == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerFaqs;
    }


    /**
     * user_role is fixed to "customer", and the company comes from Constants.COMPANY_ID, not from
     * the caller.
     */
    public static CustomerTermsAndConditionsResponse getTermsAndConditions(int customer_id) {

        String response = "";
        CustomerTermsAndConditionsResponse responseObjects = null;

        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("get-terms-and-conditions")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("customer_id", "" + customer_id)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();

            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: get-terms-and-conditions" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            responseObjects = MainApplication.gson.fromJson(response, CustomerTermsAndConditionsResponse.class);

            if (responseObjects == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseObjects;
    }

    /**
     * The request is built inside the try, but the URL string is built before it, outside the try.
     */
    public static EmailResponse getCustomerEmailContent(int invoice_id,int customer_id) {
        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-email-content")
                .toString();
        EmailResponse emailResponse = null;
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("type", "invoice")
                    .add("id", "" + invoice_id)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            // The call runs before the log line, so if execute throws, this request is never
            // logged.
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (responses.body() != null) {
                response = responses.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: get-email-content customer" + response);
            // response starts as "" and is only replaced by a body string, so no null check is
            // made here. The body is parsed as is, without fixResponseObjects.
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            emailResponse = MainApplication.gson.fromJson(response, EmailResponse.class);

            if (emailResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return emailResponse;

    }


    /**
     * Only subject and body go through fixRequestObjects. attachment_full_path is added without
     * the "" + prefix, so a null there is not turned into the text "null" as the other fields are.
     * The reply is parsed without fixResponseObjects.
     */
    public static MsgResponse sendCustomerEmailContent(int invoice_id, String to, String cc, String subject
            , String body, int pdf_attachment, String attachment_full_path, int customer_id) {
        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("send-email-from-app")
                .toString();
        MsgResponse responseObjects = null;
        try {

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("type", "invoice")
                    .add("id", "" + invoice_id)
                    .add("to", "" + to)
                    .add("cc", "" + cc)
                    .add("subject", "" + Utils.fixRequestObjects(subject))
                    .add("body", "" + Utils.fixRequestObjects(body))
                    .add("pdf_attachment","" + pdf_attachment)
                    .add("attachment_full_path", attachment_full_path)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (responses.body() != null) {
                response = responses.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: send-email-from-app customer" + response);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseObjects = MainApplication.gson.fromJson(response, MsgResponse.class);
            if (responseObjects == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseObjects;
    }

    /**
     * The form parts go out in this order: avatar, extension, access_token, user_role,
     * customer_id, os. Any failure, including a missing file or an unreadable Uri, ends in the
     * catch and returns null.
     */
    public static MsgTypeResponse uploadCustomerAvatar(String imagePath, int customer_id) {
        try {
            String response = "";

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("upload-customer-avatar")
                    .toString();

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // lastIndexOf returns -1 when there is no slash, so index becomes 0 and the whole
            // string is the name. For example, "/sdcard/DCIM/photo.png" gives "photo.png".
            int index = imagePath.lastIndexOf("/") + 1;
            String attachmentName = imagePath.substring(index);
            // From Android Q on the path is a content Uri, read through the ContentResolver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver cR = MainApplication.getContext().getContentResolver();

                MediaType mediaType = MediaType.parse("image/jpg");
                Uri uri = Uri.parse(imagePath);
                multipartBuilder
                        .addFormDataPart("avatar", attachmentName, new InputStreamRequestBody(mediaType, cR, uri))


                        .addFormDataPart("extension", "jpg");
            } else {
                // A name with no dot gives lastIndexOf -1, so the extension is the whole name. For
                // example, "photo.png" gives "png", but "photo" gives "photo".
                String extension = attachmentName.substring(attachmentName.lastIndexOf(".") + 1);
                multipartBuilder
                        .addFormDataPart("avatar", attachmentName, RequestBody.create(MEDIA_TYPE, new File(imagePath)))


                        .addFormDataPart("extension", extension);
            }

            // The identity fields are appended after the file part, so they follow it in the
            // multipart body.
            RequestBody requestBody = multipartBuilder
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("customer_id", "" + customer_id)
                    .addFormDataPart("os", "android")
                    .build();


            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "Response upload-customer-avatar " + response);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // This method returns from inside the try, so the trailing return null is reached only
            // through the catch.
            return msgTypeResponse;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * The reply goes through fixResponseObjects before the emptiness check, as in the profile
     * calls.
     */
    public static MsgTypeResponse deleteCustomerAvatar(int customer_id) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("delete-customer-avatar")
                    .toString();

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: delete-customer-avatar " + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // This is the only method that checks authorisation. It shows the dialog but still
            // returns the parsed response to the caller.
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return msgTypeResponse;
    }


    /**
     * This method uses the access_token passed in rather than CustomerUtils.accessToken, which the
     * other customer calls read.
     */
    public static ChatWithOfficeResponse getChatsCustomerWithOffice(int customer_id,String access_token,int page_number) {

        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-customer-discussion")
                .toString();
        ChatWithOfficeResponse chatWithOfficeResponse = null;
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("customer_id", "" + customer_id)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", "" + page_number)
                    .build();
            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response get-customer-discussion " + response);
            // There is no emptiness check and no fixResponseObjects here. An empty body parses to
            // null and takes the server-down branch below.
            chatWithOfficeResponse = MainApplication.gson.fromJson(response, ChatWithOfficeResponse.class);


            if (chatWithOfficeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return chatWithOfficeResponse;
    }

}
