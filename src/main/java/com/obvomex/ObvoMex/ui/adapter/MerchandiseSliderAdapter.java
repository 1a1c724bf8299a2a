/*
 * Shows one ImageView page per variant image, loading each image's large picture. It keeps its own
 * copy of the image list, so later changes by the caller reach the pager only when notifyDataSet
 * swaps the contents. Returning POSITION_NONE for every page makes the pager discard and rebuild
 * all pages on each change.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obvomex.ObvoMex.api.model.response.Variant_Combinations;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the chosen merchandise variant, one page each.
 */
public class MerchandiseSliderAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<Variant_Combinations.Images_Variant> images = new ArrayList<>();

    public MerchandiseSliderAdapter(Activity activity, List<Variant_Combinations.Images_Variant> images) {
        this.activity = activity;
        // A null list starts the slider empty.
        if (images != null) {
            this.images.addAll(images);
        }
    }

    public void notifyDataSet(List<Variant_Combinations.Images_Variant> newImages) {
        images.clear();
        if (newImages != null) {
            images.addAll(newImages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page's view itself as its key, so a view belongs to a key
        // only when they are the same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With the width matching the pager and the height wrapping, adjusting bounds lets the
        // height follow the picture's aspect ratio.
        imageView.setAdjustViewBounds(true);
        ImageHelper.displayDefaultImage(images.get(position).large, imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
