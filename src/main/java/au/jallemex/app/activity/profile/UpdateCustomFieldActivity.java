/*
 * Builds one text field per company custom field, keyed "custom_field_" plus its attribute id,
 * hinted with the field's name, and prefilled with the user's stored value for that attribute.
 * send adds the access token and item type "user", then posts with
 * getCompanyFieldworkerCustomFields. saved rebuilds the user's custom-field list from the entered
 * values.
 */
package au.jallemex.app.activity.profile;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.CustomerCustomField;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Edits the fieldworker's values of the company's custom fields, one text per field. A field's
 * form name is "custom_field_" and its attribute id.
 */
public class UpdateCustomFieldActivity extends UpdateProfileSectionActivity {

    @Override
    int getTitleId() {
        return R.string.custom_fields;
    }

    @Override
    void addFields() {
        // With no company fields, the form gets no fields at all.
        if (profileResponse.getCompany_custom_fields() == null)
            return;
        for (CustomerCustomField field : profileResponse.getCompany_custom_fields()) {
            String value = "";
            // Scans the user's values for a matching attribute id. If several match, the last
            // one's first value wins; a field with no match stays empty.
            if (profileResponse.getCustom_fields() != null)
                for (CustomerCustomField userField : profileResponse.getCustom_fields())
                    if (userField.getAttribute_id() == field.getAttribute_id() && userField.getCustomerCustomFieldValues() != null
                            && !userField.getCustomerCustomFieldValues().isEmpty())
                        value = userField.getCustomerCustomFieldValues().get(0);
            addField("custom_field_" + field.getAttribute_id(), R.string.custom_fields, value);
            // Every field shares the custom_fields label, so the hint carries each field's own
            // name. For example, attribute 7 is looked up as "custom_field_7".
            fields.get("custom_field_" + field.getAttribute_id()).setHint(field.getAttribute_name());
        }
    }

    @Override
    boolean send(FormBody.Builder form) {
        form.add("access_token", MainApplication.getLoginUser().getAccess_token());
        form.add("item_type", "user");
        MsgTypeResponse response = RequestWrapper.getCompanyFieldworkerCustomFields(form);
        msg = response != null ? response.getMsg() : null;
        return response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success;
    }

    @Override
    void saved() {
        // One entry per company field, each with a single value, in the company's order.
        ArrayList<CustomerCustomField> values = new ArrayList<>();
        for (CustomerCustomField field : profileResponse.getCompany_custom_fields()) {
            ArrayList<String> fieldValues = new ArrayList<>();
            fieldValues.add(value("custom_field_" + field.getAttribute_id()));
            values.add(new CustomerCustomField(field.getAttribute_id(), field.getAttribute_name(), fieldValues));
        }
        if (profileResponse.getCustom_fields() == null) {
            profileResponse.setCustom_fields(values);
            return;
        }
        // An existing list is emptied and refilled in place rather than replaced, so anything
        // holding that list sees the new values.
        profileResponse.getCustom_fields().clear();
        profileResponse.getCustom_fields().addAll(values);
    }
}
