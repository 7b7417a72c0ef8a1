/*
 * Fills the section form from the contractor info's account name, BSB and account number, and
 * sends it with EditBankInfo. saved writes the entered values back into the same contractor info
 * object.
 */
package au.jallemex.app.activity.profile;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;

import okhttp3.FormBody;

/**
 * Edits the bank account the contractor is paid into.
 */
public class UpdateBankActivity extends UpdateProfileSectionActivity {

    @Override
    int getTitleId() {
        return R.string.bank_account;
    }

    @Override
    void addFields() {
        ProfileResponse.ContractorInfo info = profileResponse.getContractorInfo();
        // Form names double as the keys that value reads back in saved, so both spellings,
        // including "acount_name", must match.
        addField("acount_name", R.string.account_name, info.getAcount_name());
        addField("bsb", R.string.bsb, info.getBsb());
        addField("account_number", R.string.account_number, info.getAccount_number());
    }

    @Override
    boolean send(FormBody.Builder form) {
        MsgTypeResponse response = RequestWrapper.EditBankInfo(form);
        msg = response != null ? response.getMsg() : null;
        // Only an authorised reply of type success counts; a null reply fails and leaves msg null.
        return response != null && response.isAuthrezed() && response.getType() == Utils.MessageType.success;
    }

    @Override
    void saved() {
        ProfileResponse.ContractorInfo info = profileResponse.getContractorInfo();
        info.setAcount_name(value("acount_name"));
        info.setBsb(value("bsb"));
        info.setAccount_number(value("account_number"));
    }
}
