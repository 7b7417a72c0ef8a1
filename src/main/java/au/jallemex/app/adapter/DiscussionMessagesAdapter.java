/*
 * Binds discussion messages of three model classes to one row layout. onBindViewHolder checks the
 * item's class, copies the username, creation time, text and image paths into locals, then fills
 * the text views and rebuilds the image strip. Any item that is neither a ContractorDiscussion nor
 * a ChatWithOfficeResultObject is cast to BookingDiscussionResultObject, so the list may hold only
 * these three types.
 */
package au.jallemex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.db.table.ContractorDiscussion;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The messages of a discussion or chat, oldest first: who wrote, when, the text and the photos. An
 * item is a BookingDiscussionResultObject, a ContractorDiscussion or a ChatWithOfficeResultObject.
 */
public class DiscussionMessagesAdapter extends RecyclerView.Adapter<DiscussionMessagesAdapter.MessageViewHolder> {
    /**
     * A wildcard list, so a caller can pass a list of any one of the three message classes as it
     * is.
     */
    private final List<?> messages;

    public DiscussionMessagesAdapter(List<?> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discussion_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Object item = messages.get(position);
        String username, created, message;
        List<String> images;
        // The three branches call the same getters; each class needs its own cast to reach them.
        if (item instanceof ContractorDiscussion) {
            ContractorDiscussion discussion = (ContractorDiscussion) item;
            username = discussion.getUsername();
            created = discussion.getCreated();
            message = discussion.getUser_message();
            images = discussion.getImages();
        } else if (item instanceof ChatWithOfficeResultObject) {
            ChatWithOfficeResultObject discussion = (ChatWithOfficeResultObject) item;
            username = discussion.getUsername();
            created = discussion.getCreated();
            message = discussion.getUser_message();
            images = discussion.getImages();
        } else {
            BookingDiscussionResultObject discussion = (BookingDiscussionResultObject) item;
            username = discussion.getUsername();
            created = discussion.getCreated();
            message = discussion.getUser_message();
            images = discussion.getImages();
        }
        // Null fields show as empty text, so a recycled row never keeps the previous message's
        // values.
        holder.tv_user_name.setText(username == null ? "" : username);
        holder.tv_created.setText(created == null ? "" : created);
        holder.tv_message.setText(message == null ? "" : message);
        // Cleared first because holders are reused; without it, images from messages bound earlier
        // would pile up in the strip.
        holder.ll_images.removeAllViews();
        if (images != null) {
            for (String path : images) {
                ImageView imageView = new ImageView(holder.itemView.getContext());
                // Each photo is a 64dp square, cropped to fill it.
                int size = Utils.dp2pxInt(64);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A path starting with "http" is loaded as it stands; any other is appended to
                // RequestWrapper.FILE_PATH, so "a/b.jpg" loads FILE_PATH + "a/b.jpg".
                Picasso.get().load(path.startsWith("http") ? path : RequestWrapper.FILE_PATH + path).into(imageView);
                holder.ll_images.addView(imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView tv_user_name, tv_created, tv_message;
        LinearLayout ll_images;

        MessageViewHolder(View itemView) {
            super(itemView);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_created = itemView.findViewById(R.id.tv_created);
            tv_message = itemView.findViewById(R.id.tv_message);
            ll_images = itemView.findViewById(R.id.ll_images);
        }
    }
}
