/*
 * Holds one Coupons object and the hide settings, and neither setter redraws, so changes show only
 * after notifyDataSetChanged. getItemCount and onBindViewHolder both call isHidden, which reads
 * the session user at that moment, so the hidden or shown state follows the user's trial status at
 * each layout. Copy and store taps go to one listener, which tells them apart by the view and by
 * the url argument: the code itself for a copy, the coupon's link for the store.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Codes;
import com.obvomex.ObvoMex.api.model.response.Coupons;
import com.obvomex.ObvoMex.api.model.response.MainUser;

/**
 * The presale codes of the manage subscription screen: one row a code, with a copy button and the
 * coupon's store link. A user in a trial sees the hide text instead of the codes when the coupon
 * is hidden from trial users.
 */
public class ManageSubscriptionAdapter extends RecyclerView.Adapter<ManageSubscriptionAdapter.ViewHolder> {

    public interface OnItemClickListner {
        /**
         * A copy tap passes the code as url and false as openEmbedded. A store tap passes the
         * coupon's url and its embedded flag.
         */
        void onItemClick(View view, int position, String url, boolean openEmbedded);
    }

    private final Context context;
    private OnItemClickListner listener;
    private Coupons coupons;
    private String hideText;
    private boolean hideForTrialUsers;

    public ManageSubscriptionAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListner listener) {
        this.listener = listener;
    }

    public void setCouponsItem(Coupons coupons) {
        this.coupons = coupons;
    }

    public void setHideForTrialValue(String hideText, boolean hideForTrialUsers) {
        this.hideText = hideText;
        this.hideForTrialUsers = hideForTrialUsers;
    }

    /**
     * True only when the coupon hides codes from trial users and the session has a user in a
     * trial. With no user, the codes are shown.
     */
    private boolean isHidden() {
        MainUser user = AppSession.getInstance().getMainUser();
        return hideForTrialUsers && user != null && user.isUserInTrial();
    }

    @Override
    public int getItemCount() {
        if (coupons == null || coupons.getCodes() == null) {
            return 0;
        }
        // When hidden, a single row carries the hide text however many codes there are, so three
        // codes give one row. A missing coupon or code list gives no rows.
        return isHidden() ? 1 : coupons.getCodes().size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_manage_subscription_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Every row shows the same header and link labels, taken from the coupon.
        holder.tvTicketCode.setText(coupons.getHead_label());
        holder.tvVisitStore.setText(coupons.getLink_label());
        if (isHidden()) {
            holder.tvhidecode_text.setVisibility(View.VISIBLE);
            holder.tvhidecode_text.setText(hideText);
            holder.tvCouponsCode.setVisibility(View.GONE);
            holder.ivCopyImage.setVisibility(View.GONE);
            holder.tvVisitStore.setVisibility(View.GONE);
            // Returns before reading a code, so the single hidden row works even when the code
            // list is empty.
            return;
        }
        final Codes code = coupons.getCodes().get(position);
        // Each view is set back to visible or gone because a recycled row may have been drawn in
        // the hidden state before.
        holder.tvhidecode_text.setVisibility(View.GONE);
        holder.tvCouponsCode.setVisibility(View.VISIBLE);
        holder.ivCopyImage.setVisibility(View.VISIBLE);
        holder.tvVisitStore.setVisibility(View.VISIBLE);
        holder.tvCouponsCode.setText(code.getCode());
        holder.ivCopyImage.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition(), code.getCode(), false);
        });
        holder.tvVisitStore.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition(), coupons.getUrl(), coupons.isOpen_url_embedded());
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTicketCode, tvCouponsCode, tvVisitStore, tvhidecode_text;
        final ImageView ivCopyImage;

        ViewHolder(View view) {
            super(view);
            tvTicketCode = view.findViewById(R.id.tvTicketCode);
            tvCouponsCode = view.findViewById(R.id.tvCouponsCode);
            tvVisitStore = view.findViewById(R.id.tvVisitStore);
            tvhidecode_text = view.findViewById(R.id.tvhidecode_text);
            ivCopyImage = view.findViewById(R.id.ivCopyImage);
        }
    }
}
