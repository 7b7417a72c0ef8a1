/*
 * Drives one screen that adds or edits either a vehicle or a piece of equipment on the contractor
 * profile, chosen by the integer "type" extra matched against the four mode constants. onCreate
 * reads the extras and calls afterViews, which inflates both field stubs, builds the photo grid
 * adapter and hands off to addVehicle, editVehicle, addEquipment or editEquipment to wire the save
 * and delete buttons for that mode. Photos come back from the camera through onActivityResult and
 * are kept in parallel path lists, with saved photos placed ahead of newly captured ones so a grid
 * position maps to either list. Save and delete each run their request on a new thread, then post
 * the response to the UI thread through a matching onPostExecute method that updates the shared
 * profile, sets the activity result and finishes, while isSaving and the disabled buttons hold the
 * user on the screen meanwhile.
 */
package au.jallemex.app.activity.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.adapter.profileAdapters.AddVehiclePhotoGridViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddEquipmentResponse;
import au.jallemex.app.api.respone.profile.AddVehicleResponse;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.DeclarationOfEquipmentResponse;
import au.jallemex.app.api.respone.profile.ImagesResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.fontawesome.TextCustomeAwesome;
import au.jallemex.app.singleton.ProfileSignelton;
import au.jallemex.app.view.LabelledSpinner;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every mode shares one layout; only the visible field stub, the title, the delete button and the
 * save handler differ. The activity passes itself to the grid adapter, and updateGridView and
 * updateGridViewAndRemoveFromList are public entry points that take a grid position.
 */
public class AddVehicleEquipmentActivity extends BaseActivity {

    /**
     * Mode values read from the "type" extra. Add modes start from a new empty object; edit modes
     * read the matching "vehicle" or "equipment" extra directly, and any exception while doing so
     * is caught and printed by afterViews.
     */
    public static final int ADD_VEHICLE = 0,
            ADD_EQUIPMENT = 1,
            EDIT_VEHICLE = 2,
            EDIT_EQUIPMENT = 3;

    TextCustomeAwesome tcaBack;
    TextView tvTitle;
    TextView tvSave;

    TextView tvDelete;

    ViewStub vsVehicleFields;

    ViewStub vsEquipmentFields;

    GridView gvImages;

    TextView tvAddPhoto;

    ViewGroup llContainer;

    ProgressBar pb_delete;
    ProgressBar pb_save;

    /**
     * Current mode, one of the constants above, or -1 when the extra is absent, in which case
     * afterViews matches no case and no save or photo handler is attached.
     */
    int type;
    DeclarationOfEquipmentResponse equipment;
    ContractorVehicleResponse vehicle;
    /**
     * Model year for the vehicle. It starts from the "year" extra (-1 if absent) and is
     * overwritten only when the spinner reports a chosen item; the save handlers accept it only
     * from 1970 up to the current year.
     */
    int year;

    //    vehicle fields
    private TextInputLayout tilRegNo, tilModel, tilColour, tilMake;
    /**
     * Bound in addVehicle or editVehicle from the inflated vehicle stub, so they stay null in
     * equipment modes.
     */
    private AppCompatEditText acetRegNo, acetColour, acetMake, acetModel;
    private LabelledSpinner lsYear;

    private TextView tvYearError;


    //    equipment fields
    private TextInputLayout tilEqName;
    /**
     * Bound only in addEquipment or editEquipment, so it stays null in vehicle modes.
     */
    private AppCompatEditText acetEqName;

    //    maintain image paths
    private ArrayList<String> imagesPath;
    /**
     * URLs of photos already attached to the edited item, built in editVehicle or editEquipment
     * before any capture, so they fill positions 0 to size - 1 of imagesPath and mUrls. Add modes
     * leave it empty.
     */
    private ArrayList<String> oldImagesPath;
    /**
     * Local paths captured during this visit, appended after the saved ones. Edit modes upload
     * only these and count only these toward the limit of four; in add modes every change to
     * imagesPath is made here too, so the two hold the same paths.
     */
    private ArrayList<String> newImagesPath;
    //    image uris and attachments
    public ArrayList<Uri> mUrls;
    /**
     * Attachment records handed to the grid adapter. Add modes keep this empty list; edit modes
     * replace it with the item's own attachment list before the adapter is built, and successful
     * saves or deletes clear it before finishing.
     */
    public ArrayList<ImagesResponse> attachments = new ArrayList<>();

    //add image adapter
    public AddVehiclePhotoGridViewAdapter mAdapter;
    /**
     * Roots inflated from the two stubs in afterViews; the mode methods look the field views up
     * inside these rather than in the activity layout.
     */
    private View viewVehicle, viewEquipment;

    /**
     * Profile held by ProfileSignelton, read once in onCreate. Successful saves and deletes update
     * its profile completeness in place, and photo removal in edit modes writes the changed
     * vehicle or equipment back into its lists.
     */
    ProfileResponse profileResponse;
    /**
     * True from the start of a background save or delete until its result is handled; while set,
     * onBackPressed shows a wait message instead of leaving. It is written from worker threads and
     * read on the UI thread.
     */
    private boolean isSaving = false;

    /**
     * Binds the views and creates the four path lists before afterViews runs, because the adapter
     * and the edit methods add to these lists during afterViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_equipment);

        // Kept in a field so every later handler updates the same profile object the singleton
        // returned.
        profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();

//        bind views
        tcaBack = findViewById(R.id.activity_add_vehicle_equipment_tcaBack);
        tvTitle = findViewById(R.id.activity_add_vehicle_equipment_tvTitle);
        tvSave = findViewById(R.id.activity_add_vehicle_equipment_tvSave);

        tvAddPhoto = findViewById(R.id.activity_add_vehicle_equipment_tvAddPhoto);
        tvDelete = findViewById(R.id.activity_add_vehicle_equipment_tvDelete);

        vsVehicleFields = findViewById(R.id.activity_add_vehicle_equipment_vsVehicleFields);
        vsEquipmentFields = findViewById(R.id.activity_add_vehicle_equipment_vsEquipmentFields);

        gvImages = findViewById(R.id.activity_add_vehicle_equipment_gvImages);

        llContainer = findViewById(R.id.activity_add_vehicle_equipment_llContainer);

        pb_delete = findViewById(R.id.pb_delete);
        pb_save = findViewById(R.id.pb_save);

        imagesPath = new ArrayList<>();
        oldImagesPath = new ArrayList<>();
        newImagesPath = new ArrayList<>();
        mUrls = new ArrayList<>();

        // Extras are read in order inside one try, so if one of them throws, the ones after it
        // keep their defaults (null for the two objects) and the error is only printed.
        if (getIntent() != null) {
            try {
                // Missing ints default to -1, which matches no mode in afterViews and fails the
                // year range check on save.
                type = getIntent().getIntExtra("type", -1);
                year = getIntent().getIntExtra("year", -1);
                vehicle = (ContractorVehicleResponse) getIntent().getSerializableExtra("vehicle");
                equipment = (DeclarationOfEquipmentResponse) getIntent().getSerializableExtra("equipment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs only after the lists exist and the extras are read, since every mode path uses
        // both.
        afterViews();
    }

    /**
     * Sets the screen up for the current mode. All work is in one try block, so an exception in a
     * mode method, such as a saved attachment path without "uploads/", is printed and stops the
     * rest of the setup, including the back arrow listener.
     */
    public void afterViews() {
//        inflate view stubs
        try {
            // Both stubs are inflated although only one is shown, because a ViewStub inflates once
            // and the mode methods look up fields inside viewVehicle or viewEquipment; afterwards
            // each mode toggles visibility on the stubs, which ViewStub passes on to the inflated
            // view.
            viewVehicle = vsVehicleFields.inflate();
            viewEquipment = vsEquipmentFields.inflate();

            //            on click hide keyboard
            Utils.hideMyKeyboard(llContainer);
            // Each case builds the adapter with its mode constant before calling the mode method,
            // because editVehicle and editEquipment add saved photos to the lists and then call
            // mAdapter.notifyDataSetChanged().
            switch (type) {
                case ADD_VEHICLE:
                    mAdapter = new AddVehiclePhotoGridViewAdapter(this, attachments, imagesPath, ADD_VEHICLE, this);
                    gvImages.setAdapter(mAdapter);
                    gvImages.setFocusable(false);
                    addVehicle();
                    tvAddPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                // Add modes cap on imagesPath, which here holds only photos taken
                                // on this screen; with four already present the maximum photo
                                // dialog appears instead of the camera.
                                if (imagesPath.size() < 4) {
                                    requestForCameraPermission();
                                } else {
                                    Utils.showMaximumPhotoDialog(AddVehicleEquipmentActivity.this, 4);
                                }
                            } else {
                                MsgWrapper.MsgDeviceNotSupportCamera();
                            }
                        }
                    });
                    break;
                case ADD_EQUIPMENT:
                    mAdapter = new AddVehiclePhotoGridViewAdapter(this, attachments, imagesPath, ADD_EQUIPMENT, this);
                    gvImages.setAdapter(mAdapter);
                    gvImages.setFocusable(false);
                    addEquipment();
                    tvAddPhoto.setText(getResources().getString(R.string.equipment_add_photo_text));
                    tvAddPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                if (imagesPath.size() < 4) {
                                    requestForCameraPermission();
                                } else {
                                    Utils.showMaximumPhotoDialog(AddVehicleEquipmentActivity.this, 4);
                                }
                            } else {
                                MsgWrapper.MsgDeviceNotSupportCamera();
                            }
                        }
                    });
                    break;


                case EDIT_VEHICLE:
                    // The adapter receives the vehicle's own attachment list in place of the empty
                    // default.
                    attachments = vehicle.getAttachmentsVehicle();
                    mAdapter = new AddVehiclePhotoGridViewAdapter(this, attachments, imagesPath, EDIT_VEHICLE, this);
                    gvImages.setAdapter(mAdapter);
                    gvImages.setFocusable(false);
                    editVehicle();
                    tvAddPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                // Edit modes count only newImagesPath, so saved photos are not
                                // counted: the button keeps opening the camera while fewer than
                                // four new photos exist, however many are saved.
                                if (newImagesPath.size() < 4) {
                                    requestForCameraPermission();
                                } else {
                                    Utils.showMaximumPhotoDialog(AddVehicleEquipmentActivity.this, 4);
                                }
                            } else {
                                MsgWrapper.MsgDeviceNotSupportCamera();
                            }
                        }
                    });
                    break;
                case EDIT_EQUIPMENT:
                    attachments = equipment.getAttachmentsEquipment();
                    mAdapter = new AddVehiclePhotoGridViewAdapter(this, attachments, imagesPath, EDIT_EQUIPMENT, this);
                    gvImages.setAdapter(mAdapter);
                    gvImages.setFocusable(false);
                    tvAddPhoto.setText(getResources().getString(R.string.equipment_add_photo_text));
                    editEquipment();
                    tvAddPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                if (newImagesPath.size() < 4) {
                                    requestForCameraPermission();
                                } else {
                                    Utils.showMaximumPhotoDialog(AddVehicleEquipmentActivity.this, 4);
                                }
                            } else {
                                MsgWrapper.MsgDeviceNotSupportCamera();
                            }
                        }
                    });
                    break;
            }

            // The back arrow goes through onBackPressed so the isSaving check applies to it as
            // well.
            tcaBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Keeps the keyboard closed when the screen opens, together with the hideMyKeyboard
            // calls on the fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////////////////// for camera permission
    public void requestForCameraPermission() {

        // Opens the camera only when camera and both storage permissions are already held;
        // otherwise it asks for them and onRequestPermissionsResult opens the camera once they are
        // granted. The camera is started with request code 368, the same code onActivityResult
        // checks, and setSelectedImageSize receives the current count of newImagesPath.
        final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The check runs against MainApplication.sLastActivity while the request is made with this
        // activity.
        if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, PERMISSIONS)) {
            CheckAndRequestPermission.requestCameraAndStoragePermission(this);
        } else {
            final AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(this, 368);
            builder.setMediaAction(101);
            builder.setMediaResultBehaviour(1);
            builder.setSelectedImageSize(newImagesPath.size());
            new Annca(builder.build(), false, false).launchCamera();
        }
    }

    /**
     * Case 8 handles the camera and storage request and every other code goes to the superclass.
     * It repeats the camera launch from requestForCameraPermission with the same settings, so a
     * change to those settings must be made in both places.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // camera and storage permission request
            case 8: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && !CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    // Camera hardware is checked again before launching, and a device without one
                    // gets the not supported message.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        final AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(this, 368);
                        builder.setMediaAction(101);
                        builder.setMediaResultBehaviour(1);
                        builder.setSelectedImageSize(newImagesPath.size());
                        new Annca(builder.build(), false, false).launchCamera();
                    } else {
                        MsgWrapper.MsgDeviceNotSupportCamera();
                    }

                } else {
                    // When the user refused and chose not to be asked again, a dialog pointing to
                    // the app settings is shown; a plain refusal does nothing here, and the next
                    // tap on the add photo button asks again.
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Adds captured photos for request code 368 only. Each returned path goes into mUrls,
     * imagesPath and newImagesPath together, after any saved photos. Example: an edit with two
     * saved photos that gets one new path puts it at grid position 2 and newImagesPath index 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // camera result
        if (requestCode == 368) {
            if (data != null) {
                // A non-empty single path in "file_path_arg" wins; the "images" list is read only
                // when that extra is missing or empty, and a null Intent adds nothing.
                String path = data.getStringExtra("file_path_arg");
                if (path != null && path.length() > 0) {
                    mUrls.add(Uri.parse(path));
                    imagesPath.add(path);
                    newImagesPath.add(path);
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("images");
                    if (paths != null && paths.size() > 0) {
                        for (int x = 0; x < paths.size(); x++) {
                            Uri uri = Uri.parse(paths.get(x));
                            String temp_path = paths.get(x);
                            mUrls.add(uri);
                            imagesPath.add(temp_path);
                            newImagesPath.add(temp_path);
                        }
                    }
                }
            }
        }

        // Runs for every request code, so the grid is redrawn after any result returned to this
        // activity.
        mAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Wires the screen for a new vehicle. It replaces vehicle with an empty object, which the save
     * handler fills from the form before doFileUpload posts it.
     */
    private void addVehicle() {
        tvDelete.setVisibility(View.GONE);
        vehicle = new ContractorVehicleResponse();
        vsVehicleFields.setVisibility(View.VISIBLE);
        vsEquipmentFields.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.add_vehicle_title));
        tvDelete.setText(getString(R.string.delete_vehicle));

        // The field views are found inside viewVehicle, the root inflated from the vehicle stub.
        tilRegNo = (TextInputLayout) viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilRegNo);
        acetRegNo = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetRegNo);
        Utils.hideMyKeyboard(acetRegNo);

        tilModel = (TextInputLayout) viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilModel);
        acetModel = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetModel);

        tilColour = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilColour);
        acetColour = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetColour);

        tilMake = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilMake);
        acetMake = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetMake);

        lsYear = viewVehicle.findViewById(R.id.view_stub_vehicles_items_lsYear);

        tvYearError = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tvYearError);

//        provide current year
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
//        for year add items to year list array
        final ArrayList<String> years = new ArrayList<>();
        // Builds the spinner list from the current year down to 1970, newest first, so position 0
        // is the current year and position n is n years earlier.
        for (int year = thisYear; year >= 1970; year--) {
            years.add(Integer.toString(year));
        }
//        providing year data to year spinner and on change will handle here
        lsYear.setItemsArray(years);
        lsYear.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                // Turns the chosen position back into a year through the same list, so position 0
                // sets year to the current year.
                year = Integer.parseInt(years.get(position));
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });

        // Enables save and delete at the start; changeSubmitButtonState posts the change to the UI
        // thread.
        changeSubmitButtonState(true);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideMyKeyboard(view);

                if (MainApplication.isConnected) {
                    // Saving needs a connection, all four text fields non-empty and year from 1970
                    // to the current year. equalsIgnoreCase("") is true only for the empty string,
                    // so text made of spaces counts as filled.
                    if (acetRegNo.getText().toString().equalsIgnoreCase("") == false
                            && acetModel.getText().toString().equalsIgnoreCase("") == false
                            && acetColour.getText().toString().equalsIgnoreCase("") == false
                            && acetMake.getText().toString().equalsIgnoreCase("") == false
                            && year >= 1970 && year <= thisYear) {
                        // Values are copied into vehicle only after every check passes, so a
                        // failed attempt leaves vehicle untouched.
                        vehicle.setModelYear(year);
                        vehicle.setColor(acetColour.getText().toString());
                        vehicle.setModle(acetModel.getText().toString());
                        vehicle.setMake(acetMake.getText().toString());
                        vehicle.setRegistrationNo(acetRegNo.getText().toString());
                        // Buttons are disabled before the request starts so further taps are
                        // ignored while it runs; the response handlers enable them again.
                        changeSubmitButtonState(false);
                        doFileUpload();
                    } else {

                        // On failure each field is checked on its own so all missing ones are
                        // marked at once, and a filled field has its earlier error turned off.
                        if (acetModel.getText().toString().equalsIgnoreCase("")) {
                            tilModel.setError(getResources().getString(R.string.field_is_required));
                        } else {
                            tilModel.setErrorEnabled(false);
                        }
                        if (acetMake.getText().toString().equalsIgnoreCase("")) {
                            tilMake.setError(getResources().getString(R.string.field_is_required));
                        } else {
                            tilMake.setErrorEnabled(false);
                        }
                        // The year error lives in a separate TextView, shown only when year is
                        // outside the range, such as the -1 default.
                        if (year >= 1970 && year <= thisYear) {
                            tvYearError.setVisibility(View.GONE);
                        } else {
                            tvYearError.setVisibility(View.VISIBLE);
                            tvYearError.setError(getResources().getString(R.string.field_is_required));
                        }

                        if (acetColour.getText().toString().equalsIgnoreCase("")) {
                            tilColour.setError(getResources().getString(R.string.field_is_required));
                        } else {
                            tilColour.setErrorEnabled(false);
                        }

                        if (acetRegNo.getText().toString().equalsIgnoreCase("")) {
                            tilRegNo.setError(getResources().getString(R.string.field_is_required));
                        } else {
                            tilRegNo.setErrorEnabled(false);
                        }
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });


    }

    /**
     * Wires the screen for an existing vehicle: fills the form from vehicle, shows a delete button
     * behind a confirmation dialog and loads the saved photos into the path lists. The save
     * handler sets five fields on the same vehicle object, so its id and any fields not on the
     * form are sent unchanged by doFileUpload.
     */
    private void editVehicle() {
        vsVehicleFields.setVisibility(View.VISIBLE);
        vsEquipmentFields.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.edit_vehicle_title));
        tvDelete.setText(getString(R.string.delete_vehicle));

        tvDelete.setVisibility(View.VISIBLE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                // Delete also needs a connection; the dialog is built on
                // MainApplication.sLastActivity, and any error building or showing it is printed
                // and recorded with Crashlytics.
                if (MainApplication.isConnected) {
                    try {
                        String message = MainApplication.sLastActivity.getResources().getString(R.string.Delete_vehicle);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button starts deleteVehicle on a worker thread and
                                // dismisses the dialog; the outcome arrives later through
                                // onPostExecuteDeleteVehicle.
                                deleteVehicle();
                                dialog.dismiss();
                            }
                        };

                        DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(MainApplication.sLastActivity.getString(R.string.Confirm))
                                .setMessage(message)
                                .setPositiveButton(MainApplication.getContext().getString(R.string.delete), dialogClickListener)
                                .setNegativeButton(MainApplication.getContext().getString(R.string.cancel), onNo);

                        final AlertDialog alert = builder.create();
                        // The dialog buttons are reached through getButton once the dialog is
                        // shown, so their colours are set in the show listener.
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });

                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        tilRegNo = (TextInputLayout) viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilRegNo);
        acetRegNo = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetRegNo);
        // Fields are filled from vehicle here and read back only at save time, so an untouched
        // field submits its saved value.
        acetRegNo.setText(vehicle.getRegistrationNo());
        Utils.hideMyKeyboard(acetRegNo);

        tilModel = (TextInputLayout) viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilModel);
        acetModel = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetModel);
        acetModel.setText(vehicle.getModle());

        tilColour = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilColour);
        acetColour = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetColour);
        acetColour.setText(vehicle.getColor());

        tilMake = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tilMake);
        acetMake = viewVehicle.findViewById(R.id.view_stub_vehicles_items_acetMake);
        acetMake.setText(vehicle.getMake());

        lsYear = viewVehicle.findViewById(R.id.view_stub_vehicles_items_lsYear);

        tvYearError = viewVehicle.findViewById(R.id.view_stub_vehicles_items_tvYearError);
//        provide current year
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
//        for year add items to year list array
        final ArrayList<String> years = new ArrayList<>();
        for (int year = thisYear; year >= 1970; year--) {
            years.add(Integer.toString(year));
        }
//        providing year data to year spinner and on change will handle here
        lsYear.setItemsArray(years);
        lsYear.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                year = Integer.parseInt(years.get(position));
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });

        // Preselects the saved model year by finding its text in the list; a year outside 1970 to
        // the current year has no entry, and indexOf then gives -1.
        lsYear.setSelection(years.indexOf(String.valueOf(vehicle.getModelYear())));

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideMyKeyboard(view);

                if (MainApplication.isConnected) {
                    // Same checks as in addVehicle on the prefilled form; on failure this handler
                    // sets errors on the empty fields and the year label.
                    if (acetRegNo.getText().toString().equalsIgnoreCase("") == false
                            && acetModel.getText().toString().equalsIgnoreCase("") == false
                            && acetColour.getText().toString().equalsIgnoreCase("") == false
                            && acetMake.getText().toString().equalsIgnoreCase("") == false
                            && year >= 1970 && year <= thisYear) {
                        vehicle.setModelYear(year);
                        vehicle.setColor(acetColour.getText().toString());
                        vehicle.setModle(acetModel.getText().toString());
                        vehicle.setMake(acetMake.getText().toString());
                        vehicle.setRegistrationNo(acetRegNo.getText().toString());

                        // Buttons are disabled before the upload so further taps are ignored until
                        // the response handler enables them.
                        changeSubmitButtonState(false);
                        doFileUpload();
                    } else {

                        if (acetModel.getText().toString().equalsIgnoreCase("")) {
                            tilModel.setError(getResources().getString(R.string.field_is_required));
                        }
                        if (acetMake.getText().toString().equalsIgnoreCase("")) {
                            tilMake.setError(getResources().getString(R.string.field_is_required));
                        }
                        if (year >= 1970 && year <= thisYear) {
                            tvYearError.setVisibility(View.GONE);
                        } else {
                            tvYearError.setVisibility(View.VISIBLE);
                            tvYearError.setError(getResources().getString(R.string.field_is_required));
                        }

                        if (acetColour.getText().toString().equalsIgnoreCase("")) {
                            tilColour.setError(getResources().getString(R.string.field_is_required));
                        }

                        if (acetRegNo.getText().toString().equalsIgnoreCase("")) {
                            tilRegNo.setError(getResources().getString(R.string.field_is_required));
                        }
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Each saved attachment path is split on "uploads/" and the part after it appended to
        // RequestWrapper.PHOTO_PROFILE_PATH, so "a/uploads/b.jpg" becomes PHOTO_PROFILE_PATH +
        // "b.jpg". A path without "uploads/" splits into one element, temp[1] throws and
        // afterViews catches it. The URLs go into oldImagesPath, imagesPath and mUrls, placing
        // saved photos at the first grid positions.
        if (vehicle.getAttachmentsVehicle().size() > 0) {
            for (int i = 0; i < vehicle.getAttachmentsVehicle().size(); i++) {
                String[] temp = vehicle.getAttachmentsVehicle().get(i).getPath().split("uploads/");
                String url = RequestWrapper.PHOTO_PROFILE_PATH + temp[1];
                oldImagesPath.add(url);
                imagesPath.add(url);
                mUrls.add(Uri.parse(url));
            }
        }

        // Redraws the grid once the saved photos are in the lists; the adapter was built just
        // before this method in afterViews.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the screen for new equipment, where only a name is required. equipment is replaced
     * with an empty object so the save handler can set the name on it.
     */
    private void addEquipment() {
        tvDelete.setVisibility(View.GONE);
        vsVehicleFields.setVisibility(View.GONE);
        vsEquipmentFields.setVisibility(View.VISIBLE);
        tvDelete.setText(getString(R.string.delete_equipment));
        equipment = new DeclarationOfEquipmentResponse();
        tvTitle.setText(getString(R.string.add_equipment_title));

        tilEqName = viewEquipment.findViewById(R.id.view_stub_equipment_items_tilEqName);

        acetEqName = viewEquipment.findViewById(R.id.view_stub_equipment_items_acetEqName);
        Utils.hideMyKeyboard(acetEqName);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideMyKeyboard(view);

                if (MainApplication.isConnected) {
                    // The name must be non-empty; on success its error is cleared, and the name
                    // goes into equipment and, as eq, to uploadEquipment, which for an add sends
                    // only eq and imagesPath.
                    if (acetEqName.getText().toString().equalsIgnoreCase("") == false) {
                        tilEqName.setErrorEnabled(false);

                        equipment.setEquipment(acetEqName.getText().toString());
                        String eq = acetEqName.getText().toString();
                        changeSubmitButtonState(false);
                        uploadEquipment(eq);
                    } else {
                        tilEqName.setError(getResources().getString(R.string.field_is_required));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
    }

    /**
     * Wires the screen for existing equipment: fills the name, adds a confirmed delete that calls
     * deleteEquipment and loads the saved photos. The save handler sends equipment's id along with
     * the name.
     */
    private void editEquipment() {
        vsVehicleFields.setVisibility(View.GONE);
        vsEquipmentFields.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.edit_equipment_title));
        tvDelete.setText(getString(R.string.delete_equipment));

        tilEqName = viewEquipment.findViewById(R.id.view_stub_equipment_items_tilEqName);

        acetEqName = viewEquipment.findViewById(R.id.view_stub_equipment_items_acetEqName);
        acetEqName.setText(equipment.getEquipment());
        Utils.hideMyKeyboard(acetEqName);

        tvDelete.setVisibility(View.VISIBLE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected) {
                    try {
                        String message = MainApplication.sLastActivity.getResources().getString(R.string.Delete_equipment);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts deleteEquipment on a worker thread and dismisses the
                                // dialog; onPostExecuteDeleteEquipment handles the outcome.
                                deleteEquipment();
                                dialog.dismiss();
                            }
                        };

                        DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(MainApplication.sLastActivity.getString(R.string.Confirm))
                                .setMessage(message)
                                .setPositiveButton(MainApplication.getContext().getString(R.string.delete), dialogClickListener)
                                .setNegativeButton(MainApplication.getContext().getString(R.string.cancel), onNo);

                        final AlertDialog alert = builder.create();
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {

                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                            }
                        });

                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideMyKeyboard(view);

                if (MainApplication.isConnected) {
                    if (acetEqName.getText().toString().equalsIgnoreCase("") == false) {
                        tilEqName.setErrorEnabled(false);
                        equipment.setEquipment(acetEqName.getText().toString());
                        String eq = acetEqName.getText().toString();
                        changeSubmitButtonState(false);
                        // uploadEquipment picks the edit request here because type is not
                        // ADD_EQUIPMENT.
                        uploadEquipment(eq);
                    } else {
                        tilEqName.setError(getResources().getString(R.string.field_is_required));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        // Same path handling as in editVehicle: each saved attachment becomes PHOTO_PROFILE_PATH
        // plus the text after "uploads/", placed ahead of any new photos in the grid lists.
        if (equipment.getAttachmentsEquipment().size() > 0) {
            for (int i = 0; i < equipment.getAttachmentsEquipment().size(); i++) {
                String[] temp = equipment.getAttachmentsEquipment().get(i).getPath().split("uploads/");
                String url = RequestWrapper.PHOTO_PROFILE_PATH + temp[1];
                imagesPath.add(url);
                oldImagesPath.add(url);
                mUrls.add(Uri.parse(url));
            }
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Runs the delete request off the UI thread. Buttons are disabled and isSaving set before the
     * call, and the response, null included, goes to onPostExecuteDeleteEquipment, which resets
     * them; an exception resets them in the catch block instead.
     */
    public void deleteEquipment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // changeSubmitButtonState can be called from this worker thread because it
                    // posts the change to the UI thread itself.
                    changeSubmitButtonState(false);

                    isSaving = true;
                    MsgWrapper.showRingProgress(pb_delete, tvDelete);

                    //                send the request through the request wrapper and hand the result to onPostExecute
                    MsgTypeResponse result = RequestWrapper.deleteContractorEquipment(equipment.getId());
                    // The response is handed over on the worker thread;
                    // onPostExecuteDeleteEquipment moves its handling to the UI thread.
                    onPostExecuteDeleteEquipment(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_delete, tvDelete);
                    changeSubmitButtonState(true);
                }

            }
        }).start();


    }

    /**
     * Handles the delete response on the UI thread of MainApplication.sLastActivity. On success it
     * copies the new profile completeness into the shared profile, returns RESULT_OK with "type"
     * "delete", the equipment id and the server message, clears the photo lists and finishes; on
     * error it shows the message in a snackbar, and a null response shows nothing.
     */
    public void onPostExecuteDeleteEquipment(final MsgTypeResponse msgResponse) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (msgResponse != null) {
                            switch (msgResponse.getType()) {
                                case success:
                                    changeSubmitButtonState(true);

                                    if (profileResponse.getUserProfileObject() != null) {
                                        profileResponse.getUserProfileObject().setProfileCompleteness(msgResponse.getProfile_completeness());
                                    }

                                    // The result intent carries "delete" as its type and the id of
                                    // the removed equipment, together with the server message.
                                    Intent i = new Intent();
                                    i.putExtra("type", "delete");
                                    i.putExtra("equipmentId",equipment.getId());
                                    i.putExtra("msg", msgResponse.getMsg());
                                    setResult(RESULT_OK, i);
                                    imagesPath.clear();
                                    attachments.clear();
                                    newImagesPath.clear();
                                    oldImagesPath.clear();
                                    mUrls.clear();
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(llContainer, msgResponse.getMsg());
                                    break;
                            }
                        }

                        // Reached after success and error alike, so isSaving, the progress ring
                        // and the buttons are reset even after finish() has been called.
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_delete, tvDelete);
                        changeSubmitButtonState(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        changeSubmitButtonState(true);
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_delete, tvDelete);

                    }
                }
            });

        }
    }

    /**
     * Same flow as deleteEquipment, but sends vehicle.getVehicleId() to
     * RequestWrapper.deleteVehicle and hands the response to onPostExecuteDeleteVehicle.
     */
    public void deleteVehicle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(false);

                    isSaving = true;
                    MsgWrapper.showRingProgress(pb_delete, tvDelete);

                    //                send the request through the request wrapper and hand the result to onPostExecute
                    MsgTypeResponse result = RequestWrapper.deleteVehicle(vehicle.getVehicleId());
                    onPostExecuteDeleteVehicle(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_delete, tvDelete);
                    changeSubmitButtonState(true);
                }

            }
        }).start();


    }

    /**
     * Mirrors onPostExecuteDeleteEquipment; the result carries "vehicleId" in place of
     * "equipmentId".
     */
    public void onPostExecuteDeleteVehicle(final MsgTypeResponse msgResponse) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (msgResponse != null) {
                            switch (msgResponse.getType()) {
                                case success:
                                    changeSubmitButtonState(true);

                                    if (profileResponse.getUserProfileObject() != null) {
                                        profileResponse.getUserProfileObject().setProfileCompleteness(msgResponse.getProfile_completeness());
                                    }

                                    Intent i = new Intent();
                                    i.putExtra("type", "delete");
                                    i.putExtra("vehicleId",vehicle.getVehicleId());
                                    i.putExtra("msg", msgResponse.getMsg());
                                    setResult(RESULT_OK, i);
                                    imagesPath.clear();
                                    attachments.clear();
                                    newImagesPath.clear();
                                    oldImagesPath.clear();
                                    mUrls.clear();
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(llContainer, msgResponse.getMsg());
                                    break;
                            }
                        }

                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_delete, tvDelete);
                        changeSubmitButtonState(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        changeSubmitButtonState(true);
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_delete, tvDelete);

                    }
                }
            });

        }
    }


    /**
     * Sends an add or edit request for equipment off the UI thread. An add sends every path in
     * imagesPath; an edit sends the id and only newImagesPath, leaving out the saved photos listed
     * in oldImagesPath. Paths go out as captured, without the compression doFileUpload applies.
     * The caller has already disabled the buttons.
     */
    public void uploadEquipment(final String eq) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isSaving = true;
                    MsgWrapper.showRingProgress(pb_save, tvSave);

//                    using wrapper class to post data to action method
                    AddEquipmentResponse response = type == ADD_EQUIPMENT ? RequestWrapper.addEquipmentResponse(eq, imagesPath)
                            : RequestWrapper.editEquipmentResponse(eq, equipment.getId(), newImagesPath);
                    // Called with whatever the request returned, null included; the handler
                    // decides what to show.
                    onPostExecuteUploadEquipment(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    changeSubmitButtonState(true);
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_save, tvSave);
                }
            }
        }).start();

    }

    /**
     * Handles the save response on the UI thread. It acts only when the response exists and
     * getAuthrezed() is true, otherwise it shows the generic server error. On success it updates
     * profile completeness, returns RESULT_OK with "type" "edit" for both add and edit, the saved
     * equipment and the message, clears the lists, calls Utils.deleteImages() and finishes.
     */
    public void onPostExecuteUploadEquipment(final AddEquipmentResponse equipmentResponse) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (equipmentResponse != null && equipmentResponse.getAuthrezed()) {
                            switch (equipmentResponse.getType()) {
                                case success:
                                    if (profileResponse.getUserProfileObject() != null) {
                                        profileResponse.getUserProfileObject().setProfileCompleteness(equipmentResponse.getProfile_completeness());
                                    }

                                    Intent i = new Intent();
                                    i.putExtra("type", "edit");
                                    i.putExtra("equipment", equipmentResponse.getResultEquipmentObject());
                                    i.putExtra("msg", equipmentResponse.getMsg());
                                    setResult(RESULT_OK, i);
                                    imagesPath.clear();
                                    attachments.clear();
                                    newImagesPath.clear();
                                    oldImagesPath.clear();
                                    mUrls.clear();
                                    Utils.deleteImages();
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(llContainer, equipmentResponse.getMsg());
                                    break;
                            }
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }

                        // Shared reset for every outcome, so after an error or refused save the
                        // user can correct the form and press save again.
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvSave);
                        changeSubmitButtonState(true);
                    } catch (Exception e) {
                        changeSubmitButtonState(true);
                        e.printStackTrace();
                        isSaving = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvSave);
                    }
                }
            });

        }
    }

    /**
     * Sends the vehicle add or edit request on a worker thread. Each path to upload is passed
     * through CustomerUtils.compressImage and the returned path collected in a new list, so
     * imagesPath and newImagesPath keep the original captures and a retry after a failure
     * compresses the originals again.
     */
    public void doFileUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isSaving = true;
                    MsgWrapper.showRingProgress(pb_save, tvSave);
                    AddVehicleResponse response;
                    // An add uploads every photo in imagesPath; any other type uploads only
                    // newImagesPath, which never holds the saved photos whose URLs sit in
                    // oldImagesPath.
                    if (type == ADD_VEHICLE) {
//                loop for image paths
                        ArrayList<String> new1ImagesPath = new ArrayList<>();
                        // The null and size checks make an empty list send no photos rather than
                        // fail.
                        for (int i = 0; imagesPath != null && imagesPath.size() > 0 && i < imagesPath.size(); i++) {
                            String tempData = imagesPath.get(i);
                            //make image to compress image
                            tempData = CustomerUtils.compressImage(tempData, AddVehicleEquipmentActivity.this);
                            new1ImagesPath.add(tempData);
                        }

                        //                    using wrapper class to post data to action method
                        response = RequestWrapper.postVehicle(vehicle, new1ImagesPath);


                    } else {
//                loop for image paths
                        ArrayList<String> new1ImagesPath = new ArrayList<>();
                        for (int i = 0; newImagesPath != null && newImagesPath.size() > 0 && i < newImagesPath.size(); i++) {
                            String tempData = newImagesPath.get(i);
                            //make image to compress image
                            tempData = CustomerUtils.compressImage(tempData, AddVehicleEquipmentActivity.this);
                            new1ImagesPath.add(tempData);
                        }

                        //                    using wrapper class to post data to action method
                        response = RequestWrapper.editVehicle(vehicle, new1ImagesPath);
                    }

                    // The response goes to onPostExecuteFileUpload even when null.
                    onPostExecuteFileUpload(response);
                } catch (Exception e) {
                    // No message is shown on an exception; isSaving, the progress ring and the
                    // buttons are reset so the user can press save again.
                    e.printStackTrace();
                    isSaving = false;
                    MsgWrapper.dismissRingProgress(pb_save, tvSave);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeSubmitButtonState(true);
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Vehicle counterpart of onPostExecuteUploadEquipment, putting the saved vehicle under
     * "vehicle" in the result. A null or unauthorised response falls through to the reset without
     * a message, unlike the equipment handler.
     */
    protected void onPostExecuteFileUpload(final AddVehicleResponse addVehicleResponse) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (addVehicleResponse != null && addVehicleResponse.getAuthrezed()) {
                            switch (addVehicleResponse.getType()) {
                                case success:
                                    if (profileResponse.getUserProfileObject() != null) {
                                        profileResponse.getUserProfileObject().setProfileCompleteness(addVehicleResponse.getProfile_completeness());
                                    }

                                    Intent i = new Intent();
                                    i.putExtra("type", "edit");
                                    i.putExtra("vehicle", addVehicleResponse.getResultVehicleObject());
                                    i.putExtra("msg", addVehicleResponse.getMsg());
                                    setResult(RESULT_OK, i);
                                    imagesPath.clear();
                                    attachments.clear();
                                    newImagesPath.clear();
                                    oldImagesPath.clear();
                                    mUrls.clear();
                                    Utils.deleteImages();
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(llContainer, addVehicleResponse.getMsg());
                                    break;
                            }
                        }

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

        }

    }

    //    update gridview and remove image path from list
    public void updateGridView(int position) {
        // Drops the photo at a grid position from the path lists. Positions count saved photos
        // first, then new ones, so a position at or past oldImagesPath.size() maps to
        // newImagesPath by subtracting that size: with 2 saved and 3 new, position 3 removes
        // newImagesPath index 1. Each removal is bounds-checked and exceptions are recorded with
        // Crashlytics.
        try {
            if (position >= oldImagesPath.size()) { // for new images path only
                int newPosition = position - oldImagesPath.size();
                if (newPosition < newImagesPath.size()) {
                    newImagesPath.remove(newPosition);
                }
            }

            // mUrls and imagesPath lose the same index so they stay aligned with the grid before
            // notifyDataSetChanged redraws it.
            if (position < mUrls.size()) mUrls.remove(position);
            if (position < imagesPath.size()) imagesPath.remove(position);

            mAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //    update gridview and remove image path from list
    public void updateGridViewAndRemoveFromList(int position, int attachmentId) {
        // In edit modes, removes the attachment with attachmentId from the item's list, writes the
        // changed item back into the shared profile by matching its id and stores the profile in
        // ProfileSignelton again. Other modes go straight to the list removal below.
        if (type == EDIT_VEHICLE) {
            for (int ai = 0; ai < vehicle.getAttachmentsVehicle().size(); ai++) {
                ImagesResponse imageResponse = vehicle.getAttachmentsVehicle().get(ai);
                // Attachments are matched by id, since position indexes the combined photo lists
                // rather than the attachment list.
                if (imageResponse.getAttachment_id() == attachmentId) {
                    vehicle.getAttachmentsVehicle().remove(imageResponse);
                }
            }
            // Replacing the entry at the same index keeps the profile list's order while the
            // singleton's profile loses the removed attachment.
            for (int i = 0; i < profileResponse.getContractorVehicle().size(); i++) {
                ContractorVehicleResponse contractorVehicleResponse = profileResponse.getContractorVehicle().get(i);
                if (contractorVehicleResponse.getVehicleId() == vehicle.getVehicleId()) {
                    profileResponse.getContractorVehicle().set(i, vehicle);
                    ProfileSignelton.INSTANCE.setProfileResponse(profileResponse);
                }
            }

        } else if (type == EDIT_EQUIPMENT) {
            for (int ai = 0; ai < equipment.getAttachmentsEquipment().size(); ai++) {
                ImagesResponse imageResponse = equipment.getAttachmentsEquipment().get(ai);
                if (imageResponse.getAttachment_id() == attachmentId) {
                    equipment.getAttachmentsEquipment().remove(imageResponse);
                }
            }
            for (int j = 0; j < profileResponse.getDeclarationOfEquipment().size(); j++) {
                DeclarationOfEquipmentResponse declarationOfEquipmentResponse = profileResponse.getDeclarationOfEquipment().get(j);
                // Equipment is matched by getId() and replaced in place, like the vehicle branch
                // above.
                if (declarationOfEquipmentResponse.getId() == equipment.getId()) {
                    profileResponse.getDeclarationOfEquipment().set(j, equipment);
                    ProfileSignelton.INSTANCE.setProfileResponse(profileResponse);
                }
            }
        }

        try {
            // Example: 2 saved and 1 new photo; removing position 0 shrinks oldImagesPath to 1, so
            // the new photo, now at position 1, maps to newImagesPath index 1 - 1 = 0.
            if (position >= oldImagesPath.size()) { // for new images path only
                int newPosition = position - oldImagesPath.size();
                if (newPosition < newImagesPath.size()) {
                    newImagesPath.remove(newPosition);
                }
            } else {
                // The saved photo leaves oldImagesPath too, so new photos keep their offset.
                oldImagesPath.remove(position);
            }

            if (position < mUrls.size()) mUrls.remove(position);
            if (position < imagesPath.size()) imagesPath.remove(position);

            mAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Enables or disables save and delete together on the UI thread, so the worker threads in the
     * save and delete methods can call it directly.
     */
    public void changeSubmitButtonState(final boolean isEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDelete.setEnabled(isEnable);
                tvSave.setEnabled(isEnable);
            }
        });
    }

    /**
     * While isSaving is set, a wait message appears and the screen stays; otherwise the keyboard
     * is hidden before the normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isSaving) {
            MsgWrapper.showSnackBar(llContainer, getString(R.string.please_wait));
        } else {
            Utils.hideMyKeyboard(llContainer);
            super.onBackPressed();
        }
    }
}
