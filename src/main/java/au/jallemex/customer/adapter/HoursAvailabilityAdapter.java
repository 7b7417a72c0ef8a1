/*
 * Binds a list of start times, one per row, to rows of four quarter-hour buttons. Each number's
 * integer part is the hour and its fractional digits pick the quarter. A row starts collapsed at
 * 72 dp and shows only its own quarter. Tapping it makes it the one selected row, reveals the
 * later quarters of that hour and widens the row to 72 dp per visible button. The selection state
 * (selected, button_position, mWidth) is shared by all rows and is reapplied in onBindViewHolder
 * when notifyItemChanged rebinds a row. Each tap sends SelectedTimeCallback a start time and an
 * end time that adds jobTimeInterval in decimal hours.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.SelectedTimeCallback;
import au.jallemex.customer.entities.ResizeWidthAnimation;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HoursAvailabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Start times read by position in onBindViewHolder and showQuarterly; the last index takes the
     * non-expanding path in setExpandAndNotify.
     */
    private List<Double> mDataSet;
    private Activity activity;
    /**
     * Dereferenced in every click handler with no null check, so setOnShareClickedListener must be
     * called before the user can tap a button.
     */
    private SelectedTimeCallback listener;
    private final String TAG = HoursAvailabilityAdapter.class.getSimpleName();
    /**
     * Duration added in fixTime to the start expressed in decimal hours, e.g. 2.5 turns a 9.25
     * start into 11.75.
     */
    private double jobTimeInterval;
    /**
     * button_position is 1 to 4 for the :00, :15, :30 or :45 button highlighted in the selected
     * row, and mWidth is the dp width that row gets back on rebind; both are adapter-wide, not
     * stored per row.
     */
    private int button_position,mWidth;
    /**
     * Holds at most one adapter position, because every add in setExpandAndNotify follows either
     * an isEmpty check or a clear.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();


    public HoursAvailabilityAdapter(List<Double> myDataset, double howLong, Activity activity) {
        mDataSet = myDataset;
        this.jobTimeInterval = howLong;
        this.activity = activity;
    }

    public void setOnShareClickedListener(final SelectedTimeCallback listener) {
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

        // itemPos is captured by the click listeners below, which pass it to setExpandAndNotify as
        // the row to select.
        final int itemPos =  holder.getAdapterPosition();
        String value = String.valueOf(mDataSet.get(itemPos));
        // The digits come from the printed double, which drops trailing zeros, so 9.30 prints as
        // "9.3" and its fraction is "3".
        String[] parts = value.split("\\.");

        // The fractional digits encode the starting quarter: "0" -> :00, "15" -> :15, "3" -> :30, "45" -> :45
        if(parts.length != 0)
        {
            if(Integer.parseInt(parts[1]) == 0)
            {
                mHolder.tv_min_00.setVisibility(View.VISIBLE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);
                String time;
                // Hour 0 is written as "00"; any other hour is used as printed, e.g. 9 gives
                // "9:00", before the 24-hour to 12-hour conversion.
                if(! parts[0].equalsIgnoreCase("0"))
                {
                    time = parts[0]+":00";
                }
                else
                {
                    time = "00:00";
                }

                mHolder.tv_min_00.setText(getTimeFromString12(time));
            }
            else if(Integer.parseInt(parts[1]) == 15)
            {
                mHolder.tv_min_15.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);

                String time;
                if(! parts[0].equalsIgnoreCase("0"))
                {
                    time = parts[0]+":15";
                }
                else
                {
                    time = "00:15";
                }
               mHolder.tv_min_15.setText(getTimeFromString12(time));
            }
            else if(Integer.parseInt(parts[1]) == 3)
            {
                mHolder.tv_min_30.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_45.setVisibility(View.GONE);

                String time;
                if(! parts[0].equalsIgnoreCase("0"))
                {
                    time = parts[0]+":30";
                }
                else
                {
                    time = "00:30";
                }
               mHolder.tv_min_30.setText(getTimeFromString12(time));
            }
            else if(Integer.parseInt(parts[1]) == 45)
            {
                mHolder.tv_min_45.setVisibility(View.VISIBLE);
                mHolder.tv_min_00.setVisibility(View.GONE);
                mHolder.tv_min_15.setVisibility(View.GONE);
                mHolder.tv_min_30.setVisibility(View.GONE);

                String time;
                if(! parts[0].equalsIgnoreCase("0"))
                {
                    time = parts[0]+":45";
                }
                else
                {
                    time = "00:45";
                }
                mHolder.tv_min_45.setText(getTimeFromString12(time));
            }
        }
        // Rows not in selected are drawn one button wide with no highlight, which also resets
        // recycled holders that last showed the selected row.
        if (!selected.contains(itemPos)) {
                setButtonNotSelected(mHolder);
                changeWidth(mHolder.ll_time_container, 72);
        }else {
            // The selected row shows its remaining quarters at the stored width; the last row
            // keeps its single button, and setExpandAndNotify sets mWidth to 72 for it.
            if (itemPos != mDataSet.size()-1)
                showQuarterly(mHolder,itemPos);
            changeWidth(mHolder.ll_time_container, mWidth);

            // Reapplies the highlight from the shared button_position, so a selected row that is
            // rebound after scrolling keeps its tapped quarter marked.
            if(button_position==1)
                setBackgroundButton(mHolder.tv_min_00);
            else if(button_position==2)
                setBackgroundButton(mHolder.tv_min_15);
            else if(button_position==3)
                setBackgroundButton(mHolder.tv_min_30);
            else if(button_position==4)
                setBackgroundButton(mHolder.tv_min_45);

        }

        mHolder.tv_min_00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the shown 12-hour label back into a 24-hour string and then into a number,
                // e.g. "09:15" becomes 9.15 for formatTime and fixTime.
                String s = getTimeFromString24(mHolder.tv_min_00.getText().toString()).replaceAll(":",".");
                // 288 dp is four 72 dp buttons, because a row that starts at :00 expands to show
                // all four; the :15, :30 and :45 handlers pass 216, 144 and 72 for three, two and
                // one buttons.
                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_00,mHolder,itemPos,1,288);
                double time_float = Double.parseDouble(s);
                // ".00" rebuilds the quarter as a decimal fraction of an hour, not as minutes,
                // before jobTimeInterval is added.
                listener.selectTime(formatTime(time_float),fixTime(time_float,".00",jobTimeInterval));
            }
        });

        mHolder.tv_min_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = getTimeFromString24(mHolder.tv_min_15.getText().toString()).replaceAll(":",".");
                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_15,mHolder,itemPos,2,216);
                double time_float = Double.parseDouble(s);
                // ".25" is 15 minutes as a decimal hour; the :30 and :45 handlers use ".50" and
                // ".75" in the same way.
                listener.selectTime(formatTime(time_float),fixTime(time_float,".25",jobTimeInterval));

            }
        });

        mHolder.tv_min_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = getTimeFromString24(mHolder.tv_min_30.getText().toString()).replaceAll(":",".");
                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_30,mHolder,itemPos,3,144);
                double time_float = Double.parseDouble(s);
                listener.selectTime(formatTime(time_float),fixTime(time_float,".50",jobTimeInterval));
            }
        });

        mHolder.tv_min_45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = getTimeFromString24(mHolder.tv_min_45.getText().toString()).replaceAll(":",".");
                setExpandAndNotify(mHolder.ll_time_container,mHolder.tv_min_45,mHolder,itemPos,4,72);
                double time_float = Double.parseDouble(s);
                listener.selectTime(formatTime(time_float),fixTime(time_float,".75",jobTimeInterval));

            }
        });
    }

    /**
     * Parses with CustomerUtils.sdfTime24Hours and formats with sdfTime12Hr to build button
     * labels; on ParseException the trace is printed and the label becomes an empty string.
     */
    private String getTimeFromString12(String string_time)
    {
        Date date = null;
        String time_string = "";
        try {
            date = CustomerUtils.sdfTime24Hours.parse(string_time);
            time_string = CustomerUtils.sdfTime12Hr.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_string;
    }

    /**
     * Inverse of getTimeFromString12, applied to a button's label so the click handlers can turn
     * it back into a number.
     */
    private String getTimeFromString24(String string_time)
    {
        Date date = null;
        String time_string = "";
        try {
            date = CustomerUtils.sdfTime12Hr.parse(string_time);
            time_string = CustomerUtils.sdfTime24Hours.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_string;
    }

    /**
     * Makes position the single selected row, highlights the tapped button and records
     * button_position, expanding the row only when it is not the last one.
     */
    private void setExpandAndNotify(LinearLayout ll_container, TextView view, DetailsViewHolder holder, int position, int button_pos,int width)
    {
        if(position != mDataSet.size()-1)
        {
            // A row at or below 72 dp is collapsed, so the tap selects and expands it; a wider row
            // is already the expanded selection and only moves the highlight.
            if (CustomerUtils.pxToDp(ll_container.getWidth()) <= 72) {
                if (selected.isEmpty()) {
                    selected.add(position);
                } else {
                    int oldSelection = selected.get(0);
                    selected.clear();
                    selected.add(position);
                    // Rebinding the previous row makes onBindViewHolder draw it collapsed and
                    // unhighlighted, since it is no longer in selected.
                    notifyItemChanged(oldSelection);
                }
                // Quarters are shown before the width animation starts, so the new buttons appear
                // as the row widens.
                showQuarterly(holder, position);
                expandWidth(ll_container,width);
                resetButton(view, holder);
                button_position = button_pos;
                mWidth=width;
            } else {
                resetButton(view,holder);
                button_position=button_pos;
            }
        }else
        {
            // The last row is selected without expanding, and mWidth 72 keeps it one button wide
            // when it is rebound.
            resetButton(view,holder);
            button_position=button_pos;
            mWidth=72;
            if (selected.isEmpty()) {
                selected.add(position);
            } else {
                int oldSelection = selected.get(0);
                selected.clear();
                selected.add(position);
                notifyItemChanged(oldSelection);
            }
        }
    }

    /**
     * Shows the row's own quarter and every later quarter of the same hour, e.g. a :15 row shows
     * :15, :30 and :45. It labels all four buttons from the hour part, hidden ones included.
     */
    private void showQuarterly(DetailsViewHolder holder, int itemPos)
    {
        String value = String.valueOf(mDataSet.get(itemPos));
        String[] parts = value.split("\\.");

        if(parts.length != 0) {

            if (Integer.parseInt(parts[1]) == 0) {
                holder.tv_min_00.setVisibility(View.VISIBLE);
                holder.tv_min_15.setVisibility(View.VISIBLE);
                holder.tv_min_30.setVisibility(View.VISIBLE);
                holder.tv_min_45.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(parts[1]) == 15) {
                holder.tv_min_15.setVisibility(View.VISIBLE);
                holder.tv_min_00.setVisibility(View.GONE);
                holder.tv_min_30.setVisibility(View.VISIBLE);
                holder.tv_min_45.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(parts[1]) == 3) {
                holder.tv_min_30.setVisibility(View.VISIBLE);
                holder.tv_min_15.setVisibility(View.GONE);
                holder.tv_min_00.setVisibility(View.GONE);
                holder.tv_min_45.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(parts[1]) == 45) {
                holder.tv_min_45.setVisibility(View.VISIBLE);
                holder.tv_min_30.setVisibility(View.GONE);
                holder.tv_min_15.setVisibility(View.GONE);
                holder.tv_min_00.setVisibility(View.GONE);
            }
        }

        String time;
        if(! parts[0].equalsIgnoreCase("0"))
        {
            time = parts[0]+":30";
        }
        else
        {
            time = "00:30";
        }
        holder.tv_min_30.setText(getTimeFromString12(time));

        if(! parts[0].equalsIgnoreCase("0"))
        {
            time = parts[0]+":15";
        }
        else
        {
            time = "00:15";
        }
        holder.tv_min_15.setText(getTimeFromString12(time));

        if(! parts[0].equalsIgnoreCase("0"))
        {
            time = parts[0]+":00";
        }
        else
        {
            time = "00:00";
        }

        holder.tv_min_00.setText(getTimeFromString12(time));

        if(! parts[0].equalsIgnoreCase("0"))
        {
            time = parts[0]+":45";
        }
        else
        {
            time = "00:45";
        }
        holder.tv_min_45.setText(getTimeFromString12(time));
    }

    /**
     * Gives all four buttons gray text and a transparent background, so no quarter looks chosen.
     */
    private void setButtonNotSelected(DetailsViewHolder holder)
    {
        holder.tv_min_00.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_15.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_30.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_45.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));

        holder.tv_min_00.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_15.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_30.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_45.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Sets the width at once after converting dp to pixels; used during bind, where no animation
     * is wanted.
     */
    private void changeWidth(LinearLayout container, int width)
    {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = CustomerUtils.dp2pxInt(width);
        container.setLayoutParams(layoutParams);
    }

    /**
     * Starts a 700 ms ResizeWidthAnimation on the container with the dp width converted to pixels;
     * used only when a tap expands a collapsed row.
     */
    private void expandWidth(LinearLayout container,int width)
    {
        ResizeWidthAnimation widthAnimation = new ResizeWidthAnimation(container, CustomerUtils.dp2pxInt(width));
        widthAnimation.setDuration(700);
        container.startAnimation(widthAnimation);
    }

    /**
     * Going through toString gives BigDecimal the short decimal form rather than the binary
     * expansion, then it rounds half up to two places. E.g. 0.15000000000000036 becomes 0.15,
     * which lets formatTime compare with ==.
     */
    private Double round2(Double aDouble) {
        BigDecimal bd = new BigDecimal(aDouble.toString());
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Builds the end time: keeps the integer hour of time, appends quarter, adds jobTimeInterval
     * and prints two decimals with US symbols so the separator is a dot before it becomes ':'.
     * E.g. 9.15, ".25" and 2.5 give 11.75 and return "11:75", hundredths of an hour rather than
     * minutes. On any exception it reports to Crashlytics and returns an empty string.
     */
    private String fixTime(double time, String quarter, double jobTimeInterval)
    {
        double time_double = 0.0D;
        String time_string = "";
        try {
            String s_time = String.valueOf(time);
            String realTimeString = s_time.split("\\.")[0];

            time_double = Double.parseDouble(realTimeString + quarter);
            time_double += jobTimeInterval;
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            time_string = new DecimalFormat("#0.00",symbols).format(time_double);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return time_string.replaceAll("\\.",":");

    }

    /**
     * Turns an hour.minute number into "H:MM"; values up to 0.99 give "00:" plus the minutes.
     * Above that the hour comes from the cast and the minutes from time % hours, e.g. 9.15 % 9 is
     * about 0.15000000000000036, rounded to 0.15, giving "9:15". 9.3 % 9 rounds to 0.3, which
     * equals 0.30, giving "9:30". Any other fraction falls through to ":45".
     */
    private String formatTime(double time)
    {
        String format_time = "";

        double minute;
        if(time <= 0.99)
        {
            Log.i(TAG, "formatTime: time"+time);
            if(round2(time) == 0.00)
            {
                format_time = "00:00";
            }
            else if(round2(time) == 0.15)
            {
                format_time = "00:15";
            }
            else if(round2(time) == 0.30)
            {
                format_time = "00:30";
            }
            else if(round2(time) == 0.45)
            {
                format_time = "00:45";
            }
            else
            {
                format_time = "00:45";
            }
        }
        else
        {
            int hours = (int) time;
            minute = time % hours;
            Log.i(TAG, "formatTime: "+round2(minute));
            if(round2(minute) == 0.00)
            {
                format_time = hours+":"+"00";
            }
            else if(round2(minute) == 0.15)
            {
                format_time = hours+":"+"15";
            }
            else if(round2(minute) == 0.30)
            {
                format_time = hours+":"+"30";
            }
            else if(round2(minute) == 0.45)
            {
                format_time = hours+":"+"45";
            }
            else
            {
                format_time = hours+":"+"45";
            }

        }
        return format_time;

    }

    /**
     * Applies the selected style to one button without touching the other three.
     */
    private void setBackgroundButton(TextView view)
    {
        view.setTextColor(ContextCompat.getColor(activity, R.color.white));
        view.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bule_selected));
    }

    /**
     * Clears the style of all four buttons, then marks view, so only one quarter in the row is
     * ever highlighted after a tap.
     */
    private void resetButton(TextView view, DetailsViewHolder holder)
    {
        holder.tv_min_00.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_15.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_30.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));
        holder.tv_min_45.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_666));

        holder.tv_min_00.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_15.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_30.setBackgroundColor(Color.TRANSPARENT);
        holder.tv_min_45.setBackgroundColor(Color.TRANSPARENT);

        view.setTextColor(ContextCompat.getColor(activity, R.color.white));
        view.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bule_selected));


    }

    @Override
        public int getItemCount() {
            return mDataSet.size();
        }

    /**
     * Caches the row's four quarter buttons and the container whose width is changed on selection.
     */
    private class DetailsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_time_container;
        TextView tv_min_00, tv_min_15, tv_min_30, tv_min_45;

        private DetailsViewHolder(View itemView) {
            super(itemView);
            tv_min_00 = itemView.findViewById(R.id.tv_min_00);
            tv_min_15 = itemView.findViewById(R.id.tv_min_15);
            tv_min_30 = itemView.findViewById(R.id.tv_min_30);
            tv_min_45 = itemView.findViewById(R.id.tv_min_45);
            ll_time_container = itemView.findViewById(R.id.ll_time_container);

        }
    }
}
