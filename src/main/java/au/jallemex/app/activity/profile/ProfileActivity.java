/*
 * Shows the logged-in user's name, status, completeness count and photo, plus one row for each
 * vehicle and equipment item in the profile held by ProfileSignelton. It also forwards the
 * fragment's edit results back to MainProfileFragment. onCreate attaches or recovers the fragment,
 * draws the cached data with onRefresh, and then asks the fragment to load the profile.
 * RefreshProfile and RefreshCompleteness, from CallbackRefreshProfile, redraw the header. Rows
 * open AddVehicleEquipmentActivity, and a RESULT_OK return reloads the profile. A new photo goes
 * to UploadImageService.
 */
package au.jallemex.app.activity.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.DeclarationOfEquipmentResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.fragment.profilefragments.MainProfileFragment;
import au.jallemex.app.interfaces.CallbackRefreshProfile;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.app.singleton.ProfileSignelton;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

/**
 * The contractor's account: name, status, photo and profile completeness, the vehicles and
 * equipment, and MainProfileFragment with the rest. The fragment starts its edit screens through
 * this activity, so their results arrive here and are handed to it.
 */
public class ProfileActivity extends BaseActivity implements CallbackRefreshProfile {
    /**
     * Request code for AddVehicleEquipmentActivity, used for both adding and editing; only
     * RESULT_OK reloads the profile.
     */
    public static final int REQUEST_VEHICLE_EQUIPMENT = 1020;
    // A new photo of the contractor, taken with the app's camera or picked.
    public static final int REQUEST_AVATAR = 368;
    // MainProfileFragment keeps its list at the top while this is false.
    public static boolean shouldScroll = true;

    private TextView tvName, tvStatus, tvCompleteness;
    private ImageView ivAvatar;
    /**
     * Container of the vehicle and equipment rows; each onRefresh empties and refills it.
     */
    private LinearLayout llVehicles;
    /**
     * Set in onCreate, either newly made or recovered after a restart; onActivityResult forwards
     * results to it.
     */
    private MainProfileFragment mainProfileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        tvCompleteness = findViewById(R.id.tv_completeness);
        ivAvatar = findViewById(R.id.iv_avatar);
        llVehicles = findViewById(R.id.ll_vehicles);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A two-item list: which is 0 for taking a photo and 1 for choosing one.
                new AlertDialog.Builder(ProfileActivity.this)
                        .setItems(new String[]{getString(R.string.take_photo), getString(R.string.choose_photo)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    // Opens any image picker; its result comes back with the
                                    // image's Uri in getData.
                                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR);
                                } else if (!CheckAndRequestPermission.hasPermissions(ProfileActivity.this, Manifest.permission.CAMERA)) {
                                    // Once the camera is allowed, the photo is asked for again.
                                    CheckAndRequestPermission.requestCameraAndStoragePermission(ProfileActivity.this);
                                } else {
                                    // The app's camera screen is started under REQUEST_AVATAR, so
                                    // its photo returns through onActivityResult just like a
                                    // picked one.
                                    new Annca(new AnncaConfiguration.Builder(ProfileActivity.this, REQUEST_AVATAR).build(), false, false).launchCamera();
                                }
                            }
                        }).show();
            }
        });
        findViewById(R.id.tv_add_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes neither a vehicle nor equipment, only the add type.
                openVehicleEquipment(AddVehicleEquipmentActivity.ADD_VEHICLE, null, null);
            }
        });
        findViewById(R.id.tv_add_equipment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVehicleEquipment(AddVehicleEquipmentActivity.ADD_EQUIPMENT, null, null);
            }
        });

        // On first creation, commitNow adds the fragment so it exists before updatedData is called
        // below. After a restart, the fragment manager has already restored the fragment, so that
        // instance is looked up instead of being replaced.
        if (savedInstanceState == null) {
            mainProfileFragment = new MainProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_profile, mainProfileFragment).commitNow();
        } else {
            mainProfileFragment = (MainProfileFragment) getSupportFragmentManager().findFragmentById(R.id.fl_profile);
        }
        // Draws the cached user and profile straight away, before the fresh load.
        onRefresh();
        // The profile is loaded each time the screen opens.
        mainProfileFragment.updatedData();
    }

    /**
     * Shows the stored user, and the vehicles and equipment of the profile last loaded, again.
     */
    public void onRefresh() {
        // With no logged-in user, the name and status keep their previous text.
        if (MainApplication.getLoginUser() != null) {
            tvName.setText(MainApplication.getLoginUser().getUsername());
            tvStatus.setText(MainApplication.getLoginUser().getStatus());
        }
        // Cleared first so that repeated refreshes don't duplicate rows; if no profile has been
        // loaded, the list stays empty.
        llVehicles.removeAllViews();
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse == null)
            return;
        if (profileResponse.getContractorVehicle() != null) {
            for (final ContractorVehicleResponse vehicle : profileResponse.getContractorVehicle()) {
                // The row text is the model year, make, model and registration number in brackets,
                // joined by spaces.
                addRow(vehicle.getModelYear() + " " + vehicle.getMake() + " " + vehicle.getModle() + " (" + vehicle.getRegistrationNo() + ")",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each row's listener captures its own vehicle, which is passed to
                                // the edit screen.
                                openVehicleEquipment(AddVehicleEquipmentActivity.EDIT_VEHICLE, vehicle, null);
                            }
                        });
            }
        }
        if (profileResponse.getDeclarationOfEquipment() != null) {
            for (final DeclarationOfEquipmentResponse equipment : profileResponse.getDeclarationOfEquipment()) {
                addRow(equipment.getEquipment(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVehicleEquipment(AddVehicleEquipmentActivity.EDIT_EQUIPMENT, null, equipment);
                    }
                });
            }
        }
    }

    private void addRow(String text, View.OnClickListener onClick) {
        // Inflated with attachToRoot false, so the row itself is returned (not llVehicles) and can
        // be cast to TextView, while its layout params still come from llVehicles.
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_profile_vehicle, llVehicles, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        llVehicles.addView(row);
    }

    /**
     * type is one of AddVehicleEquipmentActivity's ADD_ or EDIT_ constants. An edit also carries
     * the chosen vehicle, with its model year as "year", or the chosen equipment.
     */
    private void openVehicleEquipment(int type, ContractorVehicleResponse vehicle, DeclarationOfEquipmentResponse equipment) {
        Intent intent = new Intent(this, AddVehicleEquipmentActivity.class);
        intent.putExtra("type", type);
        if (vehicle != null) {
            intent.putExtra("vehicle", vehicle);
            intent.putExtra("year", vehicle.getModelYear());
        }
        if (equipment != null)
            intent.putExtra("equipment", equipment);
        startActivityForResult(intent, REQUEST_VEHICLE_EQUIPMENT);
    }

    @Override
    public void RefreshCompleteness(int profileCompleteness) {
        tvCompleteness.setText(getString(R.string.profile_completeness, profileCompleteness));
    }

    /**
     * After each load of the profile: the header, the saved photo (a path on the server) and the
     * vehicles again.
     */
    @Override
    public void RefreshProfile(String avatar) {
        onRefresh();
        // A null or empty avatar keeps the current image. A value starting with "http" is loaded
        // as it is; anything else is treated as relative, so "a.jpg" loads FILE_PATH + "a.jpg".
        if (avatar != null && !avatar.isEmpty())
            Picasso.get().load(avatar.startsWith("http") ? avatar : RequestWrapper.FILE_PATH + avatar).into(ivAvatar);
    }

    /**
     * Shows the photo just uploaded from the phone: a path (before Android 10), or a file or
     * content Uri, read through the ContentResolver.
     */
    public void refreshImageProfile(String uri) {
        // A string starting with "/" is a file path and becomes a file Uri; anything else, such as
        // a content Uri string, is parsed as it stands.
        Uri image = uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri);
        // try-with-resources closes the stream; if opening it fails, the trace is printed and the
        // old image stays.
        try (InputStream in = getContentResolver().openInputStream(image)) {
            ivAvatar.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked in this order: the vehicle screen, then the fragment's range, then the photo.
        // REQUEST_AVATAR must therefore lie outside the fragment's range to reach its branch.
        if (requestCode == REQUEST_VEHICLE_EQUIPMENT) {
            // A vehicle or equipment saved or deleted: the profile is loaded again.
            if (resultCode == RESULT_OK)
                mainProfileFragment.updatedData();
        } else if (requestCode >= MainProfileFragment.REQUEST_UPDATE_ACCOUNT && requestCode <= MainProfileFragment.REQUEST_EDIT_CUSTOM_FIELD) {
            // Every code from REQUEST_UPDATE_ACCOUNT to REQUEST_EDIT_CUSTOM_FIELD inclusive is
            // handed over with its result code and data unchanged, whatever the outcome.
            mainProfileFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            // The camera gives "file_path_arg", a picker the image's Uri. The upload service
            // (code 2) sends it and shows it here through refreshImageProfile.
            String image = data.getStringExtra("file_path_arg") != null ? data.getStringExtra("file_path_arg") : String.valueOf(data.getData());
            startService(new Intent(this, UploadImageService.class).putExtra("UploadImageLocation", 2).putExtra("image_uri", image));
        }
    }
}
