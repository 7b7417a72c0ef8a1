/*
 * Shows a list of start times and lets the user pick one, with one row per hour-and-quarter value;
 * a picked row widens with an animation to reveal the remaining quarters of that hour. Binding
 * draws each row collapsed to its own quarter, unless its position is the single entry in
 * selected. In that case the row reopens at the stored mWidth, with the button_position quarter
 * highlighted. A click turns the button's 12-hour label back into a decimal time and moves the
 * selection through setExpandAndNotify, which rebinds the previously selected row. It then passes
 * the listener a start string from formatTime and an end string from fixTime, which adds
 * jobTimeInterval. setOnShareClickedListener must be called before any click, since every click
 * handler calls the listener.
 */
package au.jallemex.app.adapter.newbooking;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.SelectedTimeCallback;
import au.jallemex.customer.entities.ResizeWidthAnimation;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HoursAvailabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = HoursAvailabilityAdapter.class.getSimpleName();
    /**
     * Start times encoded as hour.minute decimals whose printed fraction is 0, 15, 3 or 45; 9.3
     * stands for 9:30 because String.valueOf prints the double 9.30 as 9.3.
     */
    private List<Double> mDataSet;
    private Activity activity;
    /**
     * Job length in decimal hours, added to the chosen start in fixTime to build the end time.
     */
    private double jobTimeInterval;
    /**
     * Width in dp that the selected row is restored to on rebind; one value serves the whole
     * adapter because at most one row is selected at a time.
     */
    private int mWidth ;
    /**
     * Which quarter of the selected row is highlighted: 1 for :00, 2 for :15, 3 for :30, 4 for
     * :45.
     */
    private int button_position ;
    private SelectedTimeCallback listener;
    /**
     * Holds at most one adapter position, since setExpandAndNotify clears it before every add.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();

    /**
     * The list is kept by reference, not copied, so rows follow the caller's list in order and
     * size.
     */
    public HoursAvailabilityAdapter(List<Double> availabilities , double jobTimeInterval, Activity activity) {
        this.mDataSet = availabilities;
        this.jobTimeInterval = jobTimeInterval;
        this.activity = activity;
    }

    public void setOnShareClickedListener(SelectedTimeCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_item_hours_availability, parent, false);
        return new DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DetailsViewHolder mHolder = (DetailsViewHolder) holder;
        // Captured once per bind and used by all four click handlers created below.
        final int p = holder.getAdapterPosition();
        // Splits the printed double at the dot, so 9.45 gives hour "9" and minute part "45", and
        // 9.0 gives "9" and "0".
        String[] timeStr = String.valueOf(mDataSet.get(p)).split("\\.");
        if (timeStr.length != 0) {
            // A collapsed row shows only the button for its own minute, labelled in 12-hour form
            // through getTimeFromString12.
            if ( Integer.parseInt(timeStr[1]) == 0){
                mHolder.tv_min_00.setVisibility(View.VISIBLE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);
                String str = "";
                if (!timeStr[0].equalsIgnoreCase("0"))
                    str = timeStr[0] +":00";
                else
                    str = "00:00";

                mHolder.tv_min_00.setText(getTimeFromString12(str));
            }else if (Integer.parseInt(timeStr[1]) == 15) {
                mHolder.tv_min_15.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);
                String str = "";
                if (!timeStr[0].equalsIgnoreCase("0"))
                    str = timeStr[0] +":15";
                else
                    str = "00:15";
                mHolder.tv_min_15.setText(getTimeFromString12(str));
            }else if (Integer.parseInt(timeStr[1]) == 3) {
                mHolder.tv_min_30.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);
                String str = "";
                if (!timeStr[0].equalsIgnoreCase("0"))
                    str = timeStr[0] + ":30";
                else
                    str = "00:30";
                mHolder.tv_min_30.setText(getTimeFromString12(str));
            }else if (Integer.parseInt(timeStr[1]) == 45) {
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                String str = "";
                if (!timeStr[0].equalsIgnoreCase("0"))
                    str = timeStr[0] +":45";
                else
                    str = "00:45";
                mHolder.tv_min_45.setText(getTimeFromString12(str));
            }
        }
        // Recycled views may carry another row's width and highlight, so every unselected row is
        // reset to grey and a fixed 72 dp on each bind.
        if (!selected.contains(p)){
            setButtonNotSelected(mHolder);
            changeWidth(mHolder.ll_time_container, 72);
        }else{
            // showQuarterly must run before the highlight, because it resets visibility and text
            // for the whole row. The last row never opens, so it keeps its single button.
            if (p != mDataSet.size()-1)
                showQuarterly(mHolder, p);
            // mWidth and button_position are written by setExpandAndNotify for the one selected
            // row, so they apply here.
            changeWidth(mHolder.ll_time_container, mWidth);
            if (button_position==1){
                setBackgroundButton(mHolder.tv_min_00);
            }else if (button_position==2){
                setBackgroundButton(mHolder.tv_min_15);
            }else if (button_position==3){
                setBackgroundButton(mHolder.tv_min_30);
            }else if (button_position==4){
                setBackgroundButton(mHolder.tv_min_45);
            }

        }

        mHolder.tv_min_00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is turned back into 24-hour text and the colon is replaced, so a
                // result such as "09:30" parses as 9.3, matching the encoding of mDataSet.
                String time = getTimeFromString24(mHolder.tv_min_00.getText().toString());
                time = time.replaceAll(":",".");

                // The width is 72 dp per button that showQuarterly will reveal. A collapsed row
                // shows only its own quarter, so the clicked button fixes the count: :15 opens
                // :15, :30 and :45, which is 3 × 72 = 216.
                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_00,mHolder,p,1 , 288);
                // The end time is built from a true decimal fraction (.00, .25, .50, .75), while
                // the start string keeps the 9.15-style minute encoding.
                listener.selectTime(formatTime(Double.parseDouble(time)),fixTime(Double.parseDouble(time), ".00",jobTimeInterval));

            }
        });

        mHolder.tv_min_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = getTimeFromString24(mHolder.tv_min_15.getText().toString());
                time = time.replaceAll(":",".");

                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_15,mHolder,p, 2,  216);
                listener.selectTime(formatTime(Double.parseDouble(time)),fixTime(Double.parseDouble(time), ".25",jobTimeInterval));
            }
        });

        mHolder.tv_min_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = getTimeFromString24(mHolder.tv_min_30.getText().toString());
                time = time.replaceAll(":",".");

                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_30,mHolder,p, 3,  144);
                listener.selectTime(formatTime(Double.parseDouble(time)),fixTime(Double.parseDouble(time), ".50",jobTimeInterval));
            }
        });

        mHolder.tv_min_45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = getTimeFromString24(mHolder.tv_min_45.getText().toString());
                time = time.replaceAll(":",".");

                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_45,mHolder,p, 4,  72);
                listener.selectTime(formatTime(Double.parseDouble(time)),fixTime(Double.parseDouble(time), ".75",jobTimeInterval));
            }
        });
    }

    /**
     * Moves the single selection to row p, shows the new highlight and records which quarter is
     * lit.
     */
    private void setExpandAndNotify(LinearLayout ll_time_container, TextView tv_min_, DetailsViewHolder mHolder, int p, int b_position, int width) {
        if (p != mDataSet.size()-1){   // check last item on list
            // The width is read in dp so it can be compared with the 72 dp of one button; 72 or
            // less means the row is still collapsed.
            int c_width = Utils.pxToDp(ll_time_container.getWidth());
            if (c_width <= 72){
                if (selected.isEmpty()){
                    selected.add(p);
                }else{
                    // The old row is rebound after the swap, so its bind finds it no longer
                    // selected and collapses it.
                    int peek = selected.get(0); //just get value on 0
                    selected.clear();
                    selected.add(p);
                    notifyItemChanged(peek);     // notify changed item
                }
                // Reveals the remaining quarters, then animates from the current width to the
                // target over 700 ms.
                showQuarterly(mHolder,p);

                expandWidth(ll_time_container,  width);
                resetButton(tv_min_, mHolder);
                // Stored so that a later rebind of this row restores the same width and highlight.
                this.button_position = b_position;
                this.mWidth = width;
            }else{
                // An already open row keeps its width and selection; only the highlight moves, and
                // mWidth stays as it was set when the row opened.
                resetButton(tv_min_, mHolder);
                this.button_position = b_position;
            }
        }else{
            resetButton(tv_min_, mHolder);
            this.button_position = b_position;
            this.mWidth = 72;
            if (selected.isEmpty()){
                selected.add(p);
            }else{
                int peek = selected.get(0); //just get value on 0
                selected.clear();
                selected.add(p);
                notifyItemChanged(peek);     // notify changed item
            }
        }
    }

    /**
     * Shows the row's own quarter and every later quarter of the same hour, and labels all four
     * buttons, hidden ones included; a row starting at :30 shows :30 and :45.
     */
    private void showQuarterly(DetailsViewHolder mHolder, int p) {
        String[] timeStr = String.valueOf(mDataSet.get(p)).split("\\.");
        if (timeStr.length!=0){
            if ( Integer.parseInt(timeStr[1]) == 0){
                mHolder.tv_min_00.setVisibility(View.VISIBLE);
                mHolder.tv_min_15.setVisibility(View.VISIBLE);
                mHolder.tv_min_30.setVisibility(View.VISIBLE);
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
            }else if (Integer.parseInt(timeStr[1]) == 15) {
                mHolder.tv_min_15.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.VISIBLE);
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
            }else if (Integer.parseInt(timeStr[1])==3){
                mHolder.tv_min_30.setVisibility(View.VISIBLE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
            }else if (Integer.parseInt(timeStr[1])==45){
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_00.setVisibility(View.GONE);
            }
        }
        String str_30min = "";
        String str_15min = "";
        String str_h = "";
        String str_45min = "";
        // Hour 0 prints as "0", so it is written as "00" before parsing with Utils.sdfTime24hours.
        if (!timeStr[0].equalsIgnoreCase("0")) {
            str_30min = timeStr[0] + ":30";
            str_15min = timeStr[0] + ":15";
            str_h = timeStr[0] + ":00";
            str_45min = timeStr[0] + ":45";
        } else {
            str_30min = "00:30";
            str_15min = "00:15";
            str_h = "00:00";
            str_45min = "00:45";
        }
        mHolder.tv_min_30.setText(getTimeFromString12(str_30min));
        mHolder.tv_min_15.setText(getTimeFromString12(str_15min));
        mHolder.tv_min_00.setText(getTimeFromString12(str_h));
        mHolder.tv_min_45.setText(getTimeFromString12(str_45min));
    }

    /**
     * Greys every button and clears its background; bind uses this for unselected rows.
     */
    private void setButtonNotSelected(DetailsViewHolder mHolder) {
        mHolder.tv_min_00.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_15.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_30.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_45.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_00.setBackgroundColor(0x00000000);
        mHolder.tv_min_15.setBackgroundColor(0x00000000);
        mHolder.tv_min_30.setBackgroundColor(0x00000000);
        mHolder.tv_min_45.setBackgroundColor(0x00000000);
    }

    /**
     * Sets the width at once, without animation, converting dp to pixels with Utils.dp2pxInt, so
     * bound rows appear at their final size.
     */
    private void changeWidth(LinearLayout ll_time_container, int i) {
        ViewGroup.LayoutParams lp = ll_time_container.getLayoutParams();
        lp.width = Utils.dp2pxInt(i);
        ll_time_container.setLayoutParams(lp);
    }

    /**
     * Animates the container to the target width over 700 ms through ResizeWidthAnimation.
     */
    private void expandWidth(LinearLayout ll_time_container, int i) {
        ResizeWidthAnimation anim = new ResizeWidthAnimation(ll_time_container, Utils.dp2pxInt(i));
        anim.setDuration(700);
        ll_time_container.startAnimation(anim);
    }

    /**
     * Rounds to two places through the value's shortest decimal string. For example, 9.3 % 9 =
     * 0.3000000000000007 becomes 0.3, which can then be compared with == against literals in
     * formatTime.
     */
    private Double round2(Double value){
        BigDecimal bigDecimal = new BigDecimal(value.toString());
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Builds the end time as the whole hour plus a decimal quarter suffix, plus jobTimeInterval.
     * For example, profile 9.3 with ".50" and interval 2.0 gives 9.5 + 2 = 11.5, returned
     * "11:30". On failure it returns an empty string.
     */
    private String fixTime(double profile_hours, String fix_time, double jobTimeInterval) {
        String correctTime = "";

        try {
            // Keeps only the whole hour and appends the decimal quarter, so 9.45 with ".75" gives
            // 9.75; adding an interval of 1.5 gives 11.25, formatted as "11:15".
            double time_sample = Double.parseDouble(String.valueOf(profile_hours).split("\\.")[0] + fix_time);
            // Sums past 24 are not wrapped, so 23.75 plus 2.0 gives "25:45".
            time_sample = time_sample + jobTimeInterval;
            // The decimal hours are written as hours and minutes (11.5 is 11:30).
            correctTime = String.format(Locale.US, "%d:%02d", (int) time_sample, Math.round((time_sample - (int) time_sample) * 60));

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return correctTime.replaceAll("\\.",":");
    }

    /**
     * Turns a start in hour.minute encoding into "H:mm" text, so 14.45 gives "14:45".
     */
    private String formatTime(double time){
        int fix;
        // Hour 0 is handled separately because below it (int) time would be 0 and time % 0 would
        // be NaN; these results carry a leading "00".
        if (time<=0.99){
            Log.i(TAG, "formatTime: time"+time);
            if (round2(time)==0.00){
                return  "00:00";
            } else if (round2(time)==0.15){
                return  "00:15";
            } else if (round2(time)==0.3){
                return "00:30";
            } else if (round2(time)==0.45){
                return  "00:45";
            }else{
                return  "00:45";
            }
        }

        fix = (int) time;
        Log.i(TAG, "formatTime: "+round2(time % fix));
        // Remainder after the whole hour, so 9.3 % 9 is about 0.3, which round2 makes exact for
        // the comparisons; hours of 1 or more get no leading zero, so 9.3 gives "9:30".
        double remain  = time % (int) time;
        if (round2(remain)==0.00 ){
            return  fix+":00";
        } else if (round2(remain)==0.15){
            return  fix+":15";
        } else if (round2(remain)==0.3 ){
            return  fix+":30";
        } else if (round2(remain)==0.45){
            return  fix+":45";
        }else{
            return  fix+":45";
        }
    }

    /**
     * Highlights one button with white text and the selected drawable, leaving the other three
     * unchanged, unlike resetButton.
     */
    private void setBackgroundButton( TextView tv_min_) {
        tv_min_.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tv_min_.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bule_selected));

    }

    /**
     * Greys all four buttons, then highlights tv_min, so exactly one button in the row is lit.
     */
    private void resetButton(TextView tv_min, DetailsViewHolder mHolder) {
        mHolder.tv_min_00.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_15.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_30.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_45.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        mHolder.tv_min_00.setBackgroundColor(0x00000000);
        mHolder.tv_min_15.setBackgroundColor(0x00000000);
        mHolder.tv_min_30.setBackgroundColor(0x00000000);
        mHolder.tv_min_45.setBackgroundColor(0x00000000);

        tv_min.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tv_min.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bule_selected));
    }

    @Override
    public int getItemCount() {
        return  mDataSet.size();
    }

    /**
     * Holds the four quarter buttons and the container whose width is set or animated.
     */
    private class DetailsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_min_00;
        TextView tv_min_15;
        TextView tv_min_30;
        TextView tv_min_45;
        LinearLayout ll_time_container;

        private DetailsViewHolder(View itemView) {
            super(itemView);
            this.tv_min_00 = itemView.findViewById(R.id.tv_min_00);
            this.tv_min_15 = itemView.findViewById(R.id.tv_min_15);
            this.tv_min_30 = itemView.findViewById(R.id.tv_min_30);
            this.tv_min_45 = itemView.findViewById(R.id.tv_min_45);
            this.ll_time_container = itemView.findViewById(R.id.ll_time_container);
        }
    }

    /**
     * Converts "H:mm" 24-hour text into the Utils 12-hour format for display; returns an empty
     * string if parsing fails.
     */
    private String getTimeFromString12(String timeStr){
        Date date;
        try {
            date = Utils.sdfTime24hours.parse(timeStr);
            return  Utils.sdfTime12Hr.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses getTimeFromString12 to recover the time from a button label; returns an empty
     * string if parsing fails.
     */
    private String getTimeFromString24(String timeStr){
        Date date;
        try {
            date = Utils.sdfTime12Hr.parse(timeStr);
            return  Utils.sdfTime24hours.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

}
