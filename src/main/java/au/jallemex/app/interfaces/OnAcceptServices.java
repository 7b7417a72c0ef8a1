package au.jallemex.app.interfaces;

/**
 * Told when the booking's services were accepted at the server.
 */
public interface OnAcceptServices {
    void onSuccess();
}
