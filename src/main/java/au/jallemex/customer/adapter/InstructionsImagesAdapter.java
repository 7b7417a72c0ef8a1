/*
 * Shows each string of a list as one image row in a RecyclerView, inflating
 * customer_item_instructions and loading the string with Picasso into the row's ImageView. Whether
 * the string is read as a URI or as a file path depends on the device's API level.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rsvp.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class InstructionsImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Image sources, one per row; entries are loaded as URI strings on Android 10 and later and as
     * file paths before it, per the branch in onBindViewHolder.
     */
    private List<String> mDataSet;
    private Activity activity;


    public InstructionsImagesAdapter(List<String> myDataset, Activity activity) {
        mDataSet = myDataset;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_item_instructions, parent, false);
        return new DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is printed and swallowed, leaving the row's ImageView
        // unchanged.
        try {
            if (holder instanceof DetailsViewHolder) {
                final DetailsViewHolder mHolder = (DetailsViewHolder) holder;

                final int itemPos = position;
                // From Android 10 the entries are loaded as URIs, before that as file paths
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Picasso.get().load(mDataSet.get(itemPos)).into(mHolder.iv_images);
                }else {
                    // Below Android 10 the string is wrapped in a File, so Picasso reads the image
                    // from disk.
                    File file=new File(mDataSet.get(itemPos));
                    Picasso.get().load(file).into(mHolder.iv_images);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private class DetailsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_images;

        /**
         * Looks up the single ImageView once per inflated row so binding does not search the
         * layout again.
         */
        public DetailsViewHolder(View itemView) {
            super(itemView);
            iv_images = itemView.findViewById(R.id.iv_images);
        }
    }
}
