/*
 * Lists the booking customer's contacts in rows showing name, phone and email, reusing convertView
 * when given. Item ids come from each contact's id. The phone text opens the dialer with that
 * number.
 */
package au.jallemex.app.adapter.bookingdetails;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CustomerContact;

import java.util.List;

/**
 * The booking customer's contacts: name, phone and email; tapping the phone calls it.
 */
public class BookingDetailsContactListAdapter extends BaseAdapter {
    private final Activity activity;
    private final Booking booking;
    private final List<CustomerContact> contacts;

    public BookingDetailsContactListAdapter(Activity activity, Booking booking, List<CustomerContact> contacts) {
        this.activity = activity;
        this.booking = booking;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public CustomerContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row_booking_contact, parent, false);
        // A null last name is left off, which leaves a trailing space after the first name.
        CustomerContact contact = getItem(position);
        ((TextView) row.findViewById(R.id.tv_contact_name)).setText(contact.getFirst_name() + " " + (contact.getLast_name() == null ? "" : contact.getLast_name()));
        // The first mobile number is used when it is non-empty; otherwise the first landline,
        // which may itself be null or empty.
        final String phone = contact.getMobile1() != null && !contact.getMobile1().isEmpty() ? contact.getMobile1() : contact.getPhone1();
        TextView tv_contact_phone = row.findViewById(R.id.tv_contact_phone);
        tv_contact_phone.setText(phone);
        tv_contact_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, not a call; with no
                // number the tap does nothing.
                if (phone != null && !phone.isEmpty())
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        ((TextView) row.findViewById(R.id.tv_contact_email)).setText(contact.getEmail1());
        return row;
    }
}
