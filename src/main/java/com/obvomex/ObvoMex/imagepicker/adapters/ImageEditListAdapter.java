/*
 * The hosting screen fills the list with addAll, drops rows with remove and can read the list back
 * through getAllItems. Row, remove and edit taps share one handler per row, which passes the
 * tapped view, the item and the current adapter position. The receiver therefore tells the three
 * actions apart by the view it gets.
 */
package com.obvomex.ObvoMex.imagepicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a post as rows: the picture (a video's thumbnail), with remove and, for a
 * photo, edit. A tap on the row, remove or edit goes to the listener with the row's position.
 */
public class ImageEditListAdapter extends RecyclerView.Adapter<ImageEditListAdapter.Holder> {

    private final Context context;
    /**
     * Typed as Object, but every entry is cast to AttachmentModel when bound, so only attachments
     * may be added. This includes additions through getAllItems, which returns this live list
     * rather than a copy.
     */
    private final List<Object> allItems = new ArrayList<>();
    private OnSubItemClickListener<AttachmentModel> listener;

    public ImageEditListAdapter(Context context) {
        this.context = context;
    }

    public List<Object> getAllItems() {
        return allItems;
    }

    public void addAll(List<AttachmentModel> items) {
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * After notifyItemRemoved, the range notify rebinds the rows that moved up. For example,
     * removing position 1 of 4 leaves 3 rows, so positions 1 and 2 are rebound (count 3 - 1 = 2).
     */
    public void remove(int position) {
        allItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, allItems.size() - position);
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<AttachmentModel> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AttachmentModel item = (AttachmentModel) allItems.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.image);
        // A video row shows the play overlay on its thumbnail, and only an IMAGE row gets edit, so
        // a DOC row shows neither.
        boolean video = item.getAttachmentType() == AttachmentTypeEnum.VIDEO;
        holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
        holder.edit.setVisibility(item.getAttachmentType() == AttachmentTypeEnum.IMAGE ? View.VISIBLE : View.GONE);
        // The position is read at click time, not at bind time, so a tap after a removal reports
        // the row's current index. It can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        View.OnClickListener click = v -> {
            if (listener != null)
                listener.onClick(v, item, holder.getAdapterPosition());
        };
        holder.root.setOnClickListener(click);
        holder.remove.setOnClickListener(click);
        holder.edit.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    /**
     * Views are looked up once, when the row is inflated from item_image_edit.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView image, play, remove;
        final TextView edit;

        Holder(View view) {
            super(view);
            root = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fl_root);
            image = view.findViewById(R.id.iv_image);
            play = view.findViewById(R.id.iv_video_play);
            remove = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_remove);
            edit = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_edit);
        }
    }
}
