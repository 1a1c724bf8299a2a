/*
 * Hosts the pre-payment order summary. It sets the title and Up arrow, then places an
 * OrderSummaryBillingFragment built from the intent's extras in the commerce container.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.OrderSummaryBillingFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The order summary of a store product before payment: hosts OrderSummaryBillingFragment with
 * this activity's extras.
 */
public class OrderSummaryBilling extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.title_order_summary));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // Only on first creation: after a recreate the restored fragment is kept instead of being
        // replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, OrderSummaryBillingFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
