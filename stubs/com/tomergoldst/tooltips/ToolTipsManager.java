package com.tomergoldst.tooltips;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for tomergoldst's tooltips library (ToolTipsManager), which is not served here: shows a
 * tip as a plain TextView added to the tip's parent, and removes it again by its anchor.
 */
public class ToolTipsManager {
    private final Map<View, TextView> shown = new HashMap<>();

    public void show(ToolTip toolTip) {
        findAndDismiss(toolTip.anchor);
        TextView tip = new TextView(toolTip.context);
        tip.setText(toolTip.message);
        tip.setBackgroundColor(toolTip.backgroundColor);
        if (toolTip.textAppearance != 0)
            tip.setTextAppearance(toolTip.textAppearance);
        toolTip.parent.addView(tip);
        shown.put(toolTip.anchor, tip);
    }

    public boolean findAndDismiss(View anchor) {
        TextView tip = shown.remove(anchor);
        if (tip == null)
            return false;
        if (tip.getParent() != null)
            ((android.view.ViewGroup) tip.getParent()).removeView(tip);
        return true;
    }
}
