package au.jallemex.app.interfaces;

/**
 * A host that General_dialog reports a check-out's OK to, with the booking it was about.
 */
public interface DialogActionBookingList {
    void okLister(int bookingId);
}
