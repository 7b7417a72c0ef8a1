/*
 * Binds each CustomerCustomField to a title-and-subtitle row: the attribute name as the title and
 * its values joined as the subtitle. The edit flag is fixed at construction, so either every row
 * is tappable or none is.
 */
package au.jallemex.app.adapter.customercustomattribute;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.activity.profile.UpdateCustomFieldActivity;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.fragment.profilefragments.MainProfileFragment;

import java.util.ArrayList;

/**
 * The company's custom fields with the fieldworker's values. When editable, tapping a field opens
 * UpdateCustomFieldActivity through the current activity.
 */
public class ProfileCustomerCustomFieldAdapter extends RecyclerView.Adapter<ProfileCustomerCustomFieldAdapter.ViewHolder> {
    private final ArrayList<CustomerCustomField> fields;
    private final Activity activity;
    private final boolean isEditable;

    public ProfileCustomerCustomFieldAdapter(ArrayList<CustomerCustomField> fields, Activity activity, boolean isEditable) {
        this.fields = fields;
        this.activity = activity;
        this.isEditable = isEditable;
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder uses only the entry layout's tv_title and tv_subtitle.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomerCustomField field = fields.get(position);
        holder.tvTitle.setText(field.getAttribute_name());
        // Values are joined with a comma and a space, so [Red, Blue] shows "Red, Blue"; a null
        // list leaves the subtitle empty.
        holder.tvSubtitle.setText(field.getCustomerCustomFieldValues() != null
                ? TextUtils.join(", ", field.getCustomerCustomFieldValues()) : "");
        if (isEditable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built on the adapter's activity but started from
                    // MainApplication.sLastActivity, so the result with REQUEST_EDIT_CUSTOM_FIELD
                    // reaches whichever activity is current. It carries no extras, so every row
                    // opens the same screen.
                    MainApplication.sLastActivity.startActivityForResult(new Intent(activity, UpdateCustomFieldActivity.class),
                            MainProfileFragment.REQUEST_EDIT_CUSTOM_FIELD);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }
}
