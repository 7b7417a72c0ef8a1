/*
 * Shows a form for adding or editing one contractor insurance record: policy number, services
 * covered, type, start and expiry dates, and photo attachments. onCreate binds the views,
 * afterInject reads the intent extras and afterViews fills the form, so that order matters because
 * isNew and insuranceId decide how the form is set up. Saving and deleting build a request on the
 * calling thread, send it from a new worker thread through RequestWrapper, and hand the response
 * back with runOnUiThread; the handlers then update the cached profile, set a result for the
 * caller and finish. Photos are tracked in parallel lists (mUrls, imagesPath, attachments, plus
 * oldImagesPath and newImagesPath) whose indexes must stay aligned with the grid adapter. isSaving
 * and changeSubmitButtonState block back navigation and repeat taps while a request is running.
 */
package au.jallemex.app.activity.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.adapter.profileAdapters.AddInsurancePhotoGridViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddEditInsuransResponse;
import au.jallemex.app.api.respone.profile.Attachments;
import au.jallemex.app.api.respone.profile.ContractorInsuranceResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.fragment.profilefragments.MainProfileFragment;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.app.singleton.ProfileSignelton;
import au.jallemex.app.view.WrapGridView;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements DialogAction so the no-argument okLister can be called from dialogs, and handles
 * every click in the form through the single onClick switch.
 */
public class UpdateInsuranceActivity extends BaseActivity implements View.OnClickListener, DialogAction {
    /**
     * Built in afterViews; each one writes the picked date into the Calendar it was created from.
     */
    DatePickerDialog startPicker,endPicker;
    /**
     * Hold the dates that saveData sends; the date TextViews only show them, and requiredField
     * checks the text, not these calendars.
     */
    Calendar startCal,endCal;

    //Api object
    ProfileResponse profileResponse=null;
    /**
     * Comes first from the "insurance" intent extra; in edit mode it is replaced by the profile
     * entry whose id matches insuranceId, when one is found.
     */
    ContractorInsuranceResponse insurance;
    /**
     * Filled from the server response when a save succeeds and returned to the caller by okLister.
     */
    private ContractorInsuranceResponse insuranceResponse;


    //Current activity value from Intent
    int insuranceId=-1;
    //Current activity value from Intent
    boolean isNew=true;

    //initial Ui view
    RelativeLayout  llAddPhoto;
    /**
     * Draws the photo grid from attachments and imagesPath; every change to those lists in this
     * class is followed by notifyDataSetChanged.
     */
    public AddInsurancePhotoGridViewAdapter mAdapter;
    /**
     * Root layout used as the anchor for snackbar messages.
     */
    RelativeLayout rlActivityUpdateInsurance;
    WrapGridView gvImages;
    Spinner sprInsuranceType;

    /**
     * The three *Error views stay hidden until requiredField finds an empty date or the hint type
     * still selected.
     */
    TextView tvTitle,tvDeleteInsurance,tvSave,tvStartDate,tvEndDate,lblInsuranceType,lblStartDate,lblEndDate,tvStartDateError,tvEndDateError,tvTypeError;
    EditText etInsuranceNumber,etListedServiceCovered;

    TextInputLayout tilInsuranceNumber,tilServicesCovered;

    //Is currently sending API to server
    boolean isSaving=false;

    /**
     * Paths of every photo shown in the grid, with saved ones first and newly captured ones after
     * them in capture order.
     */
    private ArrayList<String> imagesPath=new ArrayList<>();
    /**
     * Paths of attachments already saved on the server; its size marks where new photos begin in
     * imagesPath.
     */
    private ArrayList<String> oldImagesPath=new ArrayList<>();
    /**
     * Photos captured in this session; at most 4 may be added, and in edit mode only these are
     * uploaded.
     */
    private ArrayList<String> newImagesPath=new ArrayList<>();


    /**
     * Kept index-aligned with imagesPath; each add or remove on one is matched on the other.
     */
    public ArrayList<Uri> mUrls = new ArrayList<>();
    /**
     * Server attachment objects for the saved photos, in the same order as oldImagesPath.
     */
    public ArrayList<Attachments> attachments = new ArrayList<>();

    /**
     * Ring progress bars shown in place of the save and delete buttons while a request runs.
     */
    ProgressBar pb_save,pb_delete;

    //The last entry is only shown as the spinner hint, not as a selectable type
    final String[] types = {
            MainApplication.sLastActivity.getString(R.string.worker_compensation),
            MainApplication.sLastActivity.getString(R.string.public_liability),
            MainApplication.sLastActivity.getString(R.string.vehicle_insurance),
            MainApplication.sLastActivity.getString(R.string.insurance_type)
    };

    //Default type to be hidden
    private int selectedInsuranceTypeId = 3;


    /**
     * Views must be bound before afterInject and afterViews run, because afterViews writes to them
     * straight away.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_insurance);
        // Taken from the shared profile singleton; edit mode, photo removal and both response
        // handlers dereference it.
        profileResponse= ProfileSignelton.INSTANCE.getProfileResponse();

        //Initial view
        gvImages = findViewById(R.id.activity_update_insurance_gvImages);
        etInsuranceNumber = findViewById(R.id.et_insurance_number);
        tilInsuranceNumber = findViewById(R.id.til_insurance_number);
        tilServicesCovered = findViewById(R.id.til_services_covered);
        etListedServiceCovered = findViewById(R.id.et_listed_services_covered);
        sprInsuranceType = findViewById(R.id.spr_insurance_type);
        tvStartDate =  findViewById(R.id.tv_start_date);
        tvStartDateError =  findViewById(R.id.activity_update_insurance_tvStartDateError);
        tvEndDateError =  findViewById(R.id.activity_update_insurance_tvEndDateError);
        tvEndDate =  findViewById(R.id.tv_end_date);
        lblStartDate =  findViewById(R.id.lbl_start_date);
        lblEndDate =  findViewById(R.id.lbl_end_date);
        lblInsuranceType =  findViewById(R.id.lbl_insurance_type);
        llAddPhoto =  findViewById(R.id.ll_add_photos);
        rlActivityUpdateInsurance =  findViewById(R.id.rl_activity_update_insurance);
        tvTypeError =  findViewById(R.id.activity_update_insurance_tvTypeError);
        tvTitle =  findViewById(R.id.tv_title);
        tvDeleteInsurance =  findViewById(R.id.tv_delete_insurance);
        tvSave =  findViewById(R.id.tv_save);
        pb_save =  findViewById(R.id.pb_save);
        pb_delete =  findViewById(R.id.pb_delete);
        //-----------------------------------
        afterInject();
        // Runs after afterInject so that isNew, insuranceId and insurance already hold the intent
        // values.
        afterViews();
    }

    /**
     * Reads the launch extras; a missing extra leaves the defaults, so a plain launch opens the
     * form in add mode.
     */
    public void afterInject()
    {
        try
        {
            //we use intent to received information from other activity
            if (getIntent() != null) {
                // -1 means no record id; afterViews finishes the activity when edit mode arrives
                // with -1.
                insuranceId = getIntent().getIntExtra("insuranceId", -1);
                isNew = getIntent().getBooleanExtra("isNew",true);
                insurance =  (ContractorInsuranceResponse) getIntent().getSerializableExtra("insurance");
            }
        }
        catch (Exception ex)
        {
            // A failure while reading extras is logged and the defaults stay in place, so the form
            // still opens.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Builds the adapters, fills the form for add or edit mode, then wires the listeners and
     * enables the buttons.
     */
    public void afterViews()
    {
        // Both calendars start at the current moment; in edit mode they are moved to the saved
        // policy dates before the pickers are built.
        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();


        //Image Adapter View
        mAdapter = new AddInsurancePhotoGridViewAdapter(this, attachments, imagesPath, this);
        // The adapter gets this activity twice, as context and as the owner it calls back into,
        // such as for photo removal.
        gvImages.setAdapter(mAdapter);

        //Spinner adapter that hides the last entry and shows it as hint
        ArrayAdapter insuranceTypeAdapter = new ArrayAdapter<String>(this, R.layout.spr_item_form, R.id.tv_item, types) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(R.id.tv_item)).setText("");
                    ((TextView) v.findViewById(R.id.tv_item)).setHint(getItem(getCount()));
                }

                return v;
            }

            // Reports one item fewer than the array, so the dropdown lists only the three real
            // types and leaves out the last entry, which serves as the hint.
            @Override
            public int getCount() {
                return super.getCount() - 1;
            }
        };
        // Uses the anonymous adapter above, so the hint entry is not offered as a choice.
        sprInsuranceType.setAdapter(insuranceTypeAdapter);

        //Click Listener Snippet
        llAddPhoto.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        //If add new item otherwise it's edit mode
        if (isNew)
        {
            // Add mode: no delete button, empty dates that show hints, and labels kept invisible
            // until a value is chosen.
            tvTitle.setText(getString(R.string.add_insurance));
            tvDeleteInsurance.setVisibility(View.GONE);
            // Selects index 3, the hint entry, which requiredField treats as no type chosen until
            // the user picks one.
            sprInsuranceType.setSelection(types.length - 1);
            tvStartDate.setHint(getString(R.string.start_date));
            tvEndDate.setHint(getString(R.string.end_date_));
            lblStartDate.setVisibility(View.INVISIBLE);
            lblEndDate.setVisibility(View.INVISIBLE);
            lblInsuranceType.setVisibility(View.INVISIBLE);

            //Calendar widget
            startPicker = getStartPicker(startCal);
            // Pickers open on today's date because the calendars were not moved.
            endPicker = getEndPicker(endCal);
        }
        else {
            // Edit mode: the form is filled from the stored record before any listener is
            // attached.
            Utils.hideMyKeyboard(etInsuranceNumber);
            // An edit without a record id has nothing to show, so the else branch closes the
            // activity.
            if (insuranceId!=-1)
            {
                // Looks the record up in the cached profile so the form shows the profile's copy
                // rather than only the intent extra.
                for (ContractorInsuranceResponse mInsurance:profileResponse.getContractorInsurance())
                {
                    if (mInsurance.getId()==insuranceId)
                    {
                        insurance=mInsurance;
                        break;
                    }
                }

                // Reads the matching record, or the intent extra if no id matched.
                etInsuranceNumber.setText(insurance.getInsurance_policy_number());
                etListedServiceCovered.setText(insurance.getInsurance_services_coverd());
                tvDeleteInsurance.setVisibility(View.VISIBLE);
                tvDeleteInsurance.setOnClickListener(this);
                // Dates are shown in the profile display format; saveData sends them in a
                // different format taken from the calendars.
                tvStartDate.setText(Utils.sdfDateProfile.format(insurance.getInsurance_policy_start()));
                tvEndDate.setText(Utils.sdfDateProfile.format(insurance.getInsurance_policy_expiry()));

                //Loop inside insurance type to set the proper type
                for (int t = 0; t < types.length; t++) {
                    // The stored type is matched against the display strings case-insensitively,
                    // and the first match sets the spinner.
                    if (insurance.getInsurance_type().equalsIgnoreCase(types[t])) {
                        sprInsuranceType.setSelection(t);
                        break;
                    }
                }

                //Calendar days
                startCal.setTime(insurance.getInsurance_policy_start());
                // The calendar is moved before the picker is built so the dialog opens on the
                // saved date.
                startPicker = getStartPicker(startCal);
                endCal.setTime(insurance.getInsurance_policy_expiry());
                endPicker = getEndPicker(endCal);

                //--------------------------------------------------------------------------------------------------------------------------------------------------------
                //Attachments and Images put in 'Information grid view'
                if (insurance.getAttachments().size() > 0)
                {
                    // Each saved attachment adds one entry to oldImagesPath, imagesPath, mUrls and
                    // attachments, keeping the four lists aligned by index.
                    for (int j = 0; j < insurance.getAttachments().size(); j++)
                    {
                        // Split it
                        String[] tmpPathSplit = insurance.getAttachments().get(j).getPath().split("uploads/");
                        // Keeps only the text after the first "uploads/" and puts it after
                        // PHOTO_PROFILE_PATH; for "a/uploads/b.jpg" this gives PHOTO_PROFILE_PATH
                        // + "b.jpg".
                        String imagePath = RequestWrapper.PHOTO_PROFILE_PATH + tmpPathSplit[1];
                        Log.i("imagePath", "imagePath " + imagePath);
                        // Saved photos fill oldImagesPath before any new capture, so later grid
                        // indexes below its size refer to saved photos.
                        oldImagesPath.add(imagePath);
                        imagesPath.add(imagePath);
                        mUrls.add(Uri.parse(imagePath));
                        attachments.add(insurance.getAttachments().get(j));
                    }
                }
                // Refreshes the grid after every saved attachment has been added.
                mAdapter.notifyDataSetChanged();
                //--------------------------------------------------------------------------------------------------------------------------------------------------------
            } else {
                // Closes the form when edit mode has no record id.
                finish();
            }

        }

        //Connect selected event to 'Spinner'
        sprInsuranceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the raw position so requiredField and saveData can index types with it.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedInsuranceTypeId=position;
                // The type label is shown once a real type is picked; nothing here hides it again.
                if (position != types.length - 1) {
                    tvTypeError.setVisibility(View.GONE);
                    lblInsuranceType.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //Back button
        findViewById(R.id.tv_back).setOnClickListener(this);

        //Calendar widget action
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        // Enables save and delete at the end of setup; they are disabled again while a request
        // runs.
        changeSubmitButtonState(true);

    }

    /**
     * Handles every click in the form; each branch first hides the keyboard except the back
     * button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_photos:
                Utils.hideMyKeyboard(view);
                // Devices without a camera get a message instead of the capture flow.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // Only photos added in this session count toward the limit of 4; saved
                    // attachments do not.
                    if (newImagesPath.size() < 4) {
                        requestForCameraPermission();
                    } else {
                        // Tells the user that 4 is the most photos that can be added.
                        Utils.showMaximumPhotoDialog(this, 4);
                    }
                } else {

                    //Messaging user that device is not support 'Camera'
                    MsgWrapper.MsgDeviceNotSupportCamera();
                }
                break;

            case R.id.tv_back:
                // Goes through onBackPressed so the isSaving check also applies to the on-screen
                // back button.
                onBackPressed();
                break;
            case R.id.tv_delete_insurance:
                Utils.hideMyKeyboard(view);
                // Delete is offered only when MainApplication reports a connection; otherwise a
                // message is shown.
                if (MainApplication.isConnected) {
                    try {
                        String msgBody = MainApplication.sLastActivity.getResources().getString(R.string.Delete_insurance);
                        // The dialog is built on MainApplication.sLastActivity as its context, and
                        // its texts come from the same place.
                        final AlertDialog deletedialog = new AlertDialog.Builder(MainApplication.sLastActivity).setTitle(MainApplication.sLastActivity.getString(R.string.Confirm))
                                .setMessage(msgBody)
                                .setPositiveButton(MainApplication.sLastActivity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The request starts only after the user confirms; cancel
                                        // just closes the dialog.
                                        deleteInsurance();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(MainApplication.sLastActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();

                        // Colours are set in onShow because the dialog buttons are not available
                        // before the dialog is shown.
                        deletedialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {

                                deletedialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                deletedialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });
                        // A failure while building or showing the dialog is logged, and no request
                        // is sent.
                        deletedialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {

                    //No connection message
                    MsgWrapper.MsgNoInternetConnection();
                }
                break;

            // Save checks connection first, then the required fields, and only then sends.
            case R.id.tv_save:

                Utils.hideMyKeyboard(view);
                if (MainApplication.isConnected) {
                    if (requiredField()) {
                        // Disables both buttons before sending so a second tap cannot start
                        // another request.
                        changeSubmitButtonState(false);
                        saveData();
                    }
                } else {

                    //No Connection message
                    MsgWrapper.MsgNoInternetConnection();
                }
                break;

            case R.id.tv_start_date:
                Utils.hideMyKeyboard(view);
                // The picker was built in afterViews, so it opens on the current or saved date.
                startPicker.show();
                break;

            case R.id.tv_end_date:
                Utils.hideMyKeyboard(view);
                endPicker.show();
                break;
        }
    }

    //Deletin insurance
    public void deleteInsurance()
    {

        // Sends the delete request for insuranceId on a worker thread and shows the result on the
        // UI thread; isSaving blocks back navigation until it ends.
        isSaving = true;
        // Swaps the delete button for its progress ring until a response or failure arrives.
        MsgWrapper.showRingProgress(pb_delete, tvDeleteInsurance);

        //Disable Delete and Submit button
        changeSubmitButtonState(false);
        // The network call runs off the UI thread; the UI is touched only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Build Up variables to server
                    final MsgTypeResponse response = RequestWrapper.deleteInsurance(insuranceId);
                    UpdateInsuranceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A null or unauthorized response skips the switch and reaches
                                // only the common reset below.
                                if (response != null && response.isAuthrezed()) {
                                    switch (response.getType()) {
                                        // A server error keeps the form open and shows the server
                                        // message in a snackbar.
                                        case error:
                                            isSaving = false;
                                            MsgWrapper.dismissRingProgress(pb_delete, tvDeleteInsurance);
                                            MsgWrapper.showSnackBar(rlActivityUpdateInsurance, response.getMsg());
                                            break;
                                        case success:

                                            //Return Api callback to previous fragment
                                            Intent insuranceData = new Intent();
                                            // Gives the caller the deleted id so it can drop the
                                            // record from its list.
                                            insuranceData.putExtra("insurance_id", insuranceId);
                                            insuranceData.putExtra("msg", response.getMsg());
                                            // The result code REQUEST_DELETE_INSURANCE (1017) tells
                                            // the caller the record was deleted. The result carries
                                            // the id and the server message.
                                            setResult(MainProfileFragment.REQUEST_DELETE_INSURANCE, insuranceData);
                                            // All photo lists are cleared before finishing so the
                                            // grid holds no stale entries.
                                            imagesPath.clear();
                                            attachments.clear();
                                            newImagesPath.clear();
                                            oldImagesPath.clear();
                                            mUrls.clear();
                                            // Copies the new profile completeness from the
                                            // response into the cached profile when a profile
                                            // object exists.
                                            if(profileResponse.getUserProfileObject() != null) {
                                                profileResponse.getUserProfileObject().setProfileCompleteness(response.getProfile_completeness());
                                            }
                                            // Closes the form; the reset lines after the switch
                                            // still run once this block ends.
                                            finish();
                                            break;
                                    }
                                }
                                // Runs for every outcome, including null or unauthorized
                                // responses, to clear the busy state and enable the buttons.
                                isSaving = false;
                                MsgWrapper.dismissRingProgress(pb_delete, tvDeleteInsurance);
                                changeSubmitButtonState(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                changeSubmitButtonState(true);
                                isSaving = false;
                                MsgWrapper.dismissRingProgress(pb_delete, tvDeleteInsurance);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches failures of the network call itself, such as when RequestWrapper
                    // throws.
                    e.printStackTrace();
                    changeSubmitButtonState(true);
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_delete, tvDeleteInsurance);
                }
            }
        }).start();
    }

    //Insurance required field
    public boolean requiredField() {
        // Checks every field and shows each error at once, instead of stopping at the first empty
        // one.
        boolean status = true;
        // Clears all earlier errors first so only the problems found in this pass are shown.
        tvTypeError.setVisibility(View.GONE);
        tvStartDateError.setVisibility(View.GONE);
        tvEndDateError.setVisibility(View.GONE);
        tilInsuranceNumber.setError(null);
        if (etInsuranceNumber != null) {
            // Only an empty policy number is rejected; the services text is not checked.
            if (etInsuranceNumber.getText().toString().equalsIgnoreCase("")) {
                tilInsuranceNumber.setError(getResources().getString(R.string.field_is_required));
                status = false;
            }
        }
        // Index 3, the hint entry, means no type was chosen.
        if (selectedInsuranceTypeId == types.length - 1) {
            tvTypeError.setVisibility(View.VISIBLE);
            status = false;
        } else {
            tvTypeError.setVisibility(View.GONE);
        }
        if (tvStartDate != null) {
            // Checks the shown text, which stays empty in add mode until a date is picked, even
            // though the calendar already holds today.
            if (tvStartDate.getText().toString().length() == 0) {
                tvStartDateError.setVisibility(View.VISIBLE);
                status = false;
            } else {
                tvStartDateError.setVisibility(View.GONE);
            }
        }
        if (tvEndDate != null) {
            if (tvEndDate.getText().toString().length() == 0) {
                tvEndDateError.setVisibility(View.VISIBLE);
                status = false;
            } else {
                tvEndDateError.setVisibility(View.GONE);
            }
        }
        // True only when all four checks passed.
        return status;
    }

    //Upload Change to api
    public void saveData() {
        // Builds a multipart form from the fields and photos, then posts it on a worker thread;
        // requiredField must pass first because selectedInsuranceTypeId is used as an index into
        // types.
        try {
            //Show progress bar
            isSaving = true;
            // Shows the save progress ring; isSaving is cleared on every exit path below.
            MsgWrapper.showRingProgress(pb_save, tvSave);
            //Build up data to send
            final MultipartBody.Builder postData = new MultipartBody.Builder();
            // Dates come from the calendars in the send format, and the type is sent as its
            // display string from types.
            postData.setType(MultipartBody.FORM)
                    .addFormDataPart("insurance_policy_number", etInsuranceNumber.getText().toString())
                    .addFormDataPart("insurance_policy_start", Utils.sdfDateToSend.format(startCal.getTime()))
                    .addFormDataPart("insurance_policy_expiry", Utils.sdfDateToSend.format(endCal.getTime()))
                    .addFormDataPart("insurance_listed_services_covered", etListedServiceCovered.getText().toString())
                    .addFormDataPart("insurance_type", types[selectedInsuranceTypeId]);

            //If is add New image if not is edit image
            if (isNew)
            {
                // Add mode uploads every photo in imagesPath, since there are no saved ones.
                if (imagesPath != null && !imagesPath.isEmpty())
                {
                    for (int i = 0; i < imagesPath.size(); i++)
                    {

                        //Compression inside
                        imagesPath.set(i, CustomerUtils.compressImage(imagesPath.get(i), this));
                        // Takes the text after the last "/" as the file name; "/x/y/img_1.png"
                        // gives "img_1.png".
                        final String imagePut = imagesPath.get(i).substring(imagesPath.get(i).lastIndexOf("/") + 1);
                        // From Android Q the path is read as a content Uri and streamed through
                        // the ContentResolver; earlier versions read it as a plain File.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            ContentResolver conResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            // Streams the image through the content resolver instead of opening a
                            // File.
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, conResolver, Uri.parse(imagesPath.get(i)));
                            // Parts are numbered by list position, so photo 0 becomes
                            // insuranceFile0 plus ext0; the Q path adds ".jpg" to the name and
                            // always sends ext "jpg".
                            postData.addFormDataPart("insuranceFile"+i, imagePut + ".jpg", inputStreamRequestBody).addFormDataPart( "ext"+i, "jpg");

                        } else {
                            //when image is a file then
                            String imagePutExt = imagePut.substring(imagePut.lastIndexOf(".") + 1);
                            // The extension is the text after the last "."; "img_1.png" gives
                            // "png", and a name without a dot gives the whole name.
                            postData.addFormDataPart("insuranceFile"+i, imagePut, RequestBody.create(RequestWrapper.MEDIA_TYPE, new File(imagesPath.get(i)))).addFormDataPart( "ext"+i, imagePutExt);
                        }
                    }
                    // attachCount lets the server know how many insuranceFile parts were sent.
                    postData.addFormDataPart("attachCount", String.valueOf(imagesPath.size()));
                }
            } else {
                // Edit mode uploads only newly captured photos; saved attachments are not sent
                // again.
                if (newImagesPath != null && !newImagesPath.isEmpty())
                {
                    for (int i = 0; i < newImagesPath.size(); i++)
                    {
                        //Compression inside
                        newImagesPath.set(i, CustomerUtils.compressImage(newImagesPath.get(i), this));
                        // Same naming rule as add mode, applied to the new photo at this position.
                        final String imagePut = newImagesPath.get(i).substring(newImagesPath.get(i).lastIndexOf("/") + 1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            ContentResolver conResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, conResolver, Uri.parse(newImagesPath.get(i)));
                            // Numbering starts at 0 in this list, so in edit mode the part indexes
                            // do not include saved attachments.
                            postData.addFormDataPart("insuranceFile"+i, imagePut + ".jpg", inputStreamRequestBody).addFormDataPart( "ext"+i, "jpg");
                        }
                        else
                            {
                            String imagePutExt = imagePut.substring(imagePut.lastIndexOf(".") + 1);
                            postData.addFormDataPart("insuranceFile"+i, imagePut, RequestBody.create(RequestWrapper.MEDIA_TYPE, new File(newImagesPath.get(i)))).addFormDataPart( "ext"+i, imagePutExt);
                        }
                    }
                    // Counts only the new photos sent in this request.
                    postData.addFormDataPart("attachCount", String.valueOf(newImagesPath.size()));
                }
                // Id of the insurance being edited
                postData.addFormDataPart("id", String.valueOf(insuranceId));
            }

            //Create new Thread
            new Thread(new Runnable() {
                // The post runs off the UI thread; the response is handled inside runOnUiThread.
                @Override
                public void run() {
                    try {
                        // The same call handles both add and edit; the "id" part marks an edit.
                        final AddEditInsuransResponse addEditresponse = RequestWrapper.addEditContractorInsurance(postData);
                        // Api response
                        UpdateInsuranceActivity.this.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    // A null or unauthorized response skips the switch and only
                                    // resets the busy state.
                                    if (addEditresponse != null && addEditresponse.isAuthrezed()) {
                                        switch (addEditresponse.getType()) {
                                            case error:
                                                isSaving = false;
                                                MsgWrapper.dismissRingProgress(pb_save, tvSave);
                                                MsgWrapper.showSnackBar(rlActivityUpdateInsurance, addEditresponse.getMsg());
                                                break;
                                            case success:
                                                // Keeps the saved record returned by the server so
                                                // okLister can hand it to the caller.
                                                insuranceResponse = addEditresponse.getResultInsuranceObject();
                                                if(profileResponse.getUserProfileObject() != null) {
                                                    profileResponse.getUserProfileObject().setProfileCompleteness(addEditresponse.getProfile_completeness());
                                                }
                                                // Sets the result for add or edit mode and finishes
                                                // the activity.
                                                okLister(addEditresponse.getMsg());
                                                // Called only after a successful save.
                                                Utils.deleteImages();
                                                break;
                                        }
                                    }
                                    // Runs after each branch, including success, to clear the busy
                                    // state and enable the buttons.
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_save, tvSave);
                                    changeSubmitButtonState(true);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    changeSubmitButtonState(true);
                                    isSaving = false;
                                    MsgWrapper.dismissRingProgress(pb_save, tvSave);
                                }

                            }
                        });
                    } catch (Exception e) {
                        // Reached when the network call throws; the buttons are enabled again so
                        // the user can retry.
                        changeSubmitButtonState(true);
                        e.printStackTrace();
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvSave);
                    }
                }
            }).start();
        } catch (Exception e) {

            // Reached when building the form fails, for example while compressing or reading an
            // image.
            e.printStackTrace();
            changeSubmitButtonState(true);
            isSaving = false;
            MsgWrapper.dismissRingProgress(pb_save, tvSave);
        }
    }

    //Start data picker calendar
    DatePickerDialog getStartPicker(final Calendar startCal) {
        // The listener writes into the Calendar passed in, which afterViews passes as the startCal
        // field, so saveData later reads the picked date from it.
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startCal.set(Calendar.YEAR, year);
                startCal.set(Calendar.MONTH, monthOfYear);
                startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Showing text here is what lets requiredField accept the start date.
                tvStartDate.setText(Utils.sdfDateProfile.format(startCal.getTime()));
                lblStartDate.setVisibility(View.VISIBLE);

            }

        }, startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
    }

    //End date picker calendar
    DatePickerDialog getEndPicker(final Calendar endCal) {
        // Works like getStartPicker but for endCal; no check compares the end date with the start
        // date.
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endCal.set(Calendar.YEAR, year);
                endCal.set(Calendar.MONTH, monthOfYear);
                endCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Showing text here is what lets requiredField accept the end date.
                tvEndDate.setText(Utils.sdfDateProfile.format(endCal.getTime()));
                lblEndDate.setVisibility(View.VISIBLE);

            }

        }, endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH));
    }

    //For Android 6.0 runtime permission
    public void requestForCameraPermission() {
        // Camera capture needs the camera and both storage permissions granted.
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without every permission, a request is made and its answer arrives in
        // onRequestPermissionsResult.
        if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, permissions)) {
            CheckAndRequestPermission.requestCameraAndStoragePermission(this);
        } else {
            // Launches the capture screen with request code 368, which onActivityResult matches
            // on.
            final AnncaConfiguration.Builder builder =
                    new AnncaConfiguration.Builder(this, 368);
            builder.setMediaAction(101);
            builder.setMediaResultBehaviour(1);
            // Passes the number of photos already added so the capture screen knows the current
            // count.
            builder.setSelectedImageSize(newImagesPath.size());
            new Annca(builder.build(),false,false).launchCamera();
        }
    }

    /**
     * Request code 8 is the camera and storage request; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 8:
                // Launches the capture screen only when results came back and none were denied,
                // with the same settings as requestForCameraPermission.
                if (grantResults.length > 0 && !CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {

                    final AnncaConfiguration.Builder builder =
                            new AnncaConfiguration.Builder(this, 368);
                    builder.setMediaAction(101);
                    builder.setMediaResultBehaviour(1);
                    builder.setSelectedImageSize(newImagesPath.size());
                    new Annca(builder.build(),false,false).launchCamera();
                } else {
                    // Never_ask_again
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                        // When the user chose not to be asked again, a dialog points them to the
                        // app settings.
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));
                    }
                }
                break;
            default:
                // Lets the base activity handle permission requests it made itself.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds photos returned by the capture screen to the grid lists; request code 368 matches the
     * launch in requestForCameraPermission.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned data with a path is accepted.
        if (requestCode == 368) {
            if (data != null) {
                // A single capture arrives as "file_path_arg"; otherwise a list arrives under
                // "images".
                String pathOfImage = data.getStringExtra("file_path_arg");
                if (pathOfImage != null && pathOfImage.length() > 0) {
                    mUrls.add(Uri.parse(pathOfImage));
                    imagesPath.add(pathOfImage);
                    newImagesPath.add(pathOfImage);
                } else {
                    // Each path is added to mUrls, imagesPath and newImagesPath, so new photos
                    // stay after the saved ones in the grid order.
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
        }
        // Refreshes the grid after any activity result, including ones for other request codes.
        mAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the photo at a grid index from the local lists only; used for photos that have no
     * server copy to delete.
     */
    public void updateGridView(int index) {

        // Indexes at or past the saved count map to new photos: with 2 saved photos, index 3
        // removes newImagesPath entry 1.
        if (index >= oldImagesPath.size()) {
            newImagesPath.remove(index - oldImagesPath.size());
        }
        // Each list is bounds-checked separately because attachments holds only saved photos and
        // can be shorter than imagesPath.
        if (index < mUrls.size()) {
            mUrls.remove(index);
        }
        if(index < imagesPath.size()) {
            imagesPath.remove(index);
        }
        if(index < attachments.size()) {
            attachments.remove(index);
        }
        // Redraws the grid with the shortened lists.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes a saved attachment both from the cached profile record, on a worker thread, and from
     * the grid lists, on the calling thread.
     */
    public void updateGridViewAndRemoveFromList(int index, final int imageID) {
        // The profile update runs in the background while the grid lists below are changed at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Edits the list held by the cached profile, so other screens that read the
                // singleton see the removal.
                List<ContractorInsuranceResponse> contractorInsuranceList = profileResponse.getContractorInsurance();
                for (int q = 0; q < contractorInsuranceList.size(); q++)
                {
                    // Matches on the id of the insurance field, so it relies on edit mode having
                    // set that field.
                    if (contractorInsuranceList.get(q).getId() == insurance.getId())
                    {
                        for (int a = 0; a < contractorInsuranceList.get(q).getAttachments().size(); a++)
                        {
                            Attachments attachments = contractorInsuranceList.get(q).getAttachments().get(a);
                            if (attachments.getAttachment_id() == imageID) {
                                // Drops every attachment in this record whose id equals imageID.
                                contractorInsuranceList.get(q).getAttachments().remove(attachments);
                            }
                        }
                    }
                }
                // Stores the edited list back on the profile.
                profileResponse.setContractorInsurance(contractorInsuranceList);
            }
        }).start();

        try {
            // Same index mapping as updateGridView: indexes at or past the saved count refer to
            // newImagesPath.
            if (index >= oldImagesPath.size()) {
                newImagesPath.remove(index - oldImagesPath.size());
            } else {
                // The saved photo leaves oldImagesPath too, so new photos keep their offset.
                oldImagesPath.remove(index);
            }
            if (index < mUrls.size()) {
                mUrls.remove(index);
            }
            if (index < imagesPath.size()) {
                imagesPath.remove(index);
            }
            if (index < attachments.size()) {
                attachments.remove(index);
            }
            // Redraws the grid after the removal.
            mAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //When dialog click OK
    public void okLister(String msg) {
        // Called after a successful save with the server message; add mode returns RESULT_OK with
        // the new record, and edit mode returns REQUEST_EDIT_INSURANCE with the record and its id.
        if (isNew)
        {
            // The caller receives the saved record under "insurance" and the server message under
            // "msg".
            Intent insuranceData = new Intent();
            insuranceData.putExtra("insurance", insuranceResponse);
            insuranceData.putExtra("msg", msg);
            setResult(Activity.RESULT_OK, insuranceData);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            oldImagesPath.clear();
            mUrls.clear();
            finish();
        } else {
            Intent insuranceData = new Intent();
            insuranceData.putExtra("insurance", insuranceResponse);
            // The id comes from the server response, which must hold a record for this call to
            // succeed.
            insuranceData.putExtra("insurance_id", insuranceResponse.getId());
            insuranceData.putExtra("msg", msg);

            // Uses the edit request constant as the result code so the caller can tell an edit
            // from an add.
            setResult(MainProfileFragment.REQUEST_EDIT_INSURANCE, insuranceData);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            oldImagesPath.clear();
            mUrls.clear();
            finish();
        }
    }

    /**
     * Same result handling as okLister(String) but without a "msg" extra; this is the DialogAction
     * callback.
     */
    @Override
    public void okLister() {
        if (isNew)
        {
            // Add mode returns only the saved record with RESULT_OK.
            Intent insurance = new Intent();
            insurance.putExtra("insurance", insuranceResponse);
            setResult(Activity.RESULT_OK, insurance);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            oldImagesPath.clear();
            mUrls.clear();
            finish();
        } else {
            // Edit mode returns the record and its id with REQUEST_EDIT_INSURANCE as the result
            // code.
            Intent insurance = new Intent();
            insurance.putExtra("insurance", insuranceResponse);
            insurance.putExtra("insurance_id", insuranceResponse.getId());
            setResult(MainProfileFragment.REQUEST_EDIT_INSURANCE, insurance);
            imagesPath.clear();
            attachments.clear();
            newImagesPath.clear();
            oldImagesPath.clear();
            mUrls.clear();
            finish();
        }
    }

    /**
     * Enables or disables the save and delete buttons together.
     */
    public void changeSubmitButtonState(final boolean isEnable) {
        // The change is posted to the UI thread, so the method can be called from the worker
        // threads' catch blocks.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeleteInsurance.setEnabled(isEnable);
                tvSave.setEnabled(isEnable);
            }
        });
    }

    /**
     * Back is refused while a save or delete is running, so the activity is not closed before the
     * response handler runs.
     */
    @Override
    public void onBackPressed() {
        // isSaving is set by saveData and deleteInsurance and cleared on each of their exit paths.
        if (isSaving) {
            MsgWrapper.showSnackBar(rlActivityUpdateInsurance, getString(R.string.please_wait));
        } else {
            Utils.hideMyKeyboard(tvSave);
            finish();
        }
    }
}
