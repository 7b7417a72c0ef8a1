/*
 * Lists the company's field workers. It checks the connection and shows the progress bar, then
 * fetches the list on a background thread. Back on the UI thread it hides the progress, shows or
 * hides the empty-list message and sets an ArrayAdapter. The adapter inflates one row per worker,
 * with the name and an avatar loaded by Picasso. A null reply or a null list leaves the list
 * without an adapter and the message as the layout has it.
 */
package au.jallemex.customer.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CompanyFieldworkers;

import com.rsvp.app.R;
import com.squareup.picasso.Picasso;

/**
 * The company's field workers, for a customer choosing a service: one row each with the name and
 * the photo (the plain avatar where there is none).
 */
public class FieldworkersListActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_fieldworkers);
        // These views are final because the inner runnables capture them.
        final ListView lv_fieldworkers = findViewById(R.id.lv_fieldworkers);
        final TextView tv_no_fieldworkers = findViewById(R.id.tv_no_fieldworkers);
        final ProgressBar pb_progress = findViewById(R.id.pb_progress);
        // Offline only the no-connection message is shown, and nothing here retries.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Shown before the thread starts and hidden first thing in the UI runnable, so it also
        // goes away on a null reply.
        pb_progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on the worker thread, and the reply is read only inside
                // runOnUiThread.
                final CompanyFieldworkers response = RequestWrapper.getCompanyFieldworkersCustomerGuest();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This comes before the null check, so a failed fetch never leaves the
                        // spinner running.
                        pb_progress.setVisibility(View.GONE);
                        if (response == null || response.getResult() == null)
                            return;
                        // An empty list shows the message and a non-empty one hides it; a null
                        // list never gets here.
                        tv_no_fieldworkers.setVisibility(response.getResult().isEmpty() ? View.VISIBLE : View.GONE);
                        // The adapter uses the reply's own list as its data, in the order the
                        // server sent it.
                        lv_fieldworkers.setAdapter(new ArrayAdapter<CompanyFieldworkers.Fieldworker>(FieldworkersListActivity.this, R.layout.customer_item_fieldworker, response.getResult()) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Each call inflates a fresh row and does not reuse convertView;
                                // the annotation silences the lint check about that.
                                @SuppressLint("ViewHolder") View rowView = getLayoutInflater().inflate(R.layout.customer_item_fieldworker, parent, false);
                                // A null or empty avatar skips Picasso, so the row keeps the
                                // layout's image. Otherwise the URL is FILE_PATH followed by the
                                // avatar path, and the default avatar shows while loading and
                                // replaces a failed load.
                                CompanyFieldworkers.Fieldworker fieldworker = getItem(position);
                                ((TextView) rowView.findViewById(R.id.tv_name)).setText(fieldworker.getDisplay_name());
                                // The avatar is a path on the server's site, as the contractor's profile reads it.
                                if (fieldworker.getAvatar() != null && !fieldworker.getAvatar().isEmpty())
                                    Picasso.get().load(RequestWrapper.FILE_PATH + fieldworker.getAvatar())
                                            .placeholder(R.drawable.ic_user_avatar)
                                            .error(R.drawable.ic_user_avatar)
                                            .into((ImageView) rowView.findViewById(R.id.iv_avatar));
                                // The row is returned whether or not an avatar load was started;
                                // Picasso fills the image later.
                                return rowView;
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
