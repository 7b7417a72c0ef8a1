package au.jallemex.customer.db;

/**
 * One address prediction: the place id to fetch its details by, and the text shown.
 */
public class PlaceAutocomplete {
    public CharSequence placeId;
    public CharSequence description;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
