/*
 * Lists the user's complaints, either all open and closed ones or only those of one booking when a
 * non-zero "bookingID" extra is passed. Each onResume starts the shimmer placeholders and calls
 * getData, which loads complaints on a worker thread through getComplaintsFromDatabase. Results
 * come back to the main thread through MainApplication.sLastActivity.runOnUiThread in a fixed
 * order: dataFound or dataNotFound first, then the adapter, then the scroll restore.
 * openComplaint, closeComplaint, index and top are shared between the worker thread and the main
 * thread, and onPause saves the scroll position that the next getData restores.
 */
package au.jallemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.adapter.ComplaintRecyclerViewAdapter;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.interfaces.ActionbarListener;
import au.jallemex.app.view.BottomNavigation;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComplaintsActivity extends BaseActivity {

    public String TAG = ComplaintsActivity.class.getName();
    /**
     * Written by the worker thread in getComplaintsFromDatabase and read later on the main thread
     * when the list is built. null means not loaded; in booking mode closeComplaint is never
     * assigned, so it stays null.
     */
    List<Complaint> openComplaint = null, closeComplaint = null;
    /**
     * index and top hold the saved scroll position, and -1 means nothing is saved yet, so the
     * first getData skips the restore. bookingID 0 means no booking filter.
     */
    int index = -1, top = -1, bookingID = 0;
    RecyclerView listComplaint;
    LinearLayout llDataNotFound;
    TextView textViewDataNotFound;
    ShimmerFrameLayout mShimmerViewContainer;
    LinearLayout ll_loading_placeholders;
    LinearLayout llLoadingData;
    TextView tvBack;
    Toolbar myToolbar;
    BottomNavigation bottomActionBar;
    long complaintTotalCount = 0;
    private ComplaintRecyclerViewAdapter mAdapter;
    /**
     * One manager serves for layout, for reading the position in onPause and for restoring it in
     * getData.
     */
    LinearLayoutManager llm = new LinearLayoutManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_complaints);
        if (getIntent() != null) {
            // A missing extra yields 0, which selects the all-complaints mode.
            bookingID = getIntent().getIntExtra("bookingID", 0);
        }

        listComplaint = findViewById(R.id.list_complaints);
        textViewDataNotFound = findViewById(R.id.textViewDataNotfound);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        ll_loading_placeholders = findViewById(R.id.ll_loading_placeholders);
        tvBack = findViewById(R.id.tv_back);
        llDataNotFound = findViewById(R.id.llDataNotfound);
        llLoadingData = findViewById(R.id.ll_loading_data);
        myToolbar = findViewById(R.id.my_toolbar);
        bottomActionBar = findViewById(R.id.bottom_nav);

        setSupportActionBar(myToolbar);

        Utils.setHardwareAcceleratedON(getWindow());

        // Must run after the findViewById calls above because it uses listComplaint, tvBack and
        // llm.
        afterView();
    }


    public void afterView() {
        listComplaint.setLayoutManager(llm);
        tvBack.setText(R.string.hometabs_complaints);
        ActionbarListener actionbarListener = new ActionbarListener();
        // This local shadows the tvBack field, which just got the title, and refers to a different
        // view (ta_back). Like ta_search it may be absent from the layout, hence the null checks.
        TextView tvBack = findViewById(R.id.ta_back);
        IconTextView tvSearch = findViewById(R.id.ta_search);

        if (tvBack != null) {
            tvBack.setOnClickListener(actionbarListener);
        }
        if (tvSearch != null) {
            tvSearch.setOnClickListener(actionbarListener);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }
        // Falls through to super even after finish(), so the base class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // save the scroll position so getData() can restore it
        index = llm.findFirstVisibleItemPosition();
        View v = listComplaint.getChildAt(0);
        // Offset of the first visible row from the padded top. With a 10px top padding and a row
        // whose top is at -20, top becomes -30, and scrollToPositionWithOffset later puts that row
        // back in the same place.
        top = (v == null) ? 0 : (v.getTop() - listComplaint.getPaddingTop());

    }

    /**
     * Builds the dialog against sLastActivity rather than this activity and does nothing if it is
     * null. Failures are recorded to Crashlytics instead of being thrown.
     */
    public void showMessage(final String msg) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setMessage(msg);
                        builder.setCancelable(true);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setPositiveButton(ComplaintsActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Called from the worker thread, so the view changes are posted to the main thread.
     */
    public void dataNotFound() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llDataNotFound.setVisibility(View.VISIBLE);
                        listComplaint.setVisibility(View.GONE);

                        if (bookingID != 0) {
                            // Booking mode shows the localized prefix followed by that booking's
                            // number. A failed lookup or missing view is caught and only printed.
                            Booking booking = Booking.getByID(bookingID);
                            String bookingNum = ComplaintsActivity.this.getString(R.string.no_complaint_found_for_booking) + booking.getBooking_num();
                            textViewDataNotFound.setText(bookingNum);
                        } else {
                            textViewDataNotFound.setText(R.string.no_complaints);
                        }

                        // Hiding the placeholders ends the loading state that onResume started.
                        mShimmerViewContainer.useDefaults();
                        ll_loading_placeholders.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the list and ends the loading state. Posted before the adapter runnable, so it runs
     * first.
     */
    public void dataFound() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llDataNotFound.setVisibility(View.GONE);
                        listComplaint.setVisibility(View.VISIBLE);
                        mShimmerViewContainer.useDefaults();
                        ll_loading_placeholders.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does the database work off the main thread. getComplaintsFromDatabase posts the visibility
     * change, then the adapter and scroll runnables are posted. The main thread runs them in that
     * order, so the scroll applies to the new adapter.
     */
    public void getData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getComplaintsFromDatabase();

                    // When both lists are empty the old adapter, if any, is left in place and only
                    // the not-found view changes.
                    if ((openComplaint != null && !openComplaint.isEmpty()) || (closeComplaint != null && !closeComplaint.isEmpty())) {
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Headings (String) and complaints go into one list typed
                                        // as Serializable. For example, 2 open and 1 closed
                                        // complaint give heading, 2 rows, heading, 1 row: 5 items.
                                        List<Serializable> all = new ArrayList<>();

                                        if (openComplaint != null && !openComplaint.isEmpty()) {
                                            all.add(ComplaintsActivity.this.getString(R.string.open_complaints));
                                            all.addAll(openComplaint);
                                        }

                                        if (closeComplaint != null && !closeComplaint.isEmpty()) {
                                            all.add(ComplaintsActivity.this.getString(R.string.closed_complaints));
                                            all.addAll(closeComplaint);
                                        }
                                        mAdapter = new ComplaintRecyclerViewAdapter(ComplaintsActivity.this, all);
                                        listComplaint.setAdapter(mAdapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }

                    // Uses the position saved by the last onPause, so it only acts when the screen
                    // is resumed after a pause.
                    if (index != -1) {
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (llm != null) {
                                        llm.scrollToPositionWithOffset(index, top);
                                    }
                                }
                            });
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Chooses between two modes by bookingID and reports the outcome to the UI before returning to
     * getData.
     */
    private void getComplaintsFromDatabase() {

        if (bookingID != 0) {
            // Every complaint of the booking goes into openComplaint, so in this mode they all
            // appear under the open-complaints heading.
            openComplaint = Complaint.getAllBookingComplaints(MainApplication.getLoginUser(), this.bookingID);
            complaintTotalCount = Complaint.getComplaintsCount();
            if (openComplaint == null || openComplaint.size() == 0) {
                dataNotFound();
            } else {
                dataFound();
            }
        } else {
            openComplaint = Complaint.getOpenComplaint();
            closeComplaint = Complaint.getCloseComplaint();
            complaintTotalCount = Complaint.getComplaintsCount();
            // The not-found view is shown only when both lists are null or empty.
            if ((openComplaint == null || openComplaint.isEmpty()) && (closeComplaint == null || closeComplaint.isEmpty())) {
                dataNotFound();
            } else {
                dataFound();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The shimmer and placeholders started here are stopped by dataFound or dataNotFound once
        // loading ends. Reloading on every resume refreshes the list when the user returns to this
        // screen.
        mShimmerViewContainer.startShimmerAnimation();
        ll_loading_placeholders.setVisibility(View.VISIBLE);
        getData();
        bottomActionBar.setSelectedItem();
    }
}
