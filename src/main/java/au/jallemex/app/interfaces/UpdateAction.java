package au.jallemex.app.interfaces;

import android.content.DialogInterface;

/**
 * Told when the user chooses to update a booking that waits for an update.
 */
public interface UpdateAction {
    void onUpdate(DialogInterface dialogInterface);
}
