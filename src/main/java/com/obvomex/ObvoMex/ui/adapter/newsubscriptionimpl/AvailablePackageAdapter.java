/*
 * Renders subscription package plans as selectable cards in a RecyclerView, with one position
 * highlighted at a time. A tap on a card or its overlay stores the new index in selected_position
 * and calls notifyDataSetChanged, so every visible card is rebound. onBindViewHolder fills the
 * text and an HTML description WebView, then applies either setSelectedPackage or
 * setUnselectedPackage styling. Binding the selected row also reports its position to the
 * PackageSelectionListener. A badge marks the card whose id matches the user's current plan, and
 * long descriptions get a View More/View Less toggle whose state is kept in a tag on the toggle
 * view.
 */
package com.obvomex.ObvoMex.ui.adapter.newsubscriptionimpl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.listeners.newsubscriptionimpl.PackageSelectionListener;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;

public class AvailablePackageAdapter extends RecyclerView.Adapter<AvailablePackageAdapter.PackageViewHolder> {


    /**
     * May be null. When set, it is called with the position each time the selected row is bound,
     * not only when the user taps.
     */
    private PackageSelectionListener packageSelectionListener;
    private Context mContext = null;
    private ArrayList<PackagePlan> data = null;
    /**
     * Index into data of the highlighted card. It starts at 0, so the first plan is selected and
     * reported on its first bind.
     */
    private int selected_position = 0;
    /**
     * The plan the user already has. When it is null, the current-plan badge is hidden on every
     * card.
     */
    private CurrentPackagePlan currentPackagePlan;


    /**
     * The list is held by reference and read on every bind, so later changes to it need a notify
     * call to show.
     */
    public AvailablePackageAdapter(Context context,
                                   PackageSelectionListener packageSelectionListener,
                                   CurrentPackagePlan currentPackagePlan,
                                   ArrayList<PackagePlan> data) {
        this.mContext = context;
        this.data = data;
        this.packageSelectionListener = packageSelectionListener;
        this.currentPackagePlan = currentPackagePlan;

    }



    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row layout params from the
        // RecyclerView, which then attaches the row itself.
        return new PackageViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.item_subcription_package, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, final int position) {
        // Uses the position captured when this row was bound, and tapping the already selected
        // card does nothing. The holder is restyled at once, and notifyDataSetChanged then rebinds
        // all rows so the old selection turns unselected.
        holder.item_view.setOnClickListener(view -> {
            if (selected_position != position) {
                selected_position = position;
                setSelectedPackage(holder, data.get(selected_position));
                notifyDataSetChanged();
            }

        });

        // Same handling as the card, so a tap on the overlay also selects the row.
        holder.overlayView.setOnClickListener(view -> {
            if (selected_position != position) {
                selected_position = position;
                setSelectedPackage(holder, data.get(selected_position));
                notifyDataSetChanged();
            }

        });

        // When the plan is null the content block is skipped, but the styling below still runs and
        // hides the badge.
        PackagePlan PackagePlan = data.get(position);


        if (PackagePlan != null) {
            // An empty title leaves whatever text this recycled holder already shows.
            if (!TextUtils.isEmpty(PackagePlan.getTitle())) {
                holder.tv_pkg_title.setText(PackagePlan.getTitle());
            }

            // getTrial() must be non-null here. A trial title such as "7-day trial" is shown as
            // "(7-day trial)".
            if (!TextUtils.isEmpty(PackagePlan.getTrial().getTitle())) {
                holder.tv_pkg_description.setVisibility(View.VISIBLE);
                holder.tv_pkg_description.setText("("+PackagePlan.getTrial().getTitle() + ")");
            } else {
                holder.tv_pkg_description.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(PackagePlan.getShortDescription())) {
                holder.tvShortDescription.setVisibility(View.GONE);
            } else {
                holder.tvShortDescription.setVisibility(View.VISIBLE);
                holder.tvShortDescription.setText(PackagePlan.getShortDescription());
            }

            // The Android description is HTML for the WebView. When it is empty, both the WebView
            // and the toggle are hidden.
            if (TextUtils.isEmpty(PackagePlan.getAndroid_description())) {
                holder.wvPackageDescription.setVisibility(View.GONE);
                holder.tvViewMore.setVisibility(View.GONE);
            } else {
                holder.wvPackageDescription.setVisibility(View.VISIBLE);
                holder.wvPackageDescription.getSettings().setLoadsImagesAutomatically(true);
                holder.wvPackageDescription.getSettings().setJavaScriptEnabled(true);
                holder.wvPackageDescription.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                holder.wvPackageDescription.setWebViewClient(new MyBrowser());
                // With a null base URL, the HTML string is rendered directly as UTF-8 text/html.
                holder.wvPackageDescription.loadDataWithBaseURL(null, PackagePlan.getAndroid_description(), "text/html", "UTF-8", null);

                // The length of the raw HTML string, not the rendered text, decides the toggle. A
                // 121-character string shows it and a 120-character one does not.
                if (PackagePlan.getAndroid_description().length() > 120) {
                    holder.tvViewMore.setVisibility(View.VISIBLE);
                    holder.tvViewMore.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                    // The tag is false when collapsed and true when expanded, and each branch
                    // reapplies the current state. With no tag yet, the card starts collapsed. The
                    // state belongs to the holder, so it goes with the holder when it is reused
                    // for another row.
                    if (holder.tvViewMore.getTag(R.bool.isViewMore) != null) {
                        if (!(Boolean) holder.tvViewMore.getTag(R.bool.isViewMore)) {
                            setViewMore(true, holder);
                        } else {
                            setViewMore(false, holder);
                        }
                    } else {
                        setViewMore(true, holder);
                    }
                    // setViewMore has already set the tag before this listener can fire, so the
                    // cast never sees null. A tap flips the state: collapsed expands and expanded
                    // collapses.
                    holder.tvViewMore.setOnClickListener(view -> {
                        if (!(Boolean) holder.tvViewMore.getTag(R.bool.isViewMore)) {
                            setViewMore(false, holder);
                        } else {
                            setViewMore(true, holder);
                        }
                    });


                } else {
                    holder.tvViewMore.setVisibility(View.GONE);
                }

            }

        }


        // Because notifyDataSetChanged rebinds every row, the listener fires again whenever the
        // selected row is rebound, including when it scrolls back into view.
        if (selected_position == position) {
            setSelectedPackage(holder, PackagePlan);
            if (packageSelectionListener != null) {
                packageSelectionListener.onPackageClick(position);
            }
        } else {
            setUnselectedPackage(holder, PackagePlan);
        }


    }

    /**
     * status true caps the WebView at 120dp, shows "View More" and sets the tag to false. status
     * false lets it wrap its content, shows "View Less" and sets the tag to true. The cast
     * requires the WebView's layout params to be ConstraintLayout params.
     */
    private void setViewMore(boolean status, PackageViewHolder holder) {
        if (status) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.wvPackageDescription.getLayoutParams();
            params.height = AppUtils.dpToPx(mContext, 120);
            holder.wvPackageDescription.setLayoutParams(params);
            holder.tvViewMore.setText("View More");
            holder.tvViewMore.setTag(R.bool.isViewMore, false);
        } else {
            holder.tvViewMore.setText("View Less");
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.wvPackageDescription.getLayoutParams();
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            holder.wvPackageDescription.setLayoutParams(params);
            holder.tvViewMore.setTag(R.bool.isViewMore, true);
        }

    }

    @Override
    public int getItemCount() {
        // data must be non-null, because its size is read directly.
        return data.size();

    }

    /**
     * mutate() lets this card's drawable change without changing the shared state of other cards
     * inflated from the same resource. A GradientDrawable gets a white fill, a 4px stroke in the
     * primary color and a 20px corner radius. Other drawable types are only logged.
     */
    private void setSelectedPackage(PackageViewHolder holder, PackagePlan plan) {

        if (holder != null) {

            Drawable background = holder.item_view.getBackground();

            if(background instanceof ShapeDrawable) {
                // cast to 'ShapeDrawable'
                ShapeDrawable shapeDrawable = (ShapeDrawable) background.mutate();
                shapeDrawable.getPaint().setColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            }else if(background instanceof GradientDrawable) {
                // cast to 'GradientDrawable'
                GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
                gradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.white));
                gradientDrawable.setStroke(4,AppUtils.getObvomexPrimaryColorCms(mContext));
                gradientDrawable.setCornerRadius(20f);
            }else if(background instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) background.mutate();
                colorDrawable.setColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            }else {
                Log.w("###", "Not a valid background type");
            }

            holder.tv_pkg_title.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_grey, null));
            holder.tv_pkg_description.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.red_text, null));
            holder.tvShortDescription.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_grey, null));
            holder.wvPackageDescription.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            // The badge is shown only when both objects exist and the plan id equals the current
            // package id.
            if (currentPackagePlan != null && plan != null) {
                if(plan.get_id() == currentPackagePlan.getPackage_id()){
                    holder.ivCurrentPlan.setVisibility(View.VISIBLE);
                }else{
                    holder.ivCurrentPlan.setVisibility(View.GONE);
                }
            }else{
                holder.ivCurrentPlan.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Mirrors setSelectedPackage with gray or white backgrounds and a gray WebView background. The
     * text colors are the same in both states, so only the background marks the selection.
     */
    private void setUnselectedPackage(PackageViewHolder holder, PackagePlan plan) {

        if (holder != null) {
            Drawable background = holder.item_view.getBackground();
            if(background instanceof ShapeDrawable) {
                // cast to 'ShapeDrawable'
                ShapeDrawable shapeDrawable = (ShapeDrawable) background.mutate();
                shapeDrawable.getPaint().setColor(ContextCompat.getColor(mContext, R.color.white));
            }else if(background instanceof GradientDrawable) {
                // cast to 'GradientDrawable'
                GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
                gradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.gray_unselected));
                gradientDrawable.setStroke(4,ContextCompat.getColor(mContext, R.color.gray_unselected));
                gradientDrawable.setCornerRadius(20f);
            }else if(background instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) background.mutate();
                colorDrawable.setColor(ContextCompat.getColor(mContext, R.color.white));
            }else {
                Log.w("###", "Not a valid background type");
            }



            holder.tv_pkg_title.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_grey, null));
            holder.tv_pkg_description.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.red_text, null));
            holder.tvShortDescription.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_grey, null));
            holder.wvPackageDescription.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_unselected));

            if (currentPackagePlan != null && plan != null) {
                if(plan.get_id() == currentPackagePlan.getPackage_id()){
                    holder.ivCurrentPlan.setVisibility(View.VISIBLE);
                }else{
                    holder.ivCurrentPlan.setVisibility(View.GONE);
                }
            }else{
                holder.ivCurrentPlan.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks up each child view once per inflated row, so binds do no view searches.
     */
    class PackageViewHolder extends RecyclerView.ViewHolder {
        View item_view, overlayView;
        TextView tv_pkg_title, tv_pkg_description,tvShortDescription ,tvViewMore;
        WebView wvPackageDescription;
        AppCompatImageView ivCurrentPlan;


        PackageViewHolder(View itemView) {
            super(itemView);
            item_view = itemView.findViewById(R.id.item_view);
            overlayView = itemView.findViewById(R.id.overlayView);
            tv_pkg_title = (TextView) itemView.findViewById(R.id.tv_pkg_title);
            tv_pkg_description = (TextView) itemView.findViewById(R.id.tv_pkg_description);
            ivCurrentPlan = (AppCompatImageView) itemView.findViewById(R.id.ivCurrentPlan);
            tvShortDescription = (TextView) itemView.findViewById(R.id.tv_short_description);
            wvPackageDescription = (WebView) itemView.findViewById(R.id.wvPackageDescription);
            tvViewMore = (TextView) itemView.findViewById(R.id.tvViewMore);
        }
    }





    /**
     * Link taps in the description load in the same WebView, and returning true stops the system
     * from opening another app.
     */
    private class MyBrowser extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
