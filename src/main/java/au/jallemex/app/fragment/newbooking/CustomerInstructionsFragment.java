/*
 * Runs the photo step of the new-booking flow: it shows a grid of photos, lets the customer take
 * or pick more through the Annca camera, and uploads new ones when the customer moves forward or
 * back. setData registers the fragment as the next and prev listener of MakeBookingActivity and
 * fills imgListForDisplay from the temp image paths held in Utils.newBookingServicesList.
 * onActivityResult adds captured photos to both imgList and imgListForDisplay, or applies an edit
 * or delete sent back with result code REQUEST_INSTRUCTION. onNextClick and onPrevClick validate
 * the lists, then saveData compresses and uploads the pending entries of imgList on a worker
 * thread, guarded by isUploading, before handing navigation back to the activity.
 */
package au.jallemex.app.fragment.newbooking;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.app.adapter.newbooking.AddPhotoNewBookingGridViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Image;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.IOnNextClickListener;
import au.jallemex.app.interfaces.IOnPrevClickListener;
import au.jallemex.app.view.WrapGridView;
import au.jallemex.customer.db.ImagesNewBooking;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity reaches the one-argument click methods through the listener setters called in
 * setData; the no-argument overloads only return true.
 */
public class CustomerInstructionsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {


    WrapGridView gv_photos;
    public ProgressBar pb_upload_photo;
    /**
     * Rebuilt whenever new photos arrive or setImage loads server images; edits and deletes only
     * call notifyDataSetChanged, so they rely on an adapter already set by an earlier add.
     */
    public AddPhotoNewBookingGridViewAdapter mAdapter;
    /**
     * Photos captured this session or loaded by setImage. These are the entries saveData
     * compresses and uploads, checkDetails validates, and whose first entry new captures copy
     * their details from.
     */
    public ArrayList<ImagesNewBooking> imgList = new ArrayList<ImagesNewBooking>();
    /**
     * Everything shown in the grid: the imgList entries, as the same objects, plus already
     * uploaded temp paths that setData reads from the services list, which never enter imgList.
     */
    public ArrayList<ImagesNewBooking> imgListForDisplay = new ArrayList<ImagesNewBooking>();
    public boolean isDeleted = false;
    RelativeLayout rl_upload_photos;
    /**
     * Read from CUSTOMER_SETTING in setData; both must be true for onNextClick to demand at least
     * one photo.
     */
    boolean isUpload_image_forms, isUpload_image_mandatory;
    /**
     * Compared against the result code, not the request code, in onActivityResult.
     */
    final int REQUEST_INSTRUCTION = 123;
    private View view;
    private TextView tv_upload_text_note;
    /**
     * Set to true on the calling thread before the upload thread starts and cleared by that
     * thread, so a second next or prev tap during an upload only shows the please-wait message.
     */
    public boolean isUploading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in the field because setData looks views up through it rather than through a
        // parameter, and refresh calls setData again later.
        view = inflater.inflate(R.layout.customer_activity_instructions, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData needs the inflated view in the field, so it must run after onCreateView.
        setData();
    }

    private void setData() {
        try {
            pb_upload_photo = (ProgressBar) view.findViewById(R.id.pb_upload_photo);
            rl_upload_photos = (RelativeLayout) view.findViewById(R.id.rl_upload_photos);
            gv_photos = (WrapGridView) view.findViewById(R.id.gv_photos);
            tv_upload_text_note = (TextView) view.findViewById(R.id.tv_upload_text_note);
            // With nested scrolling off the grid does not take scroll gestures itself;
            // setNestedScrollingEnabled exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gv_photos.setNestedScrollingEnabled(false);
            }
            // Mode 0 is MODE_PRIVATE. Missing keys default to false, so photos stay optional when
            // the settings are absent.
            SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", 0);
            isUpload_image_forms = sp.getBoolean("upload_image_forms", false);
            isUpload_image_mandatory = sp.getBoolean("Upload_image_mandatory", false);

            String upload_text_note = sp.getString("upload_text_note", "");

            // Only when the last activity is a MakeBookingActivity do its next and prev buttons
            // call onNextClick and onPrevClick here.
            if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            }


            rl_upload_photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Devices without a camera get a message and never reach the permission
                    // request.
                    if (MainApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        requestForCameraPermission();
                    } else {
                        MsgWrapper.MsgDeviceNotSupportCamera();
                    }

                }
            });

            // The note view is hidden when the setting is empty, which is also its default.
            if (upload_text_note != null && !upload_text_note.isEmpty()) {
                tv_upload_text_note.setVisibility(View.VISIBLE);
                tv_upload_text_note.setText(upload_text_note);
            } else {
                tv_upload_text_note.setVisibility(View.GONE);
            }


            // Cleared first so that refresh, which calls setData again, does not show the same
            // temp paths twice. imgList is not touched here.
            imgListForDisplay.clear();
            // Each temp path of each service becomes a grid item marked as uploaded; saveData
            // appends a path to these lists after its upload matched a service.
            for (NewBookingServices groupList : Utils.newBookingServicesList) {

                ArrayList<String> imagesPath = groupList.getTempImagesPath();
                if (imagesPath != null && !imagesPath.isEmpty()) {
                    for (int j = 0; j < imagesPath.size(); j++) {
                        ImagesNewBooking images = new ImagesNewBooking();
                        images.setImage_Path(imagesPath.get(j));
                        images.setImage_uri(Uri.parse(new File(imagesPath.get(j)).toString()));
                        images.setIs_upload(true);
                        imgListForDisplay.add(images);
                    }

                }

            }

            // With no items no adapter is set, so on a first visit without photos mAdapter stays
            // null until onActivityResult or setImage creates one.
            if (imgListForDisplay != null && !imgListForDisplay.isEmpty()) {
                mAdapter = new AddPhotoNewBookingGridViewAdapter(CustomerInstructionsFragment.this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {


            // New photos arrive here: either the intent says it came from the multiselect screen
            // or the result code is 999. A single file_path_arg wins; only when it is missing or
            // empty is the images list read.
            if (data != null && (data.getBooleanExtra("fromMultiselect", false) || resultCode == 999)) {
                String filePath = data.getStringExtra("file_path_arg");
                if (filePath != null && filePath.length() > 0) {
                    ImagesNewBooking object = new ImagesNewBooking();
                    object.setImage_Path(filePath);

                    Uri selectedImage = Uri.parse(filePath);

                    object.setImage_uri(selectedImage);

                    // A new photo inherits service, tag, comment and names from the first entry of
                    // imgList when that entry has a non-empty tag. Example: if imgList.get(0) has
                    // tag 3 and service 7, a photo taken now starts with tag 3 and service 7 and
                    // passes checkDetails without editing.
                    if (imgList != null && !imgList.isEmpty()) {
                        ImagesNewBooking selectImages = imgList.get(0);
                        if (selectImages.getTag_id() != null && !selectImages.getTag_id().equalsIgnoreCase("")) {
                            object.setService_id(selectImages.getService_id());
                            object.setTag_id(selectImages.getTag_id());
                            object.setComment(selectImages.getComment());
                            object.setServices_name(selectImages.getServices_name());
                            object.setType_name(selectImages.getType_name());

                        }
                    }

                    if (imgList == null) {
                        imgList = new ArrayList<ImagesNewBooking>();
                    }

                    // The same object goes into both lists, so later changes to its fields show in
                    // the grid as well.
                    imgList.add(object);
                    imgListForDisplay.add(object);

                } else {
                    ArrayList<String> imageList = data.getStringArrayListExtra("images");

                    if (imageList != null && imageList.size() > 0) {
                        for (int i = 0; i < imageList.size(); i++) {
                            ImagesNewBooking objects = new ImagesNewBooking();
                            String imageSelectedPath = imageList.get(i);
                            objects.setImage_Path(imageSelectedPath);

                            // Here the path goes through File first, whereas the single-path case
                            // parses the extra directly.
                            Uri selectedImage = Uri.parse(new File(imageSelectedPath).toString());

                            objects.setImage_uri(selectedImage);

                            if (imgList != null && !imgList.isEmpty()) {
                                ImagesNewBooking selectImages = imgList.get(0);
                                if (selectImages.getTag_id() != null && !selectImages.getTag_id().equalsIgnoreCase("")) {
                                    objects.setService_id(selectImages.getService_id());
                                    objects.setTag_id(selectImages.getTag_id());
                                    objects.setComment(selectImages.getComment());
                                    objects.setServices_name(selectImages.getServices_name());
                                    objects.setType_name(selectImages.getType_name());

                                }
                            }
                            if (imgList == null) {
                                imgList = new ArrayList<ImagesNewBooking>();
                            }

                            imgList.add(objects);
                            imgListForDisplay.add(objects);

                        }
                    }
                }

                // A fresh adapter over imgListForDisplay replaces whatever the grid showed,
                // including an adapter setImage bound to imgList.
                mAdapter = new AddPhotoNewBookingGridViewAdapter(this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);

            } else {

                // The switch is on resultCode. data is read without a null check, so a
                // REQUEST_INSTRUCTION result with no intent throws and lands in the catch below.
                switch (resultCode) {
                    case REQUEST_INSTRUCTION:
                        boolean isDeleted = data.getBooleanExtra("is_deleted", false);
                        String deleted_path = data.getStringExtra("img_path");

                        if (isDeleted) {
                            // deleteImages removes the entry by path from both lists;
                            // notifyDataSetChanged assumes mAdapter was set by an earlier add,
                            // otherwise the call throws and is caught.
                            deleteImages(deleted_path);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // modifiedTag holds the service_id extra and modifiedService the
                            // tag_id extra; each is passed to the setter of its own field, so
                            // service and tag end up where the extras say.
                            String modifiedTag = data.getStringExtra("service_id");
                            String modifiedService = data.getStringExtra("tag_id");
                            String modifiedComment = data.getStringExtra("comment");
                            String modifiedPath = data.getStringExtra("image_uri");
                            String mImage_Path = data.getStringExtra("image_path");
                            String img_type_name = data.getStringExtra("img_type_name");
                            String img_service_name = data.getStringExtra("img_service_name");

                            ImagesNewBooking object = new ImagesNewBooking();
                            object.setService_id(modifiedTag);
                            object.setTag_id(modifiedService);
                            object.setComment(modifiedComment);
                            object.setImage_uri(Uri.parse(modifiedPath));
                            object.setImage_Path(mImage_Path);
                            object.setServices_name(img_service_name);
                            object.setType_name(img_type_name);

                            // The rebuilt object replaces the entry with the same path in both
                            // lists; image_path must be present, since the comparison calls
                            // equalsIgnoreCase on it.
                            setSelectImageOnList(object);


                            // The same details are then copied to other entries still lacking a
                            // tag. The condition groups as null tag, or empty tag on an entry not
                            // yet uploaded: an entry with a null tag is filled even if uploaded,
                            // one with tag "" only if still pending.
                            for (int i = 0; i < imgList.size(); i++) {

                                ImagesNewBooking images = imgList.get(i);
                                if (images.getTag_id() == null || images.getTag_id().equalsIgnoreCase("") && !images.is_upload()) {
                                    images.setService_id(modifiedTag);
                                    images.setTag_id(modifiedService);
                                    images.setComment(modifiedComment);
                                    images.setServices_name(img_service_name);
                                    images.setType_name(img_type_name);
                                    imgList.set(i, images);
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        }

                        break;

                }

            }

            // Reached only when nothing above threw; an exception skips this super call.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Removes only the first case-insensitive path match from each list. Entries that came from
     * setData exist only in imgListForDisplay, and the temp paths in the services list are not
     * changed, so a later refresh rebuilds them from those paths.
     */
    private void deleteImages(String deleted_path) {

        for (int i = 0; i < imgList.size(); i++) {
            if (imgList.get(i).getImage_Path().equalsIgnoreCase(deleted_path)) {
                imgList.remove(i);
                break;
            }
        }


        for (int i = 0; i < imgListForDisplay.size(); i++) {
            if (imgListForDisplay.get(i).getImage_Path().equalsIgnoreCase(deleted_path)) {
                imgListForDisplay.remove(i);
                break;
            }
        }

    }

    /**
     * Replaces by path rather than position because the edit result carries only the path. The
     * same object goes into both lists, so an entry that was shared stays shared.
     */
    private void setSelectImageOnList(ImagesNewBooking object) {
        if (imgList != null && !imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                if (object.getImage_Path().equalsIgnoreCase(imgList.get(i).getImage_Path())) {
                    imgList.set(i, object);
                    break;
                }
            }
        }


        if (imgListForDisplay != null && !imgListForDisplay.isEmpty()) {
            for (int i = 0; i < imgListForDisplay.size(); i++) {
                if (object.getImage_Path().equalsIgnoreCase(imgListForDisplay.get(i).getImage_Path())) {
                    imgListForDisplay.set(i, object);
                    break;
                }
            }
        }
    }

    /**
     * On API 23 and later all three permissions must be held before launching; if any is missing
     * the helper asks for them from this fragment, and the answer comes back through
     * onRequestPermissionsResult. Earlier versions grant them at install, so the camera starts
     * directly.
     */
    public void requestForCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, permissions)) {
                CheckAndRequestPermission.requestCameraAndStoragePermissionFromFragment(CustomerInstructionsFragment.this);
            } else {
                launch();
            }

        } else {
            launch();
        }
    }


    private void launch() {
        try {
            // Offline, only a no-connection message appears and the camera is not opened.
            if (MainApplication.isConnected) {

                AnncaConfiguration.Builder anncaBuilder;
                // The fixed values passed to the builder are used as they stand.
                // setSelectedImageSize gets the size of imgList only, so photos that setData put
                // into the grid alone are not counted.
                anncaBuilder = new AnncaConfiguration.Builder(this, 368);
                anncaBuilder.setMediaAction(101);
                anncaBuilder.setMediaResultBehaviour(1);
                anncaBuilder.setSelectedImageSize(imgList.size());

                // Camera permission is checked once more; without it the method returns with no
                // message.
                Boolean permission = (ActivityCompat.checkSelfPermission(MainApplication.sLastActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                if (permission) {
                    Annca annca = new Annca(anncaBuilder.build(), false, false);
                    annca.launchCamera();
                }
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 8:
                // The camera launches when the camera and storage permissions asked for are all
                // granted.
                boolean isPermissionGranted = grantResults.length > 0 && !CheckAndRequestPermission.isFoundPermissionDenied(grantResults);
                if (isPermissionGranted) {
                    launch();
                } else {
                    // When denied without never-ask nothing more happens and the next tap asks
                    // again; with never-ask the user is pointed to the settings screen.
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, getActivity())) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(getActivity(), MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));
                    }
                }
                break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Called from the upload thread, so the visibility change is posted to the UI thread of the
     * last activity; with no activity recorded it does nothing.
     */
    private void showProgress() {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pb_upload_photo != null) {
                                pb_upload_photo.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of showProgress, hiding the bar the same way from the upload thread.
     */
    private void dismissProgress() {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pb_upload_photo != null) {
                                pb_upload_photo.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when offline: no message is shown and isUploading keeps its value.
     */
    public void saveData(MakeBookingActivity mMakeBookingActivity, boolean isNext) {
        try {
            if (MainApplication.isConnected) {

                // Set here as well as inside the thread so that a tap arriving before the thread
                // runs already sees it.
                isUploading = true;
                Thread photos = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSaved = false;
                        try {
                            isUploading = true;
                            showProgress();

                            // Every entry is compressed and its path replaced by the result,
                            // including entries already uploaded; only entries not yet uploaded
                            // are sent.
                            for (int i = 0; i < imgList.size(); i++) {
                                String imagePath = CustomerUtils.compressImage(imgList.get(i).getImage_Path(), getActivity());
                                imgList.get(i).setImage_Path(imagePath);

                                if (!imgList.get(i).is_upload()) {

                                    ArrayList<String> imagesPath = new ArrayList<>();

                                    imagesPath.add(imgList.get(i).getImage_Path());
                                    // An exception here, for example a service id that is not a
                                    // number, ends the whole loop. The remaining images are not
                                    // sent, and the code after the catch clears isUploading and
                                    // shows the server error message instead of navigating.
                                    GetUploadedImageResponse response = RequestWrapper.newBookingUploadPhoto(Integer.parseInt(imgList.get(i).getService_id()), imagesPath, imgList.get(i).getTag_id());
                                    boolean matched = false;


                                    // Each service whose id equals the one the server returned
                                    // gets the returned file list as its server images and the
                                    // local path added to its temp paths, which is where setData
                                    // finds uploaded photos.
                                    for (NewBookingServices groupList : Utils.newBookingServicesList) {
                                        if (response != null && response.getService_id() == groupList.getServiceID()) {
                                            matched = true;
                                            groupList.setServerImagesPath(response.getFiles());

                                            groupList.getTempImagesPath().add(imgList.get(i).getImage_Path());
                                        }
                                    }

                                    // This is set only when a service matched the response, so a
                                    // failed image is sent again on a later save.
                                    if (matched) {
                                        imgList.get(i).setIs_upload(true);
                                    }

                                }

                            }
                            isSaved = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Navigation happens after the loop only when no compression or upload
                        // threw. It runs on this worker thread.
                        isUploading = false;
                        dismissProgress();
                        if (!isSaved) {
                            MsgWrapper.MsgWrongFromServer();
                        } else if (isNext) {
                            mMakeBookingActivity.onNextClick(true);
                        } else {
                            mMakeBookingActivity.onPrevClick(true);
                        }
                    }
                });
                photos.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true for an empty list, and false when any entry lacks a tag id or a service id.
     * Example: with two entries whose second has tag "", the result is false and onNextClick shows
     * the add-details message.
     */
    private boolean checkDetails(ArrayList<ImagesNewBooking> imgList) {
        boolean isValid = true;
        int count = imgList.size();
        if (count > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).getTag_id() == null || imgList.get(i).getTag_id().length() <= 0
                        || imgList.get(i).getService_id() == null || imgList.get(i).getService_id().length() <= 0) {
                    isValid = false;
                }
            }

        }

        return isValid;
    }

    /**
     * True only for a list with no entries; the list must not be null.
     */
    private boolean isImageEmpty(ArrayList<ImagesNewBooking> imgList) {
        boolean isValid = true;
        int count = imgList.size();
        if (count > 0) {
            isValid = false;
        }


        return isValid;
    }

    /**
     * Checks run in order: mandatory photo missing, no photos at all (go on without saving),
     * details complete, otherwise ask for details. Emptiness is judged on imgListForDisplay but
     * details on imgList, so with only already uploaded grid items imgList is empty, checkDetails
     * passes and saveData runs an empty loop before moving on.
     */
    @Override
    public void onNextClick(MakeBookingActivity mMakeBookingActivity) {
        if (isUpload_image_forms && isUpload_image_mandatory && isImageEmpty(imgListForDisplay)) {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_mandatory), BaseTransientBottomBar.LENGTH_LONG).show();
        } else if (isImageEmpty(imgListForDisplay)) {
            mMakeBookingActivity.onNextClick(true);
        } else if (checkDetails(imgList)) {
            if (isUploading) {
                Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), BaseTransientBottomBar.LENGTH_LONG).show();
            } else {
                saveData(mMakeBookingActivity, true);
            }
        } else {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), BaseTransientBottomBar.LENGTH_LONG).show();
        }
    }

    /**
     * This overload does no work and reports true.
     */
    @Override
    public boolean onNextClick() {
        return true;
    }

    public void getImages(final Booking mBooking) {
        Thread getBookings = new Thread(new Runnable() {
            @Override
            public void run() {


            }
        });

        getBookings.start();
    }

    /**
     * Runs only for an authorised response with a non-empty result; otherwise imgList is left as
     * it was. Entries whose thumbnail path is "0" are skipped and the rest become uploaded entries
     * with service and tag converted to strings. The grid is then bound to imgList, and
     * imgListForDisplay is not updated.
     */
    public void setImage(GetBookingImagesResponse getBookingImagesResponse) {


        try {
            if (getBookingImagesResponse != null && getBookingImagesResponse.getAuthrezed()) {
                if (getBookingImagesResponse.getResult() != null) {
                    List<Image> images = getBookingImagesResponse.getResult();
                    if (images != null && !images.isEmpty()) {
                        imgList.clear();
                        for (int i = 0; i < images.size(); i++) {
                            Image image = images.get(i);
                            // Each server image is linked to Utils.booking, including the ones
                            // skipped below.
                            image.setBooking(Utils.booking);

                            if (!image.getThumbnailPath().equals("0")) {
                                ImagesNewBooking img = new ImagesNewBooking();
                                img.setComment(image.getImageComment());
                                img.setImage_Path(image.getImagePath());
                                img.setIs_upload(true);
                                img.setService_id(String.valueOf(image.getService()));
                                img.setTag_id(String.valueOf(image.getTag()));
                                imgList.add(img);
                            }
                        }

                        if (imgList != null && !imgList.isEmpty()) {
                            mAdapter = new AddPhotoNewBookingGridViewAdapter(CustomerInstructionsFragment.this, imgList);
                            gv_photos.setAdapter(mAdapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the grid from the temp paths and registers the listeners again; imgList is kept.
     */
    public void refresh() {

        try {
            setData();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Same steps as onNextClick without the mandatory-photo check, so going back with no photos is
     * always allowed.
     */
    @Override
    public void onPrevClick(MakeBookingActivity mMakeBookingActivity) {
        if (isImageEmpty(imgListForDisplay)) {
            mMakeBookingActivity.onPrevClick(true);
        } else if (checkDetails(imgList)) {
            if (isUploading) {
                Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), BaseTransientBottomBar.LENGTH_LONG).show();
            } else {
                saveData(mMakeBookingActivity, false);
            }
        } else {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), BaseTransientBottomBar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPrevClick() {
        return true;
    }
}
