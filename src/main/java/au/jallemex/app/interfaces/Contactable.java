package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.CustomerContact;

/**
 * A screen told which customer contact was chosen, and when the booking's contacts changed.
 */
public interface Contactable {
    void customerContactId(int id, String name);

    void refreshBookingContacts(CustomerContact contact);

    void refreshBookingServices();
}
