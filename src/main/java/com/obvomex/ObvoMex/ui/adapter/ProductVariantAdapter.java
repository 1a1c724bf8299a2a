/*
 * Builds one row per variant type and fills each row's RadioGroup with one radio button per value
 * each time the row is bound. The values' isSelected flags hold the row's state: binding checks
 * the button of the flagged value, and a new pick rewrites the flags and tells the
 * OnProductVariantSelected listener. Because the flags live on the values, a recycled row shows
 * the same choice when it is bound again.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.listeners.OnProductVariantSelected;

import java.util.List;

/**
 * One row a variant type (size, colour...), with its values to pick from; one value a type is
 * selected, and each pick is reported with the value's id.
 */
public class ProductVariantAdapter extends RecyclerView.Adapter<ProductVariantAdapter.ViewHolder> {

    private final Activity activity;
    private final OnProductVariantSelected listener;
    private final List<VariantTypes> variants;

    public ProductVariantAdapter(Activity activity, OnProductVariantSelected listener, List<VariantTypes> variants) {
        this.activity = activity;
        this.listener = listener;
        this.variants = variants;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return variants != null ? variants.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_product_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VariantTypes variant = variants.get(position);
        holder.title.setText(variant.title);
        // Unhooks the old listener before the buttons are rebuilt and checked, so binding a
        // recycled row neither reports a pick nor rewrites the flags of the variant the row showed
        // before.
        holder.values.setOnCheckedChangeListener(null);
        holder.values.removeAllViews();
        for (int i = 0; i < variant.variant_type_values.size(); i++) {
            VariantTypes.VariantTypeValue value = variant.variant_type_values.get(i);
            RadioButton button = new RadioButton(activity);
            // RadioGroup.check works by view id, so each button gets a fresh unique id; the tag
            // keeps the value's index for the listener.
            button.setId(View.generateViewId());
            button.setText(value.getValue());
            button.setTag(i);
            holder.values.addView(button);
            if (value.isSelected) {
                holder.values.check(button.getId());
            }
        }
        holder.values.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                if (checked == null) {
                    return;
                }
                // Only the picked index stays flagged: a pick of index 2 among 4 values sets value
                // 2 and clears values 0, 1 and 3, then reports value 2's id.
                int index = (Integer) checked.getTag();
                for (int i = 0; i < variant.variant_type_values.size(); i++) {
                    variant.variant_type_values.get(i).setSelected(i == index);
                }
                listener.onItemSelect(variant.variant_type_values.get(index)._id);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RadioGroup values;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvVariantTitle);
            values = itemView.findViewById(R.id.rgVariantValues);
        }
    }
}
