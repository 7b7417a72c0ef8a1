/*
 * Supplies one row per string to a list, inflating customer_marker_window_info_item for each call.
 * It puts the string's first line into tv_bok_num and its second line into tv_address. The item
 * count comes from the adapter's own listItems, not from ArrayAdapter's storage, which the
 * constructor never fills.
 */
package au.jallemex.customer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jallemex.app.app.MainApplication;

import com.rsvp.app.R;

import java.util.ArrayList;

public class InfoItemAdapter extends ArrayAdapter<String> {

    /**
     * Backs both getCount and getView; the superclass is given no items, so rows exist only for
     * entries in this list.
     */
    private final ArrayList<String> listItems;

    public InfoItemAdapter(Context context, ArrayList<String> listItems) {
        super(context, R.layout.customer_marker_window_info_item);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. The inflater comes from
        // MainApplication.sLastActivity, not from the context passed to the constructor.
        LayoutInflater inflater = MainApplication.sLastActivity.getLayoutInflater();
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.customer_marker_window_info_item, parent, false);
        String line = listItems.get(position);
        String[] parts = line.split("\\r?\\n");
        TextView tv_bok_num = rowView.findViewById(R.id.tv_bok_num);
        TextView tv_address = rowView.findViewById(R.id.tv_address);

        tv_bok_num.setText(parts[0]);
        // Lines split on \n or \r\n. An entry without a second line shows no address, and
        // lines after the second are ignored.
        tv_address.setText(parts.length > 1 ? parts[1] : "");
        return rowView;
    }
}
