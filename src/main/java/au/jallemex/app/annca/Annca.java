/*
 * Starts CameraActivity for a result, with the configuration's media action and selected image
 * size as the "media_action" and "selected_image_size" extras. It launches through the
 * configuration's fragment when one is set and through its activity otherwise, each time with the
 * configuration's request code.
 */
package au.jallemex.app.annca;

import android.content.Intent;

import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.annca.internal.ui.CameraActivity;

/**
 * The app's camera: takes one photo and returns its path to the calling screen under
 * "file_path_arg", with the configuration's request code.
 */
public class Annca {
    private final AnncaConfiguration configuration;
    private final boolean isGallery;
    private final boolean isMultiple;

    public Annca(AnncaConfiguration configuration, boolean isGallery, boolean isMultiple) {
        this.configuration = configuration;
        this.isGallery = isGallery;
        this.isMultiple = isMultiple;
    }

    public void launchCamera() {
        Intent intent = new Intent(configuration.getActivity(), CameraActivity.class);
        intent.putExtra("media_action", configuration.getMediaAction());
        intent.putExtra("selected_image_size", configuration.getSelectedImageSize());
        // Launching from the fragment sends the result to the fragment's own onActivityResult
        // instead of the activity's.
        if (configuration.getFragment() != null) {
            configuration.getFragment().startActivityForResult(intent, configuration.getRequestCode());
        } else {
            configuration.getActivity().startActivityForResult(intent, configuration.getRequestCode());
        }
    }
}
