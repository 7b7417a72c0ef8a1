/*
 * Shows the app's messages to the user. Most methods look up their title and text in string
 * resources and pass them to showMessage, which shows a General_dialog on the screen stored in
 * MainApplication.sLastActivity. The validation variant does the same without a title. The
 * AlertDialog helpers take the activity directly instead, and the two-button one keeps its dialog
 * in a static field so that dismissDialog can close it later. The ring-progress pair swaps a
 * button for its progress bar through the view's message queue.
 */
package au.jallemex.app.Utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.UpdateAction;

import com.google.android.material.snackbar.Snackbar;
import android.app.Activity;
import android.widget.Button;


/**
 * Messages shown through General_dialog on the last resumed screen. Safe to call from the
 * network threads: the dialog is posted to the UI thread.
 */
public class MsgWrapper {

    public static void showMessage(final String title, final String message) {
        // With no current screen, or one that is not a FragmentActivity, the message is dropped.
        if (!(MainApplication.sLastActivity instanceof FragmentActivity))
            return;
        final FragmentActivity activity = (FragmentActivity) MainApplication.sLastActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is checked on the UI thread just before showing. Showing a fragment on a
                // finishing screen, or on one whose state is already saved, would throw, so the
                // message is dropped instead.
                if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved())
                    return;
                // General_dialog reads the isMsgWrapper flag, together with type and message, as
                // the arguments for a titled message.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMsgWrapper", true);
                bundle.putString("type", title);
                bundle.putString("message", message);
                General_dialog dialog = new General_dialog();
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "MsgWrapper");
            }
        });
    }

    public static void MsgInternetIsOfflineBookingService() {
        showMessage(string(R.string.offline_title), string(R.string.offline_booking_service_message));
    }

    public static void MsgInternetIsOfflineRequestAccess() {
        showMessage(string(R.string.offline_title), string(R.string.offline_request_access_message));
    }

    public static void MsgGoogleMapNotSupported() {
        showMessage(string(R.string.Error), string(R.string.google_maps_not_supported));
    }

    /**
     * This is another name for the generic server error message.
     */
    public static void MsgServerErrors() {
        MsgWrongFromServer();
    }


    /**
     * The booking waits for an update: asks to update it first.
     */
    public static void updateRequiredDialog(final UpdateAction updateAction) {
        // The dialog is built on the last stored screen, with no thread switch and no null check.
        // Call it from the UI thread while a screen is showing.
        new AlertDialog.Builder(MainApplication.sLastActivity)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the dialog itself, and the button's own click
                        // handling dismisses it afterwards.
                        updateAction.onUpdate(dialog);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showNotAuthorizedDialog() {
        showMessage(string(R.string.not_authorized_title), string(R.string.not_authorized_message));
    }

    public static void MsgInternetIsOffline() {
        showMessage(string(R.string.offline_title), string(R.string.offline_message));
    }

    public static void MsgNoInternetConnection() {
        showMessage(string(R.string.offline_title), string(R.string.no_internet_message));
    }

    public static void MsgWrongFromServer() {
        showMessage(string(R.string.server_error_title), string(R.string.server_error_message));
    }

    public static void MsgDeviceNotSupportCamera() {
        showMessage(string(R.string.Error), string(R.string.device_not_support_camera));
    }

    /**
     * Strings are resolved through the application context, so building the text needs no screen.
     */
    private static String string(int id) {
        return MainApplication.getContext().getString(id);
    }

    /**
     * A button's progress ring: the ring shows in place of the button. Safe to call from the
     * network threads.
     */
    public static void showRingProgress(final ProgressBar progressBar, final View button) {
        // post runs the change on the progress bar's UI thread, which is why network threads may
        // call it. The button becomes INVISIBLE rather than GONE, so the layout keeps the button's
        // space.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void dismissRingProgress(final ProgressBar progressBar, final View button) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // The bar is taken out of the layout here, while showRingProgress keeps the
                // button's space reserved.
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void MsgshowErrorDialog(String title, String message) {
        showMessage(title, message);
    }

    /**
     * A message without a title.
     */
    public static void MsgShowValidationDialog(final String message) {
        if (!(MainApplication.sLastActivity instanceof FragmentActivity))
            return;
        final FragmentActivity activity = (FragmentActivity) MainApplication.sLastActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These are the same checks as in showMessage.
                if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved())
                    return;
                Bundle bundle = new Bundle();
                // This flag makes General_dialog show the message alone, without a type.
                bundle.putBoolean("isMsgWrapperWithoutTitle", true);
                bundle.putString("message", message);
                General_dialog dialog = new General_dialog();
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "MsgWrapper");
            }
        });
    }

    /**
     * Closes the dialog shown last by showAlertDialog, if any.
     */
    public static void dismissDialog() {
        // Only the dialog last shown by the two-button showAlertDialog is tracked. Once a newer
        // one replaces it, an older dialog can't be reached from here.
        if (lastAlertDialog != null && lastAlertDialog.isShowing())
            lastAlertDialog.dismiss();
        // The field is cleared even when the dialog was already closed, so a second call does
        // nothing.
        lastAlertDialog = null;
    }

    private static AlertDialog lastAlertDialog;

    /**
     * Asks a question with two buttons and returns the positive one, for its caller to set what
     * it does; the negative one closes the dialog.
     */
    public static Button showAlertDialog(String title, String message, String positive, String negative, Activity activity) {
        // show() is called directly, so this must run on the UI thread. With a null positive
        // listener, a click only closes the dialog, unless the caller sets its own click listener
        // on the returned button.
        lastAlertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .show();
        // getButton returns a button only after show(), which is why the dialog is shown before
        // the lookup.
        return lastAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }


    public static void MsgInternetIsOfflinePayments() {
        showMessage(string(R.string.offline_title), string(R.string.offline_payments_message));
    }


    /**
     * A message with its title over the given screen.
     */
    public static void showAlertDialog(String title, String message, android.app.Activity activity) {
        // The activity comes from the caller rather than from sLastActivity. The post to the UI
        // thread lets any thread call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This uses the AndroidX AlertDialog, which needs an AppCompat theme on the
                // activity.
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /**
     * An error with a title, closed by the dialog's own OK button (the label asked for is not used).
     */
    public static void MsgshowErrorDialog(String title, String message, String button) {
        showMessage(title, message);
    }

}
