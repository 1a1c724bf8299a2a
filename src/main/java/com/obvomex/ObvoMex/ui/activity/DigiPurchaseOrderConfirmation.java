/*
 * Builds a confirmation text from two intent extras, the content's title and the purchase request,
 * and shows it in the order-confirmation layout with the price and email rows hidden. The screen
 * returns result code 5 whether the user taps Done or goes back.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.ui.fragment.CreditCardFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The confirmation of a digital purchase: the content now unlocked, and the package plan bought
 * with it. Done closes the purchase with result 5.
 */
public class DigiPurchaseOrderConfirmation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_confirmation);
        ActionBarUtils.setTitle(this, getString(R.string.title_order_confirmation));
        String title = getIntent().getStringExtra(CreditCardFragment.NEWS_FEED_TITLE);
        TicketPurchaseRequest request = getIntent().getParcelableExtra(CreditCardFragment.EXTRA_PURCHASE_TICKET_REQ);
        // With a null or empty title the unlocked-content line is formatted with the
        // one_time_purchase string instead.
        StringBuilder details = new StringBuilder(getString(R.string.digital_purchase_unlocked,
                TextUtils.isEmpty(title) ? getString(R.string.one_time_purchase) : title));
        // Each link of the chain is null-checked, and a package plan must exist, before its
        // confirmation text goes on a second line. A missing request or an empty text leaves only
        // the first line.
        if (request != null && request.getDigitalPurchase() != null && request.getDigitalPurchase().getPackagePlan() != null
                && !TextUtils.isEmpty(request.getDigitalPurchase().getPackage_text_on_order_confirmation())) {
            details.append('\n').append(request.getDigitalPurchase().getPackage_text_on_order_confirmation());
        }
        ((TextView) findViewById(R.id.tvConfirmationDetails)).setText(details);
        // GONE rather than INVISIBLE, so these rows take no space under the details.
        findViewById(R.id.tvConfirmationPrice).setVisibility(android.view.View.GONE);
        findViewById(R.id.tvConfirmationEmail).setVisibility(android.view.View.GONE);
        findViewById(R.id.btnConfirmationDone).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        findViewById(R.id.btnConfirmationDone).setOnClickListener(v -> {
            setResult(5);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back sets the same code 5 as Done before finishing, so the caller gets one result
        // however the screen is left.
        setResult(5);
        super.onBackPressed();
    }
}
