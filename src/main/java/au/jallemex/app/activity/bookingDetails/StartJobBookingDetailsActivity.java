/*
 * Runs a two-step screen that starts one booking visit. The first step shows an estimate-time
 * fragment. The second step shows a before-photo and check-in questions fragment, used only when
 * the logged-in user uploads photos at check-in or the booking has check-in questions. Booking and
 * visit come from intent extras, and questions load on a worker thread before either fragment is
 * built. The Next button moves through the steps and then checks location permission and location
 * services. Saving then goes online or offline by MainApplication.isConnected, writes status 4 and
 * the note locally, records a check-in attendance, sets the result and finishes. isSaving,
 * forceFinish and isEstimate are shared by every path and decide whether back or Next may act.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.fragment.bookingdetials.startJob.BeforePhotoBookingDetailsFragment;
import au.jallemex.app.fragment.bookingdetials.startJob.EstimateTimeBookingDetailsFragment;
import au.jallemex.app.models.ImageRequestObject;
import au.jallemex.app.receiver.FinishJobAlarmReceiver;
import au.jallemex.app.receiver.StartJobAlarmReceiver;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.app.service.UploadImageService;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.json.JSONArray;

/**
 * Hosts both start-job steps in the frame_start_job container and drives the whole save chain from
 * its Next button.
 */
public class StartJobBookingDetailsActivity extends BaseActivity {

    /**
     * True while a save is running. The back arrow and onBackPressed show please_wait instead of
     * leaving. Several points on both save paths clear it, including checkInVisit and
     * finishStartJobProcess.
     */
    boolean isSaving = false;

    RelativeLayout llBack;
    Toolbar my_toolbar;
    ProgressBar pb_save;
    ViewGroup ll_root, rl_progress_bar, ll_steps;
    TextView step_one, step_two;


    /**
     * Both ids are read from the extras with a default of -1. booking_multi_id is also stored as
     * the visit id of the attendance record.
     */
    int booking_id, booking_multi_id;


    /**
     * Passed with the visit id to BookingMultipleDays.getByID to find the visit row.
     */
    boolean is_base;
    private EstimateTimeBookingDetailsFragment estimateTimeFragment;
    /**
     * These two constants are the only values isEstimate takes. The Next button and onBackPressed
     * both branch on them.
     */
    final int ESTIMATE_TIME_FRAGMENT = 1;
    final int UPLOAD_PHOTO_FRAGMENT = 2;
    public String Status;
    /**
     * Its label switches between NEXT and DONE with the step, and MsgWrapper swaps it for the
     * pb_save ring while a save runs.
     */
    public TextView tvNext;

    private BookingMultipleDays bookingMultipleDays;

    /**
     * Starts on the estimate step. openEstimateTimeFragment and openBeforePhotoFragment are the
     * only places that change it.
     */
    private int isEstimate = ESTIMATE_TIME_FRAGMENT;

    private Booking booking;
    /**
     * Read from the force_finish extra. When true, leaving from the first step is refused with
     * all_steps_required, and finishStartJobProcess does not arm the finish-job alarm.
     */
    boolean forceFinish = false;

    // Array For Before Fragment
    public ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
    /**
     * Keyed by question id, so a later stored answer for the same question replaces an earlier
     * one. updateBookingAnswerList is rebuilt from this map's values.
     */
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap = new HashMap<>();
    public List<UpdateBookingAnswer> updateBookingAnswerList = new ArrayList<>();
    /**
     * Ids, as strings, of check-in questions flagged mandatory or requiring photos.
     * checkMandatoryQuestionsAndRequirePhotos fills them. The done check on the photo step refuses
     * to save while either list holds any id.
     */
    public ArrayList<String> mandatoryQuestions = new ArrayList<>();
    public ArrayList<String> requirePhotos = new ArrayList<>();
    private BeforePhotoBookingDetailsFragment beforePhotoFragment;

    /**
     * Copied from the estimate fragment when Next leaves step one, and handed back when the user
     * returns to it. saveNote writes it to the visit and booking as extra comments.
     */
    private String note = "";
    /**
     * Set on Next when the estimate fragment's ll_changed_time is visible. Later it makes saveNote
     * store calendar as the new end, and makes checkInVisit call changeBookingTime.
     */
    boolean endTimeChanged = false;

    /**
     * Starts at the current time and is replaced by the estimate fragment's end time on Next. Its
     * time is sent as the estimated finish and as the new visit end.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or every view field stays
        // null.
        setContentView(R.layout.activity_start_job);

        llBack = findViewById(R.id.ll_back);

        tvNext = findViewById(R.id.tv_next);
        my_toolbar = findViewById(R.id.my_toolbar);
        pb_save = findViewById(R.id.pb_save);
        step_one = findViewById(R.id.step_one);
        step_two = findViewById(R.id.step_two);
        ll_steps = findViewById(R.id.fragment_job_start_before_photo_ll_steps);
        ll_root = findViewById(R.id.ll_root);
        rl_progress_bar = findViewById(R.id.rl_progress_bar);


        // my_toolbar also anchors the snackbars shown from this screen.
        setSupportActionBar(my_toolbar);

        // afterInject must run first, because afterViews colours the toolbar from booking and
        // prepareQuestionFormsAndFragment reads booking and bookingMultipleDays. Calling finish()
        // inside afterInject does not stop this method, so afterViews still runs when no booking
        // was found.
        afterInject();

        afterViews();
    }


    /**
     * Sets up Toolbar and Views with Events.
     */
    public void afterViews() {

        // Unlike onBackPressed, the back arrow does not step from photos back to the estimate
        // step. Unless saving or forced, it always closes the screen.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaving) {
                    Snackbar.make(my_toolbar, getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
                } else if (forceFinish) {
                    Snackbar.make(my_toolbar, getString(R.string.all_steps_required), Snackbar.LENGTH_LONG).show();
                } else {
                    // mUrls is static on the fragment class and outlives this activity. Clearing
                    // it before finishing keeps its entries from carrying into the next opening of
                    // the screen.
                    BeforePhotoBookingDetailsFragment.mUrls.clear();
                    finish();
                }
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On step one the estimate fragment's note, end time and changed-time flag are
                // captured before moving on. They are read here because that fragment is replaced
                // on the next step.
                if (isEstimate == ESTIMATE_TIME_FRAGMENT) {
                    // Reset on every Next, so returning to step one and undoing the time change
                    // clears the flag.
                    endTimeChanged = false;
                    if (estimateTimeFragment != null) {
                        note = estimateTimeFragment.saveNote();
                        calendar = estimateTimeFragment.saveEndTime();
                        if (estimateTimeFragment.ll_changed_time != null && estimateTimeFragment.ll_changed_time.getVisibility() == View.VISIBLE) {
                            endTimeChanged = true;
                        }
                    }

                    // Uses the same test that prepareFragment uses to create beforePhotoFragment.
                    // With no photo setting and no questions there is no second step, so the job
                    // starts immediately.
                    if (MainApplication.getLoginUser().isUpload_photos_check_in() || !questions.isEmpty()) {
                        if (beforePhotoFragment != null) {
                            openBeforePhotoFragment();
                            selectSteps(step_two);
                        }

                    } else {
                        // The job start time is the moment Done is tapped on the single-step
                        // screen.
                        doneProcess(Calendar.getInstance().getTime());
                    }
                } else if (isEstimate == UPLOAD_PHOTO_FRAGMENT) {
                    // Photos are required only when both user flags are on and the shared image
                    // list is empty. For example, with both flags true and zero images the save is
                    // blocked with photo_add_mandatory.
                    if (MainApplication.getLoginUser().isUpload_photos_check_in() &&
                            MainApplication.getLoginUser().isType_upload_photos_check_in() &&
                            isImageEmpty(BeforePhotoBookingDetailsFragment.imgList)) {
                        Snackbar.make(view, getResources().getString(R.string.photo_add_mandatory), Snackbar.LENGTH_LONG).show();
                    } else {
                        // The save goes ahead only when the fragment's isImages() returns true.
                        // Otherwise this tap does nothing further.
                        if (beforePhotoFragment.isImages()) {
                            if (!mandatoryQuestions.isEmpty() || !requirePhotos.isEmpty()) {
                                if (beforePhotoFragment != null && beforePhotoFragment.updateBookingQuestionsAdapter != null) {
                                    // The question list is refreshed before the required_fields
                                    // snackbar whenever a mandatory or photo-required id is still
                                    // listed.
                                    beforePhotoFragment.updateBookingQuestionsAdapter.notifyDataSetChanged();
                                }
                                Snackbar.make(view, getResources().getString(R.string.required_fields), Snackbar.LENGTH_LONG).show();
                            } else {
                                doneProcess(Calendar.getInstance().getTime());
                            }
                        }
                    }
                }
            }
        });

        // Loads questions on a worker thread. The fragments are created only when it finishes, so
        // the step buttons have no fragments to act on until then.
        prepareQuestionFormsAndFragment();

        try {
            // The toolbar takes the booking colour. The status bar gets the colour that
            // Utils.changeStatusBarColor derives from it. Any failure here only logs and leaves
            // the default colours.
            int color = Utils.getBookingColor(booking);
            my_toolbar.setBackgroundColor(color);
            color = Utils.changeStatusBarColor(color);

            // Window.setStatusBarColor exists only from Lollipop, so older devices keep their
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // clear FLAG_TRANSLUCENT_STATUS flag:
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the booking extras from the launching intent.
     */
    public void afterInject() {
        // A missing extra falls back to -1 or false.
        if (getIntent() != null) {
            try {
                booking_id = getIntent().getIntExtra("booking_id", -1);
                booking_multi_id = getIntent().getIntExtra("booking_multi_id", -1);
                is_base = getIntent().getBooleanExtra("is_base", false);
                forceFinish = getIntent().getBooleanExtra("force_finish", false);

                // The visit is looked up only when the booking exists. With no booking the
                // activity finishes, and prepareQuestionFormsAndFragment later checks booking
                // again and calls finish as well.
                booking = Booking.getByID(booking_id);
                if (booking != null) {
                    bookingMultipleDays = BookingMultipleDays.getByID(booking_multi_id, is_base, booking_id);
                }

                if (booking == null) {
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the step fragments from the loaded booking and visit, then shows step one. With no
     * visit, estimateTimeFragment stays null and replaceFragment ignores it. The photo fragment
     * gets service id 0 in that case.
     */
    private void prepareFragment() {
        try {
            if (bookingMultipleDays != null) {
                estimateTimeFragment = new EstimateTimeBookingDetailsFragment();
                Bundle b = new Bundle();
                b.putInt("booking_id", booking.getId());
                b.putInt("booking_multi_id", bookingMultipleDays.getId());
                b.putBoolean("is_base", bookingMultipleDays.is_base());
                estimateTimeFragment.setArguments(b);
            }


            // Must match the test used by the Next button and openEstimateTimeFragment, so the
            // second step exists exactly when the first step's label says NEXT.
            if (MainApplication.getLoginUser().isUpload_photos_check_in() || !questions.isEmpty()) {
                beforePhotoFragment = new BeforePhotoBookingDetailsFragment();
                Bundle b = new Bundle();
                b.putInt("booking_id", booking.getId());
                b.putString("status", booking.getStatus());
                b.putBoolean("is_before", true);
                b.putInt("service_id", bookingMultipleDays != null ? bookingMultipleDays.getService_id() : 0);

                beforePhotoFragment.setArguments(b);
            }
            // Shows step one after both fragments are prepared, so the label and step bar reflect
            // whether a second step exists.
            openEstimateTimeFragment();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disables both step labels and then enables only the current one, so at most one is enabled
     * at a time.
     */
    private void selectSteps(TextView currentStep) {
        try {
            step_one.setEnabled(false);
            step_two.setEnabled(false);

            currentStep.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress layout, rebuilds questions and stored answers off the UI thread, and then
     * calls prepareFragment back on the UI thread. The question and answer collections are fully
     * filled before the second runOnUiThread is posted, so prepareFragment sees the complete
     * lists.
     */
    public void prepareQuestionFormsAndFragment() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ll_root.setVisibility(View.GONE);
                                rl_progress_bar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (booking != null) {
                        // Cleared first so a repeat call does not duplicate questions.
                        questions.clear();

                        // Holds at most the visit's service id. It stays empty when there is no
                        // visit.
                        ArrayList<Integer> serviceIds = new ArrayList<>();

                        if (bookingMultipleDays != null) {
                            serviceIds.add(bookingMultipleDays.getService_id());
                        }

                        // Only questions for the check-in stage matching the booking's current
                        // status and service ids are kept.
                        questions.addAll(QuestionForms.getFilteredQuestions("Check in", booking.getStatus(), serviceIds));

                        if (booking != null && booking.getUpdateBookingAnswers() != null && !booking.getUpdateBookingAnswers().isEmpty()) {
                            for (UpdateBookingAnswer updateBookingAnswer : booking.getUpdateBookingAnswers()) {
                                if (updateBookingAnswer != null) {
                                    // Copies the stored answer text into the answers field before
                                    // the answer is indexed.
                                    updateBookingAnswer.setAnswers(updateBookingAnswer.getAnswer_text());
                                    updateBookingAnswerHashMap.put(updateBookingAnswer.getQuestion_id(), updateBookingAnswer);
                                    // The list is rebuilt from the map after each answer, so it
                                    // ends with one answer per question id. Two stored answers for
                                    // question 7 leave only the later one.
                                    updateBookingAnswerList.clear();
                                    updateBookingAnswerList.addAll(updateBookingAnswerHashMap.values());
                                }
                            }

                        }

                        // Runs on the worker after questions is filled, so the mandatory and photo
                        // lists match the loaded questions.
                        checkMandatoryQuestionsAndRequirePhotos();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ll_root.setVisibility(View.VISIBLE);
                                    rl_progress_bar.setVisibility(View.GONE);
                                    prepareFragment();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // With no booking the screen closes without ever showing a fragment.
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }


    private boolean isImageEmpty(ArrayList<ImageRequestObject> imgList) {
        return imgList.size() <= 0;
    }

    /**
     * Rebuilds both id lists from scratch on each call. A question with id 12 that is both
     * mandatory and needs photos adds "12" to each list.
     */
    private void checkMandatoryQuestionsAndRequirePhotos() {
        try {
            mandatoryQuestions.clear();
            requirePhotos.clear();
            if (questions != null && !questions.isEmpty()) {
                for (int i = 0; i < questions.size(); i++) {
                    UpdateBookingQuestions updateBookingQuestions = questions.get(i);
                    if (updateBookingQuestions.getMandatory()) {
                        mandatoryQuestions.add(updateBookingQuestions.getId() + "");
                    }

                    if (updateBookingQuestions.getRequire_photos()) {
                        requirePhotos.add(updateBookingQuestions.getId() + "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the visit with status 4 in local storage without contacting the server. With isOffline
     * true, used when offline, it also stores a status record with the location and flag 1, and
     * saves the answers offline. With isOffline false, used as the fallback after an online
     * failure, only the local status and note are written. checkInVisit is called on the calling
     * thread right after the worker starts, so it does not wait for the worker to finish.
     */
    private void changeVisitOffline(Date startTime, GPSTracker gpsTracker, Date estimateTimeToFinish, boolean isOffline) {
        // Set here and cleared by the worker below or by checkInVisit, which runs on this thread.
        isSaving = true;
        // Starts tracking through MainApplication.sLastActivity when the service is not already
        // running.
        if (!Utils.isMyServiceRunning(TrackingServiceNew.class)) {
            MainApplication.sLastActivity.startService(new Intent(MainApplication.sLastActivity, TrackingServiceNew.class));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the toolbar Next button and the fragment's done button show progress,
                    // so either can carry the save state.
                    MsgWrapper.showRingProgress(pb_save, tvNext);
                    if (beforePhotoFragment != null) {
                        MsgWrapper.showRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                    }

                    // Base visits update both the booking and the visit rows. Other visits update
                    // only the visit row.
                    if (bookingMultipleDays != null) {
                        isSaving = false;
                        if (bookingMultipleDays.is_base()) {
                            Booking.updateTodayScheduledVisitJobStatus(4,
                                    booking_id, startTime);
                            BookingMultipleDays.updateTodayScheduledVisitJobStatus(4,
                                    bookingMultipleDays.getId(), startTime, booking_id, bookingMultipleDays.is_base());
                        } else {
                            BookingMultipleDays.updateTodayScheduledVisitJobStatus(4,
                                    bookingMultipleDays.getId(), startTime, booking_id, bookingMultipleDays.is_base());
                        }

                        // The status record with location is stored only in offline mode. The
                        // fallback after an online failure skips it.
                        if (isOffline) {
                            BookingTodayScheduledVisitJobStatus.saveBookingTodayScheduledVisitJobStatus(4,
                                    bookingMultipleDays.is_base(), bookingMultipleDays.getId(), booking_id,
                                    startTime, gpsTracker.getLatitude(), gpsTracker.getLongitude(),
                                    estimateTimeToFinish, null, 1);

                            if (beforePhotoFragment != null) {
                                beforePhotoFragment.saveAnswerOffline();
                            }
                        }

                        // Here the note is written on the worker thread. The online success path
                        // writes it on the UI thread.
                        saveNote(startTime, estimateTimeToFinish, gpsTracker);
                    } else {
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvNext);
                        if (beforePhotoFragment != null) {
                            MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                        }
                        MsgWrapper.showSnackBar(my_toolbar, getString(R.string.please_try_again_later));
                    }


                    // Reached after either branch above, so the progress rings are always
                    // dismissed unless an exception is thrown first.
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_save, tvNext);
                    if (beforePhotoFragment != null) {
                        MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Runs on the calling thread, which is the UI thread from saveStartJobProcess or the
        // online worker after a failed response.
        checkInVisit(gpsTracker, startTime);
    }

    /**
     * Sends status 4 for the visit with the check-in answers, start time and estimated finish. On
     * success the status is written locally, stored answers are replaced from the response, the
     * note and check-in run on the UI thread of MainApplication.sLastActivity, and leftover
     * question images are queued. On an error response, or on a null response or type, it falls
     * back to changeVisitOffline with isOffline false. Only the error case shows a snackbar.
     */
    private void changeVisitOnline(final Date startTime, final GPSTracker gpsTracker, final Date estimateTimeToFinish) {
        // Set before the worker starts, so back presses are refused as soon as the save begins.
        isSaving = true;
        if (!Utils.isMyServiceRunning(TrackingServiceNew.class)) {
            MainApplication.sLastActivity.startService(new Intent(MainApplication.sLastActivity, TrackingServiceNew.class));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_save, tvNext);
                    if (beforePhotoFragment != null) {
                        MsgWrapper.showRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                    }

                    if (bookingMultipleDays != null) {
                        JSONArray answers;
                        // Without a photo fragment an empty answer array is sent.
                        if (beforePhotoFragment != null) {
                            answers = beforePhotoFragment.sendAnswerOnline();
                        } else {
                            answers = new JSONArray();
                        }

                        // Both times are first formatted with the default formatter. The virtual
                        // branch below replaces them.
                        String job_status_time = Utils.sdfDateTimeToSend.format(startTime);
                        String converted_estimateTimeToFinishS = Utils.sdfDateTimeToSend.format(estimateTimeToFinish);
                        Log.i("mmmm", "getTodayScheduledVisitJobStatus: job_status_time " + job_status_time + "\nconverted estimateTimeToFinishS "
                                + converted_estimateTimeToFinishS);
                        String timezone = "";
                        // For virtual bookings both times are formatted in the booking's timezone,
                        // and that zone name is sent. Otherwise the timezone parameter is an empty
                        // string. The zone set on the shared Utils formatter stays in effect after
                        // this call.
                        if (booking.getBusiness_type() == Booking.BusinessType.virtual) {
                            timezone = booking.getTimezone();
                            Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(booking.getTimezone()));
                            job_status_time = Utils.sdfDateTimeToSendLocal.format(startTime);
                            converted_estimateTimeToFinishS = Utils.sdfDateTimeToSendLocal.format(estimateTimeToFinish);
                            Log.i("mmmm", "getTodayScheduledVisitJobStatus:converted job_status_time " + job_status_time + "\nconverted estimateTimeToFinishS "
                                    + converted_estimateTimeToFinishS);
                        }
                        // Uses the same status 4, location, null and 1 arguments as the offline
                        // status record in changeVisitOffline, plus the answers and formatted
                        // times.
                        final MsgTypeResponse messageResponse = RequestWrapper.getTodayScheduledVisitJobStatus(4,
                                bookingMultipleDays.is_base(), bookingMultipleDays.getId(), booking_id,
                                job_status_time,
                                gpsTracker.getLatitude(), gpsTracker.getLongitude(), answers,
                                converted_estimateTimeToFinishS, null, 1, timezone);

                        // A null response or a null type takes the same fallback as the error case
                        // but shows no snackbar.
                        if (messageResponse != null && messageResponse.getType() != null) {
                            switch (messageResponse.getType()) {
                                case success:
                                    isSaving = false;
                                    // The local status write matches changeVisitOffline: base
                                    // visits update booking and visit, others only the visit.
                                    if (bookingMultipleDays.is_base()) {
                                        Booking.updateTodayScheduledVisitJobStatus(4,
                                                booking_id, startTime);
                                        BookingMultipleDays.updateTodayScheduledVisitJobStatus(4,
                                                bookingMultipleDays.getId(), startTime, booking_id, bookingMultipleDays.is_base());
                                    } else {
                                        BookingMultipleDays.updateTodayScheduledVisitJobStatus(4,
                                                bookingMultipleDays.getId(), startTime, booking_id, bookingMultipleDays.is_base());
                                    }
                                    // Replaces stored answers with the ones returned by the server
                                    // before the note is saved.
                                    saveAnswer(messageResponse);
                                    if (MainApplication.sLastActivity != null) {
                                        // The note and check-in are posted to the UI thread of
                                        // MainApplication.sLastActivity. When it is null, neither
                                        // runs, and the screen does not finish through this path.
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveNote(startTime, estimateTimeToFinish, gpsTracker);
                                                checkInVisit(gpsTracker, startTime);
                                            }
                                        });
                                    }

                                    // sendQuestionImages() User for Sending Remaining Image That is not uploaded
                                    sendQuestionImages();
                                    break;
                                case error:
                                    // The fallback runs its own worker and then checkInVisit,
                                    // which records the attendance and finishes the screen even
                                    // after this error.
                                    changeVisitOffline(startTime, gpsTracker, calendar.getTime(), false);
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_save, tvNext);
                                    if (beforePhotoFragment != null) {
                                        MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                                    }
                                    MsgWrapper.showSnackBar(my_toolbar, getString(R.string.please_try_again_later));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            changeVisitOffline(startTime, gpsTracker, calendar.getTime(), false);
                            isSaving = false;
                            MsgWrapper.dismissRingProgress(pb_save, tvNext);
                            if (beforePhotoFragment != null) {
                                MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                            }
                        }
                    } else {
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvNext);
                        if (beforePhotoFragment != null) {
                            MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
                        }
                        MsgWrapper.showSnackBar(my_toolbar, getString(R.string.please_try_again_later));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Builds one upload entry for every attachment of every question, so question 5 with two
     * attachments and question 9 with one give three entries. All entries carry booking_id, so the
     * first entry's id is the booking id for the batch.
     */
    private void sendQuestionImages() {
        try {
            if (questions != null && !questions.isEmpty()) {
                ArrayList<ImageRequestObjectBookingDetails> imgList = new ArrayList<>();
                for (int i = 0; i < questions.size(); i++) {
                    UpdateBookingQuestions updateBookingQuestions = questions.get(i);
                    if (updateBookingQuestions != null && updateBookingQuestions.getAnswer_attachment() != null
                            && !updateBookingQuestions.getAnswer_attachment().isEmpty()) {
                        for (int j = 0; j < updateBookingQuestions.getAnswer_attachment().size(); j++) {
                            ImageRequestObjectBookingDetails imageRequestObjectBookingDetails = new ImageRequestObjectBookingDetails();
                            imageRequestObjectBookingDetails.setBookingId(booking_id + "");
                            imageRequestObjectBookingDetails.setQuestion_id(updateBookingQuestions.getId() + "");
                            imageRequestObjectBookingDetails.setImageFile(updateBookingQuestions.getAnswer_attachment().get(j).getCompressed_file());
                            imgList.add(imageRequestObjectBookingDetails);
                        }
                    }
                }

                if (!imgList.isEmpty()) {
                    // The intent is built with this activity as its context but started through
                    // MainApplication.sLastActivity.
                    Intent intent = new Intent(this, UploadImageService.class);
                    intent.putExtra("imgList", imgList);
                    intent.putExtra("bookingID", Utils.ParseInteger(imgList.get(0).getBookingId()));
                    intent.putExtra("UploadImageLocation", 10);
                    MainApplication.sLastActivity.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the response carries a first booking result whose answer collection is not
     * null. All local answers for booking_id are then deleted and the returned ones saved, each
     * linked to this booking. An empty returned collection leaves the booking with no stored
     * answers.
     */
    private void saveAnswer(MsgTypeResponse messageResponse) {
        try {

            if (messageResponse.getBooking() != null && messageResponse.getBooking().getResult() != null
                    && !messageResponse.getBooking().getResult().isEmpty() && messageResponse.getBooking().getResult().get(0).getUpdateBookingAnswers() != null) {
                UpdateBookingAnswer.delete(booking_id);
                Collection<UpdateBookingAnswer> updateBookingAnswers = messageResponse.getBooking().getResult().get(0).getUpdateBookingAnswers();
                if (updateBookingAnswers != null && updateBookingAnswers.size() > 0) {
                    for (UpdateBookingAnswer updateBookingAnswer : updateBookingAnswers) {
                        updateBookingAnswer.setBooking(booking);
                        updateBookingAnswer.save();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the step state and label to match whether a second step exists. With no photo setting
     * and no questions the label reads DONE and the step bar is hidden. A null
     * estimateTimeFragment is ignored by replaceFragment.
     */
    public void openEstimateTimeFragment() {
        try {
            isEstimate = ESTIMATE_TIME_FRAGMENT;
            selectSteps(step_one);
            if (!MainApplication.getLoginUser().isUpload_photos_check_in() && questions.isEmpty()) {
                tvNext.setText(getString(R.string.done).toUpperCase());
                ll_steps.setVisibility(View.GONE);

            } else {
                tvNext.setText(getString(R.string.next).toUpperCase());
                ll_steps.setVisibility(View.VISIBLE);
            }
            replaceFragment(estimateTimeFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo step is always the last one, so its label is always DONE. The step indicator is
     * updated by the Next handler, not here.
     */
    public void openBeforePhotoFragment() {
        try {
            isEstimate = UPLOAD_PHOTO_FRAGMENT;
            tvNext.setText(getString(R.string.done).toUpperCase());
            replaceFragment(beforePhotoFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given fragment, reusing its back stack entry when one exists.
     *
     * @param fragment the fragment to show
     */
    public void replaceFragment(Fragment fragment) {
        // Each fragment's class name serves as both its tag and its back stack name.
        // popBackStackImmediate with flag 0 pops the entries above the named one and keeps that
        // entry, so returning to the estimate step reuses its entry. A new replace is added only
        // when nothing was popped and no fragment has that tag. The first visit to each step
        // therefore adds it, and a later visit pops back to it.
        if (fragment != null) {
            try {
                String backStateName = fragment.getClass().getName();

                FragmentManager fragmentManager = getSupportFragmentManager();
                boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
                Fragment currentFragment = fragmentManager.findFragmentByTag(backStateName);

                if (!fragmentPopped && currentFragment == null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_start_job, fragment, backStateName);
                    fragmentTransaction.addToBackStack(backStateName);
                    // Allowing state loss lets the commit go through even if the activity state
                    // has already been saved. This can happen because prepareFragment is posted
                    // from a worker thread.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles back fully by hand and never calls super, so the fragment back stack is changed only
     * through replaceFragment.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isSaving) {
                Snackbar.make(my_toolbar, getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
            } else {

                switch (isEstimate) {
                    case ESTIMATE_TIME_FRAGMENT:
                        if (forceFinish) {
                            Snackbar.make(my_toolbar, getString(R.string.all_steps_required), Snackbar.LENGTH_LONG).show();
                        } else {
                            BeforePhotoBookingDetailsFragment.mUrls.clear();
                            finish();
                        }
                        break;
                    case UPLOAD_PHOTO_FRAGMENT:
                        // Returning to step one hands the captured note back to the estimate
                        // fragment so the text typed earlier is shown again.
                        if (estimateTimeFragment != null) {
                            estimateTimeFragment.setNote(note);
                            openEstimateTimeFragment();
                        }
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * From Marshmallow, location permission is checked at run time. When it is missing, only a
     * request is made and onRequestPermissionsResult restarts the save with a fresh date, so the
     * jobStartTime passed here is dropped.
     */
    public void doneProcess(Date jobStartTime) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!CheckAndRequestPermission.hasLocationPermission()) {
                    CheckAndRequestPermission.requestLocationPermission(StartJobBookingDetailsActivity.this);
                } else {
                    saveStartJobProcess(jobStartTime);
                }
            } else {
                saveStartJobProcess(jobStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-base visits update only the visit's start, finish, note, status 4 and location. Base
     * visits also copy status, times, note and a changed end onto the booking. In both cases the
     * booking is then persisted with updateStartJob when connected or updateBooking when not, so a
     * non-base save still persists the booking unchanged.
     */
    private void saveNote(Date startTime, Date estimateTimeToFinish, GPSTracker gpsTracker) {
        try {
            if (bookingMultipleDays != null && !bookingMultipleDays.is_base()) {
                bookingMultipleDays.setJob_start_time(startTime);
                bookingMultipleDays.setJob_finish_time(estimateTimeToFinish);
                bookingMultipleDays.setExtra_comments(note);
                bookingMultipleDays.setJob_status_time(startTime);
                bookingMultipleDays.setScheduled_visit_job_status(4);
                bookingMultipleDays.setVisit_latitude(gpsTracker.getLatitude());
                bookingMultipleDays.setVisit_longitude(gpsTracker.getLongitude());
                if (endTimeChanged) {
                    bookingMultipleDays.setDateEnd(calendar.getTime());
                }
                BookingMultipleDays.createOrupdateDate(bookingMultipleDays);
            } else if (bookingMultipleDays != null && booking != null) {
                bookingMultipleDays.setScheduled_visit_job_status(4);
                bookingMultipleDays.setJob_start_time(startTime);
                bookingMultipleDays.setJob_finish_time(estimateTimeToFinish);
                bookingMultipleDays.setExtra_comments(note);
                bookingMultipleDays.setJob_status_time(startTime);
                bookingMultipleDays.setVisit_latitude(gpsTracker.getLatitude());
                bookingMultipleDays.setVisit_longitude(gpsTracker.getLongitude());
                if (endTimeChanged) {
                    bookingMultipleDays.setDateEnd(calendar.getTime());
                }
                BookingMultipleDays.createOrupdateDate(bookingMultipleDays);


                booking.setScheduled_visit_job_status(4);
                booking.setJob_start_time(startTime);
                booking.setJob_finish_time(estimateTimeToFinish);
                booking.setJob_status_time(startTime);
                if (endTimeChanged) {
                    booking.setBooking_end(calendar.getTime());
                }
                booking.setJob_extra_comments(note);
            }
            if (MainApplication.isConnected) {
                if (booking != null) {
                    booking.updateStartJob();
                }
            } else {
                if (booking != null) {
                    booking.updateBooking();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the visit's start and the new end from calendar as separate date and time strings,
     * with notify_case extend_visit_time. Virtual bookings format them in the booking timezone,
     * and the zone stays set on the shared Utils formatters. Base visits send is_base 1. Others
     * send is_base 0 plus the visit id. The response is handled on the UI thread of sLastActivity.
     * Success stores the new end on the visit in memory and saves any returned bookings. An error
     * shows the server message. A null or unauthorised response shows the generic server error.
     */
    private void changeBookingTime() {
        try {
            String start_date = Utils.sdfDateToSend.format(bookingMultipleDays.getDateStart());
            String start_time = Utils.sdfTimeSecToSend.format(bookingMultipleDays.getDateStart());
            String end_date = Utils.sdfDateToSend.format(calendar.getTime());
            String end_time = Utils.sdfTimeSecToSend.format(calendar.getTime());
            Log.i("sssssssss", "addVisit: start_date "+start_date+"      "+start_time);
            Log.i("sssssssss", "addVisit: end_date "+end_date+"      "+end_time);

            if (booking.getBusiness_type() != null && booking.getBusiness_type() == Booking.BusinessType.virtual) {
                Utils.sdfDateToSendLocal.setTimeZone(TimeZone.getTimeZone(booking.getTimezone()));
                Utils.sdfTimeSecToSendLocal.setTimeZone(TimeZone.getTimeZone(booking.getTimezone()));

                start_date = Utils.sdfDateToSendLocal.format(bookingMultipleDays.getDateStart());
                start_time = Utils.sdfTimeSecToSendLocal.format(bookingMultipleDays.getDateStart());
                end_date = Utils.sdfDateToSendLocal.format(calendar.getTime());
                end_time = Utils.sdfTimeSecToSendLocal.format(calendar.getTime());
                Log.i("sssssssss", "addVisit:converted start_date "+start_date+"      "+start_time);
                Log.i("sssssssss", "addVisit:converted end_date "+end_date+"      "+end_time);
            }
            FormBody.Builder visitBody = new FormBody.Builder();
            visitBody.add("booking_id", booking.getId() + "");
            visitBody.add("start_date", start_date);
            visitBody.add("start_time", start_time);
            visitBody.add("end_date", end_date);
            visitBody.add("end_time", end_time);
            visitBody.add("timezone", booking.getTimezone());
            visitBody.add("is_visited", bookingMultipleDays.getIs_visited() + "");
            visitBody.add("service_id", bookingMultipleDays.getService_id() + "");
            visitBody.add("clone", bookingMultipleDays.getClone() + "");
            visitBody.add("notify_case", "extend_visit_time");
            visitBody.add("extra_comments", Utils.fixRequestObjects(bookingMultipleDays.getExtra_comments() + ""));

            if (bookingMultipleDays.is_base()) {
                visitBody.add("is_base", "1");
            } else {
                visitBody.add("is_base", "0");
                visitBody.add("visit_id", bookingMultipleDays.getId() + "");
            }

            final AddEditScheduledVisitResponse addEditScheduledVisitResponse = RequestWrapper.editScheduledVisit(visitBody);
            if (addEditScheduledVisitResponse != null && addEditScheduledVisitResponse.isAuthrezed()) {
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                switch (addEditScheduledVisitResponse.getType()) {
                                    case success:
                                        bookingMultipleDays.setDateEnd(calendar.getTime());
                                        if (addEditScheduledVisitResponse.getBooking() != null && addEditScheduledVisitResponse.getBooking().getBookings() != null
                                                && !addEditScheduledVisitResponse.getBooking().getBookings().isEmpty()) {
                                            Booking.saveBookings(addEditScheduledVisitResponse.getBooking().getBookings());
                                        }
                                        break;
                                    case error:
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Error), addEditScheduledVisitResponse.getMsg() + "");
                                        break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    });
                }
            } else {
                MsgWrapper.MsgServerErrors();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    /**
     * Without a visit the screen simply closes. When location services are off, the GPS helper is
     * asked to enable them and nothing is saved. The save restarts with the current time when
     * onActivityResult receives request 199 with RESULT_OK.
     */
    private void saveStartJobProcess(Date startTime) {
        try {
            if (bookingMultipleDays != null) {
                // Get Current Location from GPS Service
                GPSTracker gpsTracker = new GPSTracker(this);
                if (SmartLocation.with(this).location().state().locationServicesEnabled()) {

                    if (MainApplication.isConnected) {
                        // The estimated finish is calendar's time: the estimate fragment's end
                        // time if step one supplied one, otherwise the moment the activity was
                        // created.
                        changeVisitOnline(startTime, gpsTracker, calendar.getTime());
                    } else {
                        changeVisitOffline(startTime, gpsTracker, calendar.getTime(), true);
                    }
                } else {
                    gpsTracker.enablingGPS();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a check-in attendance with the distance between the current GPS point and the
     * booking's coordinates, the visit id and the start time. When connected it is marked synced,
     * and a background thread extends the visit time if needed, posts the check-in, saves photos
     * on the UI thread and finishes. Offline it is marked unsynced and finished at once on the
     * calling thread.
     */
    private void checkInVisit(GPSTracker gpsTracker, Date startTime) {
        try {
            isSaving = false;
            double currentLat = gpsTracker.getLatitude();
            double currentLon = gpsTracker.getLongitude();
            double totalDistance = BookingAttendancee.getDistance(currentLat, currentLon, booking.getLat(), booking.getLon());

            final BookingAttendancee bAttendance = new BookingAttendancee();
            bAttendance.setBooking(booking.getId());
            bAttendance.setUser(MainApplication.getLoginUser().getUser_id());
            bAttendance.setCheck_in_distance(totalDistance);
            bAttendance.setCheck_in_lat(currentLat);
            bAttendance.setCheck_in_lon(currentLon);
            bAttendance.setNotes("");
            bAttendance.setCheckCase(BookingAttendancee.CHECK_IN);
            bAttendance.setIs_auto_checkin_checkout(0);
            bAttendance.setIs_base(bookingMultipleDays.is_base());
            bAttendance.setVisit_id(booking_multi_id);
            bAttendance.setCheck_in_time(startTime);
            if (MainApplication.isConnected) {
                bAttendance.setIs_synced(1);
                Thread background = new Thread(new Runnable() {
                    public void run() {
                        if (endTimeChanged) {
                            changeBookingTime();
                        }
                        // The check-in time uses the same virtual-booking timezone rule as the
                        // status request.
                        String job_start_time = Utils.sdfDateTimeToSend.format(startTime);
                        Log.i("mmmm", "check_in_time "+job_start_time);
                        if (booking.getBusiness_type() == Booking.BusinessType.virtual) {
                            Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(booking.getTimezone()));
                            job_start_time = Utils.sdfDateTimeToSendLocal.format(startTime);
                            Log.i("mmmm", "converted job_status_time "+ job_start_time);
                        }
                        // a potentially  time consuming task
                        RequestWrapper.postCheckIn(bAttendance, job_start_time);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (beforePhotoFragment != null) {
                                        beforePhotoFragment.saveImages();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Runs on the background thread right after the photo save is posted, so
                        // finish may be called before saveImages runs.
                        finishStartJobProcess(bAttendance);
                    }
                });
                background.start();
            } else {
                bAttendance.setIs_synced(0);
                finishStartJobProcess(bAttendance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the attendance and returns RESULT_OK with booking_id, to the parent activity when this
     * one is embedded. It stops the start-job alarm and notification for the booking. Unless
     * forceFinish is set, it also arms the finish-job alarm and prepares the dashboard's finish
     * alarm. finish() only schedules closing, so the progress cleanup after it still runs.
     */
    private void finishStartJobProcess(BookingAttendancee bAttendance) {
        try {
            bAttendance.save();
            final Intent intent = new Intent();
            intent.putExtra("booking_id", booking_id);
            if (getParent() == null) {
                setResult(RESULT_OK, intent);
            } else {
                getParent().setResult(RESULT_OK, intent);
            }
            StartJobAlarmReceiver.stopAlarmAndNotification(StartJobBookingDetailsActivity.this, booking.getId());
            if (!forceFinish) {
                new FinishJobAlarmReceiver().setAlarm(MainApplication.getContext(), true, 0, booking_id, bookingMultipleDays);
                ContractorDashBoardNew.prepareFinishJobAlarm();
            }
            Log.i("StartJobBookingDetails", "start job details ended ");
            finish();
            isSaving = false;
            MsgWrapper.dismissRingProgress(pb_save, tvNext);
            if (beforePhotoFragment != null) {
                MsgWrapper.dismissRingProgress(beforePhotoFragment.pb_done, beforePhotoFragment.tv_done);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 199 with RESULT_OK restarts the save with the current time. Every other case
     * forwards to the photo fragment as request 368 with RESULT_OK: result 999, RESULT_OK with the
     * fromMultiselect extra, or request 200 with any result. For example, a cancelled request 200
     * is still forwarded as RESULT_OK. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199 && resultCode == RESULT_OK) {
            saveStartJobProcess(Calendar.getInstance().getTime());
        } else if (beforePhotoFragment == null) {
            // No photo step on this screen: a picked image has nowhere to go.
        } else if (resultCode == 999) {
            beforePhotoFragment.onActivityResult(368, RESULT_OK, data);
        } else if (resultCode == RESULT_OK && data.getBooleanExtra("fromMultiselect", false)) {
            beforePhotoFragment.onActivityResult(368, RESULT_OK, data);

        } else {
            if (requestCode == 200) {
                beforePhotoFragment.onActivityResult(368, RESULT_OK, data);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 3, only the first grant result is checked. A grant starts the save with the
        // current date and the tracking service. A denial with never-ask set opens the settings
        // dialog for location.
        if (requestCode == 3) {
            try {
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveStartJobProcess(new Date());
                    if (!Utils.isMyServiceRunning(TrackingServiceNew.class)) {
                        Intent intent = new Intent(this, TrackingServiceNew.class);
                        startService(intent);
                    }
                } else {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_location_access_click_on_setting));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For request 8, any denied entry combined with never-ask set shows the settings
                // dialog for camera and storage. Other denials and other request codes are
                // ignored.
                if (requestCode == 8) {
                    if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                        if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                            CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
