package au.jallemex.app.api;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ContractorDiscussionResponse;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.DiscussionByContractorResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerUtils;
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
 * Web service calls for discussions: fetching, adding, replying to and deleting them,
 * and posting contractor location. Each call builds its request, sends it, logs the
 * exchange and parses the reply.
 */
public class RequestWrapper {

    /**
     * Every endpoint URL is this prefix plus a path segment, e.g. FULL_PATH + "add-discussion".
     * The trailing "/" is why segments are appended without one. The field is not final, so each
     * call uses whatever value it holds when its URL is built.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "backend.example", "webservice");

    /**
     * Used for every image uploaded below Q, whatever the file's real type. The actual extension
     * travels separately in the matching ext field.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");


    /**
     * Fetches image discussions for a booking using the logged-in user's token. Any exception,
     * including one from the token lookup, is recorded and yields null.
     */
    public static BookingDiscussionResponse getAllImageDiscussion(int bookingId, String type) {
        Request request;
        Response response;
        BookingDiscussionResponse bookingDiscussionResponse = null;
        String url = FULL_PATH + "get-all-image-discussion";
        String responseString = "";
        try {
            RequestBody formBody
                    = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", bookingId + "")
                    .add("type", type)
                    .add("os", "android")
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            // execute() blocks until the reply arrives, so these methods have to run off Android's
            // main thread.
            response = MainApplication.client.newCall(request)
                    .execute();
            if (response.body() != null) {
                // string() reads and closes the body, and it can be read only once. That is why
                // the text is kept in a local and reused.
                responseString = response.body().string();
            }
            // Receives the raw reply, including an empty one, before any parsing.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: get-all-image-discussion " + responseString);
            // An empty reply parses to null and takes the server-down path below.
            bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
            if (bookingDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorized reply still shows the dialog and returns the parsed object to the
            // caller.
            if (!bookingDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingDiscussionResponse;
    }

    /**
     * Customer variant: the token and customer id come from the caller and user_role is
     * "customer". The authorization flag is not checked here.
     */
    public static BookingDiscussionResponse getAllImageDiscussionCustomer(int bookingId, String type, int customerId, final String access_token) {
        Request request;
        Response response;
        BookingDiscussionResponse bookingDiscussionResponse = null;
        String url = FULL_PATH + "get-all-image-discussion";
        String responseString = "";
        try {

            RequestBody formBody
                    = new FormBody.Builder().add("access_token", access_token)
                    .add("os", "android")
                    .add("customer_id", customerId + "")
                    .add("user_role", "customer")
                    .add("id", bookingId + "")
                    .add("type", type)
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: get-all-image-discussion " + responseString);

            bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);

            if (bookingDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingDiscussionResponse;
    }

    /**
     * The form is built outside the try, so an exception while building it reaches the caller.
     * Failures after that return null.
     */
    public static BookingDiscussionResponse getDiscussionBookingCustomer(int bookingId, int customerId, final String access_token, String type, int page_number) {
        Request request;
        Response response;
        String url = FULL_PATH + "get-all-discussion";
        RequestBody formBody
                = new FormBody.Builder().add("access_token", access_token)
                .add("customer_id", customerId + "")
                .add("user_role", "customer")
                .add("os", "android")
                .add("new_number_format", "1")
                .add("id", bookingId + "")
                .add("type", type)
                .add("page_number", page_number + "")
                .build();

        request = new Request.Builder().url(url).post(formBody).build();
        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        BookingDiscussionResponse bookingDiscussionResponse = null;
        try {
            response = MainApplication.client.newCall(request)
                    .execute();
            // With no body, null is returned without the server-down message.
            if (response.body() != null) {
                String responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response get-all-discussion " + responseString);
                bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
                if (bookingDiscussionResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            bookingDiscussionResponse = null;
        }
        return bookingDiscussionResponse;
    }

    /**
     * Posts a customer discussion tied to one image through image_id. The text passes through
     * Utils.fixRequestObjects first.
     */
    public static AddDiscussionResponse postImageDiscussionBookingCustomer(int bookingId, String discussion, String type, int imageId, int customerId, final String access_token) {
        Response response;
        Request request;
        AddDiscussionResponse addDiscussionResponse = null;
        String url = FULL_PATH + "add-discussion";
        String responseString = "";
        try {
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("image_id", imageId + "")
                    .addFormDataPart("discussion", Utils.fixRequestObjects(discussion))
                    .addFormDataPart("type", type)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: customer add-discussion " + responseString);

            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);

            if (addDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addDiscussionResponse;
    }

    /**
     * Fetches one page of the contractor's discussions.
     */
    public static ContractorDiscussionResponse getAllContractorDiscussionsByPageNumber(int page_number) {
        ContractorDiscussionResponse contractorDiscussionResponse = null;
        Response response;
        String responseStringTemp = "";

        try {
            String url = FULL_PATH + "contractor-discussion-for-mobile";
            RequestBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", page_number + "")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseStringTemp = response.body().string();
            }
            sendWebServiceError(responseStringTemp, requestBodyToString(request), url);
            Log.i("RequestWrapper", "\n responseString: contractor-discussion-for-mobile " + responseStringTemp);

            if (responseStringTemp.isEmpty()) {
                // Every failure path here (empty reply, unparseable reply, exception) sets the
                // "ContractorDiscussion" flag to false. Success never sets it back.
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                ShowErrorMessageServerDown();
                return null;

            } else {
                contractorDiscussionResponse = MainApplication.gson.fromJson(responseStringTemp, ContractorDiscussionResponse.class);
                if (contractorDiscussionResponse == null) {

                    SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                    ShowErrorMessageServerDown();
                    return null;

                } else if (!contractorDiscussionResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
        }
        return contractorDiscussionResponse;
    }

    /**
     * Adds a contractor discussion carrying text with optional images, or a single audio file
     * instead.
     */
    public static AddDiscussionResponse addDiscussion(int bookingId, String type, BookingDiscussionResultObject bookingDiscussionResultObject, ArrayList<String> imagesPaths, String audioPath) {
        String url = FULL_PATH + "add-discussion";
        AddDiscussionResponse addDiscussionResponse = null;
        String responseString = "";
        try {

            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("type", type + "")
                    .addFormDataPart("notify_customer", bookingDiscussionResultObject.isNotifyCustomer() + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");
            // A non-null audioPath makes this an audio post. No discussion text is sent and
            // imagesPaths is ignored entirely.
            if (audioPath == null) {

                // Appending "" turns a null result from fixRequestObjects into the text "null".
                formBodyBuilder.addFormDataPart("discussion", Utils.fixRequestObjects(bookingDiscussionResultObject.getUser_message()) + "");
                if (imagesPaths != null && !imagesPaths.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, contentResolver, Uri.parse(imagesPaths.get(i)));

                            String fileName = imagesPaths.get(i).substring(imagesPaths.get(i).lastIndexOf("/") + 1);
                            formBodyBuilder.addFormDataPart("imageDiscussion" + i, fileName, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            String singlePath = imagesPaths.get(i);
                            // Below Q each entry is a file system path, e.g. "/sdcard/DCIM/a.png"
                            // gives file name "a.png" and extension "png". With no "." in the
                            // name, lastIndexOf returns -1, so the whole name becomes the
                            // extension.
                            String fileName = singlePath.substring(singlePath.lastIndexOf("/") + 1);
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            File fileToUpload = new File(imagesPaths.get(i));
                            formBodyBuilder
                                    .addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, fileToUpload))
                                    .addFormDataPart("ext" + i, extension);
                        }

                    }

                    // count equals the number of imageDiscussion/ext pairs, indexed from 0. For
                    // three images these are imageDiscussion0..imageDiscussion2 and count "3". It
                    // is sent only when at least one image is attached.
                    formBodyBuilder.addFormDataPart("count", imagesPaths.size() + "");
                }
            } else {

                formBodyBuilder.addFormDataPart("is_audio", "1");

                // The audio part's file name is the whole audioPath, not just its last segment. It
                // is always labelled audio/mp3.
                formBodyBuilder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"),
                        new File(audioPath)
                ));
            }

            MultipartBody formBody = formBodyBuilder.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString add-discussion " + responseString);

            // The reply is parsed before the emptiness check. Gson gives null for an empty string,
            // and the empty case returns null before the result is read.
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!addDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }


    /**
     * Contractor reply. parent_id ties it to an existing discussion, and notify_customer is always
     * "1".
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(int bookingId, String parentId, String replyType, String replyMessage) {
        AddReplyBookingDiscussion addReplyDiscussionResponse = null;
        Response response;
        String responseString = "";
        final String url = FULL_PATH + "add-discussion";
        try {
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("parent_id", parentId)
                    .addFormDataPart("type", replyType + "")
                    .addFormDataPart("notify_customer", "1")
                    .addFormDataPart("discussion", Utils.fixRequestObjects(replyMessage + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString Replies add-discussion " + responseString);

            addReplyDiscussionResponse = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            // Same order as addDiscussion: an empty reply has parsed to null and returns here
            // before getAuthrezed is read.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!addReplyDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addReplyDiscussionResponse;
    }


    /**
     * Customer reply overload. Appending "" means a null parentId is sent as "null". No
     * authorization check follows.
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(final String access_token, int customerId, int bookingId, String parentId, String replyType, String replyMessage) {
        AddReplyBookingDiscussion addReplyDiscussionResponse = null;
        Response response;
        String responseString = "";
        final String url = FULL_PATH + "add-discussion";
        try {

            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("parent_id", parentId + "")
                    .addFormDataPart("type", replyType + "")
                    .addFormDataPart("notify_customer", "1")
                    .addFormDataPart("discussion", CustomerUtils.fixRequestObjects(replyMessage + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " responseString Replies add-discussion " + responseString);
            addReplyDiscussionResponse = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addReplyDiscussionResponse;
    }

    /**
     * Customer version of addDiscussion. It has the same audio and image rules, with user_role
     * "customer" and a caller-supplied token.
     */
    public static AddDiscussionResponse addDiscussionCustomer(int bookingId, int customerId, String access_token, BookingDiscussionResultObject bookingDiscussionResultObject, ArrayList<String> imagesPaths, String type, String audioPath) {
        Response response = null;
        Request request;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;
        String url = FULL_PATH + "add-discussion";
        try {

            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("type", type)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            if (audioPath == null) {
                formBodyBuilder.addFormDataPart("discussion", CustomerUtils.fixRequestObjects(bookingDiscussionResultObject.getUser_message()) + "");
                if (imagesPaths != null && !imagesPaths.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, contentResolver, Uri.parse(imagesPaths.get(i)));

                            String fileName = imagesPaths.get(i).substring(imagesPaths.get(i).lastIndexOf("/") + 1);
                            formBodyBuilder.addFormDataPart("imageDiscussion" + i, fileName, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }

                    } else {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            String singlePath = imagesPaths.get(i);
                            String fileName = singlePath.substring(singlePath.lastIndexOf("/") + 1);
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            File fileToUpload = new File(imagesPaths.get(i));
                            formBodyBuilder
                                    .addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, fileToUpload))
                                    .addFormDataPart("ext" + i, extension);
                        }
                    }

                    formBodyBuilder.addFormDataPart("count", imagesPaths.size() + "");
                }
            } else {

                // Unlike the contractor version, an audio post here still sends a discussion
                // field, holding a single space.
                formBodyBuilder.addFormDataPart("discussion", " ");
                formBodyBuilder.addFormDataPart("is_audio", "1");

                formBodyBuilder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"),
                        new File(audioPath)
                ));
            }

            MultipartBody formBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString: Customer add-discussion" + responseString);

            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }

    /**
     * Sends a delete request built from the caller's builder. This method appends access_token and
     * os to that builder, so passing the same builder twice sends each of those fields twice. The
     * request is logged only after the reply arrives.
     */
    public static DeleteDiscussionResponse deleteDiscussion(FormBody.Builder formBodyBuilder) {
        DeleteDiscussionResponse deleteDiscussionResponse = null;
        Response response;
        String responseString = "";
        try {

            final String url = FULL_PATH + "delete-discussion";
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBodyBuilder.add("os", "android");

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // Only this call passes the reply through Utils.fixResponseObjects before parsing.
            // sendWebServiceError above still receives the unaltered reply.
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString delete-discussion " + responseString);

            deleteDiscussionResponse = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);

            if (deleteDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;

            } else if (!deleteDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return deleteDiscussionResponse;
    }

    /**
     * With no logged-in user this returns null without sending anything or showing a message.
     */
    public static DiscussionByContractorResponse getAllDiscussionByContractor() {
        DiscussionByContractorResponse _discussionByContractorResponses = null;
        Response response;
        String responseString = "";
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "get-all-discussion-by-contractor";

                RequestBody formBody
                        = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();

                Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

                response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);

                Log.i("RequestWrapper", "responseString get-all-discussion-by-contractor " + responseString);

                // An empty reply is rejected before parsing, and a non-empty reply that parses to
                // null gets the same message.
                if (responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                _discussionByContractorResponses = MainApplication.gson.fromJson(responseString, DiscussionByContractorResponse.class);
                if (_discussionByContractorResponses == null) {
                    ShowErrorMessageServerDown();
                    return null;

                } else if (!_discussionByContractorResponses.isAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return _discussionByContractorResponses;
    }

    /**
     * Tells the customer where the contractor is. star_timer is sent as msg_type, and a null
     * estimated_time_arrival is sent as "null".
     */
    public static MsgResponse postContractorLocationToCustomer(int bookingId, String star_timer, String estimated_time_arrival, int offline_sms, boolean is_base, int visitId) {
        String responseString = "";
        MsgResponse locationResponse = null;
        try {
            final String url = FULL_PATH + "inform-customer-contractor-location";
            FormBody.Builder formBodyBuilder = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("msg_type", star_timer + "")
                    .add("estimated_time_arrival", estimated_time_arrival + "")
                    .add("offline_sms", offline_sms + "")
                    .add("os", "android")
                    .add("new_number_format", "1");

            // For a base visit visit_id is always 0 and the visitId argument is ignored.
            if (is_base) {
                formBodyBuilder.add("is_base", "1");
                formBodyBuilder.add("visit_id", "" + 0);

            } else {
                formBodyBuilder.add("is_base", "0");
                formBodyBuilder.add("visit_id", visitId + "");
            }

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString inform-customer-contractor-location " + responseString);

            // Only empty and unparseable replies are rejected. The authorization flag is not
            // checked for this call.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            locationResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

            if (locationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return locationResponse;
    }
}
