/*
 * Shopping for a product seen in a video. start records the playing video in ExoPlayerSingleton,
 * marks that shopping came from a video, and passes the product as a bundle extra. onCreate places
 * ProductVariantFragment with the whole intent extras. setActionBar builds the custom bar with a
 * back button, a title and a cart icon shown only for a client with an enabled cart.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.ui.fragment.ProductVariantFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Shopping for a product tapped in a player's video-shopping tab: the product's variants first, then
 * each purchase step (details, personal info, card) replaces the last one in fl_container and goes on
 * the back stack. The bar holds a back button and the cart icon; the purchase fragments hide the cart
 * icon. The video that was playing is kept in ExoPlayerSingleton while the shopping goes on.
 */
public class VideoShoppingActivity extends BaseActivity {

    /** The key ProductVariantFragment reads the product from. */
    private static final String EXTRA_PRODUCT = "video_news_feed_item";

    public static void start(Context context, NewsFeedItem product, NewsFeedItem videoItem) {
        // Set before the activity launches, so the flag and the video item are already in place
        // when this screen and its fragments come up.
        ExoPlayerSingleton.getInstance().setFromVideoShopping(true);
        ExoPlayerSingleton.getInstance().setVideoItem(videoItem);
        Intent intent = new Intent(context, VideoShoppingActivity.class);
        // The product travels as a Bundle under EXTRA_PRODUCT, and onCreate treats a missing key
        // as a failed open.
        intent.putExtra(EXTRA_PRODUCT, product.toBundle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_shopping);
        // Without the product extra the screen shows a short toast and closes before the bar or
        // any fragment is built.
        if (!getIntent().hasExtra(EXTRA_PRODUCT)) {
            Toast.makeText(this, "Failed to open Product", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setActionBar();
        // After a recreation the fragment manager restores the step that was showing, so the
        // variant list is placed only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, ProductVariantFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    private void setActionBar() {
        // Inflated without a parent, because setCustomView below attaches it to the action bar.
        View bar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView back = bar.findViewById(R.id.home_button_ic);
        TextView title = bar.findViewById(R.id.custom_header_title);
        View cart = bar.findViewById(R.id.cartIcon);
        ImageView cartIcon = bar.findViewById(R.id.cart_button_ic);
        title.setText(getString(R.string.details));
        back.setImageResource(R.drawable.ic_action_back);
        back.setOnClickListener(v -> onBackPressed());
        // The cart icon is shown, with the client's own icon image loaded into it, only when the
        // client has a shopping cart and that cart is enabled. Otherwise its visibility is left as
        // inflated.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null
                && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(cartIcon);
            cart.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the icon is hidden. When checkGuestUserWithWarning returns
        // false, the cart does not open.
        cart.setOnClickListener(v -> {
            if (!checkGuestUserWithWarning())
                return;
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            // An empty productBundle is passed, so the cart opens with no product data in it.
            intent.putExtra("productBundle", new Bundle());
            startActivity(intent);
        });
        ActionBarUtils.setCustomView(this, bar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Once attached, the bar's parent is the Toolbar, and zeroing its content insets lets the
        // custom view reach both edges.
        if (bar.getParent() instanceof Toolbar) {
            ((Toolbar) bar.getParent()).setContentInsetsAbsolute(0, 0);
        }
        // An empty default title leaves only the custom header title visible.
        ActionBarUtils.setTitle(this, "");
        // Colours from the API are applied to the back icon, the title text and the bar
        // background.
        AppUtils.changeHeaderImageViewTintColor(this, back);
        AppUtils.setTextColorOnToggle(this, title);
        AppUtils.changeHeaderBackgroundFromApi(this, bar);
    }
}
