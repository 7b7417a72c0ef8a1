package au.jallemex.app.api;

import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.NotificationSeenReadResponse;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ImageTag;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers that each post a form to FULL_PATH plus an endpoint name. They use the blocking
 * execute() call, so they must run off the Android main thread. Each returns null when the reply
 * is empty or unparsable, when the device is offline, or when an exception is thrown before a
 * result is parsed.
 */
public class RequestWrapper {

    public static String FULL_PATH = PROTOCOL + "://" + "admin.service.example" + "/" + "webservice" + "/";

    public static ServiceAvailabilityResponse getAllServicesAvailability() {
        ServiceAvailabilityResponse MsgObject = null;
        try {

            String url = FULL_PATH + "get-services";

            // The access token is read when this line runs. If there is no login user, the failure
            // is caught below and the flag is cleared.
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID).build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // The request is logged only after execute() returns, so a call that throws during
            // execution never reaches the log.
            Response response = MainApplication.client.newCall(request).execute();
            // the request body carries the access token, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            String responseStr = "";
            if (response.body() != null) {
                // OkHttp's string() reads and consumes the body, so it is read once into
                // responseStr and never touched again.
                responseStr = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-services " + responseStr);
            // The raw reply is reported before fixResponseObjects rewrites it, so the error report
            // sees exactly what the server sent.
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            responseStr = Utils.fixResponseObjects(responseStr);
            // Checking for null covers a null result from Utils.fixResponseObjects as well as an
            // empty reply.
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                // Every failure path, including the catch block, sets the ServiceAvailabilityData
                // flag to false. The success path leaves the flag unchanged.
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, ServiceAvailabilityResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            } else {
                // A reply that is not authorized still comes back as a non-null object after the
                // dialog is shown. Callers must check getAuthrezed() themselves before using the
                // data.
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            // Any failure lands here, including network I/O, JSON parsing, and errors from the
            // login user lookup. MsgObject stays null unless parsing had already finished, for
            // example when the dialog call itself throws.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
        }

        return MsgObject;
    }
    /**
     * servicePosition is sent unchanged as service_id in decimal text, so 7 becomes "7".
     */
    public static ServicesAvailabilityAddDeleteResponse sendAvailabilityData(int servicePosition) {
        ServicesAvailabilityAddDeleteResponse MsgObject = null;
        String responseStr="";
        try {

            String url = FULL_PATH + "contractor-service-cities-availablitiy";

           // The connectivity check comes before any request is built. Offline, the user gets a
           // message and the method returns null without a network call.
           if (MainApplication.isConnected) {

                FormBody formBody;

                 formBody = new FormBody.Builder()
                         .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("service_id", servicePosition+"")
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
               Log.i("RequestWrapper", "Request: " + request);

               Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor-service-cities-availablitiy " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                responseStr = Utils.fixResponseObjects(responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, ServicesAvailabilityAddDeleteResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return MsgObject;
    }
    /**
     * The caller's builder is extended in place. FormBody.Builder.add appends fields, so passing
     * the same builder to a second call would send access_token, os and new_number_format twice.
     */
    public static EmailResponse getEmailContent(FormBody.Builder builder) {
        EmailResponse MsgObject = null;

        String url = FULL_PATH + "get-email-content";

        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();

                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: get-email-content " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                // The raw text goes straight to gson here without fixResponseObjects, so only an
                // empty reply is caught before parsing.
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, EmailResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }

        return MsgObject;
    }
    public static MsgResponse emailPhotosToCustomer(FormBody.Builder builder) {
        MsgResponse MsgObject = null;

        String url = FULL_PATH + "contractor/email-photos-to-customer";
        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor/email-photos-to-customer " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return MsgObject;
    }
    public static MsgResponse sendSMSToCustomer(FormBody.Builder builder) {
        MsgResponse MsgObject = null;
        String url = FULL_PATH + "contractor/send-sms-to-customer";
        if (MainApplication.isConnected) {
            try {
                 FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor/send-sms-to-customer " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }
        return MsgObject;
    }
    public static MsgResponse sendEmailContent(FormBody.Builder builder) {
        MsgResponse MsgObject = null;

        String url = FULL_PATH + "send-email-from-app";

        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: send-email-from-app " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return MsgObject;
    }
    /**
     * No access_token is added here, so this call can be made without a logged-in user. The
     * caller's builder must carry every other field the endpoint needs.
     */
    public static MsgResponse sendEmailToCompany(FormBody.Builder builder) {
        MsgResponse MsgObject = null;
        String url = FULL_PATH + "send-email-to-company-enquiries-email";
        if (MainApplication.isConnected) {
            try {

                FormBody formBody;

                // The same builder is reused and these fields are appended to whatever the caller
                // already added.
                builder
                        .add("os", "android")
                        .add("new_number_format", "1");
                formBody = builder.build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: send-email-to-company-enquiries-email " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                // The reply is not checked for authorization, so callers get the object whatever
                // its authorized state.
                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            // The offline path uses MsgNoInternetConnection rather than MsgInternetIsOffline,
            // which the other methods use.
            MsgWrapper.MsgNoInternetConnection();
        }


        return MsgObject;
    }

    /**
     * Synchronized on RequestWrapper.class, so concurrent read-notification calls run one request
     * at a time. It is the only static synchronized method here, so no other method waits on this
     * lock.
     */
    public synchronized static NotificationSeenReadResponse sendReadNotification(FormBody.Builder builder) {
        NotificationSeenReadResponse MsgObject = null;
        try {

            String url = FULL_PATH + "ios-update-notification-read";

            // The caller's builder is extended in place, as in the other builder-taking methods.
            FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            sendWebServiceError(responseStr, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: ios-update-notification-read   " + responseStr);
            // The null check that follows covers a null result from fixResponseObjects.
            responseStr = Utils.fixResponseObjects(responseStr);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, NotificationSeenReadResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return MsgObject;
    }

    /**
     * Unlike sendReadNotification, this method is not synchronized and does not report the raw
     * reply through sendWebServiceError.
     */
    public static NotificationSeenReadResponse sendSeenNotification() {
        NotificationSeenReadResponse MsgObject = null;
        try {

            String url = FULL_PATH + "ios-update-notification-seen";

            // Only the token and the two fixed fields are sent, so the call carries no
            // notification id.
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            Log.i("RequestWrapper", "response: ios-update-notification-seen  " + responseStr);
            // The reply is rewritten before the emptiness check, so a reply that
            // fixResponseObjects turns into null also returns null.
            responseStr = Utils.fixResponseObjects(responseStr);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, NotificationSeenReadResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return MsgObject;
    }


    /**
     * Fetches the image tag list and stores each tag through ImageTag.save(). The "image-tags"
     * flag becomes true only after every tag has been saved. It becomes false on an empty reply or
     * any exception, and stays unchanged when gson returns null.
     */
    public static void saveImageTags() {

        try {
            String url = FULL_PATH + "get-image-tags";

            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("updated_tags", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }

            Log.i("RequestWrapper", "response: get-image-tags " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            // An empty reply sets the flag to false without parsing. A reply that parses to null
            // leaves the flag as it was.
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
                return;
            }

            GetTagsResponse tagObjects = MainApplication.gson.fromJson(responseStr, GetTagsResponse.class);
            if (tagObjects != null) {

                // If getImageTags() returns null, size() throws. The catch block then sets the
                // "image-tags" flag to false.
                List<ImageTag> tags = tagObjects.getImageTags();
                // A fresh ImageTag is built for each entry, so only the tag id and name are copied
                // into what gets saved.
                for (int i = 0; i < tags.size(); i++) {
                    ImageTag tag = new ImageTag();
                    tag.setActualImageTagId(tags.get(i).getActualImageTagId());
                    tag.setIamgeTagName(tags.get(i).getIamgeTagName());
                    tag.save();


                }
                // This line is reached only when every save() call above returned without
                // throwing.
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", true);
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
        }
    }

    // save tags from the images details page
    public static void saveImageTagsForImagesDetails() {

        try {
            String url = FULL_PATH + "get-image-tags";

            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("updated_tags", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }

            Log.i("RequestWrapper", "response: get-image-tags " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
                return;
            }

            GetTagsResponse tagObjects = MainApplication.gson.fromJson(responseStr, GetTagsResponse.class);
            if (tagObjects != null) {

                List<ImageTag> tags = tagObjects.getImageTags();
                // Only the tag id and name are copied into each new ImageTag before it is saved.
                for (int i = 0; i < tags.size(); i++) {
                    ImageTag tag = new ImageTag();
                    tag.setActualImageTagId(tags.get(i).getActualImageTagId());
                    tag.setIamgeTagName(tags.get(i).getIamgeTagName());
                    tag.save();


                }
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", true);
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
        }
    }

    /**
     * There is no isConnected check here. When offline, the failure surfaces as an exception from
     * execute(), is recorded, and the method returns null without showing the offline message.
     */
    public static AddPaymentResponse removeRefunds(int visitId, int refundId) {
        AddPaymentResponse ShowObject = null;
        String responseStr = "";
        try {

            FormBody body = null;


            String url = FULL_PATH + "delete-refund";
            // Both ids are sent as decimal text. return_merged_visits=1 is sent with every refund
            // call in this class.
            body = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("id", refundId + "")
                    .add("booking_id", visitId + "")
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(body).build();
            // The request is logged only after execute() returns, so a failed call is not logged.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);

            if (response.body() != null) {
                responseStr = response.body().string();
            }


            Log.i("RequestWrapper", "response: delete-refund " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            // Any non-empty reply is parsed as-is, without fixResponseObjects.
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
             return null;
            }

            ShowObject = MainApplication.gson.fromJson(responseStr, AddPaymentResponse.class);

            if (ShowObject == null) {
                ShowErrorMessageServerDown();
             return null;
            } else {
                if (!ShowObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return ShowObject;
    }

    /**
     * Posts to the same add-edit-refund endpoint with the same fields as postAddEditRefund, so
     * both methods build identical requests from the caller's builder.
     */
    public static EditPaymentResponse postEditRefund(FormBody.Builder builder) {
        EditPaymentResponse ShowObject = null;
        String responseStr = "";
        try {


            String url = FULL_PATH + "add-edit-refund";
            // Offline, no request is sent, a message is shown, and null is returned.
            if (MainApplication.isConnected) {
                FormBody body = null;

                body = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(body).build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                if (response.body() != null) {
                    responseStr = response.body().string();
                }

                // The raw reply is reported before fixResponseObjects rewrites it.
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response: add-edit-refund " + responseStr);
                // fixResponseObjects may return null, which the next check treats the same as an
                // empty reply.
                responseStr = Utils.fixResponseObjects(responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                   ShowErrorMessageServerDown();
                 return null;
                }
                ShowObject = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
                if( ShowObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                else {
                    if (!ShowObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return ShowObject;
    }

    /**
     * Same request and handling as postEditRefund, plus a second log line showing the text after
     * fixResponseObjects.
     */
    public static EditPaymentResponse postAddEditRefund(FormBody.Builder builder) {
        EditPaymentResponse ShowObject = null;
        String responseStr = "";
        try {


            String url = FULL_PATH + "add-edit-refund";
            // Offline, no request is sent, a message is shown, and null is returned.
            if (MainApplication.isConnected) {
                FormBody body = null;

                body = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(body).build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                if (response.body() != null) {
                    responseStr = response.body().string();
                }

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response: add-edit-refund " + responseStr);
                responseStr = Utils.fixResponseObjects(responseStr);
                // This logs the rewritten text, so comparing it with the line above shows what
                // fixResponseObjects changed.
                Log.i("RequestWrapper", "responseString add-edit-refund " + responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                 return null;
                }
                // Parsing runs on the rewritten text, not on the raw reply sent to
                // sendWebServiceError.
                ShowObject = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
                if( ShowObject == null) {
                    ShowErrorMessageServerDown();
                 return null;
                }
                else {
                    if (!ShowObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return ShowObject;
    }

}
