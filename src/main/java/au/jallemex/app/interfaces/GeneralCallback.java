package au.jallemex.app.interfaces;

/**
 * Reports the end of a dialog's or a screen's action to its host.
 */
public interface GeneralCallback {
    void onSuccess();

    void onSuccess(int value);

    void onFailed();
}
