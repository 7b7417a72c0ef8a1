package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddApparatusResponse;
import au.jallemex.app.api.respone.profile.AddVehicleResponse;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Web service calls that edit, add and delete contractor records such as
 * vehicles, employees, equipment, owners and apparatus.
 */
public class RequestWrapper {

    /**
     * Endpoint names are appended directly, e.g. FULL_PATH + "profile" ends in
     * "/webservice/profile", so the trailing slash must stay.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "backend.example",
            "webservice");

    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");

    /**
     * Asks the server for edit access to one booking. Returns null when the call throws or the
     * body parses to nothing, and shows the server-down message only in the second case.
     */
    public static EditPaymentResponse RequestEditAccess(int bookingId) {
        EditPaymentResponse editPaymentResponse = null;
        try {
            String url = FULL_PATH + "request-edit-access";
            // Every call in this class sends the access token with os "android" and
            // new_number_format "1".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // execute() blocks until the server answers, so these methods are meant to run off the
            // main thread; on the main thread Android's default policy throws, and the catch below
            // turns that into a null result.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            // body().string() reads and closes the body and can be called only once, so the text
            // is kept in responseStr for logging, error reporting and parsing.
            if (response.body() != null)
                responseStr = response.body().string();
            // sendWebServiceError receives the raw text before fixResponseObjects rewrites it.
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: request-edit-access " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            editPaymentResponse = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
            if (editPaymentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            // Any failure, network or parsing, lands here and the method returns null.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return editPaymentResponse;
    }



    /**
     * Loads the contractor profile. Returns null on any failure or empty reply. An unauthorized
     * reply is still returned after the dialog is shown.
     */
    public static ProfileResponse getProfileData() {
        String url = FULL_PATH + "profile";
        ProfileResponse profileResponse = null;
        try {
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            // The relaxed policy is set on the calling thread and stays in force after this method
            // returns, so the blocking call below is not flagged even on the main thread.
            if (android.os.Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response profile" + responseStr);
            // Unlike the other calls, the profile body is parsed as it arrives, without
            // Utils.fixResponseObjects.
            profileResponse = MainApplication.gson.fromJson(responseStr, ProfileResponse.class);
            if (profileResponse == null) {
                // The ContractorProfile web service flag is cleared on both failure paths, the
                // empty parse here and the exception below. It is never set to true in this
                // method.
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
                ShowErrorMessageServerDown();
                return null;
            }
            // The dialog does not stop the method, so callers still get the parsed object and must
            // check the flag themselves.
            if (!profileResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
            e.printStackTrace();
        }


        return profileResponse;
    }
    /**
     * Deletes one chemicals record by id. Returns null if the call throws or the reply parses to
     * nothing. An unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteContractorChemicals(int id) {
        String url = FULL_PATH + "delete-contractor-chemicals";
        MsgTypeResponse msgTypeResponse = null;
        try {
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-chemicals " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }
    /**
     * Deletes one apparatus record by id, with the same null and unauthorized handling as
     * deleteContractorChemicals.
     */
    public static MsgTypeResponse deleteContractorApparatus(int id) {
        String url = FULL_PATH + "delete-contractor-apparatus";
        MsgTypeResponse msgTypeResponse = null;
        try {

            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-apparatus " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Adds a vehicle and its photos in one multipart POST. Errors are only logged here, not
     * recorded in Crashlytics as the form calls do, and the server-down message is never shown.
     */
    public static AddVehicleResponse postVehicle(ContractorVehicleResponse vehicle, ArrayList<String> paths) {
        // Starts as an empty response rather than null, so a failure before parsing returns this
        // blank object. If Gson yields null, the auth check below throws, the catch swallows it,
        // and null is returned.
        AddVehicleResponse addVehicleResponse = new AddVehicleResponse();
        String url = FULL_PATH + "add-contractor-vehicle";
        try {

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder = multipartBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("registration_number", vehicle.getRegistrationNo())
                    .addFormDataPart("model", vehicle.getModle())
                    .addFormDataPart("make", vehicle.getModelYear() + "")
                    .addFormDataPart("colour", vehicle.getColor())
                    .addFormDataPart("newMake", vehicle.getMake() + "")
                    .addFormDataPart("type", "add")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("attachCount", paths.size() + "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (int i = 0; i < paths.size(); i++) {
                    ContentResolver cR = MainApplication.getContext().getContentResolver();
                    MediaType type = MediaType.parse("image/jpg");
                    InputStreamRequestBody fileURI = new InputStreamRequestBody(type, cR, Uri.parse(paths.get(i)));
                    String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                    multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, fileURI).addFormDataPart("ext" + i, "jpg");
                }
            } else {
            for (int i = 0; i < paths.size(); i++) {
                String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                // Below Q each entry is a file path: "/sdcard/DCIM/a.png" gives the name "a.png"
                // and the extension "png". A name without a dot yields the whole name as the
                // extension, because lastIndexOf returns -1 and the substring starts at 0.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, RequestBody.create(MEDIA_TYPE,
                        new File(paths.get(i)))).addFormDataPart("ext" + i, extension);
            }
            }
            RequestBody requestBody = multipartBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-vehicle " + responseStr);

            // This path does not run the body through Utils.fixResponseObjects before parsing.
            addVehicleResponse = MainApplication.gson.fromJson(responseStr, AddVehicleResponse.class);
            if (!addVehicleResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }
        } catch (Exception e) {
            Log.e("Debug", "tvError: " + e.getMessage(), e);

        }

        return addVehicleResponse;
    }

    /**
     * Posts to the same endpoint as postVehicle. The type "edit" and the vehicle id make it an
     * update of an existing vehicle rather than a new one. Null and error handling match
     * postVehicle.
     */
    public static AddVehicleResponse editVehicle(ContractorVehicleResponse vehicle, ArrayList<String> paths) {
        AddVehicleResponse addVehicleResponse = new AddVehicleResponse();

        String url = FULL_PATH + "add-contractor-vehicle";

        try {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder = multipartBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("registration_number", vehicle.getRegistrationNo())
                    .addFormDataPart("make", vehicle.getModelYear() + "")
                    .addFormDataPart("model", vehicle.getModle())
                    .addFormDataPart("colour", vehicle.getColor())
                    .addFormDataPart("newMake", vehicle.getMake())
                    .addFormDataPart("type", "edit")
                    .addFormDataPart("id",vehicle.getVehicleId()+"")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("attachCount", paths.size() + "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                for (int i = 0; i < paths.size(); i++) {
                    ContentResolver cR = MainApplication.getContext().getContentResolver();
                    MediaType type = MediaType.parse("image/jpg");
                    InputStreamRequestBody fileURI = new InputStreamRequestBody(type, cR, Uri.parse(paths.get(i)));
                    String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                    // Part names and the ext values follow the same indexed scheme as in
                    // postVehicle, so the server reads both requests the same way.
                    multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, fileURI).addFormDataPart("ext" + i, "jpg");
                }
            } else {
            for (int i = 0; i < paths.size(); i++) {
                String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, RequestBody.create(MEDIA_TYPE,
                        new File(paths.get(i)))).addFormDataPart("ext" + i, extension);
            }
            }
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-vehicle " + responseStr);

            addVehicleResponse = MainApplication.gson.fromJson(responseStr, AddVehicleResponse.class);
            if (!addVehicleResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }
        } catch (Exception e) {
            Log.e("Debug", "tvError: " + e.getMessage(), e);
        }
        return addVehicleResponse;
    }


    /**
     * Deletes one employee by id. Returns null if the call throws or the reply parses to nothing.
     * An unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteEmployee(int id) {
        String url = FULL_PATH + "delete-contractor-employee";
        MsgTypeResponse msgTypeResponse = null;
        try {

            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-employee" + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            // The rewritten text is logged a second time, after fixResponseObjects, next to the
            // raw text logged above.
            Log.i("RequestWrapper", "response : delete-contractor-employee" + responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * Deletes one equipment record by id, with the same null and unauthorized handling as
     * deleteEmployee.
     */
    public static MsgTypeResponse deleteContractorEquipment(int id) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "delete-contractor-equipment";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-equipment " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * Deletes one vehicle by id. Photos go through no separate call here; only the id is sent.
     */
    public static MsgTypeResponse deleteVehicle(int id) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "delete-contractor-vehicle";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-vehicle " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;
    }

    /**
     * Sends the new password exactly as given; no length or content check happens in this method.
     * Returns null if the call throws or the reply parses to nothing.
     */
    public static MsgProfileResponse ChangePass(String str) {
        String responseStr = "";
        MsgProfileResponse response1 = null;
        try {
            String url = FULL_PATH + "change-contractor-password";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_password", str)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            // The body holds the new password, so only the request line is logged and reported
            Log.i("RequestWrapper", "Request: " + request);

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, request.toString(), url);
            Log.i("RequestWrapper", "Response change-contractor-password " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, MsgProfileResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
            Log.i("RequestWrapper", "response :change-contractor-password " + responseStr);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }


    /**
     * Deletes one owner by id. Returns null if the call throws or the reply parses to nothing. An
     * unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteOwner(int id) {
        String str = "";
        MsgTypeResponse response1 = null;
        try {

            String url = FULL_PATH + "delete-contractor-owner";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                str = response.body().string();
            sendWebServiceError(str, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-owner" + str);

            str = Utils.fixResponseObjects(str);
            response1 = MainApplication.gson.fromJson(str, MsgTypeResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
            Log.i("RequestWrapper", "response string: delete-contractor-owner " + str);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }



    /**
     * Adds one free-text apparatus entry, sent unchanged as other_apparatus. Returns null if the
     * call throws or the reply parses to nothing.
     */
    public static AddApparatusResponse addContractorApparatus(String string) {
        String responseStr = "";
        String url = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response1 = null;
        try {

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", string)
                    .add("type", "add")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-apparatus " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, AddApparatusResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }


    /**
     * Posts to the same endpoint as addContractorApparatus. The type "edit" and apparatus_id turn
     * it into an update of that entry.
     */
    public static AddApparatusResponse editContractorApparatus(String string, int apparatus_id) {
        String responseStr = "";
        AddApparatusResponse response1 = null;
        String url = FULL_PATH + "add-contractor-apparatus";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", string)
                    .add("type", "edit")
                    .add("id", apparatus_id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response edit add-contractor-apparatus " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, AddApparatusResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }


}
