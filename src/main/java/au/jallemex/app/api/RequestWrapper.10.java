package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingRateResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddEquipmentResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestWrapper {
    /**
     * Ends with "/" so endpoint names are appended directly, as in FULL_PATH +
     * "get-all-property-type".
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "admin.backend.example", "webservice");
    /**
     * Shared by customerUploadPhotoNew and contractorUploadPhotoNew.
     */
    public static String PTHOT_UPLOAD_PATH = FULL_PATH + "image-upload";

    /**
     * Used only for file-path uploads below Android 10. Content-URI uploads declare image/jpg
     * instead.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");


    /**
     * For customers this sends the token, customer id and role; otherwise only the company id.
     * Returns null on an empty or unparseable reply, where the server-down message is shown. Also
     * returns null on any exception, where no message is shown.
     */
    public static GetAllPropertyTypeResponse getCustomerPropertyTypes(int customerId, boolean isCustomer) {
        try {
            final String url = FULL_PATH + "get-all-property-type";

            FormBody.Builder builder = new FormBody.Builder();
            if (isCustomer) {
                builder.add("access_token", CustomerUtils.accessToken);
                builder.add("customer_id", customerId + "");
                builder.add("os", "android").add("new_number_format", "1");
                builder.add("user_role", "customer");
            } else {
                builder.add("company_id", Constants.COMPANY_ID);
            }
            FormBody requestBody = builder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();



            // The body is rendered once for this log before the call and again for the error
            // report after it.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            // Reports the raw response text, before fixResponseObjects rewrites it.
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString get-all-property-type " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            // A null or empty result from fixResponseObjects is treated as the server being down.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            GetAllPropertyTypeResponse getAllPropertyTypeResponse = MainApplication.gson.fromJson(responseString, GetAllPropertyTypeResponse.class);
            if (getAllPropertyTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return getAllPropertyTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Returns false when building or sending throws. Otherwise it returns true only for a 2xx
     * status.
     */
    public static boolean customerUploadPhotoNew(String bookingId, String serviceId, String imageType , String comment
            , List<String> filePaths , String accessToken ,int customerId , int sendNotification) {
        try {

            String url = PTHOT_UPLOAD_PATH;

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("service", serviceId)
                    .addFormDataPart("imageType", imageType)
                    .addFormDataPart("created", "" + CustomerUtils.sdfDateTimeToSend.format(Calendar.getInstance().getTime()))
                    .addFormDataPart("comment", CustomerUtils.fixRequestObjects("" + comment))
                    .addFormDataPart("customer_id", "" + customerId)
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("send_notification", "" + sendNotification)
                    .addFormDataPart("bookingId", bookingId);

            // Declared outside the loops because its final value becomes the count field below.
            int i = 0;
            // From Android 10 (Q) each entry is a content URI string opened through the
            // ContentResolver. Below that each entry is a file path. Callers must pass the form
            // that matches the running version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (;i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    // Every content-URI part is declared image/jpg and given extension "jpg",
                    // whatever the source format is.
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    // Parts are numbered imageFile0/ext0, imageFile1/ext1 and so on. The shared
                    // index ties each file to its extension field.
                    builder.addFormDataPart("imageFile" + i , fileName + ".jpg" , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
                // content-URI uploads are sent with a count of 0
                i = 0;
            }else {
                for (;i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    // The extension is everything after the last ".". "/sdcard/Pictures/photo.png"
                    // gives "png", and a name without a dot yields the whole name.
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    // The file is read when the body is written, not here. A missing or unreadable
                    // file fails at that point, is caught below, and the method returns false.
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }
            // On the file-path branch i ends at filePaths.size(), so three paths send count "3".
            builder.addFormDataPart("count", i + "");
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            // The body is read only for the log. The result depends solely on the HTTP status, so
            // a 2xx reply carrying an error payload still returns true.
            if (response.body() != null)
                Log.i("RequestWrapper","Response: image-upload " + response.body().string());
            return response.isSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }




    // Image upload
    public static MsgTypeResponse imageUploadQuestionsCustomer(String article_Id , String question_Id ,
                                                               List<String> filePaths ,String accessToken ,int customerId) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "base/upload-image";
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token",accessToken)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("os", "android").addFormDataPart("new_number_format", "1")
                    .addFormDataPart("count", "" + filePaths.size())
                    .addFormDataPart("question_id", "" + question_Id)
                    .addFormDataPart("booking_id", "" + article_Id);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (int i = 0; i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }



            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();
            String requestStr = request + "\n " + requestBodyToString(request);
            Log.i("RequestWrapper","Request: " + requestStr);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper","Response: base/upload-image" + responseString);


            // Parsed without fixResponseObjects. An empty body makes Gson return null, which shows
            // the server-down message.
            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return msgTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }






    /**
     * Contractor variant of the question image upload. Identity comes from the logged-in user
     * instead of parameters, and no user_role is sent. An exception ends in null without the
     * server-down message.
     */
    public static MsgTypeResponse imageUploadQuestions(String article_Id , String question_Id , List<String> filePaths) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "base/upload-image";
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android").addFormDataPart("new_number_format", "1")
                    .addFormDataPart("count", "" + filePaths.size())
                    .addFormDataPart("question_id", "" + question_Id)
                    .addFormDataPart("booking_id", "" + article_Id)
                    .addFormDataPart("contractor_id", "" + MainApplication.getLoginUser().getUser_id());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (int i = 0; i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }



            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();
            String requestStr = request + "\n " + requestBodyToString(request);
            Log.i("RequestWrapper","Request: " + requestStr);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper","Response: base/upload-image" + responseString);

            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return msgTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Unlike the customer upload, the date comes from Utils.sdfDateCalenderFormat and identity
     * from the logged-in user. No new_number_format field is sent, and file names from content
     * URIs get no ".jpg" suffix.
     */
    public static boolean contractorUploadPhotoNew(String bookingId, String serviceId, String imageType , String comment
            , List<String> filePaths , int sendNotification) {
        try {

            String url = PTHOT_UPLOAD_PATH;

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("service", serviceId)
                    .addFormDataPart("imageType", imageType)
                    .addFormDataPart("created", "" + Utils.sdfDateCalenderFormat.format(Calendar.getInstance().getTime()))
                    .addFormDataPart("comment", Utils.fixRequestObjects("" + comment))
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("send_notification", "" + sendNotification)
                    .addFormDataPart("bookingId", bookingId);

            int i = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (;i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (;i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }
            // i is not reset in this method, so count and notify_count both equal filePaths.size()
            // on either branch. Two images send "2" and "2".
            builder.addFormDataPart("count", i + "");
            builder.addFormDataPart("notify_count", i + "");
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null)
                Log.i("RequestWrapper","Response: image-upload " + response.body().string());
            return response.isSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads attachments as equipmentFile0, equipmentFile1 and so on, with attachCount set to the
     * list size. When the list is empty, attachCount is "0".
     */
    public static AddEquipmentResponse addEquipmentResponse(String equipment, ArrayList<String> attachment) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "add-contractor-equipment";
        AddEquipmentResponse addEquipmentResponse = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("attachCount", "" + attachment.size())
                    .addFormDataPart("type", "add")
                    .addFormDataPart("equipment", equipment);
            // With no attachments only the text fields are sent.
            if (!attachment.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    for (int i = 0; i < attachment.size(); i++) {
                        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                        MediaType mediaType =MediaType.parse("image/jpg");
                        InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(attachment.get(i)));
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("equipmentFile" + i , fileName , inputStreamRequestBody)
                                .addFormDataPart("ext" + i,  "jpg");
                    }
                }else {
                    for (int i = 0; i < attachment.size(); i++) {
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                        RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(attachment.get(i)));
                        builder.addFormDataPart("equipmentFile" + i , fileName, imageBody)
                                .addFormDataPart("ext" + i,  ext);
                    }

                }
            }
            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            // Only the request line is logged here. The body is still rendered for the error
            // report below.
            Log.i("RequestWrapper","request " + request);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper"," responseString add-contractor-equipment " + responseString);

            addEquipmentResponse = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
            if (addEquipmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorized reply shows the dialog and is still returned, so callers must check
            // getAuthrezed themselves.
            if (!addEquipmentResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEquipmentResponse;

    }

    /**
     * Uses the same endpoint as addEquipmentResponse; type "edit" and the id select the entry to
     * change. Return and failure rules match the add call.
     */
    public static AddEquipmentResponse editEquipmentResponse(String equipment,int equipmentId, ArrayList<String> attachment) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "add-contractor-equipment";
        AddEquipmentResponse addEquipmentResponse = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("attachCount", "" + attachment.size())
                    .addFormDataPart("equipment", equipment)
                    .addFormDataPart("type", "edit")
                    .addFormDataPart("id", ""+equipmentId);
            if (!attachment.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    for (int i = 0; i < attachment.size(); i++) {
                        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                        MediaType mediaType =MediaType.parse("image/jpg");
                        InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(attachment.get(i)));
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("equipmentFile" + i , fileName , inputStreamRequestBody)
                                .addFormDataPart("ext" + i,  "jpg");
                    }
                }else {
                    for (int i = 0; i < attachment.size(); i++) {
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                        RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(attachment.get(i)));
                        builder.addFormDataPart("equipmentFile" + i , fileName, imageBody)
                                .addFormDataPart("ext" + i,  ext);
                    }

                }
            }
            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            Log.i("RequestWrapper","request " + request);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper"," responseString add-contractor-equipment " + responseString);

            addEquipmentResponse = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
            if (addEquipmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEquipmentResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEquipmentResponse;
    }

    /**
     * The caller's builder carries the signature parts. This method forces FORM type and appends
     * the token and os fields, so reusing the same builder would send those fields twice. Two
     * parts are always added, so build() never fails for lack of parts.
     */
    public static MsgProfileResponse uploadCustomerSignatureImage(MultipartBody.Builder builder) {
        Response response = null;
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            final String url = FULL_PATH + "upload-customer-signature-image";

            builder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android");


            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            // Logged after the call returns; this order has no effect on what is sent.
            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            sendWebServiceError( responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper","responseString upload-customer-signature-image " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgProfileResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Returns null on an empty or unparseable reply, with the server-down message. Also returns
     * null on any exception, without it.
     */
    public static GetBookingRateResponse getRatingDetailsForBooking(int bookingId) {
        Response response = null;
        String responseString = "";
        try {
            final String url = FULL_PATH + "get-rating-details-for-booking";

            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("os", "android").add("new_number_format", "1")

                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper","Response: get-rating-details-for-booking " + responseString);

            sendWebServiceError( responseString, requestBodyToString(request), url);
            // The error report above received the raw text; only the copy that gets parsed goes
            // through fixResponseObjects.
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            GetBookingRateResponse getBookingRateResponse = MainApplication.gson.fromJson(responseString, GetBookingRateResponse.class);
            if (getBookingRateResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return getBookingRateResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }
}
