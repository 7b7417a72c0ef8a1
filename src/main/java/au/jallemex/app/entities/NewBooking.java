package au.jallemex.app.entities;

/**
 * The booking being made in the booking wizard.
 */
public class NewBooking {

    public enum WorkType {
        residential, commercial
    }
}
