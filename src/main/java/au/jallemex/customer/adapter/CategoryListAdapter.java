/*
 * Adapter position 0 always shows allServicesCategory, and position p shows categoriesList.get(p -
 * 1). A tap builds the tab list afresh: a copy of categoriesList with allServicesCategory
 * appended. It passes that list, the tapped category's id and its index in the list to
 * AllServicesActivity. The two mode flags are forwarded only when the host is an
 * AllCategoriesActivity.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.AllServicesActivity;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The company's categories, with the "All services" entry first. A tap opens AllServicesActivity
 * on that category, with the categories as tabs: the listed ones in order, then "All services".
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private final ArrayList<ContractorServicesCategories> categoriesList;
    /**
     * The entry shown first in the list, yet placed last among the tabs.
     */
    private final ContractorServicesCategories allServicesCategory;
    private final Activity activity;

    public CategoryListAdapter(ArrayList<ContractorServicesCategories> categoriesList, ContractorServicesCategories allServicesCategory, Activity activity) {
        this.categoriesList = categoriesList;
        this.allServicesCategory = allServicesCategory;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Offset by one because row 0 is the "All services" entry, e.g. row 3 shows
        // categoriesList.get(2).
        final ContractorServicesCategories category = position == 0 ? allServicesCategory : categoriesList.get(position - 1);
        holder.tv_category_name.setText(category.getCategory_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new list, so appending the "All services" tab leaves categoriesList itself
                // unchanged.
                ArrayList<ContractorServicesCategories> tabs = new ArrayList<>(categoriesList);
                tabs.add(allServicesCategory);
                Intent intent = new Intent(activity, AllServicesActivity.class);
                // Any other host sends neither flag, leaving AllServicesActivity with its
                // defaults.
                if (activity instanceof AllCategoriesActivity) {
                    intent.putExtra("isBrowseService", ((AllCategoriesActivity) activity).isBrowseService);
                    intent.putExtra("isAddEdit", ((AllCategoriesActivity) activity).isAddEdit);
                }
                intent.putExtra("categoryList", tabs);
                intent.putExtra("selectedCategoryID", category.getCategory_id());
                // Found with indexOf, which returns the first equal element. With 4 categories,
                // row 2 maps to tab 1 and row 0 ("All services") maps to tab 4, the last.
                intent.putExtra("selectedPosition", tabs.indexOf(category));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before the categories load there is only the placeholder entry, which is not shown.
        return categoriesList.isEmpty() ? 0 : categoriesList.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_name;

        ViewHolder(View itemView) {
            super(itemView);
            tv_category_name = itemView.findViewById(R.id.tv_category_name);
        }
    }
}
