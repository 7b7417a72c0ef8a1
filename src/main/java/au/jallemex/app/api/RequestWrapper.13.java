package au.jallemex.app.api;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.api.respone.bookingDetails.DeclineVisitResponse;
import au.jallemex.app.api.respone.profile.AddEditInsuransResponse;
import au.jallemex.app.api.respone.profile.AddEditLicenceResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.editview.myNewServiceAttr;
import au.jallemex.app.service.TrackingServiceNew;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Every method here sends one blocking POST through OkHttp's execute(), so it has to run off the
 * Android main thread. It returns the parsed response, or null when the body parses to nothing. If
 * an exception is thrown, it returns whatever the result variable held at that moment, after
 * recording the exception in Crashlytics.
 */
public class RequestWrapper {

    /**
     * This is built once, when the class loads, and ends in "/" so endpoint names can be appended
     * directly. For example, FULL_PATH + "edit-bank-info" gives
     * "<PROTOCOL>://admin.backend.example/webservice/edit-bank-info". The field is not final, so
     * assigning it later changes every endpoint built after that.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example", "webservice");
    /**
     * This is used only for the file-based avatar upload below Android 10. The content-Uri branch
     * uses "image/jpg" instead.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");


    public static MsgTypeResponse EditBusinessInfo(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-business-info";
            // This appends to the caller's builder rather than a copy. Passing the same builder to
            // a second call would send access_token, os and new_number_format twice, so give each
            // call a fresh builder. If getLoginUser() returns null, the NullPointerException lands
            // in the catch and null is returned.
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                // An OkHttp body can be read only once, so the text is kept in responseString and
                // reused from here on.
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response edit-business-info " + responseString);
            // This receives the raw server text, before fixResponseObjects rewrites it.
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            // Gson returns null for an empty body. That is how an empty or missing response
            // reaches the server-down message below.
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // A not-authorised result still shows the dialog and is then returned to the caller
            // like any other.
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }



    public static MsgTypeResponse EditBankInfo(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-bank-info";
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response edit-bank-info " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }



    /**
     * The caller fills in the licence fields on the multipart builder. The token, os and
     * number-format parts are appended after them.
     */
    public static AddEditLicenceResponse addEditContractorLicence(MultipartBody.Builder multipartBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditLicenceResponse addEditLicenceResponse = null;
        try {
            String URL = FULL_PATH + "add-edit-contractor-licence";
            RequestBody formBody = multipartBuilder
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response add-edit-contractor-licence " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            addEditLicenceResponse = MainApplication.gson.fromJson(responseString, AddEditLicenceResponse.class);
            if (addEditLicenceResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditLicenceResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditLicenceResponse;

    }




    /**
     * This works like addEditContractorLicence, but against the insurance endpoint and response
     * type.
     */
    public static AddEditInsuransResponse addEditContractorInsurance(MultipartBody.Builder multipartBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditInsuransResponse addEditInsuransResponse = null;
        try {
            String URL = FULL_PATH + "add-edit-contractor-insurance";



            RequestBody formBody = multipartBuilder
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response add-edit-contractor-insurance " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            addEditInsuransResponse = MainApplication.gson.fromJson(responseString, AddEditInsuransResponse.class);
            if (addEditInsuransResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditInsuransResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditInsuransResponse;

    }


    /**
     * The id is sent as its decimal text, so 17 becomes "17".
     */
    public static MsgTypeResponse deleteContractorLicence(int licence_id) {
        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String URL = FULL_PATH + "delete-licence";

            RequestBody formBody = new FormBody.Builder()
                    .add("licence_id", licence_id + "")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response delete-licence " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * This follows the same pattern as EditBusinessInfo. Only the endpoint differs.
     */
    public static MsgTypeResponse editDiscussionVisibility(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-discussion-visibility";
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response edit-discussion-visibility " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            responseString = Utils.fixResponseObjects(responseString);

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);



            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * filePath is a content Uri string on Android 10 and later, and a plain file path below that.
     * Unlike the other calls, any exception here returns null explicitly.
     */
    public static MsgTypeResponse uploadContractorPhoto(String filePath) {


        Request request;
        Response response = null;
        String responseString = "";


        MsgTypeResponse msgTypeResponse = null;

        try {

            String URL = FULL_PATH + "upload-contractor-photo";

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);


            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // From Android 10 the path is a content Uri, so the image is streamed through the ContentResolver
                ContentResolver r = MainApplication.getContext().getContentResolver();
                Uri fileUri = Uri.parse(filePath);
                // The extension field is fixed to "jpg" here, whatever the Uri points at, because
                // a content Uri carries no usable file suffix.
                multipartBuilder.addFormDataPart("avatar", filename, new InputStreamRequestBody(MediaType.parse("image/jpg"), r, fileUri))
                        .addFormDataPart("extension", "jpg")
                ;


            } else {
                // This is the text after the last ".", so "a.b.png" gives "png". A name without a
                // dot gives the whole name, since -1 + 1 = 0.
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                multipartBuilder.addFormDataPart("avatar", filename, RequestBody.create(MEDIA_TYPE, new File(filePath)))
                        .addFormDataPart("extension", ext);
            }


            multipartBuilder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android");

            RequestBody formBody;
            formBody = multipartBuilder.build();

            Log.i("sss", formBody + "");
            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response upload-contractor-photo " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            // This response is not passed through fixResponseObjects. An empty body is caught
            // here, before Gson would turn it into null.
            if (responseString.isEmpty()) {

                sendWebServiceError(responseString, requestBodyToString(request), URL);

                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return msgTypeResponse;
    }


    public static MsgResponse changeComplaintStatus(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        MsgResponse msgResponse = null;
        try {
            String URL = FULL_PATH + "change-complaint-status";

            // This appends to the caller's builder, like the other form calls. It also adds the
            // fixed "return_merged_visits" flag.
            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response change-complaint-status " + responseString);


            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // MsgResponse exposes its flag through getAuthrezed(), not isAuthrezed().
            if (!msgResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgResponse;

    }



    /**
     * This has the same request and parsing steps as addScheduledVisit and editScheduledVisit,
     * against the complaint endpoint.
     */
    public static AddEditScheduledVisitResponse addScheduleForComplaint(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "add-schedule-for-complaint";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            // The body text is captured once for the log. sendWebServiceError below converts the
            // request again.
            String reuest = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + reuest);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response add-schedule-for-complaint " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }


    /**
     * This has the same field set as addScheduleForComplaint, including return_merged_visits,
     * against the add-scheduled-visit endpoint.
     */
    public static AddEditScheduledVisitResponse addScheduledVisit(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "add-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response add-scheduled-visit " + responseString);


            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }



    /**
     * This has the same field set as addScheduledVisit, against the edit-scheduled-visit endpoint.
     */
    public static AddEditScheduledVisitResponse editScheduledVisit(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "edit-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response edit-scheduled-visit " + responseString);


            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }



    /**
     * Once a non-null response is parsed, this may also stop the tracking service, whether or not
     * the decline succeeded or was authorised.
     */
    public static DeclineVisitResponse declineScheduledVisit(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        DeclineVisitResponse msgResponse = null;
        try {
            String URL = FULL_PATH + "decline-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            Log.i("RequestWrapper", "response: decline-scheduled-visit " + responseString);
            responseString = Utils.fixResponseObjects(responseString);


            // The empty check runs after fixResponseObjects, so it tests the rewritten text, not
            // the raw body.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(responseString, DeclineVisitResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // No visits with pending actions left today, so location tracking is no longer needed
            List<BookingMultipleDays> bmds= BookingMultipleDays.getTodayDatesWithAction();
            // A null list is treated the same as an empty one.
            if(bmds==null || bmds.isEmpty()){
                // This uses the last recorded activity as the Context. If that throws, the catch
                // still returns the already parsed msgResponse, so a non-null result does not
                // prove the service was stopped.
                Intent intent =new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(intent);

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgResponse;


    }

    /**
     * This sends only the token, os and number-format fields. No caller data goes with it.
     */
    public static MsgTypeResponse deleteProfileAvatar() {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "delete-profile-avatar";
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), URL);

            Log.i("RequestWrapper", "response: delete-profile-avatar " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;


    }

    /**
     * Unlike the other calls, this one reads the response by hand with JSONObject. Its Result
     * comes from "Msg" on success and from "old_booking" on failure. No authorisation check is
     * made here.
     */
    public static SaveBookingOFResponse addEditDeleteBookingAndroid(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        SaveBookingOFResponse addEditServiceResponse = null;

        try {
            String URL = FULL_PATH + "save-service";

            RequestBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            String strReqst = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + strReqst);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            Log.i("RequestWrapper", " response: save-service " + responseString);

            // This stores the raw, unfixed response text before the empty check, so it is set even
            // when this method then returns null.
            myNewServiceAttr.setResponseString(responseString);


            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            JSONObject mainJson = new JSONObject(responseString);
            // The object exists before any field is read. If "IsSuccess", "Msg" or "old_booking"
            // is missing, the JSONException is caught and a partly filled object is returned
            // instead of null.
            addEditServiceResponse = new SaveBookingOFResponse();


            addEditServiceResponse.setIsSuccess(mainJson.getBoolean("IsSuccess"));
            // getBoolean throws rather than defaulting when the key is absent. Because the flag
            // was already set on the line above, this second read cannot fail.
            if (mainJson.getBoolean("IsSuccess")) {
                JSONObject msgJsonObject = mainJson.getJSONObject("Msg");


                addEditServiceResponse.setResult(MainApplication.gson.fromJson(msgJsonObject.toString(),SaveBookingOFResponse.Result.class));

                // The whole response is parsed a second time only to take service_products from
                // the top level. Everything else from this parse is discarded.
                SaveBookingOFResponse sBOFR = MainApplication.gson.fromJson(responseString, SaveBookingOFResponse.class);
                addEditServiceResponse.setService_products(sBOFR.getService_products());

            } else {
                // On failure the server sends the unchanged booking in "old_booking" and the error in "Msg"
                JSONObject msgJsonObject = mainJson.getJSONObject("Msg");
                JSONObject oldBokingObject = mainJson.getJSONObject("old_booking");

                // On failure, Result holds the booking as the server still has it, not the values
                // that were sent.
                addEditServiceResponse.setResult(MainApplication.gson.fromJson(oldBokingObject.toString(), SaveBookingOFResponse.Result.class));



                // This keeps the raw "Msg" JSON object, so the caller can read the error content.
                addEditServiceResponse.setMsgObject(msgJsonObject);
                SaveBookingOFResponse sBOFR = MainApplication.gson.fromJson(responseString, SaveBookingOFResponse.class);
                addEditServiceResponse.setService_products(sBOFR.getService_products());


            }
        } catch (Exception e) {
            // This is a nested try so that a failure while recording the exception is itself
            // recorded, and it still does not leave this method.
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                e2.printStackTrace();
            }

        }


        return addEditServiceResponse;

    }

}
