/*
 * Turns a list of CustomSku into rows, choosing the kind of row from each sku's type string. The
 * five informational types become text, and anything else, including an unknown or missing type,
 * becomes a button. textOf derives the wording from the type. A web purchase with a package plan
 * and a plan id also gets a check box that starts checked. Button clicks go to the click listener
 * with the row's current position, while the check box reports only its new state. The list given
 * to the constructor is kept as the adapter's own, so clear and addItems change the caller's list
 * too.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlock options of the VIP popups: header and information rows as plain text, every other
 * row as a button that reports its CustomSku to the click listener. A web purchase that carries a
 * package plan also shows the plan's check box, reported to the check box listener.
 */
public class NewVIPButtonAdapter extends RecyclerView.Adapter<NewVIPButtonAdapter.ViewHolder> {

    static final String TYPE_CAN_UNLOCK_WITH = "can_unlock_with";
    static final String TYPE_CAN_ALSO_UNLOCK_WITH = "can_also_unlock_with";
    static final String TYPE_TRIAL_INFO = "trial_info";
    static final String TYPE_LOCKED_PACKAGES = "locked_packages";
    static final String TYPE_USER_LEVEL_STATUS = "user_level_status";
    static final String TYPE_COIN_PURCHASE = "coin_purchase";
    static final String TYPE_WEB_PURCHASE = "web_purchase";

    private final Activity activity;
    private final OnSubItemClickListener<CustomSku> clickListener;
    private final CheckBoxListener checkBoxListener;
    private final List<CustomSku> items;

    public NewVIPButtonAdapter(Activity activity, OnSubItemClickListener<CustomSku> clickListener,
                               CheckBoxListener checkBoxListener, List<CustomSku> items) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.checkBoxListener = checkBoxListener;
        // Without a list, the adapter starts on a fresh empty one, which addItems then fills.
        this.items = items != null ? items : new ArrayList<CustomSku>();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Adds the rows; the adapter's own list (the one it was built with) is only redrawn. */
    public void addItems(List<CustomSku> skus) {
        // Adding the adapter's own list to itself is skipped because it would double every row;
        // any other list is copied before being appended.
        if (skus != null && skus != items) {
            items.addAll(new ArrayList<>(skus));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_vip_sku, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CustomSku sku = items.get(position);
        // Holders are recycled, so each bind first hides the check box and drops its old listener;
        // otherwise a row could keep the box or listener of a web purchase it showed before.
        holder.checkBox.setVisibility(View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        // A missing type is treated as empty text, which matches no constant and so gives a button
        // row.
        String type = sku.getType() != null ? sku.getType() : "";
        if (isTextRow(type)) {
            holder.text.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
            // Text rows return early, so they get no click listener and never a check box.
            holder.text.setText(textOf(sku));
            return;
        }
        holder.text.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(textOf(sku));
        holder.button.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener gets the tapped button, the row's sku and its position at tap
                    // time.
                    clickListener.onClick(v, sku, holder.getAdapterPosition());
                }
            }
        });
        // All four must hold: a web purchase, a listener to tell, a package plan and a non-empty
        // plan id; otherwise the box stays hidden.
        if (TYPE_WEB_PURCHASE.equals(type) && checkBoxListener != null && sku.getDigitalPurchase() != null
                && sku.getDigitalPurchase().getPackagePlan() != null
                && !TextUtils.isEmpty(sku.getDigitalPurchase().getPackage_plan_id())) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setText(sku.getDigitalPurchase().getPopup_checkbox_text());
            // The box is checked before the listener is attached, so binding does not report a
            // change; every rebind puts it back to checked.
            holder.checkBox.setChecked(true);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> checkBoxListener.onCheckChanged(isChecked));
        }
    }

    /**
     * These are exact, case-sensitive matches: "trial_info" is a text row, but "Trial_Info" is a
     * button.
     */
    static boolean isTextRow(String type) {
        return TYPE_CAN_UNLOCK_WITH.equals(type) || TYPE_CAN_ALSO_UNLOCK_WITH.equals(type) || TYPE_TRIAL_INFO.equals(type)
                || TYPE_LOCKED_PACKAGES.equals(type) || TYPE_USER_LEVEL_STATUS.equals(type);
    }

    /** The text a row shows: its coin cost, a trial note, or its title or price text. */
    String textOf(CustomSku sku) {
        // Example: a coin purchase priced "50" uses the unlock_with_coins string with "50" and the
        // client's coin name, or with the lowercased label_coins text when there is no client or
        // its coin name is blank.
        if (TYPE_COIN_PURCHASE.equals(sku.getType())) {
            String coins = activity.getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            return activity.getString(R.string.unlock_with_coins, sku.getPrice(), coins);
        }
        if (TYPE_TRIAL_INFO.equals(sku.getType())) {
            return activity.getString(R.string.trial_locked_content_info);
        }
        // Web purchases skip their title and show the price, as do other rows without a title; a
        // null price gives empty text.
        if (!TextUtils.isEmpty(sku.getTitle()) && !TYPE_WEB_PURCHASE.equals(sku.getType())) {
            return sku.getTitle();
        }
        return sku.getPrice() != null ? sku.getPrice() : "";
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView button;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tvSkuText);
            button = itemView.findViewById(R.id.btnSku);
            checkBox = itemView.findViewById(R.id.cbSkuPackage);
        }
    }
}
