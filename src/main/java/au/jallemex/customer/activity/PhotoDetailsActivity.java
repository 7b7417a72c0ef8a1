/*
 * Edits one photo's details. It shows the photo decoded from its path and fills the service
 * spinner from the wizard's service list. The tag spinner is filled later, when a background
 * request returns the tags. Save maps the spinner positions back to the service list and the tags
 * list, so both must stay in spinner order. Delete needs neither list.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.ImageTag;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a photo on the booking wizard's photos page, opened by tapping it in the grid
 * (extras "image_path", "image_uri"): which of the booking's services it is for, its tag (the
 * company's photo tags) and a comment. Save hands them back ("service_id", "tag_id", "comment",
 * "image_uri", "image_path", "img_type_name", "img_service_name"); Delete drops the photo
 * ("is_deleted", "img_path"). Both answer with result code 123, which the customer's photos page
 * matches as its request code and the contractor's as the result code.
 */
public class PhotoDetailsActivity extends CustomerBaseActivity {
    /**
     * Kept in the tag spinner's order, so a spinner position indexes it directly; it is filled
     * only on the UI thread.
     */
    private final List<ImageTag> tags = new ArrayList<>();
    /**
     * Their selected positions are read at save time.
     */
    private Spinner sp_service, sp_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_photo_details);
        sp_service = findViewById(R.id.sp_service);
        sp_tag = findViewById(R.id.sp_tag);
        final EditText ed_comment = findViewById(R.id.ed_comment);
        final String imagePath = getIntent().getStringExtra("image_path");
        // The path and the uri are returned unchanged on Save.
        final String imageUri = getIntent().getStringExtra("image_uri");
        if (imagePath != null) {
            ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeFile(imagePath.startsWith("file://") ? Uri.parse(imagePath).getPath() : imagePath));
        }

        final List<String> services = new ArrayList<>();
        // One row per service, in list order, shows the id and the hours and subtotal formatted by
        // precision5.
        for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
            services.add(getString(R.string.confirm_services_row, service.getServiceID(),
                    CustomerUtils.precision5.format(service.getEstimate_hours()), CustomerUtils.precision5.format(service.getSubTotal())));
        }
        sp_service.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, services));
        // The tags arrive later; until then the tag spinner has no entries.
        loadTags();

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until the tags have loaded, or while there are no services,
                // which keeps the get() calls below in range.
                if (tags.isEmpty() || services.isEmpty()) {
                    return;
                }
                int service = sp_service.getSelectedItemPosition();
                ImageTag tag = tags.get(sp_tag.getSelectedItemPosition());
                Intent data = new Intent();
                // The id is read from the shared list at the spinner's position, so that list must
                // not change while this screen is open.
                data.putExtra("service_id", String.valueOf(CustomerUtils.newBookingServicesList.get(service).getServiceID()));
                data.putExtra("tag_id", String.valueOf(tag.getActualImageTagId()));
                data.putExtra("comment", ed_comment.getText().toString());
                data.putExtra("image_uri", imageUri);
                data.putExtra("image_path", imagePath);
                data.putExtra("img_type_name", tag.getIamgeTagName());
                // The service name returned is the spinner's formatted row, not a separate name.
                data.putExtra("img_service_name", services.get(service));
                // Save and Delete both use result code 123; the callers tell them apart by
                // "is_deleted".
                setResult(123, data);
                finish();
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete works even before the tags have loaded.
                setResult(123, new Intent().putExtra("is_deleted", true).putExtra("img_path", imagePath));
                finish();
            }
        });
    }

    /**
     * The company's photo tags, as the signed-in customer or (a guest, a contractor's booking) as
     * the company's.
     */
    private void loadTags() {
        // The customer id comes from the "CUSTOMER_SETTING" preferences, and is 0 when none is
        // stored.
        final int customerId = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
        // Says whether the session is a customer account, which chooses how the tags are
        // requested.
        final boolean isCustomer = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result leaves tags empty, so Save stays inert.
                final List<ImageTag> imageTags = RequestWrapper.saveImageTagsCustomer(customerId, isCustomer);
                if (imageTags != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> names = new ArrayList<>();
                            for (ImageTag tag : imageTags) {
                                names.add(tag.getIamgeTagName());
                            }
                            // Tags are added before the adapter is set, so spinner positions and
                            // list indexes line up.
                            tags.addAll(imageTags);
                            sp_tag.setAdapter(new ArrayAdapter<>(PhotoDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
                        }
                    });
                }
            }
        }).start();
    }
}
