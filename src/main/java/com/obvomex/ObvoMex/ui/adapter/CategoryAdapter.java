/*
 * Adapts a ResponseList of CTA button beans to an AbsListView. It builds a CTAButtonView for each
 * position with a fixed height and wires its tap to the one listener set on the adapter.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;

/**
 * The home screen's grid of CTA buttons; a tap goes to the CTA button click listener.
 */
public class CategoryAdapter extends BaseAdapter {

    public interface OnCTAButtonClickListener {
        void onCTAButtonClick(CTAButtonBean ctaButtonBean);
    }

    /** Height of a grid button, in dp. */
    private static final int BUTTON_HEIGHT = 96;

    private final ResponseList<CTAButtonBean> buttons;
    private final Activity activity;
    private OnCTAButtonClickListener onCTAButtonClickListener;

    public CategoryAdapter(ResponseList<CTAButtonBean> buttons, Activity activity) {
        this.buttons = buttons;
        this.activity = activity;
    }

    public void setOnCTAButtonClickListener(OnCTAButtonClickListener onCTAButtonClickListener) {
        this.onCTAButtonClickListener = onCTAButtonClickListener;
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public CTAButtonBean getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a CTAButtonView; otherwise a new one
        // is built.
        CTAButtonView view = convertView instanceof CTAButtonView ? (CTAButtonView) convertView : new CTAButtonView(activity);
        // Converts the dp height to pixels for this screen; for example, 96 dp at a density of 2.0
        // becomes 192 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, activity.getResources().getDisplayMetrics());
        // AbsListView.LayoutParams are what a list or grid child takes; they are set on each pass
        // so new and recycled views match.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        final CTAButtonBean bean = getItem(position);
        view.setCtaButtonBean(bean);
        view.setData(bean.getBackground_image(), bean.getTitle(), bean);
        // The listener is replaced on each bind so a recycled view sends its current bean; the
        // field is read at tap time, so a listener set later is still reached.
        view.setOnClickListener(v -> {
            if (onCTAButtonClickListener != null) onCTAButtonClickListener.onCTAButtonClick(bean);
        });
        return view;
    }
}
