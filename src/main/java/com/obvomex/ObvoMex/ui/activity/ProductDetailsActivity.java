/*
 * Opens the product-details step of a purchase as a screen that returns a result. startWithResult
 * packs the merchandise, the chosen product and the reward amount into extras with
 * ProductDetailsFragment.arguments, and onCreate hands those same extras to the fragment it places
 * in fragmentContainerLayout. Back goes to that fragment first, and the activity handles it only
 * when the fragment lets it through.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.ProductDetailsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The order of a held merchandise variant, before the buyer's details: hosts
 * ProductDetailsFragment.
 */
public class ProductDetailsActivity extends BaseActivity {

    public static void startWithResult(Activity activity, int requestCode, int rewardAmount,
                                       MerchandiseResponseBean merchandiseInfo, ProductForPurchase product) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The extras are built by the fragment's own helper, so the keys put here are the ones the
        // fragment reads back.
        intent.putExtras(ProductDetailsFragment.arguments(merchandiseInfo, product, rewardAmount));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.details));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // On a recreation the fragment manager restores the fragment itself, and replacing it
        // again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, ProductDetailsFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        // When the fragment's onBackPressed returns true, or the fragment is not a BaseFragment,
        // the default Back runs and closes the screen with whatever result was set.
        if (!(fragment instanceof BaseFragment) || ((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
