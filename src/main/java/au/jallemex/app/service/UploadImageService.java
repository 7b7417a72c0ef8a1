/*
 * Runs the app's photo, avatar, answer-image and discussion uploads as a foreground IntentService
 * with one ongoing notification. onStartCommand sees each request first, on the main thread: it
 * counts it in remainFiles, lets showUploadedPage choose the screen the notification reopens, and
 * lets saveUploadedImage store the pending discussion files as UploadedImage rows keyed by
 * startId. onHandleIntent then takes the requests one at a time on the worker thread and
 * dispatches on the UploadImageLocation extra, codes 1 to 11. Handlers send through
 * RequestWrapper, update the matching screen held in MainApplication.sLastActivity on its UI
 * thread, and decrement remainFiles. updateNotificationMessage stops the service when the count
 * reaches zero.
 */
package au.jallemex.app.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.NotificationUtils;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.BottomBarMessagesActivity;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.ContractorMessagesActivity;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.profile.ProfileActivity;
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.dialog.SmsToCustomerFromDiscussion;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.customer.activity.CustomerProfileActivity;
import au.jallemex.customer.activity.DiscussionBookingActivity;
import au.jallemex.customer.activity.LoginWithBookingNumber;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.chatWithOffice.ChatWithOfficeActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * onStartCommand and the helpers it calls run on the main thread for each startService call, while
 * onHandleIntent runs later on IntentService's single worker thread. Fields such as remainFiles,
 * builder, notification, notificationIntent and mUploadImageLocation are therefore written from
 * both threads, and any change to them has to allow for both callers.
 */
public class UploadImageService extends IntentService {
    /**
     * Log tag. Within this class it is used only by the message written in onDestroy.
     */
    public static String TAG = UploadImageService.class.getSimpleName();
    /**
     * One notification id is shared by every startForeground call and by the cancel in
     * updateNotificationMessage. Because of that, each refresh of the count or of the content
     * intent replaces the same notification instead of posting a new one.
     */
    private int UPLOAD_IMAGE_NOTIFY_ID = 150;
    /**
     * Created once in addNotification and then mutated in place. The count text, the big-text
     * style and the content intent are set on it, and it is rebuilt into notification before each
     * startForeground call.
     */
    NotificationCompat.Builder builder;
    /**
     * The last notification built from builder. onCreate needs it to be non-null, which
     * addNotification ensures before startForeground is called.
     */
    Notification notification = null;
    /**
     * Assigned in addNotification. It is used only to cancel the notification when remainFiles
     * reaches zero.
     */
    NotificationManager manager;
    /**
     * Location code of the intent most recently read by onHandleIntent, showUploadedPage or
     * saveUploadedImage. Each of those calls overwrites it, so while a request is being handled it
     * can already hold the code of a newer request that arrived on the main thread.
     */
    int mUploadImageLocation = 0;
    /**
     * Screen the notification will open. showUploadedPage rebuilds it on every call, and each
     * handler wraps the current value into contentIntent straight after calling that method.
     */
    Intent notificationIntent;
    /**
     * PendingIntent built from notificationIntent. Every site in this class uses request code 0
     * with FLAG_UPDATE_CURRENT, so a newer intent for the same activity replaces the extras of the
     * older one.
     */
    PendingIntent contentIntent;
    /**
     * Fields from here down through officeDiscussion hold the request that is currently being
     * handled on the worker thread. Each handler overwrites them at its start. UI runnables that
     * read these fields directly, rather than through final copies, see whatever value is current
     * when they finally run.
     */
    BookingDiscussionResultObject discussion;
    ContractorDiscussion aContractorDiscussion;
    /**
     * Original, uncompressed paths of the images in the current discussion request. These are the
     * paths removed from the screen's pending grid on success, and handed to the retry view on
     * failure.
     */
    ArrayList<String> imagePaths;
    /**
     * Audio file path taken from the audioPath extra. It is set only when the discussion's isAudio
     * flag is "1".
     */
    String audioPath;
    /**
     * Discussion type from the type extra. The booking-discussion handler later switches on it
     * ("booking", "invoice", "estimate") to find the customer to offer an SMS to.
     */
    String type;
    /**
     * Copy of imagePaths made for the current response. The success runnables read this field when
     * they run, not when they are posted.
     */
    ArrayList<String> tempImageList;
    String access_token;
    int customer_id;
    String customer_name;
    int bookingID;
    int complaintID;
    /**
     * Target id for codes 4 and 7. It comes from type_id for contractor discussions and from
     * bookingID for customer booking discussions, and it must equal the open screen's id before
     * that screen is updated.
     */
    int DiscussionBookingID;
    /**
     * Open complaint screen, captured by uploadImageFromComplaint after checking it shows the same
     * complaint. The posted runnables dereference it later.
     */
    ComplaintMessagesActivity complaintMessagesActivity;
    AddDiscussionResponse allDiscussionResponse;
    AddContractorDiscussion addContractorDiscussion;
    /**
     * Counts images that the batch handlers (codes 1, 6, 10 and 11) report as uploaded. A batch's
     * closing decrement of remainFiles happens only when this, plus for codes 1 and 6 the images
     * the server declined, equals the batch size.
     */
    private int count = 0;
    /**
     * Requests that have started but not yet finished. onStartCommand adds one for each non-null
     * intent, and the handlers subtract one. The notification shows the value as a prefix, and at
     * exactly zero the service stops. Example: three quick sends raise it to 1, 2 and 3, so "(3)"
     * is shown until the first handler finishes.
     */
    int remainFiles = 0;
    /**
     * Number of intents handled so far, advanced at the start of onHandleIntent. Handlers pass it
     * to the UploadedImage lookups and the retry views. The rows themselves were stored with the
     * system startId, so the lookups match only when the nth handled intent is also the nth start.
     */
    int requestNumber = 0;
    /**
     * Becomes false when a later request targets a different location, or a different booking,
     * complaint or customer booking, than the first one. showUploadedPage then sends the
     * notification to a dashboard or menu. Each later request overwrites the value, so it reflects
     * only the newest request compared with the first.
     */
    boolean isRequestSameType = true;
    /**
     * Location and target ids of the request that arrived while remainFiles was zero or less.
     * Every later request is compared with these until the count drops back again.
     */
    int previousRequestType = 0;
    int previousBookingID = 0;
    int previousComplaintID = 0;
    int previousCustomerBookingID = 0;
    /**
     * Target id for code 5, from the contractorID extra. saveUploadedImage keys its rows with the
     * same value.
     */
    int contractorID = 0;
    /**
     * Office chat message currently being sent by code 8. It is kept apart from discussion because
     * its type is ChatWithOfficeResultObject.
     */
    ChatWithOfficeResultObject officeDiscussion;

    /**
     * IntentService uses the string passed to super as the name of its worker thread. Here that
     * name is empty.
     */
    public UploadImageService() {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before startForeground, because it assigns notification and manager, which
        // startForeground and the later cancel rely on.
        addNotification();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Counted here rather than in onHandleIntent, so the notification count includes
            // requests that are still queued behind the one in progress.
            remainFiles++;
            // The first queued request defines the target; later ones check whether they point to the same screen
            if (remainFiles <= 1) {
                previousRequestType = intent.getIntExtra("UploadImageLocation", 0);
                if (intent.getIntExtra("UploadImageLocation", 0) == 4)
                    previousBookingID = intent.getIntExtra("type_id", 0);
                else if (intent.getIntExtra("UploadImageLocation", 0) == 3)
                    previousComplaintID = intent.getIntExtra("complaintID", 0);
                else if (intent.getIntExtra("UploadImageLocation", 0) == 7)
                    previousCustomerBookingID = intent.getIntExtra("bookingID", 0);
            } else {

                // Later requests are compared with the first one. Codes 4, 3 and 7 must match both
                // the location and the target id; every other code is compared by location only.
                // Example: a first request with code 4 and type_id 12, followed by one with code 4
                // and type_id 15, gives false, so the notification switches to the dashboard.
                if (intent.getIntExtra("UploadImageLocation", 0) == 4)
                    isRequestSameType = (previousRequestType == intent.getIntExtra("UploadImageLocation", 0)) && (previousBookingID == intent.getIntExtra("type_id", 0));
                else if (intent.getIntExtra("UploadImageLocation", 0) == 3)
                    isRequestSameType = previousRequestType == intent.getIntExtra("UploadImageLocation", 0) && previousComplaintID == intent.getIntExtra("complaintID", 0);
                else if (intent.getIntExtra("UploadImageLocation", 0) == 7)
                    isRequestSameType = previousRequestType == intent.getIntExtra("UploadImageLocation", 0) && previousCustomerBookingID == intent.getIntExtra("bookingID", 0);
                else
                    isRequestSameType = previousRequestType == intent.getIntExtra("UploadImageLocation", 0);
            }
            // The order matters here. showUploadedPage reads the remainFiles and isRequestSameType
            // values just updated, and saveUploadedImage stores the rows before the worker thread
            // can handle the intent and look them up.
            showUploadedPage(intent);
            saveUploadedImage(intent, startId);
        }

        // IntentService queues the intent for onHandleIntent and later calls stopSelf with its
        // startId. A null intent is queued as well and ignored there. This class does not call
        // setIntentRedelivery, so the value returned is START_NOT_STICKY.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Advanced before dispatch, so the handler and the runnables it posts see this
            // request's number, the one that pairs with the startId stored on its rows.
            requestNumber++;
            // count is shared across requests. It is cleared here so that a batch handler's tally
            // covers only its own imgList.
            count = 0;
            // Assigns mUploadImageLocation and switches on it in the same expression.
            switch (mUploadImageLocation = intent.getIntExtra("UploadImageLocation", 0)) {
                case 1:
                    uploadImageFromBookingDetails(intent);
                    break;
                case 2:
                    uploadImageFromProfile(intent);
                    break;
                case 3:
                    uploadImageFromComplaint(intent);
                    break;
                case 4:
                    uploadImageFromBookingDiscussion(intent);
                    break;
                case 5:
                    uploadImageFromContractorDiscussion(intent);
                    break;
                case 6:
                    uploadImageFromCustomerBookingDetails(intent);
                    break;
                case 7:
                    uploadImageFromCustomerBookingDiscussion(intent);
                    break;
                case 8:
                    uploadImageFromCustomerOfficeDiscussion(intent);
                    break;
                case 9:
                    uploadImageFromCustomerProfile(intent);
                    break;
                case 10:
                    uploadAnswerImagesFromStartFinishJob(intent);
                    break;
                case 11:
                    uploadAnswerImagesFromRateInCustomer(intent);
                    break;
            }
        }

    }

    private void addNotification() {
        // Builds the first, count-free notification: the system upload icon, the launcher bitmap
        // as the large icon, the "sending images" text and an indeterminate progress bar. Because
        // the third argument to setProgress is true, the values 100 and 15 are not drawn as a
        // fraction.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        // The channel id comes from NotificationUtils.createNotificationChannel. The notification
        // is made ongoing and is not auto-cancelled, so it stays until updateNotificationMessage
        // cancels it.
        builder = new NotificationCompat.Builder(this, NotificationUtils.createNotificationChannel(this))
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setLargeIcon(icon)
                .setContentText("" + getResources().getString(R.string.sending_images))
                .setContentTitle("" + MainApplication.getContext().getResources().getString(R.string.app_name) + " ")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("" + getResources().getString(R.string.sending_images)))
                .setPriority(Notification.PRIORITY_MAX).setAutoCancel(false)
                .setProgress(100, 15, true)
                .setOngoing(true);

        // The first build, used by onCreate for startForeground.
        notification = builder.build();

        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void updateNotificationMessage() {
        // Called after every decrement of remainFiles. At one or more, it rewrites both the short
        // and the big text with the count and re-posts the foreground notification. Example:
        // remainFiles 2 gives "(2)" in front of the sending text.
        if (remainFiles >= 1) {
            builder.setContentText("(" + remainFiles + ")" + getResources().getString(R.string.sending_images));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("(" + remainFiles + ")" + getResources().getString(R.string.sending_images)));
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
        }
        // Only exactly zero ends the service: it cancels the notification, leaves the foreground
        // state and calls stopSelf. A negative count matches neither branch, so nothing changes.
        if (remainFiles == 0) {
            manager.cancel(UPLOAD_IMAGE_NOTIFY_ID);
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Calls UploadedImage.delete() before the image cleanup, so stored upload rows are not
        // carried over to the next service instance.
        UploadedImage.delete();
        // Utils.deleteImages() is guarded, so a failure there is recorded in Crashlytics and the
        // rest of onDestroy, including super.onDestroy(), still runs.
        try {
            Utils.deleteImages();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Drops the foreground notification in case the service is destroyed while still in the
        // foreground.
        stopForeground(true);
        stopSelf();
        Log.i(TAG, "onDestroyyyyyyyyyyyyy");
        super.onDestroy();
    }

    public void saveUploadedImage(Intent intent, int startId) {


        mUploadImageLocation = intent.getIntExtra("UploadImageLocation", 0);
        switch (mUploadImageLocation) {


            case 1:
                break;


            case 2:
                break;


            case 3:
                // The screen's pending list is cleared only when it shows the same complaint. If
                // the send fails later, the handler puts the images back through the retry view.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ComplaintMessagesActivity) {
                    if (intent.getIntExtra("complaintID", 0) == ((ComplaintMessagesActivity) MainApplication.sLastActivity).complaintID) {
                        ((ComplaintMessagesActivity) MainApplication.sLastActivity).imagePaths.clear();
                    }
                }
                // The imagePaths and discussion extras are required for this code, because the
                // loop dereferences both of them.
                ArrayList<String> imagePaths1 = intent.getStringArrayListExtra("imagePaths");
                for (String path : imagePaths1) {
                    UploadedImage uploadedImage = new UploadedImage();
                    // Complaint rows are stored with isAudio "0", and no separate audio row is
                    // saved for this code.
                    uploadedImage.setObjectType(3);
                    uploadedImage.setObjectID(intent.getIntExtra("complaintID", 0));
                    BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                    uploadedImage.setObjectMessage(discussion.getUser_message());
                    uploadedImage.setImagePath(path);
                    uploadedImage.setRequestNumber(startId);
                    uploadedImage.setIsAudio("0");
                    uploadedImage.save();
                }


                break;


            case 4:
                // Clears the contractor discussion screen's list only when its type_id equals the
                // request's type_id.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof au.jallemex.app.activity.DiscussionBookingActivity) {
                    if (intent.getIntExtra("type_id", 0) == ((au.jallemex.app.activity.DiscussionBookingActivity) MainApplication.sLastActivity).type_id) {
                        ((au.jallemex.app.activity.DiscussionBookingActivity) MainApplication.sLastActivity).imagePaths.clear();
                    }
                }
                // The discussion's isAudio value is copied onto every image row. getIsAudio() must
                // not be null, because trim() is called on it after the loop.
                BookingDiscussionResultObject bookingDiscussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                ArrayList<String> imagePaths2 = intent.getStringArrayListExtra("imagePaths");
                for (String path : imagePaths2) {
                    UploadedImage uploadedImage = new UploadedImage();
                    uploadedImage.setObjectType(4);
                    uploadedImage.setObjectID(intent.getIntExtra("type_id", 0));
                    BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                    uploadedImage.setObjectMessage(discussion.getUser_message());
                    uploadedImage.setImagePath(path);
                    uploadedImage.setIsAudio(bookingDiscussion.getIsAudio());
                    uploadedImage.setRequestNumber(startId);
                    uploadedImage.save();
                }
                // An audio message adds one more row whose path is the audio file and whose
                // message is empty. The handler later finds the remaining audio through
                // getSpecificUploadedFiles with the flag "1".
                if (bookingDiscussion.getIsAudio().trim().equals("1")) {
                    UploadedImage uploadedAudio = new UploadedImage();
                    uploadedAudio.setObjectType(4);
                    uploadedAudio.setObjectID(intent.getIntExtra("type_id", 0));
                    uploadedAudio.setObjectMessage("");
                    uploadedAudio.setImagePath(bookingDiscussion.getAudioFile());
                    uploadedAudio.setIsAudio(bookingDiscussion.getIsAudio());
                    uploadedAudio.setRequestNumber(startId);
                    uploadedAudio.save();
                }


                break;


            case 5:
                // Code 5 clears the open contractor chat's list without comparing any id.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ContractorMessagesActivity) {


                    ((ContractorMessagesActivity) MainApplication.sLastActivity).imagePaths.clear();
                }
                ContractorDiscussion contractorDiscussion = (ContractorDiscussion) intent.getSerializableExtra("discussion");
                ArrayList<String> imagePaths3 = intent.getStringArrayListExtra("imagePaths");
                for (String path : imagePaths3) {
                    UploadedImage uploadedImage = new UploadedImage();
                    uploadedImage.setObjectType(5);
                    // Rows are keyed by the contractorID extra.
                    // uploadImageFromContractorDiscussion uses the same id to delete or flag them.
                    uploadedImage.setObjectID(intent.getIntExtra("contractorID", 0));
                    uploadedImage.setObjectMessage(contractorDiscussion.getUser_message());
                    uploadedImage.setImagePath(path);
                    uploadedImage.setIsAudio(contractorDiscussion.getIsAudio());
                    uploadedImage.setRequestNumber(startId);
                    uploadedImage.save();
                }
                // As for code 4, an isAudio of "1" adds one row that holds the audio file path.
                if (contractorDiscussion.getIsAudio().trim().equals("1")) {
                    UploadedImage uploadedAudio = new UploadedImage();
                    uploadedAudio.setObjectType(5);
                    uploadedAudio.setObjectID(intent.getIntExtra("contractorID", 0));
                    uploadedAudio.setObjectMessage("");
                    uploadedAudio.setImagePath(contractorDiscussion.getAudioFile());
                    uploadedAudio.setIsAudio(contractorDiscussion.getIsAudio());
                    uploadedAudio.setRequestNumber(startId);
                    uploadedAudio.save();
                }

                break;


            case 6:
                break;


            case 7:
                // Clears the customer discussion screen's list only when its booking_id equals the
                // bookingID extra.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof DiscussionBookingActivity) {
                    if (intent.getIntExtra("bookingID", 0) == ((DiscussionBookingActivity) MainApplication.sLastActivity).booking_id) {
                        ((DiscussionBookingActivity) MainApplication.sLastActivity).imagePaths.clear();
                    }
                }
                BookingDiscussionResultObject customerDiscussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                ArrayList<String> imagePaths4 = intent.getStringArrayListExtra("imagePaths");
                for (String path : imagePaths4) {
                    UploadedImage uploadedImage = new UploadedImage();
                    uploadedImage.setObjectType(7);
                    // Customer booking discussion rows are keyed by bookingID, the same value the
                    // handler stores in DiscussionBookingID.
                    uploadedImage.setObjectID(intent.getIntExtra("bookingID", 0));
                    BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                    uploadedImage.setObjectMessage(discussion.getUser_message());
                    uploadedImage.setImagePath(path);
                    uploadedImage.setIsAudio(customerDiscussion.getIsAudio());
                    uploadedImage.setRequestNumber(startId);
                    uploadedImage.save();
                }
                if (customerDiscussion.getIsAudio().trim().equals("1")) {
                    UploadedImage uploadedAudio = new UploadedImage();
                    uploadedAudio.setObjectType(7);
                    uploadedAudio.setObjectID(intent.getIntExtra("bookingID", 0));
                    uploadedAudio.setObjectMessage("");
                    uploadedAudio.setImagePath(customerDiscussion.getAudioFile());
                    uploadedAudio.setIsAudio(customerDiscussion.getIsAudio());
                    uploadedAudio.setRequestNumber(startId);
                    uploadedAudio.save();
                }
                break;


            case 8:
                // Code 8 clears the open office chat's list without an id check.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ChatWithOfficeActivity) {
                    ((ChatWithOfficeActivity) MainApplication.sLastActivity).imagePaths.clear();
                }
                ArrayList<String> imagePaths5 = intent.getStringArrayListExtra("imagePaths");
                for (String path : imagePaths5) {
                    UploadedImage uploadedImage = new UploadedImage();
                    uploadedImage.setObjectType(8);
                    // Office chat rows use object type 8 and the fixed object id -10. The handler
                    // finds them by type and request number, not by id.
                    uploadedImage.setObjectID(-10);
                    ChatWithOfficeResultObject discussion = (ChatWithOfficeResultObject) intent.getSerializableExtra("discussion");
                    uploadedImage.setObjectMessage(discussion.getUser_message());
                    uploadedImage.setImagePath(path);
                    uploadedImage.setIsAudio(discussion.getIsAudio());
                    uploadedImage.setRequestNumber(startId);
                    uploadedImage.save();
                }
                ChatWithOfficeResultObject discussion = (ChatWithOfficeResultObject) intent.getSerializableExtra("discussion");
                // The audio row is decided from the discussion extra read again after the loop, so
                // with no image paths an audio-only message still gets its row.
                if (discussion.getIsAudio().trim().equals("1")) {
                    UploadedImage uploadedAudio = new UploadedImage();
                    uploadedAudio.setObjectType(8);
                    uploadedAudio.setObjectID(-10);
                    uploadedAudio.setObjectMessage("");
                    uploadedAudio.setImagePath(discussion.getAudioFile());
                    uploadedAudio.setIsAudio(discussion.getIsAudio());
                    uploadedAudio.setRequestNumber(startId);
                    uploadedAudio.save();
                }
                break;


            case 9:
                break;


            case 10:
                break;

            case 11:
                break;
        }

    }

    public void showUploadedPage(Intent intent) {
        // Chooses the screen the notification opens and stores it in notificationIntent. When
        // remainFiles is above 1 and isRequestSameType is false, contractor codes open
        // ContractorDashBoardNew and customer codes open MenuItemsActivity; codes 6, 9 and 11 open
        // LoginWithBookingNumber instead without an account login. Otherwise it opens the exact
        // screen with the ids that screen needs.
        mUploadImageLocation = intent.getIntExtra("UploadImageLocation", 0);
        // This local shadows the bookingID field, so this method leaves the field unchanged.
        int bookingID;

        switch (mUploadImageLocation) {


            case 1:
                bookingID = intent.getIntExtra("bookingID", 0);
                // The dashboard is opened with NEW_TASK and CLEAR_TASK, which replace the current
                // task. The booking details screen receives only the booking id.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    notificationIntent = new Intent(this, BookingDetailesActivityNew.class);
                    notificationIntent.putExtra("bookingID", bookingID);
                }
                break;


            case 2:
                // With a single pending profile upload, or only profile uploads pending, the
                // notification opens the contractor profile screen with no extras.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else
                    notificationIntent = new Intent(this, ProfileActivity.class);

                break;


            case 3:
                ArrayList<String> imagePaths = intent.getStringArrayListExtra("imagePaths");
                BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                String type = intent.getStringExtra("type");
                int complaintID = intent.getIntExtra("complaintID", 0);


                // The complaint screen receives the complaint id and the isFromUploadImageService
                // flag.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    notificationIntent = new Intent(this, ComplaintMessagesActivity.class);
                    notificationIntent.putExtra("complaintID", complaintID);
                    notificationIntent.putExtra("isFromUploadImageService", true);
                }


                break;


            case 4:
                ArrayList<String> imagePaths2 = intent.getStringArrayListExtra("imagePaths");
                BookingDiscussionResultObject discussion2 = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                int type_id = intent.getIntExtra("type_id", 0);
                String type2 = intent.getStringExtra("type");


                // The contractor discussion screen is the only target handed the pending
                // discussion object and image paths, in addition to its type and type_id.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    notificationIntent = new Intent(this, au.jallemex.app.activity.DiscussionBookingActivity.class);

                    notificationIntent.putExtra("type", type2);
                    notificationIntent.putExtra("type_id", type_id);
                    notificationIntent.putExtra("isFromUploadImageService", true);
                    notificationIntent.putExtra("discussionObjectFromService", discussion2);
                    notificationIntent.putExtra("imagePaths", imagePaths2);

                }

                break;


            case 5:
                ArrayList<String> imagePaths3 = intent.getStringArrayListExtra("imagePaths");
                ContractorDiscussion discussion3 = (ContractorDiscussion) intent.getSerializableExtra("discussion");

                // The contractor chat target receives only the isFromUploadImageService flag,
                // matching saveUploadedImage, which keys nothing here by screen id.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    notificationIntent = new Intent(this, ContractorMessagesActivity.class);
                    notificationIntent.putExtra("isFromUploadImageService", true);
                }

                break;


            case 6:


                // Like codes 9 and 11, the fallback depends on whether the customer is logged in
                // as an account, read from CustomerSharedPreferenceConstant.
                if (remainFiles > 1 && !isRequestSameType) {
                    if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this)) {
                        notificationIntent = new Intent(this, MenuItemsActivity.class);
                    } else {
                        notificationIntent = new Intent(this, LoginWithBookingNumber.class);
                        notificationIntent.putExtra("from_login", true);
                    }


                    // For codes 6 and 11 the task-clearing flags are added only above API level
                    // 23.
                    if (Build.VERSION.SDK_INT > 23)
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {
                    int visit_id = intent.getIntExtra("visit_id", 0);
                    // The booking parcelable extra is required, because getBooking_start() is read
                    // from it without a check.
                    Booking mBooking = intent.getParcelableExtra("booking");
                    Date mDate = mBooking.getBooking_start();
                    // Picks today's or another day's detail screen by comparing the booking start
                    // with now, both cut to midnight in the default time zone. Example: a start at
                    // 14:30 today and a current time of 09:00 both become today at 00:00, so
                    // TodayBookingDetailsActivity opens. A start at 23:59 yesterday becomes
                    // yesterday at 00:00 and opens NotTodayBookingDetailsActivity.
                    Calendar mCalender = Calendar.getInstance();
                    mCalender.setTime(mDate);
                    mCalender.set(Calendar.HOUR_OF_DAY, 0);
                    mCalender.set(Calendar.MINUTE, 0);
                    mCalender.set(Calendar.SECOND, 0);
                    mCalender.set(Calendar.MILLISECOND, 0);
                    Calendar todayCal = Calendar.getInstance();
                    todayCal.set(Calendar.HOUR_OF_DAY, 0);
                    todayCal.set(Calendar.MINUTE, 0);
                    todayCal.set(Calendar.SECOND, 0);
                    todayCal.set(Calendar.MILLISECOND, 0);
                    if (mCalender.getTimeInMillis() == todayCal.getTimeInMillis()) {
                        notificationIntent = new Intent(this, TodayBookingDetailsActivity.class);
                        notificationIntent.putExtra("booking_id", mBooking.getId());
                        notificationIntent.putExtra("booking_num", mBooking.getBooking_num());
                        notificationIntent.putExtra("booking_status", mBooking.getStatus());
                        // Only the today screen receives visit_id; the other-day screen gets the
                        // booking id, number and status.
                        notificationIntent.putExtra("visit_id", visit_id);
                        notificationIntent.putExtra("isFromUploadImageService", true);
                    } else {

                        notificationIntent = new Intent(this, NotTodayBookingDetailsActivity.class);
                        notificationIntent.putExtra("booking_id", mBooking.getId());
                        notificationIntent.putExtra("booking_num", mBooking.getBooking_num());
                        notificationIntent.putExtra("booking_status", mBooking.getStatus());

                        notificationIntent.putExtra("isFromUploadImageService", true);
                    }
                }
                break;


            case 7:
                ArrayList<String> imagePaths4 = intent.getStringArrayListExtra("imagePaths");
                BookingDiscussionResultObject discussion4 = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
                int bookingID1 = intent.getIntExtra("bookingID", 0);


                // Customer booking discussions fall back to MenuItemsActivity with no login check.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, MenuItemsActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    // The customer id and access token for the reopened screen come from the
                    // CUSTOMER_SETTING preferences, where the token's key is access_code. The
                    // booking number, discussion id, status and address come from the intent.
                    SharedPreferences customerSharedPreferences = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                    int customer_id1 = customerSharedPreferences.getInt("customer_id", 0);
                    String access_token1 = customerSharedPreferences.getString("access_code", "");
                    notificationIntent = new Intent(this, DiscussionBookingActivity.class);
                    notificationIntent.putExtra("booking_id", bookingID1);
                    notificationIntent.putExtra("booking_num", intent.getStringExtra("booking_num"));
                    notificationIntent.putExtra("customer_id", customer_id1);
                    notificationIntent.putExtra("access_token", access_token1);
                    notificationIntent.putExtra("discussion_id", intent.getStringExtra("discussion_id"));
                    notificationIntent.putExtra("booking_status", intent.getStringExtra("booking_status"));
                    notificationIntent.putExtra("booking_address",  intent.getStringExtra("booking_address"));
                    notificationIntent.putExtra("isFromUploadImageService", true);
                }

                break;


            case 8:
                ArrayList<String> imagePaths5 = intent.getStringArrayListExtra("imagePaths");
                ChatWithOfficeResultObject discussion5 = (ChatWithOfficeResultObject) intent.getSerializableExtra("discussion");


                // For code 8 the menu fallback is opened without task flags.
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, MenuItemsActivity.class);

                } else {
                    notificationIntent = new Intent(this, ChatWithOfficeActivity.class);
                    // Every detail the office chat screen needs is copied from the intent:
                    // customer id, token, phone numbers and company name and avatar.
                    notificationIntent.putExtra("customer_id", intent.getIntExtra("customer_id", 0));
                    notificationIntent.putExtra("access_token", intent.getStringExtra("access_token"));
                    notificationIntent.putExtra("mobile", intent.getStringExtra("mobile"));
                    notificationIntent.putExtra("phone", intent.getStringExtra("phone"));
                    notificationIntent.putExtra("company_name", intent.getStringExtra("company_name"));
                    notificationIntent.putExtra("company_avatar", intent.getStringExtra("company_avatar"));
                    notificationIntent.putExtra("isFromUploadImageService", true);
                }

                break;


            case 9:
                // Login state is read once and decides both branches. Without an account login,
                // both lead to LoginWithBookingNumber with from_login set.
                boolean isCustomerLoggedIn = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this);

                if (remainFiles > 1 && !isRequestSameType) {
                    if (isCustomerLoggedIn)
                        notificationIntent = new Intent(this, MenuItemsActivity.class);
                    else {
                        notificationIntent = new Intent(this, LoginWithBookingNumber.class);
                        notificationIntent.putExtra("from_login", true);
                    }
                } else {
                    if (isCustomerLoggedIn)
                        notificationIntent = new Intent(this, CustomerProfileActivity.class);
                    else {
                        notificationIntent = new Intent(this, LoginWithBookingNumber.class);
                        notificationIntent.putExtra("from_login", true);
                    }
                }

                break;


            case 10:
                // Code 10 builds the same targets as code 1: the dashboard when mixed, or
                // otherwise the booking details for the bookingID extra.
                bookingID = intent.getIntExtra("bookingID", 0);
                if (remainFiles > 1 && !isRequestSameType) {
                    notificationIntent = new Intent(this, ContractorDashBoardNew.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    notificationIntent = new Intent(this, BookingDetailesActivityNew.class);
                    notificationIntent.putExtra("bookingID", bookingID);
                }
                break;

            case 11:


                if (remainFiles > 1 && !isRequestSameType) {
                    if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this)) {
                        notificationIntent = new Intent(this, MenuItemsActivity.class);
                    } else {
                        notificationIntent = new Intent(this, LoginWithBookingNumber.class);
                        notificationIntent.putExtra("from_login", true);
                    }


                    if (Build.VERSION.SDK_INT > 23)
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {

                    // Code 11 always opens TodayBookingDetailsActivity when not mixed, with no
                    // date check as in code 6.
                    int booking_id = intent.getIntExtra("bookingID", 0);
                    notificationIntent = new Intent(this, TodayBookingDetailsActivity.class);
                    notificationIntent.putExtra("booking_id", booking_id);
                    notificationIntent.putExtra("isFromUploadImageService", true);


                }

                break;
        }

        // The count and content intent are pushed now only when more than one request is pending.
        // A single request keeps the addNotification text until its handler sets the intent or
        // calls updateNotificationMessage. Because request code 0 is paired with
        // FLAG_UPDATE_CURRENT, a newer intent for the same activity replaces the older one's
        // extras.
        if (remainFiles > 1) {
            builder.setContentText("(" + remainFiles + ")" + getResources().getString(R.string.sending_images));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("(" + remainFiles + ")" + getResources().getString(R.string.sending_images)));
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
        }
    }

    private void uploadAnswerImagesFromRateInCustomer(Intent intent){

        // Stored in the field. This handler reads it no further, and showUploadedPage reads the
        // extra itself.
        bookingID = intent.getIntExtra("bookingID", 0);

        String access_token_2 = intent.getStringExtra("access_token");
        int customer_id_2 = intent.getIntExtra("customer_id", 0);
        boolean isMakeBooking = intent.getBooleanExtra("from_make_booking", false);

        // Rebuilds notificationIntent for this request. Inside a make-booking flow the content
        // intent already on the builder is kept, and only the notification is rebuilt.
        showUploadedPage(intent);
        if (!isMakeBooking) {
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }
        notification = builder.build();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

        // A null imgList skips the loop, and the closing check below also requires a non-null
        // list.
        ArrayList<ImageRequestObjectBookingDetails> imageRequestObjectBookingDetails = (ArrayList<ImageRequestObjectBookingDetails>) intent.getSerializableExtra("imgList");
        boolean batchFailed = false;
        if (imageRequestObjectBookingDetails != null) {
            for (int i = 0; i < imageRequestObjectBookingDetails.size(); i++) {
                List<String> imagePath = new ArrayList<>();
                // Each image is compressed before sending, and each call carries a one-element
                // list, so a failure affects only that image's tally.
                imagePath.add(CustomerUtils.compressImage(imageRequestObjectBookingDetails.get(i).getImageFile(), this));
                try {
                    MsgTypeResponse imageUploadQuestions = RequestWrapper.imageUploadQuestionsCustomer(imageRequestObjectBookingDetails.get(i).getBookingId(), imageRequestObjectBookingDetails.get(i).getQuestion_id(), imagePath, access_token_2, customer_id_2);
                    // A null response neither adds to count nor sets batchFailed.
                    if (imageUploadQuestions != null) {

                        switch (imageUploadQuestions.getType()) {
                            case success:
                                count++;

                                break;
                            case error:
                                // The first error reply or exception of the batch takes one off
                                // remainFiles straight away; later failures do not.
                                if (!batchFailed) {
                                    batchFailed = true;
                                    remainFiles--;
                                    updateNotificationMessage();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!batchFailed) {
                        batchFailed = true;
                        remainFiles--;
                        updateNotificationMessage();
                    }
                }
            }
        }
        try {
            // An empty imgList passes this check because 0 == 0, so it still decrements once. Any
            // earlier failure leaves count below the size, so a failed batch is not decremented a
            // second time.
            if (imageRequestObjectBookingDetails != null && count == imageRequestObjectBookingDetails.size()) {
                remainFiles--;
                updateNotificationMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadAnswerImagesFromStartFinishJob(Intent intent) {
        // Code 10: contractor answer images, counted like code 11 but sent through
        // imageUploadQuestions. On success outside make-booking, the returned attachment is saved
        // locally and the question id is kept. Inside make-booking, the attachment is appended to
        // Utils.newBooking instead. Afterwards, outside make-booking, the ImageOffline rows for
        // each kept question id are deleted.
        bookingID = intent.getIntExtra("bookingID", 0);

        boolean isMakeBooking = intent.getBooleanExtra("from_make_booking", false);

        showUploadedPage(intent);

        // Unlike code 11, the content intent is always set here, even for make-booking requests.
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        notification = builder.build();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

        ArrayList<ImageRequestObjectBookingDetails> imageRequestObjectBookingDetails = (ArrayList<ImageRequestObjectBookingDetails>) intent.getSerializableExtra("imgList");
        // Question ids of successfully sent images, collected only outside make-booking. They
        // select the offline copies to delete after the loop.
        ArrayList<Integer> questionsIds = new ArrayList<>();
        boolean batchFailed = false;
        if (imageRequestObjectBookingDetails != null) {
            for (int i = 0; i < imageRequestObjectBookingDetails.size(); i++) {
                List<String> imagePath = new ArrayList<>();
                imagePath.add(CustomerUtils.compressImage(imageRequestObjectBookingDetails.get(i).getImageFile(), this));
                try {
                    MsgTypeResponse imageUploadQuestions = RequestWrapper.imageUploadQuestions(imageRequestObjectBookingDetails.get(i).getBookingId(), imageRequestObjectBookingDetails.get(i).getQuestion_id(), imagePath);
                    if (imageUploadQuestions != null) {

                        switch (imageUploadQuestions.getType()) {
                            case success:
                                // Storing the result is guarded separately, so an exception here
                                // marks the batch failed and leaves the image uncounted, even
                                // though the server accepted it.
                                try {
                                    if (!isMakeBooking) {
                                        // Outside make-booking a missing attachment is tolerated:
                                        // nothing is saved, but the image still counts.
                                        if (imageUploadQuestions.getAnswer_attachment() != null) {
                                            AnswerAttachment attachment = new AnswerAttachment();
                                            attachment.setId(imageUploadQuestions.getAnswer_attachment().getAttachment_id());
                                            attachment.setCompressed_file(imageUploadQuestions.getAnswer_attachment().getCompressed_file());
                                            attachment.setAnswer_id(imageUploadQuestions.getAnswer_attachment().getAnswer_id());
                                            attachment.save();
                                        }

                                        // A question id that is not an integer throws in parseInt,
                                        // which the inner catch treats as the batch's failure.
                                        // Without a question id, the image counts but nothing is
                                        // queued for offline deletion.
                                        if (imageRequestObjectBookingDetails.get(i).getQuestion_id() != null)
                                            questionsIds.add(Integer.parseInt(imageRequestObjectBookingDetails.get(i).getQuestion_id()));
                                    } else {
                                        // In the make-booking path getAnswer_attachment must not
                                        // be null. The answer id is filled from the response's
                                        // answer id.
                                        AnswerAttachment attachment = new AnswerAttachment();
                                        attachment.setId(imageUploadQuestions.getAnswer_attachment().getAttachment_id());

                                        attachment.setAnswer_id(imageUploadQuestions.getAnswer_attachment().getAnswer_id());
                                        Utils.newBooking.getAnswerAttachments().add(attachment);
                                    }
                                    // Reached only after the storing steps above have finished
                                    // without throwing.
                                    count++;
                                } catch (Exception e) {
                                    if (!batchFailed) {
                                        batchFailed = true;
                                        remainFiles--;
                                        updateNotificationMessage();
                                    }
                                    e.printStackTrace();
                                }
                                break;
                            case error:
                                if (!batchFailed) {
                                    batchFailed = true;
                                    remainFiles--;
                                    updateNotificationMessage();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!batchFailed) {
                        batchFailed = true;
                        remainFiles--;
                        updateNotificationMessage();
                    }
                }
            }
        }
        try {
            if (imageRequestObjectBookingDetails != null && count == imageRequestObjectBookingDetails.size()) {
                remainFiles--;
                updateNotificationMessage();
            }


            // Deletion runs even when the batch failed, covering only the question ids that
            // succeeded. It uses the bookingID field from the intent, not each item's own booking
            // id.
            if (!isMakeBooking) {
                if (!questionsIds.isEmpty()) {
                    for (int i = 0; i < questionsIds.size(); i++)
                        ImageOffline.DeleteImagesByBookingAndQuestion(bookingID, questionsIds.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads contractor job photos for a booking one at a time. The request is counted down once
     * at the end if no call threw, and once for each image whose call threw.
     */
    private void uploadImageFromBookingDetails(Intent intent) {
        bookingID = intent.getIntExtra("bookingID", 0);
        // The content intent is rebuilt from the notificationIntent this call has just produced.
        showUploadedPage(intent);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

        ArrayList<ImageRequestObjectBookingDetails> imageRequestObjectBookingDetails = (ArrayList<ImageRequestObjectBookingDetails>) intent.getSerializableExtra("imgList");
        // Counts images the server declined by returning false without an exception. They still
        // count toward the closing check.
        int notUploaded = 0;
        if (imageRequestObjectBookingDetails != null) {
            // 1 for the first image of the batch, 0 for the rest
            int isFirstImage = 1;
            for (int i = 0; i < imageRequestObjectBookingDetails.size(); i++) {
                List<String> imagePath = new ArrayList<>();
                imagePath.add(CustomerUtils.compressImage(imageRequestObjectBookingDetails.get(i).getImageFile(), this));
                try {
                    // The service and image type values are sent as strings. The flag starts at 1
                    // and changes only after a call returns.
                    boolean imageUploaded = RequestWrapper.contractorUploadPhotoNew(imageRequestObjectBookingDetails.get(i).getBookingId(), "" + imageRequestObjectBookingDetails.get(i).getService(), "" + imageRequestObjectBookingDetails.get(i).getImageType(), imageRequestObjectBookingDetails.get(i).getComment(), imagePath, isFirstImage);
                    if (imageUploaded)
                        count++;
                    else
                        notUploaded++;

                    // Reset only after a call returns, so if the first call throws, the next image
                    // is still sent with the flag at 1.
                    isFirstImage = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Each throwing image takes one off remainFiles by itself. After that, count +
                    // notUploaded can no longer reach the size, so the closing decrement is
                    // skipped. Example: four images with two throws lower remainFiles by two.
                    remainFiles--;
                    updateNotificationMessage();
                }
            }
        }
        if (imageRequestObjectBookingDetails != null && count + notUploaded == imageRequestObjectBookingDetails.size()) {
            remainFiles--;
            updateNotificationMessage();
        }

    }

    private void uploadImageFromProfile(Intent intent) {
        // Code 2 sends the contractor's compressed photo in one call. On success it refreshes the
        // open ProfileActivity with the original uri rather than the compressed path, then calls
        // HelloActivity.saveProfileData(). The success, error, unauthorised or null, and exception
        // branches shown each decrement remainFiles once.
        try {
            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
            String uri = intent.getStringExtra("image_uri");

            MsgTypeResponse uploadContractorPhoto = RequestWrapper.uploadContractorPhoto(CustomerUtils.compressImage(uri, this));
            // A null response and an unauthorised response both fall through to the else branch
            // and end the request without refreshing anything.
            if (uploadContractorPhoto != null && uploadContractorPhoto.isAuthrezed()) {

                switch (uploadContractorPhoto.getType()) {
                    case success:
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ProfileActivity) {
                            // The refresh is posted to the UI thread because this method runs on
                            // the worker thread.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ProfileActivity) MainApplication.sLastActivity).refreshImageProfile(uri);
                                }
                            });
                        }
                        // Called whether or not the profile screen is showing.
                        HelloActivity.saveProfileData();
                        remainFiles--;
                        updateNotificationMessage();

                        break;
                    case error:
                        remainFiles--;
                        updateNotificationMessage();
                        break;

                }
            } else {
                remainFiles--;
                updateNotificationMessage();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            remainFiles--;
            updateNotificationMessage();
            e.printStackTrace();
        }
    }

    private void uploadImageFromComplaint(Intent intent) {
        // Code 3 compresses every image and posts the complaint message through addDiscussion with
        // no audio. If the open complaint screen has the same complaintID, the screen is updated
        // on its UI thread: the reply is appended on success, and the retry view is shown on an
        // error or null response. Otherwise this request's stored rows are flagged as uploaded.
        // Finally remainFiles is decremented.
        imagePaths = intent.getStringArrayListExtra("imagePaths");
        discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
        // The type extra is kept in a local variable here, so the type field is not updated for
        // complaints.
        String type = intent.getStringExtra("type");
        complaintID = intent.getIntExtra("complaintID", 0);
        showUploadedPage(intent);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

        ArrayList<String> imagePathAfterCompress = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            imagePathAfterCompress.add(CustomerUtils.compressImage(imagePaths.get(i), this));
        }
        // The null last argument means no audio file is sent with a complaint.
        allDiscussionResponse = RequestWrapper.addDiscussion(complaintID, type, discussion, imagePathAfterCompress, null);
        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ComplaintMessagesActivity
                && complaintID == ((ComplaintMessagesActivity) MainApplication.sLastActivity).complaintID) {
            complaintMessagesActivity = (ComplaintMessagesActivity) MainApplication.sLastActivity;
            if (allDiscussionResponse != null) {

                switch (allDiscussionResponse.getType()) {
                    case success:
                        // Captured now because the runnables run later on the UI thread, after the
                        // fields may hold the next request's values. tempImageList itself is a
                        // field and is read when the runnable runs.
                        int tempRequestNumber = requestNumber;
                        tempImageList = new ArrayList<>();
                        tempImageList.addAll(imagePaths);
                        int tempComplaintID = complaintID;
                        final BookingDiscussionResultObject sentDiscussion = discussion;
                        if (allDiscussionResponse.getDiscussion() != null) {
                            final AddDiscussionResponse sentResponse = allDiscussionResponse;
                            // The sender and business names from the reply are written to the
                            // screen from the worker thread, before the list update is posted.
                            complaintMessagesActivity.userName = allDiscussionResponse.getDiscussion().getUsername();
                            complaintMessagesActivity.businessName = allDiscussionResponse.getDiscussion().getBusiness_name();

                            complaintMessagesActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends the server's copy of the message, then scrolls to
                                    // its index, size minus one; with one message that index is 0.
                                    complaintMessagesActivity.allDiscussionBooking.add(sentResponse.getDiscussion());
                                    if (complaintMessagesActivity != null && complaintMessagesActivity.complaintDiscussionAdapter != null) {
                                        complaintMessagesActivity.complaintDiscussionAdapter.notifyDataSetChanged();
                                        complaintMessagesActivity.complaintDiscussionList.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                complaintMessagesActivity.complaintDiscussionList.getLayoutManager().scrollToPosition(complaintMessagesActivity.allDiscussionBooking.size() - 1);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        // Rebuilds the pending photo grid from its adapter items minus the paths
                        // just sent. remove() drops one match per sent path. If nothing remains,
                        // the compose area is hidden and reset. The runnable then deletes this
                        // request's stored rows and may offer an SMS to the customer.
                        complaintMessagesActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<String> imagesPathList = new ArrayList<>();
                                if (complaintMessagesActivity.gvPhotoToSend.getAdapter() != null && complaintMessagesActivity.gvPhotoToSend.getAdapter().getCount() != 0) {
                                    for (int i = 0; i < complaintMessagesActivity.gvPhotoToSend.getAdapter().getCount(); i++) {
                                        imagesPathList.add(complaintMessagesActivity.gvPhotoToSend.getAdapter().getItem(i).toString());
                                    }
                                }
                                // If the grid was already empty, imagesPathList stays empty and
                                // the compose area is hidden below without a new adapter.
                                if (imagesPathList.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                    for (String item : tempImageList)
                                        imagesPathList.remove(item);
                                    LocalPhotoViewAdapter adapter = new LocalPhotoViewAdapter(imagesPathList);
                                    complaintMessagesActivity.gvPhotoToSend.setAdapter(adapter);

                                }
                                if (imagesPathList.size() <= 0) {
                                    complaintMessagesActivity.HideLinearLayoutCommentToSend();
                                    complaintMessagesActivity.restComment();
                                }
                                // Deletes the rows saved for this complaint and request number,
                                // because the send succeeded.
                                UploadedImage.deleteUploadedImagesByObjectID(tempComplaintID, tempRequestNumber);
                                // The SMS offer requires the notify flag to be 1 and a non-blank
                                // message. Example: a flag of 1 with a message of only spaces
                                // shows nothing, while a real message to a customer with an id and
                                // a mobile number opens the dialog.
                                if (sentDiscussion != null && sentDiscussion.isNotifyCustomer() == 1 && sentDiscussion.getUser_message() != null && !sentDiscussion.getUser_message().trim().equalsIgnoreCase("")) {
                                    try {
                                        // The customer and mobile number are read from the local
                                        // complaint's booking. A failure is logged and does not
                                        // affect the rest of the update.
                                        Complaint complaint = Complaint.getComplaintByID(tempComplaintID);
                                        if (complaint != null && complaint.getBooking() != null && complaint.getBooking().getCustomer() != null) {
                                            int customer_id = complaint.getBooking().getCustomer().getId();
                                            String phone = complaint.getBooking().getCustomer().getMobile1();
                                            // The dialog is attached to whichever
                                            // MainApplication.sLastActivity is current when the
                                            // runnable runs.
                                            if (customer_id != 0 && phone != null && !phone.equalsIgnoreCase(""))
                                                SmsToCustomerFromDiscussion.newInstance(complaint.getBooking().getId(), customer_id, phone, sentDiscussion.getUser_message()).show(MainApplication.sLastActivity.getSupportFragmentManager(), "SmsToCustomerFromDiscussion");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                        });


                        break;

                    case error:
                        // An error reply copies the sent discussion field by field into a new
                        // object that carries the image list. That object goes to the retry view
                        // together with the complaint id and request number.
                        tempImageList = new ArrayList<>();
                        tempImageList.addAll(imagePaths);

                        final BookingDiscussionResultObject tempBookingDiscussionObject = new BookingDiscussionResultObject();
                        tempBookingDiscussionObject.setAudioFile(discussion.getAudioFile());
                        tempBookingDiscussionObject.setIsAudio(discussion.getIsAudio());
                        tempBookingDiscussionObject.setAvatar(discussion.getAvatar());
                        tempBookingDiscussionObject.setBokAddressForChatList(discussion.getBokAddressForChatList());
                        tempBookingDiscussionObject.setBokNumForChatList(discussion.getBokNumForChatList());
                        tempBookingDiscussionObject.setBusiness_name(discussion.getBusiness_name());
                        tempBookingDiscussionObject.setCreated(discussion.getCreated());
                        tempBookingDiscussionObject.setDiscussion_id(discussion.getDiscussion_id());
                        tempBookingDiscussionObject.setImages(discussion.getImages());
                        tempBookingDiscussionObject.setLarge_path(discussion.getLarge_path());
                        tempBookingDiscussionObject.setNotifyCustomer(discussion.isNotifyCustomer());
                        tempBookingDiscussionObject.setUser_message(discussion.getUser_message());
                        tempBookingDiscussionObject.setPosition(discussion.getPosition());
                        tempBookingDiscussionObject.setReplies(discussion.getReplies());
                        tempBookingDiscussionObject.setThumbnail_path(discussion.getThumbnail_path());
                        tempBookingDiscussionObject.setUploading(discussion.isUploading());
                        tempBookingDiscussionObject.setUser_id(discussion.getUser_id());
                        tempBookingDiscussionObject.setUser_name(discussion.getUser_name());
                        tempBookingDiscussionObject.setUser_role_id(discussion.getUser_role_id());
                        tempBookingDiscussionObject.setUsername(discussion.getUsername());
                        tempBookingDiscussionObject.setTempImageList(tempImageList);

                        final int tempComplaintDiscussionID = complaintID;
                        final int tempDiscussionRequestNumber = requestNumber;
                        final ArrayList<String> tempComplaintImageList = tempImageList;
                        complaintMessagesActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                complaintMessagesActivity.ShowLinearLayoutRetryCommentToSend(tempBookingDiscussionObject, tempComplaintImageList, tempComplaintDiscussionID, tempDiscussionRequestNumber);
                            }
                        });

                        break;
                }
            } else {
                // A null response also shows the retry view, but it reuses the original discussion
                // object and sets its temp image list on the UI thread.
                final BookingDiscussionResultObject failedDiscussion = discussion;
                final ArrayList<String> failedImagePaths = imagePaths;
                final int failedComplaintID = complaintID;
                final int failedRequestNumber = requestNumber;
                complaintMessagesActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedDiscussion.setTempImageList(failedImagePaths);
                        complaintMessagesActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedComplaintID, failedRequestNumber);
                    }
                });
            }
        } else {
            // With the complaint screen not showing, this request's rows are flagged as uploaded
            // rather than deleted. They are chosen by complaint id and requestNumber.
            List<UploadedImage> imageList = UploadedImage.getUploadedObject(complaintID, requestNumber);
            if (imageList != null) {
                for (int i = 0; i < imageList.size(); i++) {
                    imageList.get(i).setIsUploaded(1);
                    imageList.get(i).save();
                }
            }
        }


        // Runs after success, error and null responses alike, so a failed send still ends the
        // request for the counter.
        remainFiles--;
        updateNotificationMessage();
    }

    private void uploadImageFromBookingDiscussion(Intent intent) {
        // Code 4 sends a contractor message on a booking, invoice or estimate, as named by the
        // type extra. With audio, the image paths go uncompressed together with the audio file;
        // without audio, each image is compressed first. The open contractor
        // DiscussionBookingActivity is updated only when its type_id matches. Otherwise an open
        // BottomBarMessagesActivity is notified and the stored rows are flagged as uploaded.
        try {
            imagePaths = intent.getStringArrayListExtra("imagePaths");
            discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
            type = intent.getStringExtra("type");
            DiscussionBookingID = intent.getIntExtra("type_id", 0);

            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

            ArrayList<String> imagePathAfterCompress = new ArrayList<>();

            // With audio on, imagePathAfterCompress stays empty and unused, and the original paths
            // are what the server receives.
            if (discussion.getIsAudio() != null && discussion.getIsAudio().equals("1")) {
                audioPath = intent.getStringExtra("audioPath");
                allDiscussionResponse = RequestWrapper.addDiscussion(DiscussionBookingID, type, discussion, imagePaths, audioPath);
            } else {
                for (int i = 0; i < imagePaths.size(); i++) {
                    imagePathAfterCompress.add(CustomerUtils.compressImage(imagePaths.get(i), this));
                }
                allDiscussionResponse = RequestWrapper.addDiscussion(DiscussionBookingID, type, discussion, imagePathAfterCompress, null);
            }


            // Screen updates require the same class and the same type_id. Any other open screen
            // takes the else branch further down.
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof au.jallemex.app.activity.DiscussionBookingActivity
                    && DiscussionBookingID == ((au.jallemex.app.activity.DiscussionBookingActivity) MainApplication.sLastActivity).type_id) {


                final au.jallemex.app.activity.DiscussionBookingActivity discussionBookingActivity = (au.jallemex.app.activity.DiscussionBookingActivity) MainApplication.sLastActivity;
                if (allDiscussionResponse != null) {

                    switch (allDiscussionResponse.getType()) {
                        case success:

                            // Taken from imagePaths, the original paths, because those are the
                            // strings held by the pending photo grid and by the retry view.
                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final BookingDiscussionResultObject tempDiscussionObject = new BookingDiscussionResultObject();
                            tempDiscussionObject.setAudioFile(discussion.getAudioFile());
                            tempDiscussionObject.setIsAudio(discussion.getIsAudio());

                            tempDiscussionObject.setAvatar(discussion.getAvatar());
                            tempDiscussionObject.setBokAddressForChatList(discussion.getBokAddressForChatList());
                            tempDiscussionObject.setBokNumForChatList(discussion.getBokNumForChatList());
                            tempDiscussionObject.setBusiness_name(discussion.getBusiness_name());
                            tempDiscussionObject.setCreated(discussion.getCreated());
                            tempDiscussionObject.setDiscussion_id(discussion.getDiscussion_id());
                            tempDiscussionObject.setImages(discussion.getImages());
                            tempDiscussionObject.setLarge_path(discussion.getLarge_path());
                            tempDiscussionObject.setNotifyCustomer(discussion.isNotifyCustomer());
                            tempDiscussionObject.setUser_message(discussion.getUser_message());
                            tempDiscussionObject.setPosition(discussion.getPosition());
                            tempDiscussionObject.setReplies(discussion.getReplies());
                            tempDiscussionObject.setThumbnail_path(discussion.getThumbnail_path());
                            tempDiscussionObject.setUploading(discussion.isUploading());
                            tempDiscussionObject.setUser_id(discussion.getUser_id());
                            tempDiscussionObject.setUser_name(discussion.getUser_name());
                            tempDiscussionObject.setUser_role_id(discussion.getUser_role_id());
                            tempDiscussionObject.setUsername(discussion.getUsername());
                            tempDiscussionObject.setTempImageList(tempImageList);

                            // The id, request number, message and type are copied before the
                            // runnables are posted, because the next request overwrites those fields.
                            final int tempBookingID = DiscussionBookingID;
                            final int tempRequestNumber = requestNumber;
                            final BookingDiscussionResultObject sentDiscussion = discussion;
                            final String sentType = type;


                            // A recording that was sent is passed to the recorder's
                            // deleteRecording by its path.
                            if (tempDiscussionObject.getIsAudio().equals("1") && discussionBookingActivity.audioRecorder != null) {
                                discussionBookingActivity.audioRecorder.deleteRecording(tempDiscussionObject.getAudioFile());
                            }


                            // The screen is updated only when the reply carries the created
                            // message. Without one, the request still ends but the compose area is
                            // left as it is.
                            if (allDiscussionResponse.getDiscussion() != null) {
                                final AddDiscussionResponse sentResponse = allDiscussionResponse;
                                discussionBookingActivity.userName = allDiscussionResponse.getDiscussion().getUsername();
                                discussionBookingActivity.businessName = allDiscussionResponse.getDiscussion().getBusiness_name();
                                // Set here on the worker thread and again inside the runnable.
                                discussionBookingActivity.isDiscussionSend = true;
                                discussionBookingActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        discussionBookingActivity.allDiscussion.add(sentResponse.getDiscussion());

                                        // The first message on an empty thread adds the logged-in
                                        // user's avatar to the participants list and shows that
                                        // user's name and the divider.
                                        if (discussionBookingActivity.list.size() == 0) {
                                            discussionBookingActivity.list.add(MainApplication.getLoginUser().getAvatar());
                                            if (discussionBookingActivity.adapter != null)
                                                discussionBookingActivity.adapter.notifyDataSetChanged();
                                            discussionBookingActivity.tvParticipantsNames.setText(MainApplication.getLoginUser().getUsername());
                                            discussionBookingActivity.vDivider.setVisibility(View.VISIBLE);
                                        }
                                        if (discussionBookingActivity.easyAdapter != null) {
                                            discussionBookingActivity.easyAdapter.notifyDataSetChanged();

                                        }
                                        // Toggles between the no-data view and the list. After the
                                        // add above, the list is normally non-empty, so it is
                                        // shown and scrolled to the last index.
                                        if (discussionBookingActivity.allDiscussion == null || discussionBookingActivity.allDiscussion.size() == 0) {
                                            discussionBookingActivity.llNoData.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.vDivider.setVisibility(View.GONE);
                                            discussionBookingActivity.lv_discussion.setVisibility(View.GONE);
                                        } else {
                                            discussionBookingActivity.llNoData.setVisibility(View.GONE);
                                            discussionBookingActivity.vDivider.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.lv_discussion.setVisibility(View.VISIBLE);
                                            if (discussionBookingActivity.lv_discussion != null) {
                                                discussionBookingActivity.lv_discussion.getLayoutManager().scrollToPosition(discussionBookingActivity.allDiscussion.size() - 1);
                                            }
                                        }

                                        ArrayList<String> imagesPathList = new ArrayList<>();
                                        if (discussionBookingActivity.gvPhotoToSend.getAdapter() != null && discussionBookingActivity.gvPhotoToSend.getAdapter().getCount() != 0) {
                                            for (int i = 0; i < discussionBookingActivity.gvPhotoToSend.getAdapter().getCount(); i++) {
                                                imagesPathList.add(discussionBookingActivity.gvPhotoToSend.getAdapter().getItem(i).toString());
                                            }
                                        }
                                        // removeAll drops every occurrence of each sent path from
                                        // the pending grid.
                                        if (imagesPathList.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                            imagesPathList.removeAll(tempImageList);
                                            LocalPhotoViewAdapter adapter = new LocalPhotoViewAdapter(imagesPathList);
                                            discussionBookingActivity.gvPhotoToSend.setAdapter(adapter);
                                        }
                                        // Deletes this request's rows, so the audio query below
                                        // counts only rows left by other requests for the same
                                        // target.
                                        UploadedImage.deleteUploadedImagesByObjectID(tempBookingID, tempRequestNumber);

                                        // Audio rows (flag "1") still stored for this target.
                                        // While any remain, the audio bar stays visible.
                                        List<UploadedImage> specificUploadedFiles = UploadedImage.getSpecificUploadedFiles(tempBookingID, "1");

                                        if (specificUploadedFiles != null && specificUploadedFiles.size() <= 0)
                                            discussionBookingActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        // The compose area is reset only when no pending images
                                        // and no stored audio rows remain.
                                        if (imagesPathList.size() <= 0 && specificUploadedFiles != null && specificUploadedFiles.size() <= 0) {
                                            discussionBookingActivity.HideLinearLayoutCommentToSend();
                                            discussionBookingActivity.restComment();
                                            if (tempDiscussionObject.getIsAudio().equals("1"))
                                                discussionBookingActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        }
                                        discussionBookingActivity.isDiscussionSend = true;

                                        // Sets RESULT_OK with isDiscussionSend true, which the
                                        // screen returns to whichever activity started it when it
                                        // finishes.
                                        Intent intent = new Intent();
                                        intent.putExtra("isDiscussionSend", true);
                                        discussionBookingActivity.setResult(Activity.RESULT_OK, intent);
                                        if (sentDiscussion != null && sentDiscussion.isNotifyCustomer() == 1 && sentDiscussion.getUser_message() != null && !sentDiscussion.getUser_message().trim().equalsIgnoreCase("")) {
                                            try {
                                                // Finds the customer from the local record named by
                                                // the type: a booking by id, or the booking behind
                                                // an invoice or estimate. Any other type leaves
                                                // booking_id at 0, so no dialog is shown. A null
                                                // type throws inside the try and is only logged.
                                                int booking_id = 0;
                                                int customer_id = 0;
                                                String phone = "";

                                                switch (sentType) {
                                                    case "booking":
                                                        Booking booking = Booking.getByID(tempBookingID);
                                                        if (booking != null && booking.getCustomer() != null) {
                                                            booking_id = booking.getId();
                                                            customer_id = booking.getCustomer().getId();
                                                            phone = booking.getCustomer().getMobile1();
                                                        }

                                                        break;
                                                    case "invoice":
                                                        Invoice invoice = Invoice.getInvoiceByID(tempBookingID);
                                                        if (invoice != null && invoice.getBooking() != null && invoice.getBooking().getCustomer() != null) {
                                                            booking_id = invoice.getBooking().getId();
                                                            customer_id = invoice.getBooking().getCustomer().getId();
                                                            phone = invoice.getBooking().getCustomer().getMobile1();
                                                        }
                                                        break;
                                                    case "estimate":
                                                        Estimate estimate = Estimate.getEstimateByID(tempBookingID);
                                                        if (estimate != null && estimate.getBooking() != null && estimate.getBooking().getCustomer() != null) {
                                                            booking_id = estimate.getBooking().getId();
                                                            customer_id = estimate.getBooking().getCustomer().getId();
                                                            phone = estimate.getBooking().getCustomer().getMobile1();
                                                        }
                                                        break;
                                                }

                                                if (booking_id != 0 && customer_id != 0 && phone != null && !phone.equalsIgnoreCase(""))
                                                    SmsToCustomerFromDiscussion.newInstance(booking_id, customer_id, phone, sentDiscussion.getUser_message()).show(MainApplication.sLastActivity.getSupportFragmentManager(), "SmsToCustomerFromDiscussion");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }

                                    }
                                });
                            }


                            break;

                        case error:

                            // An error reply copies the message into a new object that carries the
                            // image list, then hands it to the retry view with the target id and
                            // request number.
                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final BookingDiscussionResultObject tempBookingDiscussionObject = new BookingDiscussionResultObject();
                            tempBookingDiscussionObject.setAudioFile(discussion.getAudioFile());
                            tempBookingDiscussionObject.setIsAudio(discussion.getIsAudio());

                            tempBookingDiscussionObject.setAvatar(discussion.getAvatar());
                            tempBookingDiscussionObject.setBokAddressForChatList(discussion.getBokAddressForChatList());
                            tempBookingDiscussionObject.setBokNumForChatList(discussion.getBokNumForChatList());
                            tempBookingDiscussionObject.setBusiness_name(discussion.getBusiness_name());
                            tempBookingDiscussionObject.setCreated(discussion.getCreated());
                            tempBookingDiscussionObject.setDiscussion_id(discussion.getDiscussion_id());
                            tempBookingDiscussionObject.setImages(discussion.getImages());
                            tempBookingDiscussionObject.setLarge_path(discussion.getLarge_path());
                            tempBookingDiscussionObject.setNotifyCustomer(discussion.isNotifyCustomer());
                            tempBookingDiscussionObject.setUser_message(discussion.getUser_message());
                            tempBookingDiscussionObject.setPosition(discussion.getPosition());
                            tempBookingDiscussionObject.setReplies(discussion.getReplies());
                            tempBookingDiscussionObject.setThumbnail_path(discussion.getThumbnail_path());
                            tempBookingDiscussionObject.setUploading(discussion.isUploading());
                            tempBookingDiscussionObject.setUser_id(discussion.getUser_id());
                            tempBookingDiscussionObject.setUser_name(discussion.getUser_name());
                            tempBookingDiscussionObject.setUser_role_id(discussion.getUser_role_id());
                            tempBookingDiscussionObject.setUsername(discussion.getUsername());
                            tempBookingDiscussionObject.setTempImageList(tempImageList);


                            final int tempBookingDiscussionID = DiscussionBookingID;
                            final int tempDiscussionRequestNumber = requestNumber;
                            final ArrayList<String> tempBookingImageList = tempImageList;
                            discussionBookingActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    discussionBookingActivity.ShowLinearLayoutRetryCommentToSend(tempBookingDiscussionObject, tempBookingImageList, tempBookingDiscussionID, tempDiscussionRequestNumber);
                                }
                            });
                            break;
                    }
                } else {
                    // A null response shows the retry view with the original discussion object.
                    final BookingDiscussionResultObject failedDiscussion = discussion;
                    final ArrayList<String> failedImagePaths = imagePaths;
                    final int failedBookingID = DiscussionBookingID;
                    final int failedRequestNumber = requestNumber;
                    discussionBookingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedDiscussion.setTempImageList(failedImagePaths);
                            discussionBookingActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedBookingID, failedRequestNumber);
                        }
                    });
                }

            } else {


                // With the discussion screen not on top, an open messages tab is told about the
                // send by calling its onActivityResult directly, with request code 0 and
                // isDiscussionSend true.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof BottomBarMessagesActivity) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("isDiscussionSend", true);
                    ((BottomBarMessagesActivity) MainApplication.sLastActivity).onActivityResult(0, Activity.RESULT_OK, intent3);
                }
                // The stored rows for this target and request number are flagged as uploaded, so
                // they are kept but marked as done.
                List<UploadedImage> imageList = UploadedImage.getUploadedObject(DiscussionBookingID, requestNumber);
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        imageList.get(i).setIsUploaded(1);
                        imageList.get(i).save();
                    }
                }
            }
            remainFiles--;
            updateNotificationMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // On an exception, the open contractor discussion screen is shown the retry view with
            // the values held in the fields, whatever its type_id, and remainFiles is decremented.
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof au.jallemex.app.activity.DiscussionBookingActivity) {

                final au.jallemex.app.activity.DiscussionBookingActivity failedActivity = (au.jallemex.app.activity.DiscussionBookingActivity) MainApplication.sLastActivity;
                final BookingDiscussionResultObject failedDiscussion = discussion;
                final ArrayList<String> failedImagePaths = imagePaths;
                final int failedBookingID = DiscussionBookingID;
                final int failedRequestNumber = requestNumber;
                failedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedDiscussion.setTempImageList(failedImagePaths);
                        failedActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedBookingID, failedRequestNumber);
                    }
                });
            }
            remainFiles--;
            updateNotificationMessage();
        }

    }

    private void uploadImageFromContractorDiscussion(Intent intent) {
        // Code 5 sends a contractor-to-contractor chat message. Images are compressed even when
        // audio is attached. The open ContractorMessagesActivity is updated without an id check,
        // and an unauthorised or null reply shows the retry view plus the generic server message.
        // When that screen is not showing, an open messages tab is notified and the stored rows
        // for contractorID are flagged as uploaded.
        try {
            imagePaths = intent.getStringArrayListExtra("imagePaths");
            contractorID = intent.getIntExtra("contractorID", 0);
            aContractorDiscussion = (ContractorDiscussion) intent.getSerializableExtra("discussion");
            type = intent.getStringExtra("type");
            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

            ArrayList<String> imagePathAfterCompress = new ArrayList<>();

            for (int i = 0; i < imagePaths.size(); i++) {
                imagePathAfterCompress.add(CustomerUtils.compressImage(imagePaths.get(i), this));
            }

            // The audioPath extra is sent only when isAudio is "1"; otherwise null is passed for
            // the audio file.
            if (aContractorDiscussion.getIsAudio() != null && aContractorDiscussion.getIsAudio().equals("1")) {
                audioPath = intent.getStringExtra("audioPath");
                addContractorDiscussion = RequestWrapper.addContractorDiscussion(aContractorDiscussion, imagePathAfterCompress, audioPath);
            } else
                addContractorDiscussion = RequestWrapper.addContractorDiscussion(aContractorDiscussion, imagePathAfterCompress, null);


            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ContractorMessagesActivity) {
                final ContractorMessagesActivity contractorDiscussionActivity = (ContractorMessagesActivity) MainApplication.sLastActivity;
                // A false getAuthrezed() is handled the same way as no response at all.
                if (addContractorDiscussion != null && addContractorDiscussion.getAuthrezed()) {

                    switch (addContractorDiscussion.getType()) {
                        case success:
                            try {
                                // Captured as final values for the UI runnable, so the row
                                // deletion uses this request's contractor id and number.
                                final int tempContractorID = contractorID;
                                final int tempRequestNumber = requestNumber;
                                tempImageList = new ArrayList<>();
                                tempImageList.addAll(imagePaths);


                                final ContractorDiscussion tempDiscussionObject = new ContractorDiscussion();
                                tempDiscussionObject.setAudioFile(aContractorDiscussion.getAudioFile());
                                tempDiscussionObject.setIsAudio(aContractorDiscussion.getIsAudio());

                                tempDiscussionObject.setAvatar(aContractorDiscussion.getAvatar());

                                tempDiscussionObject.setCreated(aContractorDiscussion.getCreated());
                                tempDiscussionObject.setDiscussion_id(aContractorDiscussion.getDiscussion_id());
                                tempDiscussionObject.setImages(aContractorDiscussion.getImages());

                                tempDiscussionObject.setUser_message(aContractorDiscussion.getUser_message());

                                tempDiscussionObject.setReplies(aContractorDiscussion.getReplies());
                                tempDiscussionObject.setThumbnail_path(aContractorDiscussion.getThumbnail_path());
                                tempDiscussionObject.setUploading(aContractorDiscussion.isUploading());
                                tempDiscussionObject.setUser_id(aContractorDiscussion.getUser_id());

                                tempDiscussionObject.setUsername(aContractorDiscussion.getUsername());

                                tempDiscussionObject.setTempImageList(tempImageList);


                                if (tempDiscussionObject.getIsAudio().equals("1") && contractorDiscussionActivity.mAudioRecorder != null) {
                                    contractorDiscussionActivity.mAudioRecorder.deleteRecording(tempDiscussionObject.getAudioFile());
                                }

                                // The returned discussion is added on the UI thread at the start of
                                // the first UI runnable, so the runnables see the updated list.
                                final AddContractorDiscussion sentResponse = addContractorDiscussion;


                                // Posted through the current last activity, which the outer check
                                // found to be this chat screen.
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            contractorDiscussionActivity.ContractorDiscussionsList.add(sentResponse.getContractorDiscussion());
                                            // The first message on an empty participants list adds
                                            // the logged-in user's avatar and name.
                                            if (contractorDiscussionActivity.list.size() == 0) {
                                                contractorDiscussionActivity.list.add(MainApplication.getLoginUser().getAvatar());
                                                if (contractorDiscussionActivity.discussionImagesListAdapter != null)
                                                    contractorDiscussionActivity.discussionImagesListAdapter.notifyDataSetChanged();
                                                contractorDiscussionActivity.tvParticipantsNames.setText(MainApplication.getLoginUser().getUsername());
                                            }
                                            // The list is shown and scrolled when it holds any
                                            // message; otherwise the no-data view is shown.
                                            if (!contractorDiscussionActivity.ContractorDiscussionsList.isEmpty()) {
                                                contractorDiscussionActivity.listDiscussion.setVisibility(View.VISIBLE);
                                                contractorDiscussionActivity.llNoData.setVisibility(View.GONE);
                                                if (contractorDiscussionActivity.contractorMessagesAdapter != null)
                                                    contractorDiscussionActivity.contractorMessagesAdapter.notifyDataSetChanged();
                                                if (contractorDiscussionActivity.listDiscussion != null && contractorDiscussionActivity.contractorMessagesAdapter != null) {
                                                    contractorDiscussionActivity.listDiscussion.smoothScrollToPosition(contractorDiscussionActivity.contractorMessagesAdapter.getItemCount());

                                                }

                                            } else {
                                                contractorDiscussionActivity.listDiscussion.setVisibility(View.GONE);
                                                contractorDiscussionActivity.llNoData.setVisibility(View.VISIBLE);
                                            }


                                        }
                                    });
                                }


                                contractorDiscussionActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        ArrayList<String> imagesPathList = new ArrayList<>();
                                        if (contractorDiscussionActivity.gvPhotoToSend.getAdapter() != null && contractorDiscussionActivity.gvPhotoToSend.getAdapter().getCount() != 0) {
                                            for (int i = 0; i < contractorDiscussionActivity.gvPhotoToSend.getAdapter().getCount(); i++) {
                                                imagesPathList.add(contractorDiscussionActivity.gvPhotoToSend.getAdapter().getItem(i).toString());
                                            }
                                        }
                                        if (imagesPathList.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                            imagesPathList.removeAll(tempImageList);
                                            LocalPhotoViewAdapter adapter = new LocalPhotoViewAdapter(imagesPathList);
                                            contractorDiscussionActivity.gvPhotoToSend.setAdapter(adapter);
                                        }


                                        // Rows are deleted by contractor id and request number,
                                        // matching the keys saveUploadedImage used.
                                        UploadedImage.deleteUploadedImagesByObjectID(tempContractorID, tempRequestNumber);
                                        // Audio rows remaining for the contractor decide whether
                                        // the audio bar stays visible and whether the compose area
                                        // is reset.
                                        List<UploadedImage> specificUploadedFiles = UploadedImage.getSpecificUploadedFiles(tempContractorID, "1");
                                        if (specificUploadedFiles != null && specificUploadedFiles.size() <= 0)
                                            contractorDiscussionActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        if (imagesPathList.size() <= 0 && specificUploadedFiles != null && specificUploadedFiles.size() <= 0) {
                                            contractorDiscussionActivity.HideLinearLayoutCommentToSend();
                                            contractorDiscussionActivity.restComment();
                                            if (tempDiscussionObject.getIsAudio().equals("1"))
                                                contractorDiscussionActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        }


                                        // The result extra is read back from the flag set just
                                        // before, so it is always true here.
                                        contractorDiscussionActivity.isDiscussionSend = true;
                                        Intent intent = new Intent();
                                        intent.putExtra("isDiscussionSend", contractorDiscussionActivity.isDiscussionSend);
                                        contractorDiscussionActivity.setResult(Activity.RESULT_OK, intent);
                                    }
                                });

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();

                            }

                            break;

                        case error:
                            // An error reply sends a field-by-field copy of the message, with the
                            // image list, to the retry view.
                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);


                            final ContractorDiscussion tempDiscussionObject = new ContractorDiscussion();
                            tempDiscussionObject.setAudioFile(aContractorDiscussion.getAudioFile());
                            tempDiscussionObject.setIsAudio(aContractorDiscussion.getIsAudio());

                            tempDiscussionObject.setAvatar(aContractorDiscussion.getAvatar());

                            tempDiscussionObject.setCreated(aContractorDiscussion.getCreated());
                            tempDiscussionObject.setDiscussion_id(aContractorDiscussion.getDiscussion_id());
                            tempDiscussionObject.setImages(aContractorDiscussion.getImages());

                            tempDiscussionObject.setUser_message(aContractorDiscussion.getUser_message());

                            tempDiscussionObject.setReplies(aContractorDiscussion.getReplies());
                            tempDiscussionObject.setThumbnail_path(aContractorDiscussion.getThumbnail_path());
                            tempDiscussionObject.setUploading(aContractorDiscussion.isUploading());
                            tempDiscussionObject.setUser_id(aContractorDiscussion.getUser_id());

                            tempDiscussionObject.setUsername(aContractorDiscussion.getUsername());

                            tempDiscussionObject.setTempImageList(tempImageList);


                            final int tempContractorDiscussionID = contractorID;
                            final int tempContractorDiscussionRequestNumber = requestNumber;
                            final ArrayList<String> tempContractorImageList = tempImageList;
                            contractorDiscussionActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contractorDiscussionActivity.ShowLinearLayoutRetryCommentToSend(tempDiscussionObject, tempContractorImageList, tempContractorDiscussionID, tempContractorDiscussionRequestNumber);
                                }
                            });

                            break;
                    }
                } else {
                    final ContractorDiscussion failedDiscussion = aContractorDiscussion;
                    final ArrayList<String> failedImagePaths = imagePaths;
                    final int failedContractorID = contractorID;
                    final int failedRequestNumber = requestNumber;
                    contractorDiscussionActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedDiscussion.setTempImageList(failedImagePaths);
                            contractorDiscussionActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedContractorID, failedRequestNumber);
                        }
                    });
                    // Besides showing the retry view, shows the generic wrong-from-server message.
                    MsgWrapper.MsgWrongFromServer();
                }
            } else {


                // With the chat screen not on top, an open messages tab is told about the send
                // through its onActivityResult.
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof BottomBarMessagesActivity) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("isDiscussionSend", true);
                    ((BottomBarMessagesActivity) MainApplication.sLastActivity).onActivityResult(0, Activity.RESULT_OK, intent1);
                }

                // The rows for this contractor and request number are flagged as uploaded.
                List<UploadedImage> imageList = UploadedImage.getUploadedObject(contractorID, requestNumber);
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        imageList.get(i).setIsUploaded(1);
                        imageList.get(i).save();
                    }
                }
            }

            remainFiles--;
            updateNotificationMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ContractorMessagesActivity) {

                final ContractorMessagesActivity failedActivity = (ContractorMessagesActivity) MainApplication.sLastActivity;
                final ContractorDiscussion failedDiscussion = aContractorDiscussion;
                final ArrayList<String> failedImagePaths = imagePaths;
                final int failedContractorID = contractorID;
                final int failedRequestNumber = requestNumber;
                failedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedDiscussion.setTempImageList(failedImagePaths);
                        failedActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedContractorID, failedRequestNumber);
                    }
                });
            }
            remainFiles--;
            updateNotificationMessage();
        }
    }

    private void uploadImageFromCustomerBookingDetails(Intent intent) {
        // Code 6 is the customer counterpart of uploadImageFromBookingDetails: the same one-image
        // calls, the same first-image flag and the same decrement rules, with the token and
        // customer id added. The imgList extra is required here, because its size is read without
        // a null check.
        showUploadedPage(intent);
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
        ArrayList<ImageRequestObjectBookingDetails> imageRequestObjectBookingDetails = (ArrayList<ImageRequestObjectBookingDetails>) intent.getSerializableExtra("imgList");
        // The token is read from the accessToken key here, while the other customer handlers use
        // access_token.
        final String accessToken = intent.getStringExtra("accessToken");
        int customer_id = intent.getIntExtra("customer_id", 0);
        int notUploaded = 0;
        // 1 for the first image of the batch, 0 for the rest
        int isFirstImage = 1;
        for (int i = 0; i < imageRequestObjectBookingDetails.size(); i++) {
            List<String> imagePath = new ArrayList<>();
            imagePath.add(CustomerUtils.compressImage(imageRequestObjectBookingDetails.get(i).getImageFile(), this));
            try {
                boolean imageUploaded = RequestWrapper.customerUploadPhotoNew(imageRequestObjectBookingDetails.get(i).getBookingId(), "" + imageRequestObjectBookingDetails.get(i).getService(), "" + imageRequestObjectBookingDetails.get(i).getImageType(), imageRequestObjectBookingDetails.get(i).getComment(), imagePath, accessToken, customer_id, isFirstImage);
                if (imageUploaded)
                    count++;
                else
                    notUploaded++;
                // Reset only after a call returns, so a throwing first call leaves the next image
                // flagged as first.
                isFirstImage = 0;
            } catch (Exception e) {
                e.printStackTrace();
                // As with code 1, each throwing image decrements by itself, and the closing check
                // below then fails.
                remainFiles--;
                updateNotificationMessage();
            }
        }
        if (count + notUploaded == imageRequestObjectBookingDetails.size()) {
            remainFiles--;
            updateNotificationMessage();
        }
    }

    private void uploadImageFromCustomerBookingDiscussion(Intent intent) {
        // Code 7 sends a customer message on a booking. The open customer
        // DiscussionBookingActivity is updated only when its booking_id matches the bookingID
        // extra. It does the same list, grid and audio-bar updates as code 4, but sets no result
        // and makes no SMS offer. Otherwise this request's rows are flagged as uploaded.
        try {
            imagePaths = intent.getStringArrayListExtra("imagePaths");
            discussion = (BookingDiscussionResultObject) intent.getSerializableExtra("discussion");
            type = intent.getStringExtra("type");
            // The target id comes from the bookingID extra and must equal the open screen's
            // booking_id before that screen is updated.
            DiscussionBookingID = intent.getIntExtra("bookingID", 0);
            customer_id = intent.getIntExtra("customer_id", 0);
            access_token = intent.getStringExtra("access_token");
            customer_name = intent.getStringExtra("customer_name");

            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

            ArrayList<String> imagePathAfterCompress = new ArrayList<>();

            // In the audio branch imagePathAfterCompress is still empty when it is sent, because
            // images are compressed only in the other branch. The type sent is always "booking".
            if (discussion.getIsAudio() != null && discussion.getIsAudio().equals("1")) {
                audioPath = intent.getStringExtra("audioPath");
                allDiscussionResponse = RequestWrapper.addDiscussionCustomer(DiscussionBookingID, customer_id, access_token, discussion, imagePathAfterCompress, "booking", audioPath);
            } else {
                for (int i = 0; i < imagePaths.size(); i++) {
                    imagePathAfterCompress.add(CustomerUtils.compressImage(imagePaths.get(i), this));
                }
                allDiscussionResponse = RequestWrapper.addDiscussionCustomer(DiscussionBookingID, customer_id, access_token, discussion, imagePathAfterCompress, "booking", null);
            }


            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof DiscussionBookingActivity
                    && DiscussionBookingID == (((DiscussionBookingActivity) MainApplication.sLastActivity).booking_id)) {


                final DiscussionBookingActivity discussionBookingActivity = (DiscussionBookingActivity) MainApplication.sLastActivity;
                if (allDiscussionResponse != null) {

                    switch (allDiscussionResponse.getType()) {
                        case success:

                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final BookingDiscussionResultObject tempDiscussionObject = new BookingDiscussionResultObject();
                            tempDiscussionObject.setAudioFile(discussion.getAudioFile());
                            tempDiscussionObject.setIsAudio(discussion.getIsAudio());

                            tempDiscussionObject.setAvatar(discussion.getAvatar());
                            tempDiscussionObject.setBokAddressForChatList(discussion.getBokAddressForChatList());
                            tempDiscussionObject.setBokNumForChatList(discussion.getBokNumForChatList());
                            tempDiscussionObject.setBusiness_name(discussion.getBusiness_name());
                            tempDiscussionObject.setCreated(discussion.getCreated());
                            tempDiscussionObject.setDiscussion_id(discussion.getDiscussion_id());
                            tempDiscussionObject.setImages(discussion.getImages());
                            tempDiscussionObject.setLarge_path(discussion.getLarge_path());
                            tempDiscussionObject.setNotifyCustomer(discussion.isNotifyCustomer());
                            tempDiscussionObject.setUser_message(discussion.getUser_message());
                            tempDiscussionObject.setPosition(discussion.getPosition());
                            tempDiscussionObject.setReplies(discussion.getReplies());
                            tempDiscussionObject.setThumbnail_path(discussion.getThumbnail_path());
                            tempDiscussionObject.setUploading(discussion.isUploading());
                            tempDiscussionObject.setUser_id(discussion.getUser_id());
                            tempDiscussionObject.setUser_name(discussion.getUser_name());
                            tempDiscussionObject.setUser_role_id(discussion.getUser_role_id());
                            tempDiscussionObject.setUsername(discussion.getUsername());
                            tempDiscussionObject.setTempImageList(tempImageList);

                            // Captured for the runnable, so the row deletion and the audio lookup
                            // use this request's booking id and number.
                            final int tempBookingID = DiscussionBookingID;
                            final int tempRequestNumber = requestNumber;


                            if (tempDiscussionObject.getIsAudio().equals("1") && discussionBookingActivity.audioRecorder != null) {
                                discussionBookingActivity.audioRecorder.deleteRecording(tempDiscussionObject.getAudioFile());
                            }


                            if (allDiscussionResponse.getDiscussion() != null) {
                                final AddDiscussionResponse sentResponse = allDiscussionResponse;
                                discussionBookingActivity.userName = allDiscussionResponse.getDiscussion().getUsername();
                                discussionBookingActivity.businessName = allDiscussionResponse.getDiscussion().getBusiness_name();
                                discussionBookingActivity.isDiscussionSend = true;
                                discussionBookingActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        discussionBookingActivity.allDiscussionBooking.add(sentResponse.getDiscussion());

                                        if (discussionBookingActivity.list.size() == 0) {
                                            // An empty participants list gets one empty-string
                                            // entry. The displayed name is the customer_name
                                            // field, read when the runnable runs.
                                            discussionBookingActivity.list.add("");
                                            if (discussionBookingActivity.adapter != null)
                                                discussionBookingActivity.adapter.notifyDataSetChanged();
                                            discussionBookingActivity.tvParticipantsNames.setText(customer_name);
                                        }
                                        if (discussionBookingActivity.easyAdapter != null) {
                                            discussionBookingActivity.easyAdapter.notifyDataSetChanged();
                                        }
                                        // Besides the list and the no-data view, this screen
                                        // toggles llRemove, txtPhone, ta_back and tv_arrow
                                        // together.
                                        if (discussionBookingActivity.allDiscussionBooking == null || discussionBookingActivity.allDiscussionBooking.size() == 0) {
                                            discussionBookingActivity.llNoData.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.llRemove.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.txtPhone.setVisibility(View.GONE);
                                            discussionBookingActivity.ta_back.setVisibility(View.GONE);
                                            discussionBookingActivity.tv_arrow.setVisibility(View.GONE);
                                            discussionBookingActivity.bookingDiscussionList.setVisibility(View.GONE);
                                        } else {
                                            discussionBookingActivity.llNoData.setVisibility(View.GONE);
                                            discussionBookingActivity.bookingDiscussionList.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.llRemove.setVisibility(View.GONE);
                                            discussionBookingActivity.txtPhone.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.ta_back.setVisibility(View.VISIBLE);
                                            discussionBookingActivity.tv_arrow.setVisibility(View.VISIBLE);
                                            if (discussionBookingActivity.bookingDiscussionList != null) {
                                                discussionBookingActivity.bookingDiscussionList.getLayoutManager().scrollToPosition(discussionBookingActivity.allDiscussionBooking.size() - 1);
                                            }
                                        }

                                        ArrayList<String> imagesPathList = new ArrayList<>();
                                        if (discussionBookingActivity.gvPhotoToSend.getAdapter() != null && discussionBookingActivity.gvPhotoToSend.getAdapter().getCount() != 0) {
                                            for (int i = 0; i < discussionBookingActivity.gvPhotoToSend.getAdapter().getCount(); i++) {
                                                imagesPathList.add(discussionBookingActivity.gvPhotoToSend.getAdapter().getItem(i).toString());
                                            }
                                        }
                                        if (imagesPathList.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                            imagesPathList.removeAll(tempImageList);
                                            LocalPhotoViewAdapter adapter = new LocalPhotoViewAdapter(imagesPathList);
                                            discussionBookingActivity.gvPhotoToSend.setAdapter(adapter);
                                        }
                                        // Deletes this request's rows, then checks for audio rows
                                        // left for the same booking.
                                        UploadedImage.deleteUploadedImagesByObjectID(tempBookingID, tempRequestNumber);

                                        List<UploadedImage> specificUploadedFiles = UploadedImage.getSpecificUploadedFiles(tempBookingID, "1");

                                        if (specificUploadedFiles != null && specificUploadedFiles.size() <= 0)
                                            discussionBookingActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        // The compose area is reset only when no pending images
                                        // and no stored audio remain.
                                        if (imagesPathList.size() <= 0 && specificUploadedFiles != null && specificUploadedFiles.size() <= 0) {
                                            discussionBookingActivity.HideLinearLayoutCommentToSend();
                                            discussionBookingActivity.restComment();
                                            if (tempDiscussionObject.getIsAudio().equals("1"))
                                                discussionBookingActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        }

                                    }
                                });
                            }


                            break;

                        case error:

                            // An error reply hands a copy of the message, with its image list, to
                            // the retry view.
                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final BookingDiscussionResultObject tempBookingDiscussionObject = new BookingDiscussionResultObject();
                            tempBookingDiscussionObject.setAudioFile(discussion.getAudioFile());
                            tempBookingDiscussionObject.setIsAudio(discussion.getIsAudio());

                            tempBookingDiscussionObject.setAvatar(discussion.getAvatar());
                            tempBookingDiscussionObject.setBokAddressForChatList(discussion.getBokAddressForChatList());
                            tempBookingDiscussionObject.setBokNumForChatList(discussion.getBokNumForChatList());
                            tempBookingDiscussionObject.setBusiness_name(discussion.getBusiness_name());
                            tempBookingDiscussionObject.setCreated(discussion.getCreated());
                            tempBookingDiscussionObject.setDiscussion_id(discussion.getDiscussion_id());
                            tempBookingDiscussionObject.setImages(discussion.getImages());
                            tempBookingDiscussionObject.setLarge_path(discussion.getLarge_path());
                            tempBookingDiscussionObject.setNotifyCustomer(discussion.isNotifyCustomer());
                            tempBookingDiscussionObject.setUser_message(discussion.getUser_message());
                            tempBookingDiscussionObject.setPosition(discussion.getPosition());
                            tempBookingDiscussionObject.setReplies(discussion.getReplies());
                            tempBookingDiscussionObject.setThumbnail_path(discussion.getThumbnail_path());
                            tempBookingDiscussionObject.setUploading(discussion.isUploading());
                            tempBookingDiscussionObject.setUser_id(discussion.getUser_id());
                            tempBookingDiscussionObject.setUser_name(discussion.getUser_name());
                            tempBookingDiscussionObject.setUser_role_id(discussion.getUser_role_id());
                            tempBookingDiscussionObject.setUsername(discussion.getUsername());
                            tempBookingDiscussionObject.setTempImageList(tempImageList);


                            final int tempBookingDiscussionID = DiscussionBookingID;
                            final int tempDiscussionRequestNumber = requestNumber;
                            final ArrayList<String> tempBookingImageList = tempImageList;
                            discussionBookingActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    discussionBookingActivity.ShowLinearLayoutRetryCommentToSend(tempBookingDiscussionObject, tempBookingImageList, tempBookingDiscussionID, tempDiscussionRequestNumber);
                                }
                            });
                            break;
                    }
                } else {
                    // A null response shows the retry view with the original discussion object.
                    final BookingDiscussionResultObject failedDiscussion = discussion;
                    final ArrayList<String> failedImagePaths = imagePaths;
                    final int failedBookingID = DiscussionBookingID;
                    final int failedRequestNumber = requestNumber;
                    discussionBookingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedDiscussion.setTempImageList(failedImagePaths);
                            discussionBookingActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedBookingID, failedRequestNumber);
                        }
                    });
                }
            } else {

                // With the discussion screen not showing, this request's rows are flagged as
                // uploaded.
                List<UploadedImage> imageList = UploadedImage.getUploadedObject(DiscussionBookingID, requestNumber);
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        imageList.get(i).setIsUploaded(1);
                        imageList.get(i).save();
                    }
                }
            }
            remainFiles--;
            updateNotificationMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // On an exception, the open customer discussion screen is shown the retry view
            // whatever its booking_id, and remainFiles is decremented.
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof DiscussionBookingActivity) {

                final DiscussionBookingActivity failedActivity = (DiscussionBookingActivity) MainApplication.sLastActivity;
                final BookingDiscussionResultObject failedDiscussion = discussion;
                final ArrayList<String> failedImagePaths = imagePaths;
                final int failedBookingID = DiscussionBookingID;
                final int failedRequestNumber = requestNumber;
                failedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedDiscussion.setTempImageList(failedImagePaths);
                        failedActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedBookingID, failedRequestNumber);
                    }
                });
            }
            remainFiles--;
            updateNotificationMessage();
        }
    }

    private void uploadImageFromCustomerOfficeDiscussion(Intent intent) {
        // Code 8 sends a customer message to the office chat. It follows the same steps as code 7,
        // but without a target id: the open ChatWithOfficeActivity is updated with no id check,
        // and stored rows are found by type 8 and request number.
        try {
            imagePaths = intent.getStringArrayListExtra("imagePaths");
            officeDiscussion = (ChatWithOfficeResultObject) intent.getSerializableExtra("discussion");
            type = intent.getStringExtra("type");
            customer_name = intent.getStringExtra("customer_name");

            customer_id = intent.getIntExtra("customer_id", 0);
            access_token = intent.getStringExtra("access_token");


            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);

            ArrayList<String> imagePathAfterCompress = new ArrayList<>();
            AddChatWithOfficeResponse addDiscussion;
            // As in code 7, the audio branch sends an empty compressed image list together with
            // the audio path.
            if (officeDiscussion.getIsAudio() != null && officeDiscussion.getIsAudio().equals("1")) {
                audioPath = intent.getStringExtra("audioPath");
                addDiscussion = RequestWrapper.addCustomerChat(customer_id, access_token, officeDiscussion, imagePathAfterCompress, audioPath);
            } else {

                for (int i = 0; i < imagePaths.size(); i++) {
                    imagePathAfterCompress.add(CustomerUtils.compressImage(imagePaths.get(i), this));
                }

                addDiscussion = RequestWrapper.addCustomerChat(customer_id, access_token, officeDiscussion, imagePathAfterCompress, null);
            }


            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ChatWithOfficeActivity) {

                final ChatWithOfficeActivity chatWithOfficeActivity = (ChatWithOfficeActivity) MainApplication.sLastActivity;
                if (addDiscussion != null) {

                    switch (addDiscussion.getType()) {
                        case success:

                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final ChatWithOfficeResultObject tempDiscussionObject = new ChatWithOfficeResultObject();
                            tempDiscussionObject.setAudioFile(officeDiscussion.getAudioFile());
                            tempDiscussionObject.setIsAudio(officeDiscussion.getIsAudio());

                            tempDiscussionObject.setAvatar(officeDiscussion.getAvatar());
                            tempDiscussionObject.setCreated(officeDiscussion.getCreated());
                            tempDiscussionObject.setDiscussion_id(officeDiscussion.getDiscussion_id());
                            tempDiscussionObject.setImages(officeDiscussion.getImages());
                            tempDiscussionObject.setNotifyCustomer(officeDiscussion.isNotifyCustomer());
                            tempDiscussionObject.setUser_message(officeDiscussion.getUser_message());
                            tempDiscussionObject.setUploading(officeDiscussion.isUploading());
                            tempDiscussionObject.setUser_id(officeDiscussion.getUser_id());
                            tempDiscussionObject.setUser_name(officeDiscussion.getUser_name());
                            tempDiscussionObject.setUser_role_id(officeDiscussion.getUser_role_id());
                            tempDiscussionObject.setUsername(officeDiscussion.getUsername());
                            tempDiscussionObject.setTempImageList(tempImageList);

                            // Only the request number is captured here, because the office chat
                            // rows carry no target id to match.
                            final int tempRequestNumber = requestNumber;


                            if (tempDiscussionObject.getIsAudio().equals("1") && chatWithOfficeActivity.audioRecorder != null) {
                                chatWithOfficeActivity.audioRecorder.deleteRecording(tempDiscussionObject.getAudioFile());
                            }


                            if (addDiscussion.getDiscussion() != null) {
                                final AddChatWithOfficeResponse sentResponse = addDiscussion;
                                chatWithOfficeActivity.isDiscussionSend = true;
                                chatWithOfficeActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatWithOfficeActivity.allDiscussionBooking.add(sentResponse.getDiscussion());

                                        // An empty participants list gets one empty-string entry,
                                        // and the customer_name field becomes the displayed name.
                                        if (chatWithOfficeActivity.list.size() == 0) {
                                            chatWithOfficeActivity.list.add("");
                                            if (chatWithOfficeActivity.adapter != null)
                                                chatWithOfficeActivity.adapter.notifyDataSetChanged();
                                            chatWithOfficeActivity.tvParticipantsNames.setText(customer_name);
                                        }
                                        if (chatWithOfficeActivity.easyAdapter != null) {
                                            chatWithOfficeActivity.easyAdapter.notifyDataSetChanged();
                                        }
                                        if (chatWithOfficeActivity.allDiscussionBooking == null || chatWithOfficeActivity.allDiscussionBooking.size() == 0) {
                                            chatWithOfficeActivity.llNoData.setVisibility(View.VISIBLE);
                                            chatWithOfficeActivity.llRemove.setVisibility(View.VISIBLE);
                                            chatWithOfficeActivity.txtPhone.setVisibility(View.GONE);
                                            chatWithOfficeActivity.ta_back.setVisibility(View.GONE);
                                            chatWithOfficeActivity.bookingDiscussionList.setVisibility(View.GONE);
                                        } else {
                                            chatWithOfficeActivity.llNoData.setVisibility(View.GONE);
                                            chatWithOfficeActivity.bookingDiscussionList.setVisibility(View.VISIBLE);
                                            chatWithOfficeActivity.llRemove.setVisibility(View.GONE);
                                            chatWithOfficeActivity.txtPhone.setVisibility(View.VISIBLE);
                                            chatWithOfficeActivity.ta_back.setVisibility(View.VISIBLE);
                                            if (chatWithOfficeActivity.bookingDiscussionList != null) {
                                                chatWithOfficeActivity.bookingDiscussionList.getLayoutManager().scrollToPosition(chatWithOfficeActivity.allDiscussionBooking.size() - 1);
                                            }
                                        }

                                        ArrayList<String> imagesPathList = new ArrayList<>();
                                        if (chatWithOfficeActivity.gvPhotoToSend.getAdapter() != null && chatWithOfficeActivity.gvPhotoToSend.getAdapter().getCount() != 0) {
                                            for (int i = 0; i < chatWithOfficeActivity.gvPhotoToSend.getAdapter().getCount(); i++) {
                                                imagesPathList.add(chatWithOfficeActivity.gvPhotoToSend.getAdapter().getItem(i).toString());
                                            }
                                        }
                                        if (imagesPathList.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                            imagesPathList.removeAll(tempImageList);
                                            LocalPhotoViewAdapter adapter = new LocalPhotoViewAdapter(imagesPathList);
                                            chatWithOfficeActivity.gvPhotoToSend.setAdapter(adapter);
                                        }
                                        // Deletes by type 8 and request number, matching the rows
                                        // saveUploadedImage saved with id -10.
                                        UploadedImage.deleteUploadedImagesByObjectType(8, tempRequestNumber);


                                        // Audio rows of type 8 that remain keep the audio bar
                                        // visible and prevent the compose area from being reset.
                                        List<UploadedImage> specificUploadedFiles = UploadedImage.getSpecificUploadedFilesByType(8, "1");

                                        if (specificUploadedFiles != null && specificUploadedFiles.size() <= 0)
                                            chatWithOfficeActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        if (imagesPathList.size() <= 0 && specificUploadedFiles != null && specificUploadedFiles.size() <= 0) {
                                            chatWithOfficeActivity.HideLinearLayoutCommentToSend();
                                            chatWithOfficeActivity.restComment();
                                            if (tempDiscussionObject.getIsAudio().equals("1"))
                                                chatWithOfficeActivity.rl_audio_send_container.setVisibility(View.GONE);

                                        }


                                    }
                                });
                            }


                            break;

                        case error:

                            // An error reply hands a copy of the message to the retry view. That
                            // view's signature takes no target id.
                            tempImageList = new ArrayList<>();
                            tempImageList.addAll(imagePaths);

                            final ChatWithOfficeResultObject tempOfficeDiscussionObject = new ChatWithOfficeResultObject();
                            tempOfficeDiscussionObject.setAudioFile(officeDiscussion.getAudioFile());
                            tempOfficeDiscussionObject.setIsAudio(officeDiscussion.getIsAudio());

                            tempOfficeDiscussionObject.setAvatar(officeDiscussion.getAvatar());
                            tempOfficeDiscussionObject.setCreated(officeDiscussion.getCreated());
                            tempOfficeDiscussionObject.setDiscussion_id(officeDiscussion.getDiscussion_id());
                            tempOfficeDiscussionObject.setImages(officeDiscussion.getImages());
                            tempOfficeDiscussionObject.setNotifyCustomer(officeDiscussion.isNotifyCustomer());
                            tempOfficeDiscussionObject.setUser_message(officeDiscussion.getUser_message());
                            tempOfficeDiscussionObject.setUploading(officeDiscussion.isUploading());
                            tempOfficeDiscussionObject.setUser_id(officeDiscussion.getUser_id());
                            tempOfficeDiscussionObject.setUser_name(officeDiscussion.getUser_name());
                            tempOfficeDiscussionObject.setUser_role_id(officeDiscussion.getUser_role_id());
                            tempOfficeDiscussionObject.setUsername(officeDiscussion.getUsername());
                            tempOfficeDiscussionObject.setTempImageList(tempImageList);

                            final int tempDiscussionRequestNumber = requestNumber;
                            final ArrayList<String> tempOfficeImageList = tempImageList;

                            chatWithOfficeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatWithOfficeActivity.ShowLinearLayoutRetryCommentToSend(tempOfficeDiscussionObject, tempOfficeImageList, tempDiscussionRequestNumber);
                                }
                            });
                            break;
                    }
                } else {
                    // A null response shows the retry view with the original office message.
                    final ChatWithOfficeResultObject failedDiscussion = officeDiscussion;
                    final ArrayList<String> failedImagePaths = imagePaths;
                    final int failedRequestNumber = requestNumber;
                    chatWithOfficeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedDiscussion.setTempImageList(failedImagePaths);
                            chatWithOfficeActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedRequestNumber);
                        }
                    });
                }

            } else {

                // With the office chat not showing, this request's type 8 rows are flagged as
                // uploaded.
                List<UploadedImage> imageList = UploadedImage.getUploadedObjectByType(8, requestNumber);
                if (imageList != null) {
                    for (int i = 0; i < imageList.size(); i++) {
                        imageList.get(i).setIsUploaded(1);
                        imageList.get(i).save();
                    }
                }
            }
            remainFiles--;
            updateNotificationMessage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // On an exception, any open office chat is shown the retry view, and remainFiles is
            // decremented.
            if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof ChatWithOfficeActivity) {

                final ChatWithOfficeActivity failedActivity = (ChatWithOfficeActivity) MainApplication.sLastActivity;
                final ChatWithOfficeResultObject failedDiscussion = officeDiscussion;
                final ArrayList<String> failedImagePaths = imagePaths;
                final int failedRequestNumber = requestNumber;
                failedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedDiscussion.setTempImageList(failedImagePaths);
                        failedActivity.ShowLinearLayoutRetryCommentToSend(failedDiscussion, failedImagePaths, failedRequestNumber);
                    }
                });
            }
            remainFiles--;
            updateNotificationMessage();
        }
    }

    private void uploadImageFromCustomerProfile(Intent intent) {

        try {
            showUploadedPage(intent);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
            startForeground(UPLOAD_IMAGE_NOTIFY_ID, notification);
            final String uri = intent.getStringExtra("image_uri");
            // The customer id extra is stored in the field and sent together with the compressed
            // image.
            customer_id = intent.getIntExtra("customer_id", 0);
            MsgTypeResponse uploadCustomerAvatar = RequestWrapper.uploadCustomerAvatar(CustomerUtils.compressImage(uri, this), customer_id);
            if (uploadCustomerAvatar != null && uploadCustomerAvatar.isAuthrezed()) {

                switch (uploadCustomerAvatar.getType()) {
                    case success:
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerProfileActivity) {
                            // The URL returned by the server is stored as the customer's avatar
                            // preference, but only when CustomerProfileActivity is the last
                            // activity. Otherwise the new URL is not saved.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomerSharedPreferenceConstant.setSharedPreferenceCustomerAvatar(MainApplication.sLastActivity, uploadCustomerAvatar.getUrl());
                                }
                            });
                        }

                        remainFiles--;
                        updateNotificationMessage();

                        break;
                    case error:
                        remainFiles--;
                        updateNotificationMessage();
                        break;


                }
            } else {
                remainFiles--;
                updateNotificationMessage();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            remainFiles--;
            updateNotificationMessage();
            e.printStackTrace();
        }
    }
}
