/*
 * Shows the itinerary's future events in a vertical list under a custom header with a back button,
 * with a rounded banner image above the list. onCreate sets the layout, builds the header and then
 * calls init. init loads the banner through Glide and starts an asynchronous itinerary request
 * whose callback installs the list adapter. The banner's GradientDrawable background gets rounded
 * corners first, and it is recoloured from the client's home-screen settings only when the image
 * fails to load.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.OnResultListener;

public class ItineraryListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView = null;
    private ProgressBar mProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setActionBar and init, because both look up views in it.
        setContentView(R.layout.activity_itinerary_events);
        setActionBar();
        init();
    }

    private void init() {
        mProgressBar = findViewById(R.id.mProgressBar);
        AppUtils.changeIndeterminateProgressColor(this, mProgressBar);
        final RecyclerView recyclerView = (RecyclerView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rvEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turning off nested scrolling stops the list from handling scroll gestures separately
        // from a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        final RoundedImageView roundedImageView = findViewById(R.id.iv_events_background);
        final Drawable backgroundDrawable = roundedImageView.getBackground();
        // The 10-pixel corner radius is applied only when the background is a GradientDrawable,
        // since other drawable types have no corner radius to set.
        if (backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) backgroundDrawable).setCornerRadius(10.0f);
        }
        // The banner URL comes from the client's home-screen settings held in AppSession, and the
        // listener acts only on failure.
        Glide.with(this)
                .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // On a failed load, the banner's background is tinted with the configured
                        // event colour so the area still shows a fill.
                        if (backgroundDrawable != null) {
                            setEventBackgroundColor(backgroundDrawable);
                        }
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(roundedImageView);

        // The bar stays visible until a successful response hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        RestContext.getAllItineraryDataAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Only a successful response is cast to ItineraryResponse and shown. The adapter
                // gets the whole response plus its future events, with its last flag set to false.
                if (response != null && response.isSuccess()) {
                    ItineraryResponse itineraryDetail = (ItineraryResponse) response;
                    EventsItineraryAdapter eventsItineraryAdapter = new EventsItineraryAdapter(ItineraryListActivity.this, itineraryDetail, itineraryDetail.getItinerary_future_events(), false);
                    recyclerView.setAdapter(eventsItineraryAdapter);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Parses the client's event colour string with Color.parseColor and applies it to a
     * GradientDrawable. It needs a non-null client and a non-empty colour. A malformed string
     * throws, and the exception is only printed, so the colour stays unchanged.
     */
    private void setEventBackgroundColor(Drawable backgroundDrawable) {
        if (backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable && AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
            try {
                ((GradientDrawable) backgroundDrawable).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setActionBar() {
        // Inflates a custom header with a back icon and a fixed "Events" title, then installs it
        // as the action bar's custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.home_button_ic);
        TextView title = (TextView) view.findViewById(R.id.custom_header_title);
        title.setText("Events");
        FontManager.setFont(this, "Roboto-Medium.ttf", title);
        imageView.setImageResource(R.drawable.ic_action_back);
        imageView.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, view);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The custom view's parent is cast to Toolbar so its padding and content insets can be
        // zeroed, letting the header span the full width.
        Toolbar toolbar = (Toolbar) view.getParent();
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        // Icon tint, title colour and header background are applied last, once the header is
        // attached.
        AppUtils.changeHeaderImageViewTintColor(this, imageView);
        AppUtils.setTextColorOnToggle(this, title);
        AppUtils.changeHeaderBackgroundFromApi(this, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header's back icon is wired to this listener, and it triggers the normal back
        // navigation.
        if (id == R.id.home_button_ic) {
            onBackPressed();
        }
    }
}
