/*
 * Shows discussion participants' avatars as fixed-size images in a RecyclerView, one per URL
 * string. Each holder wraps a bare ImageView built in code, and binding either loads the URL with
 * Picasso or falls back to the default avatar drawable.
 */
package au.jallemex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The avatars of the people taking part in a discussion, in a row.
 */
public class DiscussionImagesListAdapter extends RecyclerView.Adapter<DiscussionImagesListAdapter.AvatarViewHolder> {
    private final List<String> avatars;
    private final Activity activity;

    public DiscussionImagesListAdapter(List<String> avatars, Activity activity) {
        this.avatars = avatars;
        this.activity = activity;
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // A 32dp square converted to pixels, so the avatar is the same physical size at every
        // screen density.
        int size = Utils.dp2pxInt(32);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new AvatarViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
        String avatar = avatars.get(position);
        // A null or empty URL sets the default drawable directly, which also replaces whatever
        // image a recycled view still shows.
        if (avatar != null && !avatar.isEmpty())
            Picasso.get().load(avatar).placeholder(R.drawable.ic_user_avatar).into(holder.imageView);
        else
            holder.imageView.setImageResource(R.drawable.ic_user_avatar);
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        AvatarViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes an ImageView as the item
            // view.
            imageView = (ImageView) itemView;
        }
    }
}
