/*
 * Lets a contractor add, edit or delete one licence on their profile. The licence is either a
 * driver or a trade licence, with a number, a type or class, dates and photos. onCreate reads the
 * isNew flag and a serialized licence from the intent, fills the form and photo grid, and builds
 * two date pickers backed by Calendar fields; onClick then routes each button to a picker, the
 * camera, sendData or deleteData. Photos live in parallel lists where saved ones come first and
 * photos added in this session follow, and the grid adapter and both removal methods rely on that
 * order. sendData and deleteData run the network call on a worker thread, post the outcome back to
 * the UI thread, update profile completeness in the shared profile singleton and finish through
 * okLister with a result code that says whether the licence was added, edited or deleted.
 */
package au.jallemex.app.activity.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.adapter.profileAdapters.AddLicencePhotoGridViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddEditLicenceResponse;
import au.jallemex.app.api.respone.profile.Attachments;
import au.jallemex.app.api.respone.profile.ContractorLicenceResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.app.singleton.ProfileSignelton;
import au.jallemex.app.view.LabelledSpinner;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Handles clicks for all of its buttons itself and implements DialogAction, whose okLister()
 * callback finishes the screen the same way a completed save does.
 */
public class UpdateLicenceActivity extends BaseActivity implements View.OnClickListener, DialogAction {
    /**
     * Built once in onCreate from the expiry Calendar's date at that moment; its listener writes
     * each picked date back into expiryCal and the expiry label.
     */
    DatePickerDialog datePickerDialogExpiry;
    RelativeLayout ll_add_photos;
    DatePickerDialog datePickerDialogStart;
    ProgressBar pb_save;
    private TextInputLayout tilLicenceType, tilLicenceNumber, tilLicenceClass;
    RelativeLayout rlActivityUpdateLicence;
    private EditText etLicenceNumber, etLicenceType, etLicenceClass;
    private TextView tvExpiryDate, tvStartDate, tvSave, tvDeleteLicence;
    ProgressBar pb_delete;
    /**
     * isSaving is true while a save or delete request is in flight, and onBackPressed refuses to
     * close the screen during that time. isNew comes from the intent extra and selects add or edit
     * behaviour throughout.
     */
    private boolean isSaving, isNew;
    /**
     * These hold the dates that are actually sent; the labels are only formatted copies. startCal
     * falls back to the current time when the licence is new or is not a trade licence.
     */
    private Calendar expiryCal, startCal;
    /**
     * imagesPath mirrors the grid: saved photos from the licence come first (also held in
     * oldImagesPath), then photos taken here (also held in newImagesPath). A grid position p at or
     * beyond oldImagesPath.size() maps to newImagesPath index p - oldImagesPath.size(); with 2
     * saved and 3 new photos, position 3 is new photo 1.
     */
    private ArrayList<String> imagesPath = new ArrayList<>(), oldImagesPath = new ArrayList<>(), newImagesPath = new ArrayList<>();
    /**
     * Kept at the same indices as imagesPath; every add and remove in this class touches both
     * lists.
     */
    public ArrayList<Uri> mUrls = new ArrayList<>();
    ProfileResponse profileResponse;

    /**
     * Holds only the licence's server attachments, so its indices line up with the saved photos at
     * the head of the grid; photos added later get no entry here.
     */
    public ArrayList<Attachments> attachments = new ArrayList<>();
    /**
     * Deserialized from the intent in edit mode and replaced by the server's object after a
     * successful save; its id is what updates and deletes target.
     */
    private ContractorLicenceResponse licenceObject;
    public AddLicencePhotoGridViewAdapter mAdapter;
    /**
     * Spinner items: index 0 is the driver entry and index 1 the trade entry, an order the
     * selection code at the end of onCreate relies on.
     */
    private ArrayList<String> licenceType = new ArrayList<>();
    /**
     * Assigned only by the spinner listener; sendData branches on it to choose which fields to
     * post.
     */
    private String selectedLicenceType;
    /**
     * Set on a successful delete so that okLister returns result code 3 instead of the edit code.
     */
    private boolean isDeleted;
    private RelativeLayout rlStartDateContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_licence);
        // Keeps a reference to the shared profile so that successful calls can update profile
        // completeness and the licence list in place.
        profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        licenceType.add(getString(R.string.driver_licence));
        licenceType.add(getString(R.string.trade_licence));
        pb_delete = findViewById(R.id.pb_delete);
        pb_save = findViewById(R.id.pb_save);
        etLicenceNumber = findViewById(R.id.et_licence_number);
        etLicenceType = findViewById(R.id.et_licence_type);
        etLicenceClass = findViewById(R.id.ed_licence_class);
        LabelledSpinner sp_licence_type = findViewById(R.id.sp_licence_type);
        tilLicenceType = (TextInputLayout) findViewById(R.id.til_licence_type);
        tilLicenceNumber = (TextInputLayout) findViewById(R.id.til_licence_number);
        tilLicenceClass = (TextInputLayout) findViewById(R.id.til_licence_class);
        tvExpiryDate = findViewById(R.id.tv_expiry_date);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvSave = findViewById(R.id.tv_save);
        tvDeleteLicence = findViewById(R.id.tv_delete_licence);
        rlActivityUpdateLicence = findViewById(R.id.rl_activity_update_licence);
        ll_add_photos = findViewById(R.id.ll_add_photos);
        RelativeLayout rl_expiry_date_container = findViewById(R.id.rl_expiry_date_container);
        rlStartDateContainer = findViewById(R.id.rl_start_date_container);
        GridView gv_images = findViewById(R.id.gv_images);
        TextView tvTitle = findViewById(R.id.tv_title);

        // Buttons start enabled; they are disabled only while a request runs.
        changeSubmitButtonState(true);
        // isNew defaults to false when the extra is absent, which selects edit mode and requires
        // licenceObject to be present for the code below.
        if (getIntent() != null) {
            isNew = getIntent().getBooleanExtra("isNew", false);
            licenceObject = (ContractorLicenceResponse) getIntent().getSerializableExtra("licenceObject");
        }

        // A new licence defaults to an expiry one year from today and a start date of today.
        // startCal itself is created further down with the current time, so the start date shown
        // matches what is sent unless the user picks another.
        if (isNew) {
            tvTitle.setText(R.string.add_licence);
            tvDeleteLicence.setVisibility(View.GONE);
            // set default values
            expiryCal = Calendar.getInstance();
            expiryCal.add(Calendar.YEAR, 1);  // number of years to add
            tvExpiryDate.setText(Utils.sdfDateProfile.format(expiryCal.getTime()));
            tvStartDate.setText(Utils.sdfDateProfile.format(Calendar.getInstance().getTime()));
        }

        if (!isNew) {
            // Each attachment's stored path is cut at the first "uploads/" and the remainder is
            // appended to PHOTO_PROFILE_PATH; for example "x/uploads/lic/7.jpg" becomes
            // PHOTO_PROFILE_PATH + "lic/7.jpg". A path without "uploads/" yields a one-element
            // array, and path[1] then throws. The same URL goes into imagesPath, oldImagesPath and
            // mUrls, so the three lists stay aligned with attachments.
            if (licenceObject.getLicenceAttachments().size() > 0) {
                for (int i = 0; i < licenceObject.getLicenceAttachments().size(); i++) {
                    String[] path = licenceObject.getLicenceAttachments().get(i).getPath().split("uploads/");
                    String imagepath = RequestWrapper.PHOTO_PROFILE_PATH + path[1];
                    imagesPath.add(imagepath);
                    oldImagesPath.add(imagepath);
                    mUrls.add(Uri.parse(imagepath));
                    attachments.add(licenceObject.getLicenceAttachments().get(i));
                }
            }
            // getLicenceType holds the driver licence type or the trade class, so the value goes
            // into whichever field matches the licence's type.
            if (licenceObject.getType().equalsIgnoreCase("driver")) {
                etLicenceType.setText(licenceObject.getLicenceType());
            }
            etLicenceNumber.setText(licenceObject.getLicenceNumber());
            expiryCal = Calendar.getInstance();
            // Only trade licences carry a start date; for a driver licence startCal stays null
            // here and gets the current time below.
            if (licenceObject.getType().equalsIgnoreCase("trade")) {
                startCal = Calendar.getInstance();
                startCal.setTime(licenceObject.getLicenceStart());
                etLicenceClass.setText(licenceObject.getLicenceType());

                tvStartDate.setText(Utils.sdfDateProfile.format(startCal.getTime()));
            }
            expiryCal.setTime(licenceObject.getLicenceExpiry());
            tvExpiryDate.setText(Utils.sdfDateProfile.format(expiryCal.getTime()));
        }

        // The adapter receives these same list objects, so later adds and removes on attachments
        // and imagesPath show up after notifyDataSetChanged without rebuilding the adapter.
        mAdapter = new AddLicencePhotoGridViewAdapter(this, attachments, imagesPath, this);
        gv_images.setAdapter(mAdapter);
        // Covers any path that left expiryCal unset; the picker below reads its fields at
        // construction, so it must be non-null here.
        if (expiryCal == null) {
            expiryCal = Calendar.getInstance();
        }
        // The dialog opens at the date it was built with. Each pick updates expiryCal in place
        // (the month is zero-based, which is what Calendar expects) and reformats the label.
        datePickerDialogExpiry = new DatePickerDialog(UpdateLicenceActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                expiryCal.set(Calendar.YEAR, year);
                expiryCal.set(Calendar.MONTH, month);
                expiryCal.set(Calendar.DAY_OF_MONTH, day);
                tvExpiryDate.setText(Utils.sdfDateProfile.format(expiryCal.getTime()));
            }
        }, expiryCal.get(Calendar.YEAR), expiryCal.get(Calendar.MONTH), expiryCal.get(Calendar.DAY_OF_MONTH));

        if (startCal == null) {
            startCal = Calendar.getInstance();
        }
        datePickerDialogStart = new DatePickerDialog(UpdateLicenceActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                startCal.set(Calendar.YEAR, year);
                startCal.set(Calendar.MONTH, month);
                startCal.set(Calendar.DAY_OF_MONTH, day);
                tvStartDate.setText(Utils.sdfDateProfile.format(startCal.getTime()));
            }
        }, startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rl_expiry_date_container.setOnClickListener(this);
        rlStartDateContainer.setOnClickListener(this);
        ll_add_photos.setOnClickListener(this);
        tvDeleteLicence.setOnClickListener(this);
        sp_licence_type.setItemsArray(licenceType);
        // The listener controls which fields are shown. Trade shows the start date and class
        // fields and hides the type field, driver does the reverse, and both show the photo area.
        // isValid checks only visible fields, so this choice also decides what is required.
        sp_licence_type.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                selectedLicenceType = licenceType.get(position);
                if (selectedLicenceType.equalsIgnoreCase(getString(R.string.trade_licence))) {
                    rlStartDateContainer.setVisibility(View.VISIBLE);
                    tilLicenceClass.setVisibility(View.VISIBLE);
                    tilLicenceType.setVisibility(View.GONE);
                    ll_add_photos.setVisibility(View.VISIBLE);

                } else if (selectedLicenceType.equalsIgnoreCase(getString(R.string.driver_licence))) {
                    rlStartDateContainer.setVisibility(View.GONE);
                    tilLicenceClass.setVisibility(View.GONE);
                    tilLicenceType.setVisibility(View.VISIBLE);
                    ll_add_photos.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });
        // In edit mode the spinner selects the entry that matches the stored type, and any type
        // other than driver falls to trade at index 1; a new licence starts on driver.
        if (!isNew) {
            if (licenceObject.getType().equalsIgnoreCase("driver")) {
                sp_licence_type.setSelection(0);
            } else {
                sp_licence_type.setSelection(1);
            }
        } else {
            sp_licence_type.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete asks for confirmation first, in a dialog built on
            // MainApplication.sLastActivity; deleteData runs only from its positive button.
            case R.id.tv_delete_licence:
                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected) {
                    try {
                        String Msg = MainApplication.sLastActivity.getResources().getString(R.string.Delete_licence);

                        AlertDialog deleteDialog = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(MainApplication.sLastActivity.getString(R.string.Confirm))
                                .setMessage(Msg)
                                .setPositiveButton(MainApplication.sLastActivity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteData();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(MainApplication.sLastActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        // Button colours are set in onShow because AlertDialog.getButton returns
                        // the buttons only once the dialog has been shown.
                        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });
                        deleteDialog.show();
                    } catch (Exception e) {
                        // Failures while building or showing the dialog are logged and reported to
                        // Crashlytics instead of crashing the screen.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
                break;
            case R.id.rl_expiry_date_container:
                Utils.hideMyKeyboard(v);
                // Clears any "required" error left by isValid before the user picks a new date.
                tvExpiryDate.setError(null);
                datePickerDialogExpiry.show();
                break;
            case R.id.rl_start_date_container:
                Utils.hideMyKeyboard(v);
                tvStartDate.setError(null);
                datePickerDialogStart.show();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.ll_add_photos:
                Utils.hideMyKeyboard(v);
                // Only photos added in this session count toward the limit of 4; saved photos from
                // the licence do not.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    if (newImagesPath.size() < 4) {
                        requestForCameraPermission();
                    } else {
                        Utils.showMaximumPhotoDialog(UpdateLicenceActivity.this, 4);
                    }
                } else {
                    MsgWrapper.MsgDeviceNotSupportCamera();
                }
                break;

            case R.id.tv_save:
                Utils.hideMyKeyboard(v);
                // Validation runs only when online. The buttons are disabled before sendData so
                // that a second tap cannot start a parallel request, and they are re-enabled when
                // the request ends.
                if (MainApplication.isConnected) {
                    boolean isValid = isValid();
                    if (isValid) {
                        changeSubmitButtonState(false);
                        sendData();
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
                break;
        }
    }

    /**
     * Builds a multipart form from the fields and photos, posts it on a worker thread and handles
     * the reply on the UI thread. The expiry date and number go under the drivers_licence_* names
     * for both licence types, and type-specific fields follow. A new licence uploads every entry
     * of imagesPath, while an edit uploads only newImagesPath and adds the licence id. Photo i
     * becomes the parts "licence-files"+i and "ext"+i, and "attach-count" carries the total; when
     * the list is empty, no photo parts and no count are added.
     */
    public void sendData() {
        try {
            // Set before any work starts, so onBackPressed blocks leaving while the form is built
            // and sent.
            isSaving = true;
            MultipartBody.Builder builder = null;
            MsgWrapper.showRingProgress(pb_save, tvSave);
            builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // Dates are formatted with sdfDateToSend rather than the display format used by the
            // labels.
            builder.addFormDataPart("drivers_licence_expiry", Utils.sdfDateToSend.format(expiryCal.getTime()));
            builder.addFormDataPart("drivers_licence_number", etLicenceNumber.getText().toString() + "");

            // If selectedLicenceType matches neither entry, neither branch runs and no type part
            // is sent.
            if (selectedLicenceType.equalsIgnoreCase(getString(R.string.trade_licence))) {
                builder.addFormDataPart("type", "trade");
                builder.addFormDataPart("start_date", Utils.sdfDateToSend.format(startCal.getTime()));
                builder.addFormDataPart("licence_class", etLicenceClass.getText().toString() + "");

            } else if (selectedLicenceType.equalsIgnoreCase(getString(R.string.driver_licence))) {
                builder.addFormDataPart("type", "driver");
                builder.addFormDataPart("driver_licence_type", etLicenceType.getText().toString() + "");
            }
            if (isNew) {
                if (imagesPath != null && !imagesPath.isEmpty()) {
                    for (int i = 0; i < imagesPath.size(); i++) {
                        // The list entry is overwritten with the compressed file's path, so both
                        // the upload and the filename use the compressed image.
                        String pathToSend = CustomerUtils.compressImage(imagesPath.get(i), this);
                        imagesPath.set(i, pathToSend);
                        String filename = imagesPath.get(i).substring(imagesPath.get(i).lastIndexOf("/") + 1);

                        // From Android Q on, the path is parsed as a Uri and streamed through the
                        // ContentResolver with a fixed jpg type and extension. Older versions read
                        // it as a File and take the extension after the last dot: "IMG_1.png"
                        // gives "png", and a name without a dot gives the whole name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver mContentResolver = MainApplication.getContext().getContentResolver();
                            MediaType MEDIA_TYPE = MediaType.parse("image/jpg");
                            InputStreamRequestBody requestBodyFile = new InputStreamRequestBody(MEDIA_TYPE, mContentResolver, Uri.parse(imagesPath.get(i)));
                            builder.addFormDataPart("licence-files" + i, filename, requestBodyFile).addFormDataPart("ext" + i, "jpg");

                        } else {
                            String ext = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                            builder.addFormDataPart("licence-files" + i, filename, RequestBody.create(RequestWrapper.MEDIA_TYPE, new File(imagesPath.get(i)))).addFormDataPart("ext" + i, ext);

                        }
                    }

                    // The count equals the number of licence-files parts just added, which are
                    // numbered 0 to count-1.
                    builder.addFormDataPart("attach-count", imagesPath.size() + "");

                }

            } else {
                // Sending the id makes this request an update of the existing licence.
                builder.addFormDataPart("id", licenceObject.getId() + "");
                if (newImagesPath != null && !newImagesPath.isEmpty()) {
                    // Same encoding as the new-licence branch, but the part indices count only the
                    // photos added here, starting again at 0.
                    for (int i = 0; i < newImagesPath.size(); i++) {
                        String pathToSend = CustomerUtils.compressImage(newImagesPath.get(i), this);
                        newImagesPath.set(i, pathToSend);
                        String filename = newImagesPath.get(i).substring(newImagesPath.get(i).lastIndexOf("/") + 1);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver mContentResolver = MainApplication.getContext().getContentResolver();
                            MediaType MEDIA_TYPE = MediaType.parse("image/jpg");
                            InputStreamRequestBody requestBodyFile = new InputStreamRequestBody(MEDIA_TYPE, mContentResolver, Uri.parse(newImagesPath.get(i)));
                            builder.addFormDataPart("licence-files" + i, filename, requestBodyFile).addFormDataPart("ext" + i, "jpg");

                        } else {
                            String ext = filename.substring(filename.lastIndexOf(".") + 1);
                            builder.addFormDataPart("licence-files" + i, filename, RequestBody.create(RequestWrapper.MEDIA_TYPE, new File(newImagesPath.get(i)))).addFormDataPart("ext" + i, ext);

                        }
                    }

                    builder.addFormDataPart("attach-count", newImagesPath.size() + "");
                }
            }
            // The anonymous Runnable needs an effectively final copy of the builder.
            MultipartBody.Builder finalBuilder = builder;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking network call, which is why it runs off the UI thread; the reply
                        // is then handled on the UI thread of MainApplication.sLastActivity.
                        AddEditLicenceResponse addEditLicenceResponse = RequestWrapper.addEditContractorLicence(finalBuilder);
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // A null response skips the switch but still falls through to
                                    // resetting isSaving, the progress ring and the buttons.
                                    if (addEditLicenceResponse != null)
                                        switch (addEditLicenceResponse.getType()) {
                                            case success:
                                                // The server's licence object replaces the local
                                                // one, so okLister returns the saved version to the
                                                // caller.
                                                licenceObject = addEditLicenceResponse.getResultLicenceObject();
                                                if (profileResponse.getUserProfileObject() != null) {
                                                    profileResponse.getUserProfileObject().setProfileCompleteness(addEditLicenceResponse.getProfile_completeness());
                                                }
                                                // Saved images are deleted only after a successful
                                                // save; okLister then finishes the activity with the
                                                // server message.
                                                Utils.deleteImages();
                                                okLister(addEditLicenceResponse.getMsg());
                                                break;
                                            case error:
                                                MsgWrapper.showSnackBar(rlActivityUpdateLicence, addEditLicenceResponse.getMsg());
                                                break;
                                            default:
                                                break;
                                        }
                                    // Reset for success and error alike; on success the activity
                                    // is already finishing.
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_save, UpdateLicenceActivity.this.tvSave);
                                    changeSubmitButtonState(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    changeSubmitButtonState(true);
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_save, UpdateLicenceActivity.this.tvSave);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Reached when the request itself throws; changeSubmitButtonState posts
                        // its work to the UI thread, so calling it from here is allowed.
                        e.printStackTrace();
                        changeSubmitButtonState(true);
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, UpdateLicenceActivity.this.tvSave);
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches failures while the form is being built, before the worker thread starts,
            // reports them and restores the buttons.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            changeSubmitButtonState(true);
            isSaving = false;
            MsgWrapper.dismissRingProgress(pb_save, UpdateLicenceActivity.this.tvSave);

        }
    }

    /**
     * Deletes the current licence by id on a worker thread, with the same progress and button
     * handling as sendData but on the delete button's ring. It is reached only from the
     * confirmation dialog, and the delete button is hidden for new licences.
     */
    public void deleteData() {
        try {
            isSaving = true;
            MsgWrapper.showRingProgress(pb_delete, tvDeleteLicence);
            changeSubmitButtonState(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike sendData, the result is posted back with this activity's own
                        // runOnUiThread.
                        MsgTypeResponse addEditLicenceResponse = RequestWrapper.deleteContractorLicence(licenceObject.getId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (addEditLicenceResponse != null)
                                        switch (addEditLicenceResponse.getType()) {
                                            case success:
                                                // Must be set before okLister runs so that it picks
                                                // result code 3.
                                                isDeleted = true;
                                                if (profileResponse.getUserProfileObject() != null) {
                                                    profileResponse.getUserProfileObject().setProfileCompleteness(addEditLicenceResponse.getProfile_completeness());
                                                }
                                                okLister(addEditLicenceResponse.getMsg());
                                                break;
                                            case error:
                                                MsgWrapper.showSnackBar(rlActivityUpdateLicence, addEditLicenceResponse.getMsg());
                                                break;
                                            default:
                                                break;
                                        }
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_delete, UpdateLicenceActivity.this.tvDeleteLicence);
                                    changeSubmitButtonState(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    changeSubmitButtonState(true);
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_delete, UpdateLicenceActivity.this.tvDeleteLicence);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        changeSubmitButtonState(true);
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_delete, UpdateLicenceActivity.this.tvDeleteLicence);
                    }
                }
            }).start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            changeSubmitButtonState(true);
            isSaving = false;
            MsgWrapper.dismissRingProgress(pb_delete, UpdateLicenceActivity.this.tvDeleteLicence);

        }
    }

    /**
     * Handles only request code 368, the code given to the camera configuration in
     * requestForCameraPermission and onRequestPermissionsResult, and only when data is present. A
     * single captured file arrives as "file_path_arg"; otherwise a list under "images" is read.
     * Each path is appended to mUrls, imagesPath and newImagesPath, which places it after the
     * saved photos; attachments gets no entry. resultCode is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 368 && null != data) {
            String mCurrentPhotoPath = data.getStringExtra("file_path_arg");
            if (mCurrentPhotoPath != null && mCurrentPhotoPath.length() > 0) {
                mUrls.add(Uri.parse(mCurrentPhotoPath));
                imagesPath.add(mCurrentPhotoPath);
                newImagesPath.add(mCurrentPhotoPath);

            } else {
                ArrayList<String> images = data.getStringArrayListExtra("images");
                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        Uri uri = Uri.parse(images.get(i));
                        String path = images.get(i);
                        mUrls.add(uri);
                        imagesPath.add(path);
                        newImagesPath.add(path);
                    }
                }
            }
        }
        // Runs for every request code, so the grid refreshes even when nothing was added.
        mAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the grid item at position from the parallel lists, and drops an entry from
     * newImagesPath only when the position lies in the new-photo range. For example, with 2 saved
     * and 2 new photos, position 2 removes newImagesPath[0], mUrls[2] and imagesPath[2], and
     * leaves attachments alone because it has only 2 entries. oldImagesPath is not changed here.
     * Each removal is bounds-checked, so an out-of-range position is ignored.
     */
    public void updateGridView(int position) {
        if (position >= oldImagesPath.size() && position - oldImagesPath.size() < newImagesPath.size()) {
            newImagesPath.remove(position - oldImagesPath.size());
        }
        if (position < mUrls.size()) {
            mUrls.remove(position);
        }
        if (position < imagesPath.size()) {
            imagesPath.remove(position);
        }
        if (position < attachments.size()) {
            attachments.remove(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes a saved attachment from the licence by file_id, writes the updated licence back into
     * the shared profile, then removes the grid position from every parallel list, oldImagesPath
     * included. The licence list is matched by attachment id while the local lists are matched by
     * position, so both must refer to the same photo. Only the first attachment with that id is
     * removed.
     */
    public void updateGridViewAndRemoveFromList(final int position, int file_id) {
        for (int i = 0; i < licenceObject.getLicenceAttachments().size(); i++) {
            Attachments obj = licenceObject.getLicenceAttachments().get(i);
            if (obj.getAttachment_id() == file_id) {
                licenceObject.getLicenceAttachments().remove(obj);
                break;
            }
        }
        // Replaces the profile's copy of this licence, matched by id, and stores the profile back
        // in the singleton so that other readers see the attachment gone.
        for (int i = 0; i < profileResponse.getContractorLicence().size(); i++) {
            if (profileResponse.getContractorLicence().get(i).getId() == licenceObject.getId()) {
                profileResponse.getContractorLicence().set(i, licenceObject);
                ProfileSignelton.INSTANCE.setProfileResponse(profileResponse);
                break;
            }
        }
        try {
            // The new-photo offset is computed before oldImagesPath shrinks below; doing this
            // after that removal would shift the mapping by one.
            if (position >= oldImagesPath.size() && position - oldImagesPath.size() < newImagesPath.size()) {
                newImagesPath.remove(position - oldImagesPath.size());
            }
            // The saved photo leaves oldImagesPath too, so new photos keep their offset.
            if (position < oldImagesPath.size()) {
                oldImagesPath.remove(position);
            }
            if (position < mUrls.size()) {
                mUrls.remove(position);
            }
            if (position < imagesPath.size()) {
                imagesPath.remove(position);
            }
            if (position < attachments.size()) {
                attachments.remove(position);
            }
            // The refresh is posted to the UI thread of MainApplication.sLastActivity; when that
            // is null, the lists change but the grid is not notified.
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the camera screen when the camera and both storage permissions are held; otherwise it
     * asks for them, and onRequestPermissionsResult relaunches the camera for request code 8 once
     * all are granted. The camera configuration uses request code 368, which onActivityResult
     * matches, and is told how many new photos already exist.
     */
    public void requestForCameraPermission() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        boolean hasCameraPermissions = CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, permissions);
        if (!hasCameraPermissions) {
            CheckAndRequestPermission.requestCameraAndStoragePermission(UpdateLicenceActivity.this);
        } else {
            AnncaConfiguration.Builder photo = new AnncaConfiguration.Builder(UpdateLicenceActivity.this, 368);
            photo.setMediaAction(101);
            photo.setMediaResultBehaviour(1);
            photo.setSelectedImageSize(newImagesPath.size());
            AnncaConfiguration build = photo.build();
            Annca camera = new Annca(build, false, false);
            camera.launchCamera();
        }
    }


    /**
     * When a permission is denied and CheckAndRequestPermission.isNeverAskSelected returns true, a
     * dialog pointing to the settings screen is shown; any other denial does nothing. Other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && !CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    AnncaConfiguration.Builder photo = new AnncaConfiguration.Builder(UpdateLicenceActivity.this, 368);
                    photo.setMediaAction(101);
                    photo.setMediaResultBehaviour(1);
                    photo.setSelectedImageSize(newImagesPath.size());
                    AnncaConfiguration build = photo.build();
                    Annca camera = new Annca(build, false, false);
                    camera.launchCamera();

                } else {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, UpdateLicenceActivity.this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(UpdateLicenceActivity.this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));

                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Finishes the screen with the licence and the message in the result intent. The result code
     * is RESULT_FIRST_USER for a new licence, 3 after a delete and 2 after an edit; isNew is
     * tested first, and delete is only offered in edit mode. The photo lists are cleared before
     * finishing, except that the edit branch leaves oldImagesPath as it is.
     */
    public void okLister(String msg) {
        if (isNew) {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            intent.putExtra("msg", msg);
            setResult(RESULT_FIRST_USER, intent);
            imagesPath.clear();
            attachments.clear();
            oldImagesPath.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        } else if (isDeleted) {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            intent.putExtra("msg", msg);
            setResult(3, intent);
            imagesPath.clear();
            oldImagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            intent.putExtra("msg", msg);
            setResult(2, intent);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        }
    }

    /**
     * DialogAction callback with the same three result codes and the same list clearing as
     * okLister(String), but with no msg extra.
     */
    @Override
    public void okLister() {
        if (isNew) {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            setResult(RESULT_FIRST_USER, intent);
            imagesPath.clear();
            attachments.clear();
            oldImagesPath.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        } else if (isDeleted) {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            setResult(3, intent);
            imagesPath.clear();
            oldImagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("licenceObject", licenceObject);
            setResult(2, intent);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            mUrls.clear();
            finish();
        }
    }

    /**
     * Checks every required field in one pass so that all errors show at once rather than stopping
     * at the first. The type, class and start date fields count only while visible, which the
     * spinner choice controls. The date checks look at the label text, which onCreate always fills
     * for the expiry date. A field that passes has any earlier error cleared.
     */
    private boolean isValid() {
        boolean isValid = true;
        if (etLicenceNumber.getText().toString().equalsIgnoreCase("")) {
            tilLicenceNumber.setError(getString(R.string.required));
            isValid = false;
        } else {
            tilLicenceNumber.setErrorEnabled(false);
        }
        if (tilLicenceType.getVisibility() == View.VISIBLE && etLicenceType.getText().toString().equalsIgnoreCase("")) {
            tilLicenceType.setError(getString(R.string.required));
            isValid = false;
        } else {
            tilLicenceType.setErrorEnabled(false);
        }
        if (tilLicenceClass.getVisibility() == View.VISIBLE && etLicenceClass.getText().toString().equalsIgnoreCase("")) {
            tilLicenceClass.setError(getString(R.string.required));
            isValid = false;
        } else {
            tilLicenceClass.setErrorEnabled(false);
        }
        if (tvExpiryDate.getText().toString().equalsIgnoreCase("")) {
            tvExpiryDate.setError(getString(R.string.required));
            isValid = false;
        } else {
            tvExpiryDate.setError(null);
        }
        if (rlStartDateContainer.getVisibility() == View.VISIBLE && tvStartDate.getText().toString().equalsIgnoreCase("")) {
            tvStartDate.setError(getString(R.string.required));
            isValid = false;
        } else {
            tvStartDate.setError(null);
        }
        return isValid;
    }

    /**
     * Posts through runOnUiThread, so the worker-thread error paths in sendData and deleteData can
     * call it directly. The save and delete buttons toggle together, so neither request can start
     * while the other runs.
     */
    public void changeSubmitButtonState(final boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeleteLicence.setEnabled(isEnable);
                tvSave.setEnabled(isEnable);
            }
        });
    }

    /**
     * While isSaving is true, the back action only shows a wait message, so the screen stays open
     * until the request's callback has run; otherwise the keyboard is hidden and the screen
     * finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (isSaving) {

            MsgWrapper.showSnackBar(rlActivityUpdateLicence, getString(R.string.please_wait));
        } else {
            Utils.hideMyKeyboard(tvSave);
            finish();
        }
    }
}
