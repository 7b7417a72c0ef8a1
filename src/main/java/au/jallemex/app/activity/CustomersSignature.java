/*
 * Captures a customer's drawn signature and uploads it for a booking. The booking, customer and
 * contact ids and the display name come from intent extras. Save checks the connection and, on API
 * 23 and up, storage permission. sendData then writes the bitmap as a timestamped PNG under
 * external storage and posts it as multipart form data through RequestWrapper. isSaving is shared
 * between the click handler, the worker thread and onBackPressed: it stops a second upload and
 * blocks leaving the screen while one is running.
 */
package au.jallemex.app.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CustomersSignature extends BaseActivity implements DialogAction {
    private SignatureView signatureView;
    TextView tvCustomerName, tvReset;
    TextView btnSave;
    ProgressBar pb_save;
    Toolbar toolbar;
    /**
     * These start at 0 but onCreate replaces them with intent extras that default to -1.
     */
    int customerContactId=0;
    int bookingId=0;
    int customerId=0;
    String customerName;
    /**
     * Set before the worker starts and cleared when it ends. While true, sendData returns at once
     * and back navigation only shows a snackbar.
     */
    boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_signature);
        // A missing extra gives -1. For customerContactId that means the contact field is left out
        // of the upload; the other two are sent as "-1".
        customerContactId=getIntent().getIntExtra("customerContactId",-1);
        bookingId=getIntent().getIntExtra("bookingId",-1);
        customerId=getIntent().getIntExtra("customerId",-1);

        pb_save=findViewById(R.id.pb_save);
        signatureView = findViewById(R.id.signature_view);
        tvCustomerName = findViewById(R.id.customerName);
        btnSave = findViewById(R.id.btn_save);
        tvReset = findViewById(R.id.tv_reset);
        customerName=getIntent().getStringExtra("customerName");


        // Set up the toolbar
        toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);

        TextView tvBack = toolbar.findViewById(R.id.ta_back);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar back arrow goes through onBackPressed, so the isSaving guard applies
                // to it as well.
                onBackPressed();


            }
        });


        if (customerName!=null){
            tvCustomerName.setText(customerName);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainApplication.isConnected) {
                    // On API 23 and up, missing storage permission triggers a request instead of a
                    // save. The save then resumes from onRequestPermissionsResult when access is
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final String[] PERMISSIONS_STORAGE = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, PERMISSIONS_STORAGE)) {
                            CheckAndRequestPermission.requestStoragePermission(CustomersSignature.this);
                        } else {
                            sendData();
                        }
                    } else {
                        sendData();
                    }

                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearCanvas();
            }
        });
    }

    private void sendData() {

        // Checked and set on the calling thread before the worker exists, so a second tap during
        // an upload starts nothing.
        if (isSaving) {
            return;
        }
        isSaving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                isSaving = true;
                MsgWrapper.showRingProgress(pb_save, btnSave);
                changeSubmitButtonState(false);

                // Folder creation failures are not checked here. They show up when
                // FileOutputStream opens and are caught below, which re-enables the button.
                String path = Environment.getExternalStorageDirectory().getPath();
                File file = new File(path, getString(R.string.folder_app_name));
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        Log.i("mkdirs", "true");
                    }
                }
                file = new File(file.getPath(), "Images");
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        Log.i("mkdirs", "true");
                    }
                }
                // A millisecond timestamp makes each save a new file, and the same name is used as
                // the upload filename.
                String imageName = System.currentTimeMillis() + ".png";
                File pictureFile = new File(file, imageName);

                FileOutputStream fos = null;
                Bitmap bitmap = signatureView.getSignatureBitmap();
                try {

                    fos = new FileOutputStream(pictureFile);

                    if (bitmap != null) {
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }

                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

                    // Ids travel as decimal strings. The file part reads pictureFile, which
                    // compress has just written.
                    multipartBuilder.addFormDataPart("booking_id", "" + bookingId)
                            .addFormDataPart("customer_id", "" + customerId)
                            .addFormDataPart("signature_pic", imageName, RequestBody.create(RequestWrapper.MEDIA_TYPE, pictureFile))
                            .addFormDataPart("extension", "png");

                    if (customerContactId!=-1){
                        multipartBuilder.addFormDataPart("customer_contact_id", "" + customerContactId);
                    }

                    // A blocking network call on this worker thread. A null response matches
                    // neither case, so only the reset after finally runs.
                    MsgProfileResponse msgProfileResponse = RequestWrapper.uploadCustomerSignatureImage(multipartBuilder);
                    if (msgProfileResponse != null) {
                        switch (msgProfileResponse.getType()) {

                            case success:
                                isSaving = false;
                                MsgWrapper.dismissRingProgress(pb_save, btnSave);

                                try {
                                    String msg = "" + msgProfileResponse.getMsg();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isCustomerSignature", true);
                                    bundle.putBoolean("isSuccess", true);
                                    bundle.putString("message", msg);
                                    General_dialog general_dialog = new General_dialog();
                                    general_dialog.setArguments(bundle);
                                    general_dialog.show(getSupportFragmentManager(), "checkout");

                                    Utils.deleteImages();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                                break;
                            case error:
                                isSaving = false;
                                MsgWrapper.dismissRingProgress(pb_save, btnSave);
                                String error = "" + msgProfileResponse.getMsg();
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), error);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in writing or uploading lands here and only re-enables the
                    // button. The flag and progress are reset after finally.
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after every outcome: success, error, null response and caught exceptions.
                // Success and error already dismissed the progress, so it is dismissed twice on
                // those paths.
                changeSubmitButtonState(true);
                isSaving = false;
                MsgWrapper.dismissRingProgress(pb_save, btnSave);

            }
        }).start();

    }

    private void changeSubmitButtonState(final boolean isEnable) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnSave.setEnabled(isEnable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Only request code 2 is handled. Granting resumes the save; a denial with never-ask
        // points the user to settings, and a plain denial does nothing.
        if (requestCode == 2) {
            if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                if (CheckAndRequestPermission.isNeverAskSelected(permission, this)) {
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this,
                            MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_storage_access_click_on_setting));
                }
            } else {
                sendData();
            }
        }
    }

    /**
     * DialogAction callback; it closes the screen.
     */
    @Override
    public void okLister() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while an upload is in progress, so the worker never outlives its
        // screen in the middle of a save.
        if (isSaving) {
            Snackbar.make(btnSave, getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
