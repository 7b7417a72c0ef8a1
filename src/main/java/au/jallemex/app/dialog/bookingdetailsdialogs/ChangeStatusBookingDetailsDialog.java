/*
 * Presents a dialog where the user picks a new status for one booking, checks that choice against
 * the booking's visits, invoices and payments, collects answers to status-specific questions, and
 * saves the change to the server or locally. setData loads the booking, and onCreateDialog builds
 * the views and starts a background load of the allowed statuses into values. Picking a row runs
 * checkValidationAndSave, which toggles the fee, follow-up, error and confirm state, then
 * prepareForms, which loads questions on a worker thread and shows them. Confirm needs a valid
 * status id and empty mandatoryQuestions and requirePhotos lists, then calls sendBookingStatus
 * when connected or saveChangeStatusOffline otherwise. Both end in a dialog whose OK refreshes the
 * host and, if the prior status was awaiting update, reports success and stops that booking's
 * alarm. onActivityResult appends picked images to question attachments, which are uploaded or
 * stored offline on save.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.adapter.bookingdetails.UpdateBookingQuestionsAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.fontawesome.TextCustomeAwesome;
import au.jallemex.app.interfaces.AddNextScheduleVisitCallBack;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.receiver.AwaitingUpdateBookingAlarmReceiver;
import au.jallemex.app.service.UploadImageService;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ChangeStatusBookingDetailsDialog extends DialogFragment implements AddNextScheduleVisitCallBack {
    /**
     * Controls both back-press and the cancel button: when false, both show a snackbar instead of
     * closing, and setCancelable is given this value in onCreateView.
     */
    private boolean isCancellable;
    /**
     * Loaded from the database by id in setData and reloaded after a successful server save; most
     * methods read its id without a null check.
     */
    private Booking booking;

    private ProgressBar progress_bar;
    private ExpandableHeightListView lv_status;
    private TextView tv_confirm, tv_status_error;
    private TextView tv_add_schedule_visit;
    private LinearLayout ll_why_status, ll_fee, ll_to_follow, ll_to_follow_date;
    private TextView tv_fee;
    private TextInputLayout til_why;
    private EditText et_why;
    private Switch swt_fee, swt_is_to_follow;

    private BookingStatus bookingStatus;
    /**
     * Holds the statuses shown in lv_status, in the same order as the adapter rows, so a list
     * position indexes straight into this array; it stays null until the background load in
     * getBookingStatus posts its result.
     */
    BookingStatus[] values;
    /**
     * Set only when the host context implements the interface; refreshBooking calls are skipped
     * while it is null.
     */
    private BookingDetailsAddEditActionsCallBack actionsCallBack;

    /**
     * Receives onFailed from most exception paths; onSuccess is called only after a save whose
     * previous status was awaiting update.
     */
    private GeneralCallback generalCallback;

    private TextView tv_to_follow_date;
    /**
     * Holds the chosen follow-up date; it is reset to the current time whenever the follow-up
     * switch is turned off, so a stale date is not sent later.
     */
    private Calendar toFollowCal;
    /**
     * Captured once in onCreateDialog, before any change, and compared after a save to decide
     * whether the awaiting-update alarm is stopped and the general callback fires.
     */
    private String previousStatus;


    private RecyclerView rvQuestion;
    /**
     * Replaced with a fresh list on every status pick by prepareForms; the adapter built in
     * setForms receives this list, and onActivityResult indexes into it by position.
     */
    public ArrayList<UpdateBookingQuestions> questions;
    /**
     * Keyed by question id, so a later answer for the same question replaces the earlier one; its
     * values are copied into updateBookingAnswerList.
     */
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap;
    /**
     * Mirrors the values of updateBookingAnswerHashMap; it is the list sent as answers to the
     * server and copied into new rows by saveAnswerOffline.
     */
    public List<UpdateBookingAnswer> updateBookingAnswerList;
    /**
     * Confirm refuses to save while this list or requirePhotos holds any entry, showing the
     * required-fields snackbar instead.
     */
    public ArrayList<String> mandatoryQuestions;   // saves id question
    /**
     * Filled with the ids, as strings, of questions whose photo flag is set; like
     * mandatoryQuestions, a non-empty list blocks saving.
     */
    public ArrayList<String> requirePhotos;
    /**
     * Stays null until a status with at least one question is picked; saveAnswerOffline writes
     * nothing while it is null.
     */
    private UpdateBookingQuestionsAdapter updateBookingQuestionsAdapter;

    /**
     * Creates every collection up front so the fields are never null before setData or
     * prepareForms run, and starts the follow-up date at the current time.
     */
    public ChangeStatusBookingDetailsDialog() {
        toFollowCal = Calendar.getInstance();
        questions = new ArrayList<>();
        updateBookingAnswerHashMap = new HashMap<>();
        updateBookingAnswerList = new ArrayList<>();
        mandatoryQuestions = new ArrayList<>();
        requirePhotos = new ArrayList<>();

    }

    /**
     * Builds the dialog and hands over the booking id, cancellable flag and callback through
     * setData rather than through fragment arguments.
     */
    public static DialogFragment getInstance(int bookingID, boolean isCancellable, GeneralCallback generalCallback) {
        ChangeStatusBookingDetailsDialog changeStatusBookingDetailsDialog = new ChangeStatusBookingDetailsDialog();
        changeStatusBookingDetailsDialog.setData(bookingID, isCancellable, generalCallback);
        return changeStatusBookingDetailsDialog;
    }

    /**
     * Reads the booking synchronously from the database; a missing id leaves booking null, which
     * later code only partly guards.
     */
    public void setData(int bookingID, boolean isCancellable, GeneralCallback generalCallback) {
        this.booking = Booking.getByID(bookingID);
        this.isCancellable = isCancellable;
        this.generalCallback = generalCallback;
    }

    /**
     * Keeps a reference to the host only when it implements BookingDetailsAddEditActionsCallBack,
     * so refreshing the booking after a save works only for such hosts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookingDetailsAddEditActionsCallBack) {
            this.actionsCallBack = (BookingDetailsAddEditActionsCallBack) context;
        }
    }

    /**
     * Hides the soft keyboard on open and makes the window background transparent so the inflated
     * layout's own background shows; the cancellable flag from setData is applied here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(isCancellable);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a plain Dialog around the inflated layout instead of relying on the fragment's view,
     * wires every listener, and starts the status load; the returned dialog fills the whole
     * screen.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates through the last shown activity, so the layout and every later dialog depend on
        // MainApplication.sLastActivity being set.
        final View view = MainApplication.sLastActivity.getLayoutInflater().inflate(R.layout.dialog_change_status_layout, null);
        // Overrides back-press so a non-cancellable dialog stays open and explains why with a
        // snackbar instead of closing.
        Dialog progressDialog = new Dialog(MainApplication.sLastActivity) {
            @Override
            public void onBackPressed() {
                if (isCancellable) dismiss();
                else {
                    MsgWrapper.showSnackBar(view, getString(R.string.edit_denied_awaiting_update));
                }
            }
        };

        progress_bar = view.findViewById(R.id.progress_bar);
        lv_status = view.findViewById(R.id.lv_status);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_status_error = view.findViewById(R.id.tv_status_error);
        tv_add_schedule_visit = (TextView) view.findViewById(R.id.tv_add_schedule_visit);
        TextCustomeAwesome tv_cancel = view.findViewById(R.id.tv_cancel);

        ll_why_status = view.findViewById(R.id.ll_why_status);

        ll_fee = view.findViewById(R.id.ll_fee);
        tv_fee = view.findViewById(R.id.tv_fee);

        ll_to_follow = view.findViewById(R.id.ll_to_follow);
        ll_to_follow_date = view.findViewById(R.id.ll_to_follow_date);
        til_why = view.findViewById(R.id.til_why);
        tv_to_follow_date = view.findViewById(R.id.tv_to_follow_date);
        et_why = view.findViewById(R.id.et_why);
        swt_fee = view.findViewById(R.id.swt_fee);
        swt_is_to_follow = view.findViewById(R.id.swt_is_to_follow);
        rvQuestion = view.findViewById(R.id.rvQuestion);
        // Questions stay hidden until a status is picked and prepareForms finds questions for it.
        rvQuestion.setVisibility(View.GONE);
        // Confirm starts disabled and grey; getBookingStatus enables it and gives it the booking
        // colour once the status list has loaded.
        tv_confirm.setEnabled(false);
        tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));

        // Syncs the date row with the switch's initial state, since the listener below only reacts
        // to later changes.
        if (swt_is_to_follow.isChecked()) {
            ll_to_follow_date.setVisibility(View.VISIBLE);
        } else {
            ll_to_follow_date.setVisibility(View.GONE);
            toFollowCal = Calendar.getInstance();
        }

        // Turning the switch off hides the date row and resets the date to now, so a previously
        // picked date is not reused after the switch is turned on again.
        swt_is_to_follow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) ll_to_follow_date.setVisibility(View.VISIBLE);
                else {
                    ll_to_follow_date.setVisibility(View.GONE);
                    toFollowCal = Calendar.getInstance();
                }
            }
        });

        // Remembers the status before any change; the save dialogs compare it with the
        // awaiting-update status.
        if (booking != null && booking.getStatus() != null)
            previousStatus = booking.getStatus();
        // Must run after the views above are bound, because it toggles progress_bar, lv_status and
        // ll_why_status straight away.
        getBookingStatus();


        // lv actions
        lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list item is selected
                bookingStatus = values[position];
                // The hint reads the localized why word, a space, then the status text with its
                // words capitalised and a question mark appended; the reason container is shown,
                // then the selected status drives the validation and question loading.
                til_why.setHint(getString(R.string.why) +" "+ Utils.capitalizeEachWord(bookingStatus.toString() + "?"));
                ll_why_status.setVisibility(View.VISIBLE);
                setSelectedStatusExtraInfo(bookingStatus);
            }
        });


        // Opens a date picker seeded with the current follow-up date; the chosen day replaces only
        // year, month and day, keeping the time of day already held in toFollowCal.
        ll_to_follow_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new DatePickerDialog(MainApplication.sLastActivity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker and Calendar both count months from zero, so monthOfYear
                            // is stored without adjustment.
                            toFollowCal.set(Calendar.YEAR, year);
                            toFollowCal.set(Calendar.MONTH, monthOfYear);
                            toFollowCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                        }
                    }, toFollowCal.get(Calendar.YEAR), toFollowCal.get(Calendar.MONTH), toFollowCal.get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });


        // Same rule as back-press: only a cancellable dialog closes; otherwise a snackbar explains
        // that editing is denied.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancellable) dismiss();
                else {
                    MsgWrapper.showSnackBar(v, getString(R.string.edit_denied_awaiting_update));
                }
            }
        });


        // Validates the current selection and then saves online or offline; any exception is
        // reported through generalCallback.onFailed.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                try {
                    // Moves focus to the root view after hiding the keyboard, so the reason field
                    // loses focus before its text is read.
                    view.setFocusableInTouchMode(true);
                    view.setFocusable(true);
                    view.requestFocus();

                    // The reason is required only while its input layout is visible; otherwise the
                    // second branch checks just the booking and status ids.
                    if (til_why.getVisibility() == View.VISIBLE) {
                        if (!et_why.getText().toString().equalsIgnoreCase("")) {
                            // Takes the status text from the checked list row and stores it on the
                            // in-memory booking before the id checks below.
                            String str = lv_status.getAdapter().getItem(lv_status.getCheckedItemPosition()).toString();
                            booking.setStatus(str);
                            til_why.setErrorEnabled(false);
                            // A positive booking id and a positive status id are both required;
                            // with either missing, this branch does nothing further.
                            if (booking != null && booking.getId() > 0 && bookingStatus != null && bookingStatus.getBookingStatusId() > 0) {

                                // Unanswered mandatory questions or missing required photos block
                                // the save; connectivity then picks the server call or the local
                                // save.
                                if (mandatoryQuestions.isEmpty() && requirePhotos.isEmpty()) {
                                    if (MainApplication.isConnected) sendBookingStatus();
                                    else saveChangeStatusOffline();

                                } else MsgWrapper.showSnackBar(v, getResources().getString(R.string.required_fields));

                            }
                        } else til_why.setError(getResources().getString(R.string.required));
                    } else {
                        // Same checks as the reason branch, but with a null or zero-id status it
                        // asks the user to pick a status.
                        if (booking != null && bookingStatus != null && booking.getId() > 0 && bookingStatus != null && bookingStatus.getBookingStatusId() > 0) {
                            if (mandatoryQuestions.isEmpty() && requirePhotos.isEmpty()) {
                                if (MainApplication.isConnected) sendBookingStatus();
                                else saveChangeStatusOffline();

                            } else
                                MsgWrapper.showSnackBar(v, getResources().getString(R.string.required_fields));
                        } else
                            MsgWrapper.showSnackBar(v, MainApplication.sLastActivity.getString(R.string.please_select_booking_status_to_convert) + " ");
                    }

                } catch (Exception e) {
                    // Any failure while validating or starting the save is passed to the caller
                    // through onFailed.
                    if (generalCallback != null) generalCallback.onFailed();
                    e.printStackTrace();
                }
            }
        });

        // Offers scheduling another visit when a status needs future visits; the nested callback
        // decides what happens afterwards.
        tv_add_schedule_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AddNextScheduleVisitDialog.newInstance(booking, new GeneralCallback() {
                        @Override
                        public void onSuccess() {
                            // A visit was added, so the blocking error and the add button are
                            // hidden and confirm is re-enabled in the booking colour.
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                            tv_confirm.setEnabled(true);
                            tv_confirm.setTextColor(Utils.getBookingColor(booking));
                        }

                        @Override
                        public void onSuccess(int bookingId) {

                        }

                        @Override
                        public void onFailed() {

                            // When adding the visit fails, the error and button are hidden and the
                            // status change is saved locally straight away.
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                            saveChangeStatusOffline();

                        }
                    }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "add_next_visit");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });


        // Touching outside may close this dialog even when it is not cancellable, since only
        // back-press and the cancel button check isCancellable.
        progressDialog.setCanceledOnTouchOutside(true);
        // The title feature must be requested before content is set on the window, which is why
        // setContentView comes after this call.
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.getWindow().setContentView(view);
        // Makes the dialog window fill the screen in both directions.
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return progressDialog;
    }

    /**
     * Shows the spinner, then on a worker thread loads the statuses this booking may move to, and
     * posts the list to the UI thread where it becomes both values and the list adapter.
     */
    private void getBookingStatus() {
        progress_bar.setVisibility(View.VISIBLE);
        lv_status.setVisibility(View.GONE);
        ll_why_status.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BookingStatus> list;
                    // Defaults used when booking is null: the booking convert status, the literal
                    // "TO DO" status, and booking id 0.
                    Booking.ConvertStatus convertStatus = Booking.ConvertStatus.booking;
                    String status = "TO DO";
                    if (booking != null) {
                        convertStatus = booking.getConvert_status();
                        status = booking.getStatus();
                    }
                    list = BookingStatus.getBookingStatusByName(convertStatus, status, booking != null ? booking.getId() : 0);
                    // An empty result triggers HelloActivity.saveBookingStatus and one retry with
                    // the same arguments; a second empty result leaves an empty list.
                    if (list == null || list.isEmpty()) {
                        HelloActivity.saveBookingStatus();
                        list = BookingStatus.getBookingStatusByName(convertStatus, status, booking != null ? booking.getId() : 0);
                    }
                    // Nothing is posted when no activity is recorded, so the spinner stays visible
                    // in that case.
                    if (MainApplication.sLastActivity != null) {
                        List<BookingStatus> finalList = list;
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress_bar.setVisibility(View.GONE);
                                    lv_status.setVisibility(View.VISIBLE);
                                    ll_why_status.setVisibility(View.GONE);

                                    // Confirm becomes active once the list exists, although no row
                                    // is checked yet; the click handler then shows the
                                    // please-select message.
                                    tv_confirm.setEnabled(true);
                                    tv_confirm.setTextColor(Utils.getBookingColor(booking));
                                    // A null result becomes an empty array, so later code can
                                    // index values without a null check.
                                    values = finalList != null ? finalList.toArray(new BookingStatus[]{}) : new BookingStatus[]{};
                                    // Finds the first row whose text equals the in-process string,
                                    // ignoring case; for example, if that row is third,
                                    // inProgressPosition becomes 2. Without a match it stays 0.
                                    for (int i = 0; i < values.length; i++) {
                                        if (values[i].getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_inprocess))) {
                                            inProgressPosition = i;
                                            break;
                                        }
                                    }
                                    // The adapter draws each row from the status's toString, the
                                    // same text the confirm handler reads back with getItem.
                                    ArrayAdapter<BookingStatus> adapter = new ArrayAdapter<BookingStatus>(MainApplication.sLastActivity, R.layout.simple_list_item_single_choice, R.id.text1, values);
                                    lv_status.setChoiceMode(ExpandableHeightListView.CHOICE_MODE_SINGLE);
                                    lv_status.setAdapter(adapter);
                                    lv_status.setExpanded(true);
                                    // Resets the reason area to the generic hint; the container is
                                    // visible but the input layout itself is hidden, and the fee
                                    // and follow-up panels start hidden.
                                    til_why.setHint(getString(R.string.why) + "?");
                                    ll_why_status.setVisibility(View.VISIBLE);
                                    til_why.setVisibility(View.GONE);
                                    ll_fee.setVisibility(View.GONE);
                                    ll_to_follow.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Index into values of the in-progress status, set by getBookingStatus; the
     * save-as-in-progress option in the completed-status dialog selects this row.
     */
    int inProgressPosition = 0;

    /**
     * Re-enables confirm first, because checkValidationAndSave may disable it again for the new
     * status; answers and required lists are then cleared before new questions load.
     */
    private void setSelectedStatusExtraInfo(BookingStatus bookingStatus) {

        tv_confirm.setEnabled(true);
        tv_confirm.setTextColor(Utils.getBookingColor(booking));
        // Runs the rules for the chosen status text; these may show a fee or follow-up panel, an
        // error, or a blocking dialog.
        checkValidationAndSave(bookingStatus.getBookingStatus());

        // reset question, answer,..
        updateBookingAnswerList.clear();
        // Clearing before prepareForms keeps answers and requirements from the previous status
        // from carrying over; prepareForms refills them on its worker thread.
        requirePhotos.clear();
        mandatoryQuestions.clear();
        updateBookingAnswerHashMap.clear();
        prepareForms();

    }

    /**
     * Sets up the panels and enablement for one status text in two rule sets: one for bookings
     * converted to invoices that have invoices, and one for all others. Each status match ignores
     * case. Any exception is only printed, leaving the panels as they were.
     */
    private void checkValidationAndSave(String selectedStatus) {
        try {
            Booking booking = this.booking;
            // The invoice rule set applies only when invoices are present and the convert status
            // equals the invoice value.
            if (booking.getInvoices() != null && booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                // Completed uses the same visit-based check in both rule sets.
                if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                    checkValidationForCompletedStatus();
                } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    // Cancelled shows the fee switch labelled as a cancellation fee;
                    // sendBookingStatus and the offline save read that switch only for this status
                    // and for failed.
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.cancellation_fees));
                } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_failed))) {
                    // Failed shows the fee switch labelled as a call-out fee, then may block the
                    // change because of payments.
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.Call_Out_Fees));
                    Booking bookingNew = this.booking;
                    // Blocks failed when the invoice has at least one payment and the current
                    // status is completed or in progress; confirm is dimmed and the reason is
                    // shown both inline and in a validation dialog.
                    if (bookingNew != null && bookingNew.getInvoices() != null && bookingNew.getInvoices().getPayments() != null && !bookingNew.getInvoices().getPayments().isEmpty() && (bookingNew.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed)) ||
                            bookingNew.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress)))) {
                        tv_confirm.setEnabled(false);
                        // An alpha of 50 out of 255 draws the booking colour at about 20 percent
                        // opacity, which marks confirm as disabled.
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(R.string.cannot_change_due_to_payment_on_booking);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_due_to_payment_on_booking));
                    }
                } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress))) {
                    // In progress needs at least one future visit; without one, confirm is dimmed
                    // and the add-visit link is offered, whose success callback re-enables
                    // confirm.
                    ll_fee.setVisibility(View.GONE);
                    ll_to_follow.setVisibility(View.GONE);
                    if (!checkHaveFutureVisits()) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_add_schedule_visit.setVisibility(View.VISIBLE);
                        tv_status_error.setText(R.string.in_progress_status_change_error);
                    } else {
                        tv_status_error.setVisibility(View.GONE);
                        tv_add_schedule_visit.setVisibility(View.GONE);
                    }
                } else if (selectedStatus.equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))) {
                    // On hold shows the follow-up panel with the date currently held, which
                    // defaults to now until the picker changes it.
                    ll_fee.setVisibility(View.GONE);
                    ll_to_follow.setVisibility(View.VISIBLE);
                    tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                    // To do needs future dates; with none, confirm is blocked and adding a visit
                    // is offered.
                    ll_to_follow.setVisibility(View.GONE);
                    ll_fee.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    List<BookingMultipleDays> multipleDays = BookingMultipleDays.getFutureDatesForToDo(booking.getId());
                    if (multipleDays.isEmpty()) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(getString(R.string.cannot_change_todo_with_all_past_visits));
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_all_past_visits));
                        tv_add_schedule_visit.setVisibility(View.VISIBLE);

                    } else {
                        // Even with future dates, a visit attended today that is still in process
                        // blocks the change back to to do.
                        if (BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId())) {
                            tv_confirm.setEnabled(false);
                            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                            tv_status_error.setVisibility(View.VISIBLE);
                            tv_status_error.setText(getString(R.string.cannot_change_todo_with_attended_visits));

                            MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));

                        }

                    }
                } else {
                    // Any other status is looked up by name; only statuses marked as able to have
                    // an invoice may be chosen for an invoiced booking.
                    BookingStatus bookingStatusTemp = BookingStatus.getBookingStatusByName(selectedStatus);
                    if (bookingStatusTemp != null && bookingStatusTemp.isCan_have_invoice()) {
                        // For tentative or to schedule, the user must acknowledge a warning;
                        // Continue only hides the panels, and confirm keeps the state set before
                        // this check.
                        if (selectedStatus.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_tentative)) || selectedStatus.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_to_schedule))) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainApplication.sLastActivity);
                            alertDialogBuilder.setMessage(getString(R.string.cannot_convert_to_cancelled_with_valid_invoice));
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.setPositiveButton(Utils.capitalize(getString(R.string.continues)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ll_fee.setVisibility(View.GONE);
                                    ll_to_follow.setVisibility(View.GONE);
                                    tv_status_error.setVisibility(View.GONE);
                                    tv_add_schedule_visit.setVisibility(View.GONE);
                                }
                            });
                            alertDialogBuilder.create().show();
                        } else {
                            ll_fee.setVisibility(View.GONE);
                            ll_to_follow.setVisibility(View.GONE);
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                        }
                    } else {
                        // A status that cannot have an invoice, or one not found, disables confirm
                        // and explains why.
                        tv_add_schedule_visit.setVisibility(View.GONE);
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(R.string.cannot_change_to_this_booking_status);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_to_this_booking_status));

                    }
                }

            } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                // Non-invoiced to do follows the same future-date and attended-visit checks as the
                // invoice rule set.
                ll_to_follow.setVisibility(View.GONE);
                ll_fee.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
                List<BookingMultipleDays> multipleDays = BookingMultipleDays.getFutureDatesForToDo(booking.getId());
                if (multipleDays.isEmpty()) {
                    tv_confirm.setEnabled(false);
                    tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                    tv_status_error.setVisibility(View.VISIBLE);
                    tv_status_error.setText(getString(R.string.cannot_change_todo_with_all_past_visits));
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_all_past_visits));
                    tv_add_schedule_visit.setVisibility(View.VISIBLE);

                } else {
                    if (BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId())) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(getString(R.string.cannot_change_todo_with_attended_visits));
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));

                    }

                }
            } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                checkValidationForCompletedStatus();
            } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress))) {
                // Non-invoiced in progress uses the same future-visit rule as the invoice rule
                // set.
                ll_fee.setVisibility(View.GONE);
                ll_to_follow.setVisibility(View.GONE);
                if (!checkHaveFutureVisits()) {
                    tv_confirm.setEnabled(false);
                    tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                    tv_status_error.setVisibility(View.VISIBLE);
                    tv_add_schedule_visit.setVisibility(View.VISIBLE);
                    tv_status_error.setText(R.string.in_progress_status_change_error);
                } else {
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                }
            } else if (selectedStatus.equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted)) ||
                    selectedStatus.equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))) {
                // Unlike the invoice rule set, quoted shows the follow-up panel here as well as on
                // hold.
                ll_fee.setVisibility(View.GONE);
                ll_to_follow.setVisibility(View.VISIBLE);
                tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                tv_status_error.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
            } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_failed))) {
                // Fee panels here have no payment check, so failed and cancelled are never blocked
                // for bookings without invoices.
                ll_fee.setVisibility(View.VISIBLE);
                ll_to_follow.setVisibility(View.GONE);
                tv_status_error.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
                tv_fee.setText(getString(R.string.Call_Out_Fees));
            } else if (selectedStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                ll_fee.setVisibility(View.VISIBLE);
                ll_to_follow.setVisibility(View.GONE);
                tv_status_error.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
                tv_fee.setText(getString(R.string.cancellation_fees));
            } else {
                // Any remaining status hides every extra panel and leaves confirm enabled.
                ll_fee.setVisibility(View.GONE);
                ll_to_follow.setVisibility(View.GONE);
                tv_status_error.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the questions for the chosen status on a worker thread, merges saved answers,
     * recomputes the required lists, then hands over to setForms for the UI update.
     */
    private void prepareForms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the dialog makes a second status pick wait until the previous load
                // finishes, so two loads do not mix their questions and lists.
                synchronized (ChangeStatusBookingDetailsDialog.this) {
                // Collects the service ids of the booking so that only questions for those
                // services are returned.
                ArrayList<Integer> selectedServices = new ArrayList<Integer>();
                if (booking != null && booking.getBookingService() != null && !booking.getBookingService().isEmpty()) {
                    for (BookingService bookingService : booking.getBookingService()) {
                        selectedServices.add(bookingService.getServiceID());
                    }
                }

                // A new list replaces the old one, so an adapter still holding the previous list
                // keeps its own items until setForms builds a new adapter.
                questions = new ArrayList<>();

                // Reads the status field at run time, which is the latest status set before this
                // thread started or while it waited for the lock.
                questions.addAll(QuestionForms.getFilteredQuestions("Change Status", bookingStatus.getBookingStatus(), selectedServices));
                // Saved answers for the booking are copied into the map by question id, so each
                // question keeps at most one answer.
                if (booking != null && booking.getUpdateBookingAnswers() != null && !booking.getUpdateBookingAnswers().isEmpty()) {
                    for (UpdateBookingAnswer answer : booking.getUpdateBookingAnswers()) {
                        if (answer != null) {
                            answer.setAnswers(answer.getAnswer_text());
                            updateBookingAnswerHashMap.put(answer.getQuestion_id(), answer);
                            // Rebuilding the list from the map on every answer leaves it holding
                            // exactly the map values after the loop.
                            updateBookingAnswerList.clear();
                            updateBookingAnswerList.addAll(updateBookingAnswerHashMap.values());
                        }
                    }
                }
                // Must run after questions is filled, because it reads that list to find the
                // mandatory and photo questions.
                checkMandatoryQuestionsAndRequirePhotos();

                questions = insertUploadImageForQuestion(questions);
                // The UI update is posted from inside the lock, but the posted work runs later on
                // the main thread.
                setForms();
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread: with questions, it shows the list with a vertical layout and a new
     * adapter given this dialog; with none, it hides the list.
     */
    private void setForms() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!questions.isEmpty()) {
                        rvQuestion.setVisibility(View.VISIBLE);
                        rvQuestion.setHasFixedSize(true);
                        LinearLayoutManager l = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        rvQuestion.setLayoutManager(l);
                        rvQuestion.setNestedScrollingEnabled(false);
                        // The adapter gets this dialog so it can reach the public answer and
                        // required-question collections.
                        updateBookingQuestionsAdapter = new UpdateBookingQuestionsAdapter(getActivity(), ChangeStatusBookingDetailsDialog.this, questions);
                        rvQuestion.setAdapter(updateBookingQuestionsAdapter);
                    } else rvQuestion.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns a new list holding the same question objects, or an empty list for null or empty
     * input, so callers never get null.
     */
    private ArrayList<UpdateBookingQuestions> insertUploadImageForQuestion(ArrayList<UpdateBookingQuestions> questions) {
        ArrayList<UpdateBookingQuestions> questionsId = new ArrayList<>();
        if (questions != null && !questions.isEmpty())
            questionsId.addAll(questions);
        return questionsId;
    }


    /**
     * Rebuilds both lists from the current questions; for example, questions 5 (mandatory) and 7
     * (mandatory and needs photos) give mandatory ["5","7"] and photos ["7"].
     */
    private void checkMandatoryQuestionsAndRequirePhotos() {
        mandatoryQuestions.clear();
        requirePhotos.clear();
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                UpdateBookingQuestions question = questions.get(i);
                // Ids are stored as strings, which is what the removal side must match.
                if (question.getMandatory()) mandatoryQuestions.add(question.getId() + "");
                if (question.getRequire_photos()) requirePhotos.add(question.getId() + "");
            }
        }
    }

    /**
     * Builds one upload request per attachment across all questions and passes them all to
     * UploadImageService in one intent; for example, two questions with 3 and 1 attachments give 4
     * requests.
     */
    private void sendQuestionImages() {
        try {
            if (questions != null && !questions.isEmpty()) {
                ArrayList<ImageRequestObjectBookingDetails> objectImages = new ArrayList<>();

                for (int i = 0; i < questions.size(); i++) {
                    UpdateBookingQuestions updateQuestion = questions.get(i);

                    // Questions without attachments are skipped; each request carries the booking
                    // id, the question id and the compressed file path.
                    if (updateQuestion != null && updateQuestion.getAnswer_attachment() != null && !updateQuestion.getAnswer_attachment().isEmpty()) {
                        for (int j = 0; j < updateQuestion.getAnswer_attachment().size(); j++) {
                            ImageRequestObjectBookingDetails obj = new ImageRequestObjectBookingDetails();
                            obj.setBookingId(String.valueOf(booking.getId()));
                            obj.setQuestion_id(String.valueOf(updateQuestion.getId()));
                            obj.setImageFile(updateQuestion.getAnswer_attachment().get(j).getCompressed_file());

                            objectImages.add(obj);
                        }
                    }
                }

                // The service starts only when there is at least one image.
                if (!objectImages.isEmpty()) {
                    Intent intent = new Intent(MainApplication.sLastActivity, UploadImageService.class);
                    intent.putExtra("imgList", objectImages);
                    // Every request carries the same booking id, so the first one is parsed for
                    // the intent extra.
                    intent.putExtra("bookingID", Utils.ParseInteger(objectImages.get(0).getBookingId()));
                    intent.putExtra("UploadImageLocation", 10);
                    MainApplication.sLastActivity.startService(intent);
                }
            }

        } catch (Exception e) {
            if (generalCallback != null) generalCallback.onFailed();
            e.printStackTrace();

        }
    }

    /**
     * Locks the UI, reads the form into final locals, then posts the status change from a worker
     * thread and handles the reply on the UI thread.
     */
    private void sendBookingStatus() {
        try {
            Utils.hideMyKeyboard(et_why);
            progress_bar.setVisibility(View.VISIBLE);
            tv_confirm.setVisibility(View.GONE);
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
            // The status is read again from the checked row, so the submitted status is the row
            // currently checked, for example the in-progress row after save-as-in-progress.
            bookingStatus = values[lv_status.getCheckedItemPosition()];
            double call_out_fee = 0f;
            double cancellation_fee = 0f;

            // Fees apply only when the fee switch is on and a logged-in user exists; the amount
            // comes from that user, otherwise it stays 0.
            if (swt_fee.isChecked() && MainApplication.getLoginUser() != null) {
                if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_failed)))
                    call_out_fee = MainApplication.getLoginUser().getCallOutFee();
                else if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_cancelled)))
                    cancellation_fee = MainApplication.getLoginUser().getCancellation_fee();
            }

            // Follow-up values are sent as 1 and the formatted date only for on hold or quoted
            // with the switch on; otherwise they stay 0 and an empty string.
            int is_to_follow = 0;
            String to_follow = "";
            if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold)) || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                if (swt_is_to_follow.isChecked()) {
                    is_to_follow = 1;
                    to_follow = Utils.sdfDateTimeToSend.format(toFollowCal.getTime());
                }
            }
            String why = et_why.getText().toString();


            // Copies into effectively final locals so the anonymous Runnable may capture them, as
            // Java requires.
            double finalCall_out_fee = call_out_fee;
            double finalCancellation_fee = cancellation_fee;
            int finalIs_to_follow = is_to_follow;
            String finalTo_follow = to_follow;
            // The request is sent from this thread because RequestWrapper.sendBookingStatus
            // returns the reply directly, which would block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder = new FormBody.Builder();
                    // Each value is sent as text; a fee of 0.0 is sent as "0.0".
                    builder.add("booking_id", "" + booking.getId());
                    builder.add("bookingStatus", "" + bookingStatus.getBookingStatusId());
                    builder.add("why", "" + why);

                    // The fee fields are added only for their own status, so failed sends
                    // call_out_fee and cancelled sends cancellation_fee, even when the amount is
                    // 0.
                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_failed)))
                        builder.add("call_out_fee", "" + finalCall_out_fee);

                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_cancelled)))
                        builder.add("cancellation_fee", "" + finalCancellation_fee);

                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold)) ||
                            bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                        builder.add("is_to_follow", "" + finalIs_to_follow);
                        builder.add("to_follow", "" + finalTo_follow);
                    }
                    // Answers come from updateBookingAnswerList as serialized by
                    // Utils.getAnswersToSave.
                    builder.add("answers", "" + Utils.getAnswersToSave(updateBookingAnswerList));

                    final SaveBookingOFResponse saveBookingOFResponse = RequestWrapper.sendBookingStatus(builder);
                    // The reply is handled only while an activity is recorded; otherwise the
                    // spinner stays.
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The button is restored before the reply is examined, so it
                                    // returns even when the reply is null.
                                    progress_bar.setVisibility(View.GONE);
                                    tv_confirm.setVisibility(View.VISIBLE);
                                    tv_confirm.setEnabled(true);
                                    tv_confirm.setTextColor(Utils.getBookingColor(booking));
                                    if (saveBookingOFResponse != null) {
                                        SaveBookingOFResponse.Result result = saveBookingOFResponse.getResult();

                                        // Success saves any bookings returned by the server,
                                        // uploads question images, then reloads the booking so the
                                        // refresh gets the stored copy.
                                        if (saveBookingOFResponse.getIsSuccess() != null && saveBookingOFResponse.getIsSuccess()) {
                                            if (result != null) {
                                                ArrayList<Booking> bookings = result.getBookings();
                                                if (bookings != null && bookings.size() > 0)
                                                    Booking.saveBookings(bookings);
                                            }

                                            // Images go out only after the server accepted the
                                            // status change.
                                            sendQuestionImages();

                                            booking = Booking.getByID(booking.getId());

                                            try {
                                                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                                                alertDialogBuilder.setTitle(R.string.Success);
                                                alertDialogBuilder.setMessage(R.string.saved_booking);
                                                alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // OK closes both the message and this dialog,
                                                        // allowing state loss, then tells the host to
                                                        // refresh.
                                                        dismissAllowingStateLoss();
                                                        if (actionsCallBack != null) {
                                                            actionsCallBack.refreshBooking(booking);
                                                        }
                                                        // Only when the booking was awaiting update is the
                                                        // caller told of success and the booking's
                                                        // awaiting-update alarm and notification stopped.
                                                        if (previousStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                                                            if (generalCallback != null) {
                                                                generalCallback.onSuccess();
                                                                if (MainApplication.sLastActivity != null && booking != null) {
                                                                    AwaitingUpdateBookingAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
                                                                }
                                                            }
                                                        }

                                                    }
                                                });
                                                alertDialogBuilder.create().show();
                                            } catch (Exception e) {
                                                if (generalCallback != null)
                                                    generalCallback.onFailed();

                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // A rejected reply removes the booking's services
                                            // matching the flag query before the server's messages
                                            // are shown.
                                            BookingService.deleteServicesByFlagAndBookingID(booking.getId());
                                            if (saveBookingOFResponse.getMsgObject() != null) {
                                                StringBuilder sb = new StringBuilder();
                                                JSONObject jObj = saveBookingOFResponse.getMsgObject();
                                                // Turns each key of the message object into a line
                                                // such as "-why:required" followed by a newline; a
                                                // read error keeps the lines gathered so far.
                                                Iterator<String> keys = jObj.keys();
                                                try {
                                                    while (keys.hasNext()) {
                                                        String key = keys.next();
                                                        String value = jObj.getString(key);
                                                        sb.append("-").append(key).append(":").append(value).append("\n");
                                                    }

                                                } catch (Exception e) {
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                                                    alertDialogBuilder.setTitle(R.string.Unsuccessful);
                                                    alertDialogBuilder.setMessage(sb);
                                                    alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // After a rejected save, onFailed reaches the caller
                                                            // only when the booking had been awaiting update.
                                                            if (generalCallback != null && previousStatus.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                                                                generalCallback.onFailed();
                                                            }
                                                        }
                                                    });
                                                    alertDialogBuilder.create().show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Failures while handling the reply are reported to the
                                    // caller.
                                    if (generalCallback != null)
                                        generalCallback.onFailed();

                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            // Failures before the thread starts, such as nothing checked in the list, are reported
            // here.
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Applies the chosen status to the booking, marks it as unsynced with a pending status change,
     * saves answers and images locally, then shows the offline-mode message.
     */
    private void saveChangeStatusOffline() {
        try {
            try {
                Utils.hideMyKeyboard(et_why);
                progress_bar.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.GONE);
                tv_confirm.setEnabled(false);
                tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
                // As in the online path, the checked row decides the saved status.
                bookingStatus = values[lv_status.getCheckedItemPosition()];
                double call_out_fee = 0f;
                double cancellation_fee = 0f;
                if (swt_fee.isChecked() && MainApplication.getLoginUser() != null) {
                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_failed)))
                        call_out_fee = MainApplication.getLoginUser().getCallOutFee();
                    else if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_cancelled)))
                        cancellation_fee = MainApplication.getLoginUser().getCancellation_fee();
                }

                // The follow-up flag is true only for on hold or quoted with the switch on.
                boolean is_to_follow = (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold)) || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) && swt_is_to_follow.isChecked();
                String why = et_why.getText().toString();
                // offline save
                booking.setStatus(bookingStatus.getBookingStatus());
                booking.setWhy(why);
                // Failed stores the call-out fee and zeroes the cancellation fee; cancelled does
                // the reverse, so only one fee stays set.
                if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_failed))) {
                    booking.setCall_out_fee(call_out_fee);
                    booking.setCancellation_fee(0);
                }

                if (bookingStatus.getBookingStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    booking.setCancellation_fee(cancellation_fee);
                    booking.setCall_out_fee(0);
                }

                // The follow-up date is stored for on hold or quoted even when the flag is false.
                if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold)) || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                    booking.setTo_follow(toFollowCal.getTime());
                    booking.setIs_to_follow(is_to_follow);
                }
                // These two flags mark the booking as holding a local status change that still
                // needs syncing.
                booking.setSyncStatus(false);
                booking.setChange_status(true);
                // Tax grouping runs only when offline, since this method is also reached from the
                // add-visit failure path.
                if (!MainApplication.isConnected)
                    EditServiceActivity.groupTax(booking, booking.getId());

                // Answers are written before the booking update.
                saveAnswerOffline();
                Booking.updateBooking(booking);

                progress_bar.setVisibility(View.GONE);
                tv_confirm.setVisibility(View.VISIBLE);
                tv_confirm.setEnabled(true);
                tv_confirm.setTextColor(Utils.getBookingColor(booking));
            } catch (Exception e) {
                // On failure the caller is told and the button is restored; the early return means
                // the offline dialog appears only on success.
                if (generalCallback != null)
                    generalCallback.onFailed();
                e.printStackTrace();
                progress_bar.setVisibility(View.GONE);
                tv_confirm.setVisibility(View.VISIBLE);
                tv_confirm.setEnabled(true);
                tv_confirm.setTextColor(Utils.getBookingColor(booking));
                return;
            }

            // The offline-mode dialog is built outside the inner try and is shown only when the
            // inner block completed without an exception.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
            alertDialogBuilder.setTitle(MainApplication.sLastActivity.getString(R.string.Offline_mode_title));
            alertDialogBuilder.setMessage(MainApplication.sLastActivity.getString(R.string.Offline_mode));
            alertDialogBuilder.setPositiveButton(MainApplication.sLastActivity.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        dismissAllowingStateLoss();
                        if (actionsCallBack != null) {
                            actionsCallBack.refreshBooking(booking);
                        }
                        // Same ending as the online save: the awaiting-update alarm is stopped and
                        // success reported only when the previous status was awaiting update.
                        if (previousStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                            if (generalCallback != null) {
                                generalCallback.onSuccess();
                                if (MainApplication.sLastActivity != null && booking != null) {
                                    AwaitingUpdateBookingAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (generalCallback != null) generalCallback.onFailed();

                        e.printStackTrace();
                    }
                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
    }


    /**
     * Replaces the booking's stored answers with new rows built from updateBookingAnswerList, then
     * stores the question images; nothing is written when no question adapter exists or the list
     * is empty.
     */
    private void saveAnswerOffline() {
        try {

            if (updateBookingQuestionsAdapter != null && updateBookingAnswerList != null) {
                if (!updateBookingAnswerList.isEmpty()) {

                    // del old Data
                    UpdateBookingAnswer.delete(booking.getId());
                    // Each answer becomes a new row tied to this booking with the answer text,
                    // question id and question type.
                    for (int i = 0; i < updateBookingAnswerList.size(); i++) {
                        UpdateBookingAnswer updateBookingAnswer = new UpdateBookingAnswer();
                        // The mask keeps the low 28 bits of the current time, so the cast always
                        // gives a non-negative int no larger than 268,435,455.
                        updateBookingAnswer.setId((int) (System.currentTimeMillis() & 0xfffffff));
                        updateBookingAnswer.setAnswers(updateBookingAnswerList.get(i).getAnswers());
                        updateBookingAnswer.setBooking(booking);
                        updateBookingAnswer.setQuestion_id(updateBookingAnswerList.get(i).getQuestion_id());
                        updateBookingAnswer.setQuestion_type(updateBookingAnswerList.get(i).getQuestion_type());
                        updateBookingAnswer.save();
                    }
                    // Images are stored only when there were answers to save.
                    saveImagesAnswerOffline(questions);
                }
            }
        } catch (Exception e) {
            if (generalCallback != null) generalCallback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Stores one ImageOffline row per attachment, holding the file path, the booking id and the
     * question id.
     */
    private void saveImagesAnswerOffline(ArrayList<UpdateBookingQuestions> questions) {
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                UpdateBookingQuestions updateQuestion = questions.get(i);

                if (updateQuestion != null && updateQuestion.getAnswer_attachment() != null && !updateQuestion.getAnswer_attachment().isEmpty()) {
                    for (int j = 0; j < updateQuestion.getAnswer_attachment().size(); j++) {
                        ImageOffline image = new ImageOffline();
                        image.setImagePath(updateQuestion.getAnswer_attachment().get(j).getCompressed_file());
                        image.setBooking(booking.getId());
                        image.setQuestion_id(updateQuestion.getId());

                        image.save();
                    }
                }
            }
        }
    }

    /**
     * Only request code 368 is handled: the returned images are attached to the question at the
     * returned position and the list is refreshed; every result is then passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("sssss", "onActivityResult: " + requestCode + "****" + resultCode);
        if (requestCode == 368) {
            if (data != null) {
                int answerID = data.getIntExtra("QuestionsId", 0);
                // Defaults of 0 for the answer id and -1 for the position mark extras that were
                // not sent.
                int position = data.getIntExtra("QuestionsPosition", -1);
                String resultPath = data.getStringExtra("file_path_arg");
                ArrayList<String> images = data.getStringArrayListExtra("images");

                // An answer id of 0 skips the update.
                if (answerID != 0) {
                    try {
                        if (questions != null && !questions.isEmpty()) {

                            // A position outside the list, including the default -1, throws
                            // IndexOutOfBoundsException, which the catch below absorbs.
                            UpdateBookingQuestions question = questions.get(position);

                            if (question != null) {

                                List<AnswerAttachment> answerAttachments = new ArrayList<>();
                                // A list of images takes precedence over a single path; either way
                                // the new attachments are appended to those the question already
                                // has.
                                if (images != null && images.size() > 0) {
                                    for (int i = 0; i < images.size(); i++) {

                                        AnswerAttachment tempAttachment = new AnswerAttachment();
                                        tempAttachment.setCompressed_file(images.get(i));
                                        tempAttachment.setAnswer_id(answerID);
                                        answerAttachments.add(tempAttachment);
                                    }

                                    question.getAnswer_attachment().addAll(answerAttachments);
                                } else if (resultPath != null && resultPath.length() > 0) {
                                    AnswerAttachment tempAttachment = new AnswerAttachment();
                                    tempAttachment.setCompressed_file(resultPath);
                                    tempAttachment.setAnswer_id(answerID);

                                    answerAttachments.add(tempAttachment);
                                    question.getAnswer_attachment().addAll(answerAttachments);
                                }
                                // Refreshes the whole list so the new attachments appear.
                                if (updateBookingQuestionsAdapter != null)
                                    updateBookingQuestionsAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshSchedule(BookingMultipleDays multipleDays, Booking booking, boolean isClone) {

    }

    @Override
    public void refreshSchedule(Booking booking) {

    }

    /**
     * True when at least one future visit by date and time exists; in progress requires this.
     */
    private boolean checkHaveFutureVisits() {
        List<BookingMultipleDays> multipleDays = BookingMultipleDays.getFutureVisitsByDateTime(booking.getId());
        return !multipleDays.isEmpty();
    }

    /**
     * Returns true when the query finds no rows; the completed check treats any row as blocking.
     */
    private boolean checkFutureVisitIsDeclinedOrAttended() {
        List<BookingMultipleDays> multipleDays = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());
        return multipleDays.isEmpty();
    }

    // Attended visit today in process
    private boolean checkHaveAttendantVisit() {

        // The to-do check blocks when this is true, while the completed check blocks when it is
        // false.
        return BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId());
    }

    /**
     * Blocks completed while the future-visit query finds rows, offering a non-cancellable choice
     * dialog; otherwise it requires an attended visit in process today.
     */
    private void checkValidationForCompletedStatus() {
        ll_fee.setVisibility(View.GONE);
        ll_to_follow.setVisibility(View.GONE);
        tv_add_schedule_visit.setVisibility(View.GONE);

        // Confirm is dimmed and the error shown before the dialog, so closing the dialog without a
        // choice keeps completed blocked.
        if (!checkFutureVisitIsDeclinedOrAttended()) {
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
            tv_status_error.setVisibility(View.VISIBLE);
            tv_status_error.setText(R.string.completed_status_change_error);
            try {
                // Neither touching outside nor back-press closes this dialog; only its buttons do.
                final Dialog dialog = new Dialog(MainApplication.sLastActivity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                if (dialog.getWindow() != null)
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setContentView(R.layout.completed_status_with_future_visit);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tvSaveAsInProgress = (TextView) dialog.findViewById(R.id.tvSaveAsInProgress);
                TextView tvNoSaveCompleteStatus = (TextView) dialog.findViewById(R.id.tvNoSaveCompleteStatus);
                // The keep-completed option is hidden, although its listener is still set below.
                tvNoSaveCompleteStatus.setVisibility(View.GONE);

                TextView tvCancelSelectAnotherStatus = (TextView) dialog.findViewById(R.id.tvCancelSelectAnotherStatus);


                tvSaveAsInProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Switches to the in-progress row and reruns
                            // setSelectedStatusExtraInfo, so the in-progress rules and questions
                            // replace the completed ones.
                            bookingStatus = values[inProgressPosition];
                            til_why.setHint(getString(R.string.why) + " " + Utils.capitalizeEachWord(bookingStatus.toString() + "?"));
                            ll_why_status.setVisibility(View.VISIBLE);
                            setSelectedStatusExtraInfo(bookingStatus);
                            // Checks the row so that the save methods, which read the checked
                            // position, submit in progress.
                            lv_status.setItemChecked(inProgressPosition, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                tvNoSaveCompleteStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs more than one visit on the booking; otherwise deleting visits is
                        // refused.
                        if (booking != null && booking.getBookingMultipleDays().size() > 1) {
                            List<BookingMultipleDays> multipleDays = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());

                            // Starts true, so an empty query result also shows the message; the
                            // loop stops at the first visit that is the only one of its service.
                            boolean haveLastVisitOfEachService = true;
                            String serviceName = "";
                            for (BookingMultipleDays visit : multipleDays) {
                                try {
                                    List<BookingMultipleDays> multipleDaysTemp = BookingMultipleDays.getMultipleDaysForService(booking.getId(), visit.getService_id(), visit.getClone());
                                    // A service with at most one visit would lose its last visit;
                                    // its name is kept for the message.
                                    if (multipleDaysTemp == null || multipleDaysTemp.size() <= 1) {
                                        haveLastVisitOfEachService = true;
                                        BookingService bookingService = BookingService.getServiceByServiceIDAndClone(booking.getId(), visit.getService_id(), visit.getClone());
                                        if (bookingService != null)
                                            serviceName = bookingService.getService_name();
                                        break;
                                    } else {
                                        // After the loop the flag holds the result for the last
                                        // visit checked when no break occurred.
                                        haveLastVisitOfEachService = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (haveLastVisitOfEachService) {
                                String msg = getString(R.string.cannot_delete_service_future_visit);
                                if (!serviceName.equalsIgnoreCase("")) {
                                    // Inserts the quoted service name before each occurrence of
                                    // the word service; for example, with name Lawn the message
                                    // reads "Lawn" service.
                                    msg = (getString(R.string.cannot_delete_service_future_visit)).replace("service", "" + "\"" + serviceName + "\"" + " service");
                                }
                                MsgWrapper.MsgShowValidationDialog(msg);
                            } else {
                                // Every future visit belongs to a service with other visits, so
                                // completed is allowed and confirm is re-enabled.
                                tv_status_error.setVisibility(View.GONE);
                                tv_confirm.setEnabled(true);
                                tv_confirm.setTextColor(Utils.getBookingColor(booking));
                                dialog.dismiss();
                            }
                        } else {
                            MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_delete_visit));
                        }
                    }
                });

                tvCancelSelectAnotherStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Hides the panels and questions and passes -1 to the list's checked-item
                        // call, leaving the user to pick another status.
                        ll_fee.setVisibility(View.GONE);
                        ll_to_follow.setVisibility(View.GONE);
                        tv_status_error.setVisibility(View.GONE);
                        tv_add_schedule_visit.setVisibility(View.GONE);
                        tv_status_error.setVisibility(View.GONE);
                        rvQuestion.setVisibility(View.GONE);
                        lv_status.setItemChecked(-1, true);

                        dialog.dismiss();
                    }
                });
                // The dialog is shown only while an activity is recorded.
                if (MainApplication.sLastActivity != null)
                    dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an attended visit in process today, completed is blocked and the
            // no-site-attendance error is shown.
            if (!checkHaveAttendantVisit()) {
                tv_confirm.setEnabled(false);
                tv_confirm.setTextColor(ColorUtils.setAlphaComponent(Utils.getBookingColor(booking), 50));
                tv_status_error.setVisibility(View.VISIBLE);
                tv_status_error.setText(R.string.completed_status_change_error_NO_Site_Attendance);

            } else {
                // Confirm keeps the enabled state set by setSelectedStatusExtraInfo before
                // validation ran.
                tv_add_schedule_visit.setVisibility(View.GONE);
                tv_status_error.setVisibility(View.GONE);
            }
        }
    }
}
