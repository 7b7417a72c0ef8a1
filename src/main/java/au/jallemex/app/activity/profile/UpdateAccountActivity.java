/*
 * Fills the section form from the profile's contractor info under the form names business_name,
 * abn and acn, and sends it with EditBusinessInfo. saved copies the entered values back into that
 * same contractor info.
 */
package au.jallemex.app.activity.profile;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;

import okhttp3.FormBody;

/**
 * Edits the business details of the contractor's account: business name, ABN and ACN.
 */
public class UpdateAccountActivity extends UpdateProfileSectionActivity {

    @Override
    int getTitleId() {
        return R.string.account;
    }

    @Override
    void addFields() {
        ProfileResponse.ContractorInfo info = profileResponse.getContractorInfo();
        addField("business_name", R.string.business_name, info.getBusinessName());
        addField("abn", R.string.abn, info.getAbn());
        addField("acn", R.string.acn, info.getAcn());
    }

    @Override
    boolean send(FormBody.Builder form) {
        MsgTypeResponse response = RequestWrapper.EditBusinessInfo(form);
        // The server's message is kept even on failure; with no reply, msg is null.
        msg = response != null ? response.getMsg() : null;
        // Success needs a reply that is authorised and of type success; any other reply counts as
        // a failure.
        return response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success;
    }

    @Override
    void saved() {
        ProfileResponse.ContractorInfo info = profileResponse.getContractorInfo();
        info.setBusinessName(value("business_name"));
        info.setAbn(value("abn"));
        info.setAcn(value("acn"));
    }
}
