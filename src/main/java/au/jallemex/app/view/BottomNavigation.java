/*
 * A horizontal bar of three equal-width text items, built in code when the view is inflated, each
 * opening one contractor screen. The current screen is found by testing the bar's context against
 * each target class. Tapping the item of the screen already shown does nothing. setSelectedItem
 * colours that item with the highlight colour and the others grey. The host screen has to call
 * setSelectedItem itself, because the constructor leaves the default text colour.
 */
package au.jallemex.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.jallemex.app.R;
import au.jallemex.app.activity.BottomBarMessagesActivity;
import au.jallemex.app.activity.ComplaintsActivity;
import au.jallemex.app.activity.ContractorDashBoardNew;

/**
 * The contractor's bottom bar: the day's bookings, the complaints and the messages; the current
 * screen's item is highlighted.
 */
public class BottomNavigation extends LinearLayout {
    private final TextView tvHome, tvComplaints, tvMessages;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creation order is display order: home, complaints, messages.
        tvHome = item(R.string.hometabs_home, ContractorDashBoardNew.class);
        tvComplaints = item(R.string.hometabs_complaints, ComplaintsActivity.class);
        tvMessages = item(R.string.hometabs_messages, BottomBarMessagesActivity.class);
    }

    private TextView item(int label, final Class<?> screen) {
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 24, 0, 24);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screen is started only when the context is not already that activity, so
                // tapping the current item never adds a copy.
                if (!screen.isInstance(getContext()))
                    getContext().startActivity(new Intent(getContext(), screen));
            }
        });
        // A width of 0 with weight 1 splits the bar's width equally among the three items.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    /**
     * Highlights the item of the screen this bar is on.
     */
    public void setSelectedItem() {
        int selected = ContextCompat.getColor(getContext(), R.color.color_2d758b);
        int other = ContextCompat.getColor(getContext(), R.color.color_gray_9e);
        tvHome.setTextColor(getContext() instanceof ContractorDashBoardNew ? selected : other);
        tvComplaints.setTextColor(getContext() instanceof ComplaintsActivity ? selected : other);
        tvMessages.setTextColor(getContext() instanceof BottomBarMessagesActivity ? selected : other);
    }
}
