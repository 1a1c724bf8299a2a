/*
 * Hosts a product variant fragment under a custom action bar with a back button and a cart icon
 * carrying a count badge. start packs a NewsFeedItem into a nested bundle, and onCreate unpacks
 * it, builds the bar, registers a close broadcast receiver and hands all intent extras to the
 * fragment. Without the bundle the screen reports failure and finishes. The badge is refreshed on
 * every resume. The receiver field doubles as a registration marker: it is nulled whenever the
 * receiver is not registered, so onDestroy unregisters at most once.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.ui.fragment.ProductVariantFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;

public class ProductVariantActivity extends BaseActivity implements View.OnClickListener {
    static final String KEY_DATA = "_product_id";

    public static final String BUNDLE_EXTRA_KEY = "bundle_extras_key";

    private NewsFeedItem newsFeedItem;
    private View customBarView = null;


    /**
     * The item is nested under BUNDLE_EXTRA_KEY, which onCreate checks for.
     */
    public static void start(Context context, NewsFeedItem newsFeedItem) {

        Intent intent = new Intent(context, ProductVariantActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBundle(BUNDLE_EXTRA_KEY, newsFeedItem.toBundle());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (getIntent() != null && getIntent().hasExtra(BUNDLE_EXTRA_KEY)) {
            newsFeedItem = new NewsFeedItem();
            // objectFromBundle's result replaces the instance created on the line above.
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(BUNDLE_EXTRA_KEY));

            setActionBar();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_close_product_activity");

            // From Android O the receiver is registered with the not-exported flag from AppUtils.
            // Older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                registerReceiver(closeActivityReciever, filter, AppUtils.getReceiverNotExportedFlag());
            } else {
                registerReceiver(closeActivityReciever, filter);
            }
            // The fragment receives the full extras, including the nested item bundle.
            ProductVariantFragment fragment = ProductVariantFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        } else {
            // receiver was never registered, so onDestroy must not unregister it
            closeActivityReciever = null;
            Toast.makeText(this, "Failed to open Product", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * Only runs on the successful path of onCreate, so customBarView stays null when the screen
     * finishes early. updateCartCount relies on that.
     */
    private void setActionBar() {

        customBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView mImgLogo = customBarView.findViewById(R.id.home_button_ic);
        TextView mActionBarTitle = customBarView.findViewById(R.id.custom_header_title);
        FrameLayout mCart = customBarView.findViewById(R.id.cartIcon);
        ImageView mCartButtonIcon = customBarView.findViewById(R.id.cart_button_ic);
        if(newsFeedItem!=null && newsFeedItem.getContent()!=null)
            mActionBarTitle.setText(getString(R.string.details));

        TextView heart = customBarView.findViewById(R.id.notification_count);
        int mActionBarRightBadge = AppSession.getInstance().getMainUser().getCart_count();

        // Badge rule: 0 hides it, 1 to 99 shows the number, and 100 or more shows "99+".
        if (mActionBarRightBadge == 0) {
            heart.setVisibility(View.GONE);
        } else if (mActionBarRightBadge < 100) {
            heart.setText(String.valueOf(mActionBarRightBadge));
            heart.setVisibility(View.VISIBLE);
        } else {
            heart.setText("99+");
            heart.setVisibility(View.VISIBLE);
        }

        if(AppSession.getInstance().getObvoMexClient()!=null&& AppSession.getInstance().getObvoMexClient().getShopping_cart()!=null) {
            Glide.with(this).load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon()).into(mCartButtonIcon);
        }

        // The cart icon appears only when a client and shopping cart config exist and the cart is
        // enabled.
        if (AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null
                && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
            mCart.setVisibility(View.VISIBLE);
        } else {
            mCart.setVisibility(View.GONE);
        }
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the guard returns false, the cart screen is not opened.
                if (!checkGuestUserWithWarning())
                    return;

                Intent shoppingCartActivity = new Intent(ProductVariantActivity.this, ShoppingCartActivity.class);
                shoppingCartActivity.putExtra("productBundle",new Bundle());
                startActivity(shoppingCartActivity);

            }
        });
        FontManager.setFont(this, "Roboto-Medium.ttf", mActionBarTitle);
        mImgLogo.setImageResource(R.drawable.ic_action_back);
        mImgLogo.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, customBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // After setCustomView, the custom bar's parent is the Toolbar. Its padding and insets are
        // zeroed so the custom view spans the full width.
        Toolbar parent = (Toolbar) customBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        // Cleared so only the custom title text shows.
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, mImgLogo);
        AppUtils.setTextColorOnToggle(this, mActionBarTitle);
        AppUtils.changeHeaderImageViewTintColor(this, mCartButtonIcon);
        AppUtils.changeHeaderBackgroundFromApi(this, customBarView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
        }
    }


    /**
     * Finishes the screen when any "action_close_product_activity" broadcast arrives while the
     * activity is still alive.
     */
    BroadcastReceiver closeActivityReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroyed()) {
                // Unregistering here and nulling the field keeps onDestroy from unregistering a
                // second time, which would throw.
                unregisterReceiver(this);
                closeActivityReciever = null;
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        updateCartCount();
    }

    /**
     * Re-applies the badge rule from setActionBar, since the count may have changed on another
     * screen. Any exception is printed and ignored.
     */
    private void updateCartCount() {
        try {
            if (customBarView != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();

                TextView heart = customBarView.findViewById(R.id.notification_count);

                if (mainUser.getCart_count() == 0) {
                    heart.setVisibility(View.GONE);
                } else if (mainUser.getCart_count() < 100) {
                    heart.setText(String.valueOf(mainUser.getCart_count()));
                    heart.setVisibility(View.VISIBLE);
                } else {
                    heart.setText("99+");
                    heart.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result arriving with request code 5 closes this screen, whatever the result code.
        if(requestCode == 5){
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null field means the receiver was never registered or already unregistered itself.
        if (closeActivityReciever != null) {
            unregisterReceiver(closeActivityReciever);
        }
    }
}
