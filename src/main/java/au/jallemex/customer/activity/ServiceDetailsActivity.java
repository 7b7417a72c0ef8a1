/*
 * Shows a service's name and price. On add, it appends the service to
 * CustomerUtils.newBookingServicesList, the shared list that AllServicesAdapter reads to mark
 * chosen services, then closes.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.rsvp.app.R;

/**
 * One service with its price (extras "service" and "category_id"). Adding it puts it into the
 * booking's services, once, and goes back to the list.
 */
public class ServiceDetailsActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_service_details);
        // The extra must be a ServiceCategoryObject; it is read at once for the name and price.
        final ServiceCategoryObject service = (ServiceCategoryObject) getIntent().getSerializableExtra("service");
        // A missing category id defaults to 0 and is stored on the new entry as is.
        final int category_id = getIntent().getIntExtra("category_id", 0);
        ((TextView) findViewById(R.id.tv_service_name)).setText(service.getContractor_service_name());
        ((TextView) findViewById(R.id.tv_service_price)).setText(CustomerUtils.fromHtml(
                CustomerSharedPreferenceConstant.getSharedPreferenceCustomerCurrencySymbol(this) + CustomerUtils.precision.format(service.getPrice())));
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_add_to_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Duplicates are matched by service id only, so the same service reached from
                // another category is still treated as added.
                boolean added = false;
                for (NewBookingServices newBookingServices : CustomerUtils.newBookingServicesList)
                    added |= newBookingServices.getServiceID() == service.getService_id();
                if (!added) {
                    NewBookingServices newBookingServices = new NewBookingServices();
                    newBookingServices.setServiceID(service.getService_id());
                    newBookingServices.setCategoryID(category_id);
                    // The subtotal starts at the service's list price.
                    newBookingServices.setSubTotal(service.getPrice());
                    newBookingServices.setEstimate_hours(service.getEstimate_hours());
                    CustomerUtils.newBookingServicesList.add(newBookingServices);
                }
                // Closes whether or not the service was added, so a second add of the same service
                // just returns.
                finish();
            }
        });
    }
}
