package au.jallemex.app.interfaces;

/**
 * Told when the connection comes and goes.
 */
public interface OnInternetChangeListener {
    void OnInternetOn();

    void OnInternetOff();
}
