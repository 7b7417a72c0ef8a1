/*
 * Holds the settings of one camera launch in final fields, made only through the nested Builder
 * because the constructor is private. The builder takes the result receiver and request code up
 * front, and optional setters fill in the media action, result behaviour and image size. Any
 * setter that is never called leaves its value at 0, and build copies every value across.
 */
package au.jallemex.app.annca.internal.configuration;

import android.app.Activity;

/**
 * What the camera is opened for: the screen that receives the photo, its request code, and how
 * many photos that screen already holds.
 */
public class AnncaConfiguration {
    private final Activity activity;
    /**
     * Null unless the builder's fragment constructor was used; Annca launches through the fragment
     * whenever this is set.
     */
    private final androidx.fragment.app.Fragment fragment;
    private final int requestCode;
    private final int mediaAction;
    private final int mediaResultBehaviour;
    private final int selectedImageSize;

    /**
     * Copies plain values, so calling setters on the builder after build does not change a
     * configuration already made, and each build returns a new instance.
     */
    private AnncaConfiguration(Builder builder) {
        activity = builder.activity;
        fragment = builder.fragment;
        requestCode = builder.requestCode;
        mediaAction = builder.mediaAction;
        mediaResultBehaviour = builder.mediaResultBehaviour;
        selectedImageSize = builder.selectedImageSize;
    }

    public androidx.fragment.app.Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMediaAction() {
        return mediaAction;
    }

    public int getSelectedImageSize() {
        return selectedImageSize;
    }

    public static class Builder {
        private final Activity activity;
        private androidx.fragment.app.Fragment fragment;
        private final int requestCode;
        private int mediaAction;
        private int mediaResultBehaviour;
        private int selectedImageSize;

        public Builder(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        /**
         * The photo goes back to the fragment's onActivityResult.
         */
        public Builder(androidx.fragment.app.Fragment fragment, int requestCode) {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // this constructor only works while it is attached; the host activity is kept as the
            // launch context.
            this(fragment.requireActivity(), requestCode);
            this.fragment = fragment;
        }

        // 101 takes a photo.
        public Builder setMediaAction(int mediaAction) {
            this.mediaAction = mediaAction;
            return this;
        }

        // 1 returns the photo to the caller.
        public Builder setMediaResultBehaviour(int mediaResultBehaviour) {
            this.mediaResultBehaviour = mediaResultBehaviour;
            return this;
        }

        public Builder setSelectedImageSize(int selectedImageSize) {
            this.selectedImageSize = selectedImageSize;
            return this;
        }

        public AnncaConfiguration build() {
            return new AnncaConfiguration(this);
        }
    }
}
