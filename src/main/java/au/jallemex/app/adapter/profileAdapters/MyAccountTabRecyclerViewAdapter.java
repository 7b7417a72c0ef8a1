/*
 * Renders one flat list of mixed rows kept in two parallel lists, the row objects and their kinds,
 * so a row's kind picks both its layout in onCreateViewHolder and how onBindViewHolder fills it.
 * Entries are bound by their class in bindEntry. A footer finds its section by walking back to the
 * nearest header in sectionOf and comparing that header's text with localized strings. Edit and
 * add screens are started with request codes from MainProfileFragment, passing the tapped
 * insurance or licence in the intent.
 */
package au.jallemex.app.adapter.profileAdapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.profile.UpdateInsuranceActivity;
import au.jallemex.app.activity.profile.UpdateLicenceActivity;
import au.jallemex.app.api.respone.profile.ContractorAgreements;
import au.jallemex.app.api.respone.profile.ContractorEmployeeResponse;
import au.jallemex.app.api.respone.profile.ContractorInsuranceResponse;
import au.jallemex.app.api.respone.profile.ContractorLicenceResponse;
import au.jallemex.app.api.respone.profile.ContractorOwnerResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.fragment.profilefragments.MainProfileFragment;

import java.io.Serializable;
import java.util.List;

/**
 * The sections of the account tab: insurance, licences, owners, employees and agreements. types
 * gives each row's kind at the same index: 0 a section header, 1 an entry, 2 the "none" text and
 * 3 the section's footer. Tapping an insurance or a licence opens it for editing, and the footer
 * of those two sections adds one; the edit screens are started through the current activity, which
 * hands their results to MainProfileFragment.
 */
public class MyAccountTabRecyclerViewAdapter extends RecyclerView.Adapter<MyAccountTabRecyclerViewAdapter.ViewHolder> {
    /**
     * Row objects: a String for header, none and footer rows, and a response object for entry
     * rows.
     */
    private final List<Serializable> alltools;
    /**
     * Row kinds, read index for index against alltools.
     */
    private final List<Integer> types;

    public MyAccountTabRecyclerViewAdapter(List<Serializable> alltools, List<Integer> types) {
        this.alltools = alltools;
        this.types = types;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubtitle;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvSubtitle = view.findViewById(R.id.tv_subtitle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        // Only the shorter list's length is shown, so the index lookups stay in range; for
        // example, 5 objects and 4 kinds give 4 rows.
        return Math.min(alltools.size(), types.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Kind 3, and any value outside 0 to 2, gets the footer layout.
        switch (viewType) {
            case 0:
                layout = R.layout.item_my_account_header;
                break;
            case 1:
                layout = R.layout.item_my_account_entry;
                break;
            case 2:
                layout = R.layout.item_my_account_none;
                break;
            default:
                layout = R.layout.item_my_account_footer;
                break;
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Object item = alltools.get(position);
        // Cleared first because a recycled entry holder may still hold another row's edit
        // listener, and owner, employee and agreement entries set none of their own.
        holder.itemView.setOnClickListener(null);
        switch (types.get(position)) {
            case 0:
            case 2:
                // Header and none rows show the object itself, so it must be a String or the cast
                // throws.
                holder.tvTitle.setText((String) item);
                break;
            case 1:
                bindEntry(holder, item);
                break;
            case 3:
                // Only insurance and licences are added from here.
                final String section = sectionOf(position);
                boolean isInsurance = section.equals(string(R.string.insurance));
                boolean isLicence = section.equals(string(R.string.licence_registration));
                // The visibility is set on every bind, so a footer holder reused for another
                // section never keeps a stale state; with neither section the button is hidden,
                // and its text falls back to add_licence unseen.
                holder.tvTitle.setVisibility(isInsurance || isLicence ? View.VISIBLE : View.GONE);
                holder.tvTitle.setText(isInsurance ? R.string.add_insurance : R.string.add_licence);
                holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The section is compared again at click time; the else branch can only be
                        // reached from a licence footer, because other footers are hidden.
                        if (section.equals(string(R.string.insurance))) {
                            Intent intent = new Intent(MainApplication.sLastActivity, UpdateInsuranceActivity.class);
                            intent.putExtra("isNew", true);
                            MainApplication.sLastActivity.startActivityForResult(intent, MainProfileFragment.REQUEST_UPDATE_INSURANCE);
                        } else {
                            Intent intent = new Intent(MainApplication.sLastActivity, UpdateLicenceActivity.class);
                            intent.putExtra("isNew", true);
                            MainApplication.sLastActivity.startActivityForResult(intent, MainProfileFragment.REQUEST_UPDATE_LICENCE);
                        }
                    }
                });
                break;
        }
    }

    private void bindEntry(ViewHolder holder, final Object item) {
        // Each entry class is matched in turn; an item of any other class leaves the holder's text
        // as it was.
        if (item instanceof ContractorInsuranceResponse) {
            final ContractorInsuranceResponse insurance = (ContractorInsuranceResponse) item;
            holder.tvTitle.setText(insurance.getInsurance_type() + " " + insurance.getInsurance_policy_number());
            // A null expiry leaves the subtitle empty; otherwise it reads "Expires " plus the date
            // in Utils.sdfDateProfile's format.
            holder.tvSubtitle.setText(insurance.getInsurance_policy_expiry() != null
                    ? string(R.string.expires) + " " + Utils.sdfDateProfile.format(insurance.getInsurance_policy_expiry()) : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainApplication.sLastActivity, UpdateInsuranceActivity.class);
                    intent.putExtra("isNew", false);
                    // Insurance passes both its id and the whole object, while the licence branch
                    // below passes only the object.
                    intent.putExtra("insuranceId", insurance.getId());
                    intent.putExtra("insurance", insurance);
                    MainApplication.sLastActivity.startActivityForResult(intent, MainProfileFragment.REQUEST_UPDATE_INSURANCE);
                }
            });
        } else if (item instanceof ContractorLicenceResponse) {
            final ContractorLicenceResponse licence = (ContractorLicenceResponse) item;
            // Only a type equal to "trade", ignoring case, reads as a trade licence; any other
            // value, null included, reads as a driver licence.
            String type = "trade".equalsIgnoreCase(licence.getType()) ? string(R.string.trade_licence) : string(R.string.driver_licence);
            holder.tvTitle.setText(type + " " + licence.getLicenceNumber());
            holder.tvSubtitle.setText(licence.getLicenceExpiry() != null
                    ? string(R.string.expires) + " " + Utils.sdfDateProfile.format(licence.getLicenceExpiry()) : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainApplication.sLastActivity, UpdateLicenceActivity.class);
                    intent.putExtra("isNew", false);
                    intent.putExtra("licenceObject", licence);
                    MainApplication.sLastActivity.startActivityForResult(intent, MainProfileFragment.REQUEST_UPDATE_LICENCE);
                }
            });
        } else if (item instanceof ContractorOwnerResponse) {
            ContractorOwnerResponse owner = (ContractorOwnerResponse) item;
            holder.tvTitle.setText(owner.getName());
            holder.tvSubtitle.setText(owner.getPosition());
        } else if (item instanceof ContractorEmployeeResponse) {
            ContractorEmployeeResponse employee = (ContractorEmployeeResponse) item;
            holder.tvTitle.setText(employee.getName());
            holder.tvSubtitle.setText(employee.getPosition());
        } else if (item instanceof ContractorAgreements) {
            ContractorAgreements agreement = (ContractorAgreements) item;
            holder.tvTitle.setText(agreement.getTitle());
            holder.tvSubtitle.setText(agreement.getAccepted_date() != null
                    ? Utils.sdfDateProfile.format(agreement.getAccepted_date()) : "");
        }
    }

    /**
     * The header of the section a row belongs to.
     */
    private String sectionOf(int position) {
        // Walks back from the row to the nearest header, e.g. kinds [0, 1, 1, 3] take the footer
        // at index 3 back to index 0. With no header above it, "" is returned, which matches
        // neither section, so the footer stays hidden.
        for (int i = position; i >= 0; i--)
            if (types.get(i) == 0)
                return (String) alltools.get(i);
        return "";
    }

    private static String string(int id) {
        // Uses the application context, so labels resolve without a reference to any activity.
        return MainApplication.getContext().getString(id);
    }
}
