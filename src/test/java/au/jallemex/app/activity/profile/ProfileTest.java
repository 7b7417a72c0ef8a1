/*
 * Tests the contractor profile screen and the editors it opens, against an in-process backend
 * reset before each test and a contractor signed in through the app's request layer. Helpers model
 * the Android lifecycle by hand. openStarted peeks at the intent the profile launched for a
 * result, pauses the profile and builds the editor. finishTo later takes that same intent, returns
 * the editor's result and resumes the profile, so the two are called in pairs. Photos come from
 * photoTaken, which answers the camera request with a small JPEG written to the cache. Assertions
 * check both visible text, found by a recursive search of the window, and the JSON records and
 * files the backend holds.
 */
package au.jallemex.app.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.annca.internal.ui.CameraActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.app.service.UploadImageService;
import au.jallemex.app.singleton.ProfileSignelton;
import au.jallemex.backend.BackendServer;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer server;
    private ActivityController<ProfileActivity> profileController;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Reset follows start so each test begins from the seeded records rather than ones an
        // earlier test changed, such as the licence attachments added below.
        server.reset();
        // The singleton outlives a single test, so a profile response cached by an earlier test is
        // cleared and the screen loads fresh data.
        ProfileSignelton.INSTANCE.setProfileResponse(null);
        // Signs in through the real request layer, then saves the returned user locally before
        // making it the logged-in user.
        User user = RequestWrapper.getLogin("sam@jallemex.example", "sam-secret", "uuid", 1, "contractor").getUser();
        user.save();
        MainApplication.setLoginUser(user);
        Application app = RuntimeEnvironment.getApplication();
        // Grants the camera and storage permissions and reports a camera, so the photo flows reach
        // CameraActivity without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round runs 20 ms of main-looper time, then sleeps 30 ms of real time so work on
        // other threads, such as server calls, can finish and post back. The 100 rounds cap the
        // wait at about 3 s of sleep and 2 s of looper time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // One last idle runs callbacks posted during the final sleep before the check. If the
        // condition is still false, the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue("timed out", done.getAsBoolean());
    }

    private static TextView findText(View view, String text) {
        // Matches on a substring of the text, and checks only this view's own visibility, not its
        // parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        // Searches depth-first in child order, so the first match wins; null means nothing matched
        // anywhere below.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private boolean profileShows(String text) {
        return findText(profile.getWindow().getDecorView(), text) != null;
    }

    private void openProfile() throws InterruptedException {
        profileController = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = profileController.get();
        // The seeded company name appears only once the profile data has loaded, so later
        // profileShows checks run against a filled screen.
        waitFor(() -> profileShows("Carter Cleaning Pty Ltd"));
    }

    private JsonObject state(String list, String field, String value) {
        return server.find(list, field, value);
    }

    /**
     * Opens the screen the profile started for a result, as Android would.
     */
    private <T extends Activity> ActivityController<T> openStarted(Class<T> type) {
        // Peeks rather than takes the intent, so finishTo can take this same one later and route
        // the result back to it.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The profile pauses as it would when another screen comes on top.
        profileController.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The screen finished: its result goes back to the profile, which resumes.
     */
    private void finishTo(ActivityController<? extends Activity> controller) throws InterruptedException {
        Activity activity = controller.get();
        waitFor(activity::isFinishing);
        controller.pause();
        // Takes the intent that openStarted peeked at, which receiveResult matches against the
        // profile's pending request.
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The result goes in before the profile resumes, which is the order Android uses for
        // onActivityResult and onResume.
        shadowOf(profile).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        profileController.resume();
        controller.stop().destroy();
        // Runs work posted while the profile resumed before the caller asserts on the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a photo with the app's camera: the camera screen returns a plain image, as a file Uri.
     */
    private String takePhoto(Activity activity, int addPhotoId) throws Exception {
        activity.findViewById(addPhotoId).performClick();
        return photoTaken(activity);
    }

    private String photoTaken(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A 64 x 48 solid bitmap; the reopen test checks that this width of 64 comes back from the
        // server.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        // nanoTime in the name gives each photo its own file and Uri. This matters when a test
        // takes two photos and later tells them apart by the Uri's hash.
        File file = new File(activity.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with the file's Uri string under file_path_arg, the same value
        // returned to the caller.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path_arg", Uri.fromFile(file).toString()));
        return Uri.fromFile(file).toString();
    }

    /**
     * Opens the profile, takes a photo for its avatar and runs the upload it starts; gives that
     * upload's intent.
     */
    private Intent profilePhotoUploaded() throws Exception {
        openProfile();
        profile.findViewById(R.id.iv_avatar).performClick();
        // Item 0 of the avatar dialog is the choice that leads to the camera request that
        // photoTaken answers.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        photoTaken(profile);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built and its
        // intent handled here, synchronously, before the caller asserts.
        Robolectric.buildIntentService(UploadImageService.class, upload).create().handleIntent();
        return upload;
    }

    private void confirmDelete() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the positive button of the latest dialog, which is the confirmation each delete
        // flow shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private int attachments(JsonObject record) {
        // A record without an attachments array makes getAsJsonArray return null, so this throws
        // instead of giving zero.
        return record.getAsJsonArray("attachments").size();
    }

    @Test
    public void profileShowsTheSeededContractor() throws Exception {
        // Each string is seeded profile data that must be visible somewhere on the screen,
        // including the completeness label and the app version line.
        openProfile();
        assertTrue(profileShows("Newtown NSW 2042"));
        assertTrue(profileShows("0412 345 678"));
        assertTrue(profileShows("12345678"));
        assertTrue(profileShows("Ten years of domestic and office cleaning."));
        assertTrue(profileShows("Public liability PL-55501"));
        assertTrue(profileShows("NSW-1234567"));
        assertTrue(profileShows("Jo Lee"));
        assertTrue(profileShows("Subcontractor agreement"));
        assertTrue(profileShows("English, Korean"));
        assertTrue(profileShows("2019 Toyota HiAce (CAR-007)"));
        assertTrue(profileShows("Steam cleaner"));
        assertTrue(profileShows("Profile 100% complete"));
        assertTrue(profileShows("Jallemex v1.0(1)"));
    }

    @Test
    public void aPhotoTakenForTheProfileIsUploadedAndShown() throws Exception {
        Intent upload = profilePhotoUploaded();
        // The avatar upload carries the value 2 in its UploadImageLocation extra.
        assertEquals(2, upload.getIntExtra("UploadImageLocation", 0));

        // The server stores the avatar path on user 7 and keeps a non-empty file under it. The
        // same path must also reach the logged-in user.
        String avatar = state("users", "user_id", "7").get("avatar").getAsString();
        assertTrue(server.files.get(avatar).length > 0);
        assertEquals(avatar, MainApplication.getLoginUser().getAvatar());
        assertNotNull(((ImageView) profile.findViewById(R.id.iv_avatar)).getDrawable());
    }

    @Test
    public void theSavedPhotoShowsWhenTheProfileOpensAgain() throws Exception {
        profilePhotoUploaded();
        // Destroys the first profile, so the reopened one must load the avatar from the saved path
        // rather than reuse the one shown after the photo.
        profileController.pause().stop().destroy();

        openProfile();
        ImageView avatar = profile.findViewById(R.id.iv_avatar);
        waitFor(() -> avatar.getDrawable() != null);
        // The 64 x 48 photo, as the server has it.
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRemovedSavedAndARemovedNewPhotoAreNotOnTheLicence() throws Exception {
        JsonObject licence = state("licences", "licence_number", "NSW-1234567");
        // Seeds two saved photos, ids 901 and 902, on the licence before the profile loads it.
        for (int id = 901; id <= 902; id++) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("attachment_id", id);
            attachment.addProperty("path", "uploads/profile/licence_31_" + id + ".jpg");
            licence.getAsJsonArray("attachments").add(attachment);
        }
        openProfile();
        ((View) findText(profile.getWindow().getDecorView(), "NSW-1234567").getParent()).performClick();
        ActivityController<UpdateLicenceActivity> edit = openStarted(UpdateLicenceActivity.class);
        UpdateLicenceActivity screen = edit.get();
        // Saved photos load after the editor opens; both must be in the grid before new ones are
        // added.
        waitFor(() -> screen.mAdapter.getCount() == 2);
        takePhoto(screen, R.id.ll_add_photos);
        // After two photos the grid holds four: 901, 902 and the two new ones. The second new one
        // is the photo that survives.
        String kept = takePhoto(screen, R.id.ll_add_photos);
        // The first saved photo goes (deleted at the server), then the first new one.
        GridView grid = screen.findViewById(R.id.gv_images);
        screen.mAdapter.getView(0, null, grid).findViewById(R.id.tv_remove_photo).performClick();
        // The count drops to 3 only once the saved photo's removal completes. The indices then
        // shift to 902, new 1, new 2, so index 1 is the first new photo.
        waitFor(() -> screen.mAdapter.getCount() == 3);
        screen.mAdapter.getView(1, null, grid).findViewById(R.id.tv_remove_photo).performClick();
        screen.findViewById(R.id.tv_save).performClick();
        finishTo(edit);

        // What is left is 902 and one upload of the kept photo, in that order.
        assertEquals(2, attachments(licence));
        assertEquals(902, licence.getAsJsonArray("attachments").get(0).getAsJsonObject().get("attachment_id").getAsInt());
        String added = licence.getAsJsonArray("attachments").get(1).getAsJsonObject().get("attachment_id").getAsString();
        // The upload is the kept photo, compressed under a name made from its Uri.
        String filename = server.find("uploads", "attachment_id", added).get("filename").getAsString();
        // Worked example: a Uri whose hashCode were -123 would give a filename containing "_123.".
        assertTrue(filename, filename.contains("_" + Math.abs(kept.hashCode()) + "."));
    }

    @Test
    public void bioEditReachesTheServer() throws Exception {
        openProfile();
        profile.findViewById(R.id.cv_bio).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_bio)).setText("Bonded and insured since 2015.");
        dialog.findViewById(R.id.tv_save).performClick();
        JsonObject user = state("users", "user_id", "7");
        // The server field changes first; the second wait then checks that the profile redraws
        // with the new text.
        waitFor(() -> "Bonded and insured since 2015.".equals(user.get("additional_info").getAsString()));
        waitFor(() -> profileShows("Bonded and insured since 2015."));
    }

    @Test
    public void bankEditIsHandedBackToTheProfile() throws Exception {
        openProfile();
        profile.findViewById(R.id.cv_bank).performClick();
        ActivityController<UpdateBankActivity> bank = openStarted(UpdateBankActivity.class);
        // The account field is found by its view tag, not by an id.
        EditText accountNumber = bank.get().getWindow().getDecorView().findViewWithTag("account_number");
        // Prefilled from the seeded account number before editing.
        assertEquals("12345678", accountNumber.getText().toString());
        accountNumber.setText("87654321");
        bank.get().findViewById(R.id.tv_save).performClick();
        finishTo(bank);
        assertTrue(profileShows("87654321"));
        assertEquals("87654321", state("users", "user_id", "7").get("account_number").getAsString());
    }

    @Test
    public void licenceIsAddedWithAPhotoThenEditedThenDeleted() throws Exception {
        openProfile();
        // The add button is found by the text of its string resource.
        findText(profile.getWindow().getDecorView(), profile.getString(R.string.add_licence)).performClick();
        ActivityController<UpdateLicenceActivity> add = openStarted(UpdateLicenceActivity.class);
        UpdateLicenceActivity licence = add.get();
        ((EditText) licence.findViewById(R.id.et_licence_type)).setText("HR");
        ((EditText) licence.findViewById(R.id.et_licence_number)).setText("NSW-7654321");
        takePhoto(licence, R.id.ll_add_photos);
        // The new photo shows in the editor's grid before saving.
        assertEquals(1, licence.mAdapter.getCount());
        licence.findViewById(R.id.tv_save).performClick();
        finishTo(add);
        assertTrue(profileShows("NSW-7654321"));
        // saved is the server's record. Later asserts re-read this same object after the edit, so
        // they depend on the server changing the record in place.
        JsonObject saved = state("licences", "licence_number", "NSW-7654321");
        assertEquals("HR", saved.get("licence_type").getAsString());
        assertEquals(1, attachments(saved));
        String path = saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("path").getAsString();
        // The attachment path must name a non-empty file the server stored.
        assertTrue(server.files.get(path).length > 0);

        ((View) findText(profile.getWindow().getDecorView(), "NSW-7654321").getParent()).performClick();
        ActivityController<UpdateLicenceActivity> edit = openStarted(UpdateLicenceActivity.class);
        assertEquals("HR", ((EditText) edit.get().findViewById(R.id.et_licence_type)).getText().toString());
        // Waits for the one saved photo to load into the editor; the edit below must keep it.
        waitFor(() -> edit.get().mAdapter.getCount() == 1);
        ((EditText) edit.get().findViewById(R.id.et_licence_number)).setText("NSW-1111111");
        edit.get().findViewById(R.id.tv_save).performClick();
        finishTo(edit);
        assertTrue(profileShows("NSW-1111111"));
        assertFalse(profileShows("NSW-7654321"));
        assertEquals("NSW-1111111", saved.get("licence_number").getAsString());
        // Editing only the number leaves the single attachment in place.
        assertEquals(1, attachments(saved));

        ((View) findText(profile.getWindow().getDecorView(), "NSW-1111111").getParent()).performClick();
        ActivityController<UpdateLicenceActivity> delete = openStarted(UpdateLicenceActivity.class);
        delete.get().findViewById(R.id.tv_delete_licence).performClick();
        confirmDelete();
        finishTo(delete);
        assertFalse(profileShows("NSW-1111111"));
        // Deleting removes both the record and its stored file, checked through the path kept from
        // the add step.
        assertNull(state("licences", "licence_number", "NSW-1111111"));
        assertNull(server.files.get(path));
    }

    @Test
    public void insuranceIsAddedWithAPhotoThenEditedThenDeleted() throws Exception {
        openProfile();
        findText(profile.getWindow().getDecorView(), profile.getString(R.string.add_insurance)).performClick();
        ActivityController<UpdateInsuranceActivity> add = openStarted(UpdateInsuranceActivity.class);
        UpdateInsuranceActivity insurance = add.get();
        ((Spinner) insurance.findViewById(R.id.spr_insurance_type)).setSelection(0);
        ((EditText) insurance.findViewById(R.id.et_insurance_number)).setText("WC-2020");
        ((EditText) insurance.findViewById(R.id.et_listed_services_covered)).setText("Staff");
        insurance.findViewById(R.id.tv_start_date).performClick();
        // Months are zero-based, so month 6 day 1 is stored below as -07-01 00:00:00, and month 5
        // day 30 as -06-30.
        pickDate(2026, 6, 1);
        insurance.findViewById(R.id.tv_end_date).performClick();
        pickDate(2027, 5, 30);
        takePhoto(insurance, R.id.ll_add_photos);
        // Runs work the photo posted before saving, so the new photo is part of the save.
        shadowOf(Looper.getMainLooper()).idle();
        insurance.findViewById(R.id.tv_save).performClick();
        finishTo(add);
        // Spinner position 0 shows as "Workers compensation" ahead of the policy number.
        assertTrue(profileShows("Workers compensation WC-2020"));
        JsonObject saved = state("insurances", "insurance_policy_number", "WC-2020");
        assertEquals("2026-07-01 00:00:00", saved.get("insurance_policy_start").getAsString());
        assertEquals("2027-06-30 00:00:00", saved.get("insurance_policy_expiry").getAsString());
        assertEquals(1, attachments(saved));

        ((View) findText(profile.getWindow().getDecorView(), "WC-2020").getParent()).performClick();
        ActivityController<UpdateInsuranceActivity> edit = openStarted(UpdateInsuranceActivity.class);
        assertEquals("Staff", ((EditText) edit.get().findViewById(R.id.et_listed_services_covered)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.et_insurance_number)).setText("WC-2021");
        takePhoto(edit.get(), R.id.ll_add_photos);
        edit.get().findViewById(R.id.tv_save).performClick();
        finishTo(edit);
        assertTrue(profileShows("Workers compensation WC-2021"));
        assertEquals("WC-2021", saved.get("insurance_policy_number").getAsString());
        // A photo added while editing becomes a second attachment beside the one kept.
        assertEquals(2, attachments(saved));

        ((View) findText(profile.getWindow().getDecorView(), "WC-2021").getParent()).performClick();
        ActivityController<UpdateInsuranceActivity> delete = openStarted(UpdateInsuranceActivity.class);
        delete.get().findViewById(R.id.tv_delete_insurance).performClick();
        confirmDelete();
        finishTo(delete);
        assertFalse(profileShows("WC-2021"));
        assertNull(state("insurances", "insurance_policy_number", "WC-2021"));
    }

    private void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, as DatePicker does; the positive button hands the
        // date to the screen.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void vehicleIsAddedWithAPhotoThenEditedThenDeleted() throws Exception {
        openProfile();
        profile.findViewById(R.id.tv_add_vehicle).performClick();
        ActivityController<AddVehicleEquipmentActivity> add = openStarted(AddVehicleEquipmentActivity.class);
        AddVehicleEquipmentActivity vehicle = add.get();
        ((EditText) vehicle.findViewById(R.id.view_stub_vehicles_items_acetRegNo)).setText("UTE-42");
        ((EditText) vehicle.findViewById(R.id.view_stub_vehicles_items_acetMake)).setText("Ford");
        ((EditText) vehicle.findViewById(R.id.view_stub_vehicles_items_acetModel)).setText("Ranger");
        ((EditText) vehicle.findViewById(R.id.view_stub_vehicles_items_acetColour)).setText("Blue");
        takePhoto(vehicle, R.id.activity_add_vehicle_equipment_tvAddPhoto);
        shadowOf(Looper.getMainLooper()).idle();
        vehicle.findViewById(R.id.activity_add_vehicle_equipment_tvSave).performClick();
        finishTo(add);
        // No year is typed, yet the profile line must start with the current calendar year.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        waitFor(() -> profileShows(year + " Ford Ranger (UTE-42)"));
        JsonObject saved = state("vehicles", "registration_number", "UTE-42");
        assertEquals(1, attachments(saved));

        // Here the text itself is clicked, not its parent row.
        findText(profile.getWindow().getDecorView(), "UTE-42").performClick();
        ActivityController<AddVehicleEquipmentActivity> edit = openStarted(AddVehicleEquipmentActivity.class);
        assertEquals("Ranger", ((EditText) edit.get().findViewById(R.id.view_stub_vehicles_items_acetModel)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.view_stub_vehicles_items_acetModel)).setText("Everest");
        shadowOf(Looper.getMainLooper()).idle();
        edit.get().findViewById(R.id.activity_add_vehicle_equipment_tvSave).performClick();
        finishTo(edit);
        waitFor(() -> profileShows(year + " Ford Everest (UTE-42)"));
        assertEquals("Everest", saved.get("model").getAsString());

        findText(profile.getWindow().getDecorView(), "UTE-42").performClick();
        ActivityController<AddVehicleEquipmentActivity> delete = openStarted(AddVehicleEquipmentActivity.class);
        delete.get().findViewById(R.id.activity_add_vehicle_equipment_tvDelete).performClick();
        confirmDelete();
        finishTo(delete);
        // The row disappears only after the profile reloads, so this waits instead of checking
        // once.
        waitFor(() -> !profileShows("UTE-42"));
        assertNull(state("vehicles", "registration_number", "UTE-42"));
    }

    @Test
    public void equipmentIsAddedWithAPhoto() throws Exception {
        openProfile();
        profile.findViewById(R.id.tv_add_equipment).performClick();
        ActivityController<AddVehicleEquipmentActivity> add = openStarted(AddVehicleEquipmentActivity.class);
        ((EditText) add.get().findViewById(R.id.view_stub_equipment_items_acetEqName)).setText("Pressure washer");
        takePhoto(add.get(), R.id.activity_add_vehicle_equipment_tvAddPhoto);
        add.get().findViewById(R.id.activity_add_vehicle_equipment_tvSave).performClick();
        finishTo(add);
        waitFor(() -> profileShows("Pressure washer"));
        // Equipment records are looked up by the field that holds the typed name.
        assertEquals(1, attachments(state("equipment", "equipment", "Pressure washer")));
    }

    @Test
    public void licenceWithoutANumberShowsTheErrorAndSendsNothing() throws Exception {
        boolean[] sent = {false};
        // Replaces the licence route so that any request sets the flag; the error it returns
        // matters only if a request is made.
        server.route("add-edit-contractor-licence", req -> {
            sent[0] = true;
            return BackendServer.error("unexpected");
        });
        // The editor is opened directly rather than from the profile, and setUp cleared the cached
        // profile, so the profile data is fetched and set here first.
        ProfileSignelton.INSTANCE.setProfileResponse(RequestWrapper.getProfileData());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateLicenceActivity.class).putExtra("isNew", true);
        UpdateLicenceActivity licence = Robolectric.buildActivity(UpdateLicenceActivity.class, intent).setup().get();
        ((EditText) licence.findViewById(R.id.et_licence_type)).setText("C");
        licence.findViewById(R.id.tv_save).performClick();
        // Gives a request on another thread time to reach the server before the flag is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The missing number must show the required error on its input layout, while the typed
        // type alone is not enough to save.
        assertEquals(licence.getString(R.string.required), ((TextInputLayout) licence.findViewById(R.id.til_licence_number)).getError());
        assertFalse(licence.isFinishing());
        assertFalse(sent[0]);
    }
}
