/*
 * Hosts the order confirmation fragment with a copy of the launch extras. On back it reports
 * result 5, which a caller such as ShoppingCartActivity takes as a signal to finish.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The confirmation of a cart order: hosts CartOrderConfirmationFragment with this activity's
 * extras.
 */
public class CartOrderConfirmationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.title_order_confirmation));
        // Runs only on first creation. After recreation, the fragment manager restores the
        // fragment together with its arguments.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            Bundle productBundle = args.getBundle("productBundle");
            // Copies cart_items up from the nested productBundle to the top level, where the
            // fragment looks first.
            if (productBundle != null && productBundle.containsKey("cart_items")) {
                args.putParcelableArrayList("cart_items", productBundle.getParcelableArrayList("cart_items"));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, CartOrderConfirmationFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(5);
        super.onBackPressed();
    }
}
