package com.tomergoldst.tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for tomergoldst's tooltips library (ToolTip), which is not served here: the tip's
 * anchor, parent and text, with the builder members the app calls.
 */
public class ToolTip {
    final Context context;
    final View anchor;
    final ViewGroup parent;
    final String message;
    int backgroundColor;
    int textAppearance;

    private ToolTip(Builder builder) {
        context = builder.context;
        anchor = builder.anchor;
        parent = builder.parent;
        message = builder.message;
        backgroundColor = builder.backgroundColor;
        textAppearance = builder.textAppearance;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final ViewGroup parent;
        private final String message;
        private int backgroundColor;
        private int textAppearance;

        /**
         * The position argument is ignored here, unlike the library, which uses it to place the
         * tip.
         */
        public Builder(Context context, View anchor, ViewGroup parent, String message, int position) {
            this.context = context;
            this.anchor = anchor;
            this.parent = parent;
            this.message = message;
        }

        /**
         * Ignores the alignment, unlike the library.
         */
        public Builder setAlign(int align) {
            return this;
        }

        /**
         * Ignores the gravity, unlike the library.
         */
        public Builder setGravity(int gravity) {
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextAppearance(int textAppearance) {
            this.textAppearance = textAppearance;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
