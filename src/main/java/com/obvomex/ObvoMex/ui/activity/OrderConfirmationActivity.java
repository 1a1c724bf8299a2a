/*
 * Hosts the ticket-order confirmation by placing an OrderConfirmationProductFragment, built from
 * the intent's extras, in the commerce container under the order-confirmation title.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.OrderConfirmationProductFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The confirmation of a concert ticket order: hosts OrderConfirmationProductFragment with this
 * activity's extras.
 */
public class OrderConfirmationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host_commerce);
        ActionBarUtils.setTitle(this, getString(R.string.title_order_confirmation));
        // Only on first creation, so a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerLayout, OrderConfirmationProductFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result code 5 is set before the default back handling finishes the activity, so the
        // caller receives it whenever Back closes this screen.
        setResult(5);
        super.onBackPressed();
    }
}
