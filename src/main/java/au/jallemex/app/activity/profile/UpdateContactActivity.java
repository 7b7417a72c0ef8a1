/*
 * Fills the section form with eight fields from the profile's UserProfileObject: the address
 * parts, email1 and mobile1. send posts them with editAddressAndContact, and saved copies each
 * field's entered value back into the same object.
 */
package au.jallemex.app.activity.profile;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;

import okhttp3.FormBody;

/**
 * Edits the contractor's address, email and mobile.
 */
public class UpdateContactActivity extends UpdateProfileSectionActivity {

    @Override
    int getTitleId() {
        return R.string.contacts;
    }

    @Override
    void addFields() {
        ProfileResponse.UserProfileObject object = profileResponse.getUserProfileObject();
        // Each key is both the form name sent to the server and the key that saved reads back with
        // value.
        addField("unit_lot_number", R.string.unit_lot_number, object.getUnit_lot_number());
        addField("street_number", R.string.street_number, object.getStreet_number());
        addField("street_address", R.string.street_address, object.getStreet_address());
        addField("suburb", R.string.suburb, object.getSuburb());
        addField("state", R.string.state, object.getState());
        addField("postcode", R.string.postcode, object.getPostcode());
        addField("email1", R.string.email, object.getEmail1());
        addField("mobile1", R.string.mobile, object.getMobile1());
    }

    @Override
    boolean send(FormBody.Builder form) {
        MsgProfileResponse response = RequestWrapper.editAddressAndContact(form);
        msg = response != null ? response.getMsg() : null;
        // getAuthrezed returns a nullable Boolean here, so null is checked before unboxing. A null
        // or false authorisation, or a type other than success, counts as failure.
        return response != null && response.getAuthrezed() != null && response.getAuthrezed()
                && response.getType() == Utils.MessageType.success;
    }

    @Override
    void saved() {
        ProfileResponse.UserProfileObject object = profileResponse.getUserProfileObject();
        // Writes into profileResponse in place, field by field, under the same keys that addFields
        // used.
        object.setUnit_lot_number(value("unit_lot_number"));
        object.setStreet_number(value("street_number"));
        object.setStreet_address(value("street_address"));
        object.setSuburb(value("suburb"));
        object.setState(value("state"));
        object.setPostcode(value("postcode"));
        object.setEmail1(value("email1"));
        object.setMobile1(value("mobile1"));
    }
}
