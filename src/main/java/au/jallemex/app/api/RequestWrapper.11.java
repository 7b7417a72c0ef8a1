package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.DateSettingResponse;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.Location.LocationResponse;
import au.jallemex.app.api.respone.RepeatBookingResponse;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorDiscussion;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestWrapper {
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "backend.example", "webservice");
    /**
     * Content type for parts built from plain file paths. The content-URI branches use "image/jpg"
     * instead.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");

    /**
     * Uploads the images as one multipart form, one part per list entry, named imageFile0,
     * imageFile1 and so on. Unlike the other methods here, network and parse failures are thrown
     * to the caller instead of being recorded and turned into null. An empty list still posts,
     * with no file parts and count "0".
     */
    public static GetUploadedImageResponse newBookingUploadPhoto(int service_id, List<String> image, String label) throws Exception {
        String url = FULL_PATH + "upload-image-new-booking";

        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("service_id", "" + service_id)
                .addFormDataPart("image_label", label)
                .addFormDataPart("os", "android");
        int imageCount = 0;

        // From Android 10 the strings are parsed as content URIs and read through the
        // ContentResolver. Below that they are opened as file paths. A caller must pass the form
        // that matches the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (int i = 0; i < image.size(); i++) {
                ContentResolver resolver = MainApplication.getContext().getContentResolver();
                RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(image.get(i)));
                String imageName = image.get(i).substring(image.get(i).lastIndexOf("/") + 1);
                multipartBody = multipartBody.addFormDataPart("imageFile" + i, imageName, fileBody);
                imageCount++;
            }
        } else {
            for (int i = 0; i < image.size(); i++) {
                String imageName = image.get(i).substring(image.get(i).lastIndexOf("/") + 1);
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(image.get(i)));
                multipartBody = multipartBody.addFormDataPart("imageFile" + i, imageName, fileBody);
                imageCount++;
            }
        }

        // Sent after the file parts, and always equal to image.size(). The indices run from 0 to
        // count - 1 with no gaps.
        multipartBody = multipartBody.addFormDataPart("count", "" + imageCount);

        RequestBody requestBody = multipartBody.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        Response response = MainApplication.client.newCall(request).execute();

        String responseString = "";

        if (response.body() != null) {
            responseString = response.body().string();
        }
        // Reported before fixResponseObjects runs, so the error report sees the raw server text.
        sendWebServiceError(responseString, requestBodyToString(request), url);
        Log.i("RequestWrapper", "Response: " + "upload-image-new-booking" + " " + responseString);

        // Applied before Gson parsing. The parsed result is whatever fixResponseObjects hands on,
        // not the raw body.
        responseString = Utils.fixResponseObjects(responseString);
        return MainApplication.gson.fromJson(responseString, GetUploadedImageResponse.class);
    }

    /**
     * Calls the Google Directions web service with the key from MainApplication. It returns null
     * when the body is empty, when parsing yields null, or when any exception is thrown. Every
     * failure except an exception first shows the server-down message.
     */
    public static LocationResponse getDistanceAndDurationFromGoogle(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, String mode) {
        LocationResponse locationResponse = null;
        try {
            String url = "https://maps.googleapis.com/maps/api/directions/json?"
                    + "origin=" + originLatitude + "," + originLongitude
                    + "&destination=" + destinationLatitude + "," + destinationLongitude
                    + "&mode=" + mode + "&units=metric"
                    + "&key=" + MainApplication.getGoogleMapsAPIKey();

            // An empty form body makes this a POST. All parameters travel in the query string.
            FormBody formBody = new FormBody.Builder().build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            // The API key is left out of the logged URL
            Log.i("RequestWrapper", request.method() + " " + request.url().newBuilder().removeAllQueryParameters("key").build()
                    + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "" + responseString);
            System.out.println("RequestWrapper" + responseString);

            // Gson returns null for empty input, but the empty case is caught here first so the
            // user sees the server-down message.
            if (responseString != null && !responseString.isEmpty()) {
                locationResponse = MainApplication.gson.fromJson(responseString, LocationResponse.class);
                if (locationResponse == null) {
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
        return locationResponse;
    }

    /**
     * Fetches one month of bookings ("month_count" 1) filtered by type. If getLoginUser() returns
     * null, the dereference throws inside the try, the exception is recorded, and null is
     * returned. A response marked unauthorized shows the dialog but is still returned to the
     * caller.
     */
    public static GetAllBookingResponse getDataByType(String type) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("month_count", "1")
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("type", type)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                // Any exception thrown here is caught below. That leaves bookings holding the
                // parsed object, or null if parsing never finished.
                if (!bookings.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Same endpoint as getDataByID, plus the "job_request_notification" flag. The id is sent as
     * booking_id or complaint_id according to type. Any other type sends no id at all.
     */
    public static GetAllBookingResponse getDataByIDJobRequestNotification(Utils.DiscussionType type, int id) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";
            FormBody.Builder formBody = new FormBody.Builder();

            formBody.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("job_request_notification", "1")
                    .add("os", "android")
                    .add("new_number_format", "1");

            if (type == Utils.DiscussionType.booking) {
                formBody.add("booking_id", "" + id);
            } else if (type == Utils.DiscussionType.complaint) {
                formBody.add("complaint_id", "" + id);
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                if (!bookings.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Fetches the bookings for one booking or complaint id. Types other than booking and complaint
     * post without an id field.
     */
    public static GetAllBookingResponse getDataByID(Utils.DiscussionType type, int id) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("new_number_format", "1");

            if (type == Utils.DiscussionType.booking) {
                formBody.add("booking_id", "" + id);
            } else if (type == Utils.DiscussionType.complaint) {
                formBody.add("complaint_id", "" + id);
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            // When there is no body, nothing is parsed, no server-down message is shown, and null
            // is returned.
            if (response.body() != null) {
                String responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), url);
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
                if (responseString != null && !responseString.isEmpty()) {
                    bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                    if (!bookings.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Fetches the repeats of a parent booking. The token is sent only for the roles "contractor"
     * and "customer", compared without regard to case. Any other role posts with no access_token.
     * A null role throws inside the try and ends with null.
     */
    public static RepeatBookingResponse getRepeatedBookingsByParentID(int id, String role, String token, String monthCount) {
        RepeatBookingResponse bookings = null;
        String responseString = "";
        try {
            String url = FULL_PATH + "get-all-bookings";


            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("parent_id", "" + id)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("month_count", monthCount)
                    .add("os", "android")
                    .add("new_number_format", "1");
            if (role.equalsIgnoreCase("contractor")) {
                formBody.add("access_token", token);
            } else if (role.equalsIgnoreCase("customer")) {
                formBody.add("access_token", token);
                formBody.add("with_parent_id", "1");
                formBody.add("user_role", "customer");
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "getRepeatedBookingsByParentID" + " " + "get-all-bookings" + " " + responseString);
            // The result is not checked for an unauthorized flag here, unlike the other booking
            // fetches.
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, RepeatBookingResponse.class);
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Does nothing when no user is logged in. The response is only checked for emptiness and never
     * parsed, so the caller gets no result either way.
     */
    public static void changeCommentSeenFlag(String type, String discussion_id) {
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "change-comment-seen-flag";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("discussion_id", discussion_id)
                        .add("type", type)
                        .build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Response response = MainApplication.client.newCall(request).execute();
                // Logged only after execute() returns, so a call that throws never logs its
                // request.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                String responseString = "";
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("RequestWrapper", "Response: change-comment-seen-flag" + " " + responseString);
                if (responseString == null || responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed settings, or null on every failure path: an empty body, a null parse, or
     * an exception. company_id comes from Constants, not from the logged-in user.
     */
    public static DateSettingResponse getDateTimeSettings() {
        String url = FULL_PATH + "get-settings-date-time-format";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            // Same ordering as changeCommentSeenFlag: the request is logged only once the call has
            // returned.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-settings-date-time-format" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                DateSettingResponse dateSettingResponse = MainApplication.gson.fromJson(responseString, DateSettingResponse.class);
                if (dateSettingResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    return dateSettingResponse;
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
     * Fetches one page of a discussion. pageNumber is sent unchanged, so the numbering base is
     * whatever the server expects.
     */
    public static BookingDiscussionResponse getDiscussionBookingByPageNumber(int id, String type, int pageNumber) {
        String responseString = "";
        String url = FULL_PATH + "get-all-discussion";
        BookingDiscussionResponse bookings = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + id)
                    .add("type", type)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", "" + pageNumber)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: get-all-discussion " + responseString);
            // Parsed straight from the body. An empty body gives null from Gson, which leads to
            // the server-down message below.
            bookings = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
            if (bookings == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!bookings.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Posts a discussion message as a multipart form. The image_id is sent as given, including 0
     * or negative values.
     */
    public static AddDiscussionResponse postDiscussionBooking(int id, String discussion, String type, int image_id) {
        String responseString = "";
        String url = FULL_PATH + "add-discussion";
        AddDiscussionResponse response = null;
        try {
            // Concatenating with "" turns a null discussion into the text "null" before
            // fixRequestObjects sees it.
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", "" + id)
                    .addFormDataPart("image_id", "" + image_id)
                    .addFormDataPart("type", type)
                    .addFormDataPart("discussion", Utils.fixRequestObjects(discussion + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response response1 = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response:  add-discussion " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (
                Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Works in one of two modes. With audioPath null, it sends the text message plus any images.
     * Otherwise it sends only the audio file, and the message text and images are ignored.
     */
    public static AddContractorDiscussion addContractorDiscussion(ContractorDiscussion contractorDiscussion, ArrayList<String> images, String audioPath) {
        String url = FULL_PATH + "add-contractor-discussion";
        AddContractorDiscussion response = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");

            if (audioPath == null) {
                builder
                        .addFormDataPart("user_message", "" + Utils.fixRequestObjects(contractorDiscussion.getUser_message()));
                // count and the indexed imageDiscussion/ext parts are sent only when there is at
                // least one image. A null or empty list sends the text alone.
                if (images != null && !images.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < images.size(); i++) {
                            ContentResolver resolver = MainApplication.getContext().getContentResolver();
                            RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(images.get(i)));
                            String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                            // Through the content resolver no file extension is available, so
                            // every image is labelled "jpg".
                            builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < images.size(); i++) {
                            String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                            // The extension is the text after the last '.', so "IMG_1.png" gives
                            // "png". A name with no '.' makes lastIndexOf return -1, and the whole
                            // name is sent as the extension.
                            String extension = imageName.substring(imageName.lastIndexOf(".") + 1);
                            RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(images.get(i)));
                            builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                    .addFormDataPart("ext" + i, "" + extension);
                        }
                    }
                    builder.addFormDataPart("count", images.size() + "");
                }
            } else {
                builder.addFormDataPart("is_audio", "1");
                // The full audioPath, not just its last segment, is sent as the part's file name.
                builder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"), new File(audioPath)));
            }
            RequestBody requestBody = builder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response1 = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", " responseString " + "add-contractor-discussion " + responseString);
            // Parsed before the empty check. An empty body makes Gson return null, but the check
            // below returns null before getAuthrezed() is reached.
            response = MainApplication.gson.fromJson(responseString, AddContractorDiscussion.class);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reply to an existing contractor discussion, linked by parent_id. It posts to the same
     * endpoint as addContractorDiscussion but has no audio mode. The image handling matches the
     * text mode there: jpg labels from content URIs, extensions from file names otherwise.
     */
    public static AddContractorDiscussion addReplayContractorDiscussion(String message, ArrayList<String> images, String parent_id) {
        String responseString = "";
        String url = FULL_PATH + "add-contractor-discussion";
        AddContractorDiscussion response = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");
            // parent_id is passed to addFormDataPart as received.
            builder.addFormDataPart("parent_id", parent_id);

            builder
                    .addFormDataPart("user_message", "" + Utils.fixRequestObjects(message));
            if (images != null && !images.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    for (int i = 0; i < images.size(); i++) {
                        ContentResolver resolver = MainApplication.getContext().getContentResolver();
                        RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(images.get(i)));
                        String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                .addFormDataPart("ext" + i, "jpg");
                    }
                } else {
                    for (int i = 0; i < images.size(); i++) {
                        String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                        String extension = imageName.substring(imageName.lastIndexOf(".") + 1);
                        RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(images.get(i)));
                        builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                .addFormDataPart("ext" + i, "" + extension);
                    }
                }
                // Equals the number of imageDiscussion parts, indexed from 0.
                builder.addFormDataPart("count", images.size() + "");
            }
            RequestBody requestBody = builder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response1 = MainApplication.client.newCall(request).execute();
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", " responseString " + "add-contractor-discussion" + " reply" + responseString);
            response = MainApplication.gson.fromJson(responseString, AddContractorDiscussion.class);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }
}
