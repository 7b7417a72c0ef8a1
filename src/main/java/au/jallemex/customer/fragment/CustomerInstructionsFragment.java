/*
 * Collects the photos a customer attaches to a booking, each with a service, tag and comment, and
 * saves them with the booking's parking choice and notes before the booking flow moves forward or
 * back. setData fills the grid from the image paths already stored on each service in
 * CustomerUtils and registers the fragment as the next and previous handler of
 * MakeBookingActivity. A tap on the upload area checks for a camera and for permissions, then
 * opens the camera; its result adds photos in onActivityResult, and results under
 * REQUEST_INSTRUCTION delete a photo or set its details. On next or previous, the checks in
 * onNextClick or onPrevClick lead to saveData, which compresses and uploads new photos on a worker
 * thread, then calls saveInstructionDataToServer to post the form and tell the activity to move.
 * imgList and imgListForDisplay are shared by these paths, and isUploading and isSaving stop a
 * second save from starting while one runs.
 */
package au.jallemex.customer.fragment;

import android.Manifest;
import android.content.Context;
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

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.view.WrapGridView;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.adapter.AddPhotoNewBookingGridViewAdapter;
import au.jallemex.customer.db.ImagesNewBooking;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CheckAndRequestPermission;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds its own state across camera, detail and permission results, and acts as the activity's
 * next and previous listener once setData has registered it.
 */
public class CustomerInstructionsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    public AddPhotoNewBookingGridViewAdapter mAdapter;
    /**
     * Photos picked while this fragment instance lives, and the only list that saveData compresses
     * and uploads. checkDetails requires each entry to carry a non-empty tag id and service id
     * before a save.
     */
    public ArrayList<ImagesNewBooking> imgList;
    /**
     * What the grid shows: entries rebuilt by setData from the service image paths, plus each
     * photo picked since. A picked photo is added here as the same object that goes into imgList,
     * so setters called on it show in both lists.
     */
    public ArrayList<ImagesNewBooking> imgListForDisplay;
    public boolean isDeleted;
    /**
     * Set to true before the upload thread starts and back to false when it ends, so a next or
     * previous click during an upload shows a please-wait message instead of starting another
     * save.
     */
    public boolean isUploading;
    /**
     * Volatile because worker threads write it and claimSaving reads it from whichever thread
     * calls the save.
     */
    public volatile boolean isSaving;
    public ProgressBar pb_upload_photo;
    int gateway_payment_id;
    boolean view_payment_form;
    WrapGridView gv_photos;
    RelativeLayout rl_upload_photos;
    /**
     * Full-screen progress shown around the form post, separate from pb_upload_photo, which covers
     * the upload loop.
     */
    ViewGroup ll_progress;
    /**
     * The booking_images entries of the photos uploaded so far. It is kept across saves, so a
     * save that is tried again still sends the photos that an earlier, failed one uploaded.
     */
    JSONArray photos;
    private View view;
    private TextView tv_upload_text_note;
    /**
     * Results that arrive under this code carry either an is_deleted flag or the service, tag and
     * comment chosen for one photo, keyed by its image path.
     */
    final int REQUEST_INSTRUCTION = 123;

    /**
     * The lists are built here rather than in onCreateView, so they outlive a re-created view for
     * as long as this fragment instance lives.
     */
    public CustomerInstructionsFragment() {
        imgList = new ArrayList<ImagesNewBooking>();
        imgListForDisplay = new ArrayList<ImagesNewBooking>();
        photos = new JSONArray();
        isDeleted = false;
        isUploading = false;
        isSaving = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the view field because setData looks up its widgets from it and
        // saveInstructionDataToServer anchors a Snackbar to it.
        view = inflater.inflate(R.layout.customer_activity_instructions, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData needs the inflated view, so it runs here and not in the constructor.
        setData();
    }

    /**
     * Binds the widgets, reads settings, wires the upload tap and rebuilds the grid contents.
     * refresh() calls it again, so each step has to be safe to repeat.
     */
    private void setData() {
        try {
            pb_upload_photo = (ProgressBar) view.findViewById(R.id.pb_upload_photo);
            rl_upload_photos = (RelativeLayout) view.findViewById(R.id.rl_upload_photos);
            gv_photos = (WrapGridView) view.findViewById(R.id.gv_photos);
            ll_progress = (ViewGroup) view.findViewById(R.id.ll_progress);
            tv_upload_text_note = (TextView) view.findViewById(R.id.tv_upload_text_note);
            // setNestedScrollingEnabled exists on View only from API 21, so older devices skip
            // this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gv_photos.setNestedScrollingEnabled(false);
            }

            // Settings come from the CUSTOMER_SETTING preferences of the last activity. Missing
            // keys fall back to 0, false and an empty string.
            SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            gateway_payment_id = sp.getInt("gateway_payment_id", 0);
            view_payment_form = sp.getBoolean("view_payment_form", false);

            String upload_text_note = sp.getString("upload_text_note", "");
            // The fragment is registered only when the last activity is a MakeBookingActivity. The
            // activity is then expected to route its next and previous buttons to onNextClick and
            // onPrevClick here.
            if (MainApplication.sLastActivity instanceof MakeBookingActivity) {
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnNextClickListener(this);
                ((MakeBookingActivity) MainApplication.sLastActivity).setOnPrevClickListener(this);
            }

            rl_upload_photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The camera hardware is checked first. Devices without one get a message and
                    // never reach the permission request.
                    if (MainApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        requestForCameraPermission();
                    } else {
                        MsgWrapper.MsgDeviceNotSupportCamera();
                    }
                }
            });

            // The note is shown only when a non-empty text was saved; otherwise the TextView is
            // removed from the layout.
            if (upload_text_note != null && !upload_text_note.isEmpty()) {
                tv_upload_text_note.setVisibility(View.VISIBLE);
                tv_upload_text_note.setText(upload_text_note);
            } else {
                tv_upload_text_note.setVisibility(View.GONE);
            }

            // Clearing first keeps a second call from listing the stored photos twice. It also
            // drops entries that onActivityResult added; imgList keeps them.
            imgListForDisplay.clear();
            // Every path a service already holds becomes an entry marked as uploaded. These
            // entries go only into the display list, so saveData neither compresses nor resends
            // them.
            for (NewBookingServices nbs : CustomerUtils.newBookingServicesList) {
                ArrayList<String> temp = nbs.getTempImagesPath();
                if (temp != null && !temp.isEmpty()) {
                    for (int j = 0; j < temp.size(); j++) {
                        ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                        imagesNewBooking.setImage_Path(temp.get(j));
                        // The Uri is parsed from the plain file path, so it carries no scheme.
                        imagesNewBooking.setImage_uri(Uri.parse((new File(temp.get(j))).toString()));
                        imagesNewBooking.setIs_upload(true);
                        imgListForDisplay.add(imagesNewBooking);
                    }
                }
            }

            // The adapter is replaced only when there is something to show. With no entries, the
            // grid keeps whatever adapter it already had.
            if (imgListForDisplay != null && !imgListForDisplay.isEmpty()) {
                mAdapter = new AddPhotoNewBookingGridViewAdapter(this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles two kinds of result. Request code 368 matches the camera builder in launch() and
     * brings either one path or a list of paths. REQUEST_INSTRUCTION brings a deletion or the
     * details for one photo. resultCode is not checked, and a 368 result with null data is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 368 && data != null) {
                // A non-empty file_path_arg means a single photo; otherwise the images list is
                // read instead.
                String singleImagePath = data.getStringExtra("file_path_arg");
                if (singleImagePath != null && singleImagePath.length() > 0) {
                    ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                    imagesNewBooking.setImage_Path(singleImagePath);
                    imagesNewBooking.setImage_uri(Uri.parse(singleImagePath));

                    // A new photo copies the service, tag, comment and names of the first entry in
                    // imgList when that entry has a non-empty tag. For example, if the first photo
                    // was tagged for service 12, each later photo starts out with service 12 and
                    // the same tag.
                    if (imgList != null && !imgList.isEmpty()) {
                        ImagesNewBooking imagesNewBookingTemp = imgList.get(0);
                        if (imagesNewBookingTemp.getTag_id() != null && !imagesNewBookingTemp.getTag_id().equalsIgnoreCase("")) {
                            imagesNewBooking.setService_id(imagesNewBookingTemp.getService_id());
                            imagesNewBooking.setTag_id(imagesNewBookingTemp.getTag_id());
                            imagesNewBooking.setComment(imagesNewBookingTemp.getComment());
                            imagesNewBooking.setServices_name(imagesNewBookingTemp.getServices_name());
                            imagesNewBooking.setType_name(imagesNewBookingTemp.getType_name());
                        }
                    }

                    if (imgList == null) {
                        imgList = new ArrayList<>();
                    }

                    // The same object goes into both lists, so details set later appear in the
                    // grid and in the upload list alike.
                    imgList.add(imagesNewBooking);
                    imgListForDisplay.add(imagesNewBooking);
                } else {
                    // The batch path follows the same copy-from-first rule as the single photo,
                    // once for each returned path in order.
                    ArrayList<String> returnedPhotos = data.getStringArrayListExtra("images");
                    if (returnedPhotos != null && returnedPhotos.size() > 0) {
                        for (int i = 0; i < returnedPhotos.size(); i++) {
                            ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                            String imgPath = returnedPhotos.get(i);
                            imagesNewBooking.setImage_Path(imgPath);
                            imagesNewBooking.setImage_uri(Uri.parse((new File(imgPath)).toString()));

                            if (imgList != null && !imgList.isEmpty()) {
                                ImagesNewBooking imagesNewBookingTemp = imgList.get(0);
                                if (imagesNewBookingTemp.getTag_id() != null && !imagesNewBookingTemp.getTag_id().equalsIgnoreCase("")) {
                                    imagesNewBooking.setService_id(imagesNewBookingTemp.getService_id());
                                    imagesNewBooking.setTag_id(imagesNewBookingTemp.getTag_id());
                                    imagesNewBooking.setComment(imagesNewBookingTemp.getComment());
                                    imagesNewBooking.setServices_name(imagesNewBookingTemp.getServices_name());
                                    imagesNewBooking.setType_name(imagesNewBookingTemp.getType_name());
                                }
                            }

                            if (imgList == null) {
                                imgList = new ArrayList<>();
                            }

                            imgList.add(imagesNewBooking);
                            imgListForDisplay.add(imagesNewBooking);
                        }
                    }
                }

                // A fresh adapter is bound after every camera result, so the grid shows the lists
                // as they are now.
                mAdapter = new AddPhotoNewBookingGridViewAdapter(this, imgListForDisplay);
                gv_photos.setAdapter(mAdapter);
            } else if (requestCode == REQUEST_INSTRUCTION) {
                boolean is_deleted = data.getBooleanExtra("is_deleted", false);
                String img_path = data.getStringExtra("img_path");
                // Deletion removes one entry by path from both lists, then redraws the grid
                // through the existing adapter.
                if (is_deleted) {
                    deleteImages(img_path);
                    mAdapter.notifyDataSetChanged();
                } else {
                    String service_id = data.getStringExtra("service_id");
                    String tag_id = data.getStringExtra("tag_id");
                    String comment = data.getStringExtra("comment");
                    String image_uri = data.getStringExtra("image_uri");
                    String image_path = data.getStringExtra("image_path");
                    String type_name = data.getStringExtra("img_type_name");
                    String services_name = data.getStringExtra("img_service_name");

                    // A new entry is built from the extras, so the image path passed back must
                    // match a listed entry for setSelectImageOnList to place it.
                    ImagesNewBooking imagesNewBooking = new ImagesNewBooking();
                    imagesNewBooking.setService_id(service_id);
                    imagesNewBooking.setTag_id(tag_id);
                    imagesNewBooking.setComment(comment);
                    imagesNewBooking.setImage_uri(Uri.parse(image_uri));
                    imagesNewBooking.setImage_Path(image_path);
                    imagesNewBooking.setServices_name(services_name);
                    imagesNewBooking.setType_name(type_name);

                    // This replaces the matching entry in both lists before the loop below spreads
                    // the same details to other entries.
                    setSelectImageOnList(imagesNewBooking);


                    // Because && binds before ||, an entry takes these details when its tag id is
                    // null, or when its tag id is empty and it is not uploaded. For example, an
                    // entry with a null tag takes them even when it is marked uploaded.
                    for (int i = 0; i < imgList.size(); i++) {
                        ImagesNewBooking img = imgList.get(i);
                        if (img.getTag_id() == null || img.getTag_id().equalsIgnoreCase("") && !img.is_upload()) {
                            img.setService_id(service_id);
                            img.setTag_id(tag_id);
                            img.setComment(comment);
                            img.setServices_name(services_name);
                            img.setType_name(type_name);
                            imgList.set(i, img);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Removes at most one entry from each list: the first whose path matches, ignoring case. The
     * break matters because remove shifts the later indexes. Every entry up to the match must have
     * a non-null path.
     */
    private void deleteImages(String img_path) {
        for (int i = 0; i < imgList.size(); i++) {
            ImagesNewBooking img = imgList.get(i);
            if (img.getImage_Path().equalsIgnoreCase(img_path)) {
                imgList.remove(i);
                break;
            }
        }

        for (int j = 0; j < imgListForDisplay.size(); j++) {
            ImagesNewBooking img = imgListForDisplay.get(j);
            if (img.getImage_Path().equalsIgnoreCase(img_path)) {
                imgListForDisplay.remove(j);
                break;
            }
        }
    }

    /**
     * Swaps in the given entry at the first case-insensitive path match in each list, so both
     * lists point at the updated object. The given entry's path must be non-null.
     */
    private void setSelectImageOnList(ImagesNewBooking imagesNewBooking) {
        if (imgList != null && !imgList.isEmpty())
            for (int i = 0; i < imgList.size(); i++) {
                if (imagesNewBooking.getImage_Path().equalsIgnoreCase(imgList.get(i).getImage_Path())) {
                    imgList.set(i, imagesNewBooking);
                    break;
                }
            }
        if (imgListForDisplay != null && !imgListForDisplay.isEmpty())
            for (int i = 0; i < imgListForDisplay.size(); i++) {
                if (imagesNewBooking.getImage_Path().equalsIgnoreCase(imgListForDisplay.get(i).getImage_Path())) {
                    imgListForDisplay.set(i, imagesNewBooking);
                    break;
                }
            }
    }

    /**
     * From API 23 the camera and both storage permissions are checked together. If any is missing,
     * the request is made from this fragment, so the answer comes to onRequestPermissionsResult.
     * Below API 23 the camera opens at once.
     */
    public void requestForCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!(CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, permission))) {
                CheckAndRequestPermission.requestCameraAndStoragePermissionFromFragment(this);
            } else {
                launch();
            }
        } else {
            launch();
        }
    }

    /**
     * Opens the camera only while connected, and shows a no-connection message otherwise. The
     * builder gets this fragment and code 368, so the picked photos return to onActivityResult.
     * The count already in imgList is passed on through setSelectedImageSize. Without the camera
     * permission, nothing is opened and no message is shown.
     */
    private void launch() {
        try {
            if (MainApplication.isConnected) {
                final AnncaConfiguration.Builder camera = new AnncaConfiguration.Builder(this, 368);
                camera.setMediaAction(101);
                camera.setMediaResultBehaviour(1);
                camera.setSelectedImageSize(imgList.size());
                if (ActivityCompat.checkSelfPermission(MainApplication.sLastActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    new Annca(camera
                            .build(), false, false)
                            .launchCamera();
                }
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Request code 8 counts as granted only when the result array is non-empty and no entry in it
     * is denied, so a cancelled request, which returns an empty array, is treated as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8: {
                boolean isPermissionGranted = grantResults.length > 0 && !CheckAndRequestPermission.isFoundPermissionDenied(grantResults);
                if (isPermissionGranted) {
                    launch();
                } else {
                    // A dialog pointing to the system settings appears only when a denied
                    // permission was set to not ask again. A plain denial shows nothing.
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, getActivity())) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(getActivity(), MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_camera_and_storage_access_click_on_setting));
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Posted to the UI thread because saveData calls it from its worker thread. It does nothing
     * when there is no last activity or the bar has not been bound yet.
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
     * The UI-thread counterpart of showProgress, called once the upload thread finishes, whether
     * the upload worked or not.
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
     * Compression and upload run on a worker thread because both block. Every photo in imgList is
     * compressed and its path replaced, uploaded or not, but only photos not yet uploaded are
     * sent. A service id that is not numeric makes parseInt throw. The whole loop then stops,
     * saveInstructionDataToServer is not reached and the server error message is shown.
     */
    public void saveData(MakeBookingActivity activity, boolean is_next) {
        // Offline, nothing happens at all: no message is shown and isUploading is left unchanged.
        if (MainApplication.isConnected) {
            try {
                // Set before the thread starts, so a click right after this call already sees an
                // upload in progress.
                isUploading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isUploading = true;
                            showProgress();
                            for (int i = 0; i < imgList.size(); i++) {
                                // Each save compresses again from the path stored by the previous
                                // save, because the compressed path overwrites the entry's path.
                                String compressedPath = CustomerUtils.compressImage(imgList.get(i).getImage_Path(), getActivity());
                                imgList.get(i).setImage_Path(compressedPath);
                                if (!imgList.get(i).is_upload()) {
                                    ArrayList<String> temp = new ArrayList<>();
                                    temp.add(imgList.get(i).getImage_Path());
                                    GetUploadedImageResponse getUploadedImages = null;
                                    boolean matched = false;
                                    // One request for each photo, with the service id parsed to an
                                    // int and the tag id passed as is.
                                    getUploadedImages = RequestWrapper.newBookingUploadPhoto(Integer.parseInt(imgList.get(i).getService_id()), temp, imgList.get(i).getTag_id());
                                    for (NewBookingServices nbs : CustomerUtils.newBookingServicesList) {
                                        // The response is matched to a service by id. For example,
                                        // a response for service 12 with files ["a"] stores those
                                        // files on service 12, appends the photo's path to its
                                        // temp paths, and adds {"image_id":"a","service_id":"12"}
                                        // to photos. The appended path makes a later setData list
                                        // this photo as uploaded.
                                        if (getUploadedImages != null && getUploadedImages.getService_id() == nbs.getServiceID()) {
                                            matched = true;
                                            nbs.setServerImagesPath(getUploadedImages.getFiles());
                                            nbs.getTempImagesPath().add(imgList.get(i).getImage_Path());
                                            JSONObject object = new JSONObject();
                                            object.put("image_id", getUploadedImages.getFiles().get(0));
                                            object.put("service_id", nbs.getServiceID() + "");
                                            photos.put(object);
                                        }
                                    }
                                    // This runs only when a service matched the response, so a
                                    // later save skips this photo.
                                    if (matched) {
                                        imgList.get(i).setIs_upload(true);
                                    }
                                }
                            }
                            saveInstructionDataToServer(activity, photos, is_next);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            MsgWrapper.MsgWrongFromServer();
                        }
                        // Reached on success and on failure alike, after
                        // saveInstructionDataToServer has returned, so the flag and the bar reset
                        // only once the whole save is over.
                        isUploading = false;
                        dismissProgress();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when every entry has a non-empty tag id and service id. An empty list
     * returns true. For example, with two photos where the second has no service id, it returns
     * false.
     */
    private boolean checkDetails(ArrayList<ImagesNewBooking> imgList) {
        boolean flag = true;
        if (imgList.size() > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!(imgList.get(i).getTag_id() != null && imgList.get(i).getTag_id().length() > 0 && imgList.get(i).getService_id() != null && imgList.get(i).getService_id().length() > 0)) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * True only for a list of size 0.
     */
    private boolean isImageEmpty(ArrayList<ImagesNewBooking> imgList) {
        boolean flag = false;
        if (imgList.size() <= 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks run in order: a required photo is missing, no photos at all, details incomplete.
     * Photos count as required only when both upload_image_forms and Upload_image_mandatory are
     * true. Emptiness is judged on the display list, while the details check covers only imgList.
     * With no photos, the form is posted with an empty booking_images array on a worker thread.
     */
    @Override
    public void onNextClick(MakeBookingActivity activity) {
        SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        boolean upload_image_forms = sp.getBoolean("upload_image_forms", false);
        boolean upload_image_mandatory = sp.getBoolean("Upload_image_mandatory", false);

        if (upload_image_forms && upload_image_mandatory && isImageEmpty(imgListForDisplay)) {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_mandatory), Snackbar.LENGTH_LONG).show();
        } else if (isImageEmpty(imgListForDisplay)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveInstructionDataToServer(activity, new JSONArray(), true);
                }
            }).start();
        } else if (checkDetails(imgList)) {
            if (isUploading) {
                Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
            } else {
                saveData(activity, true);
            }
        } else {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true unconditionally, with no state read.
     */
    @Override
    public boolean onNextClick() {
        return true;
    }

    /**
     * It is called only from worker threads and waits inline for the response to
     * saveBookingDataByCustomer. When isAddEdit is 2 or 3, it skips the post and moves the flow
     * straight away.
     */
    private void saveInstructionDataToServer(MakeBookingActivity activity, JSONArray photos, boolean is_next) {
        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            onNext(activity, is_next);
        } else {
            // claimSaving lets only one of several concurrent callers post the form. The others
            // show a please-wait Snackbar.
            if (claimSaving()) {
                showFullProgress();
                isSaving = true;
                // The parking flag is sent as the text Yes or No, and the estimate id is sent as
                // booking_id after string concatenation.
                String is_free_parking = (CustomerUtils.newBooking.is_free_parking()) ? "Yes" : "No";
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("opcode", "4");
                builder.add("booking_id", CustomerUtils.newBooking.getEstimate_id() + "");
                builder.add("free_parking", is_free_parking);
                builder.add("notes", CustomerUtils.newBooking.getInstructions_note());
                // The booking_images field carries the JSON array as a single string, for example
                // [{"image_id":"a","service_id":"12"}].
                builder.add("booking_images", photos.toString());

                NewBookingResponse json = RequestWrapper.saveBookingDataByCustomer(builder);
                // Cleared once a response object returns, so a later save can claim the flag
                // again.
                isSaving = false;
                // The flow moves only when success is 1. When success is 0, the server error
                // message is shown. A null response or any other value leaves the user on this
                // step with no message.
                if (json != null) {
                    switch (json.getSuccess()) {
                        case 0:
                            MsgWrapper.MsgWrongFromServer();
                            break;
                        case 1:
                            onNext(activity, is_next);
                            break;
                    }
                }
                dismissFullProgress();
            } else {
                Snackbar.make(view, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A synchronized test-and-set: it returns true to exactly one caller until isSaving is set
     * back to false after the response.
     */
    private synchronized boolean claimSaving() {
        if (isSaving) {
            return false;
        }
        isSaving = true;
        return true;
    }

    /**
     * Moves the booking flow through the activity on its UI thread, since the callers run on
     * worker threads. The true argument goes to the activity's own next or previous handler. A
     * null activity does nothing.
     */
    private void onNext(MakeBookingActivity activity, boolean is_next) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (is_next) {
                        activity.onNextClick(true);
                    } else {
                        activity.onPrevClick(true);
                    }
                }
            });
        }
    }

    /**
     * Re-reads the stored photos and settings into the grid. setData already catches its own
     * exceptions, so this outer catch adds a second layer around it.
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
     * Posted to the UI thread because saveInstructionDataToServer runs on a worker thread. It does
     * nothing before ll_progress is bound.
     */
    private void showFullProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hides the full-screen progress after each form post, including a post that did not move the
     * flow.
     */
    private void dismissFullProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ll_progress != null) {
                            ll_progress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true unconditionally, with no state read.
     */
    @Override
    public boolean onPrevClick() {
        return true;
    }

    /**
     * With no photos, this saves on a worker thread with is_next false, which steps back once
     * saved. Otherwise it follows the same details and upload checks as onNextClick.
     */
    @Override
    public void onPrevClick(MakeBookingActivity activity) {
        // The mandatory-photo setting is not read here, so stepping back with no photos is allowed
        // even when photos are required for next.
        if (isImageEmpty(imgListForDisplay)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveInstructionDataToServer(activity, new JSONArray(), false);
                }
            }).start();
        } else if (checkDetails(imgList)) {
            if (isUploading) {
                Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
            } else {
                saveData(activity, false);
            }
        } else {
            Snackbar.make(gv_photos, MainApplication.sLastActivity.getString(R.string.photo_add_details_dialog), Snackbar.LENGTH_LONG).show();
        }
    }
}
