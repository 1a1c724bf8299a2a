/*
 * Shows a deal card, read from the intent's JSON extra, on the shared hub detail layout, using
 * ChallengeDetailActivity.showCard for title, picture and caption. A sold-out deal shows its
 * sold-out text as the heading and loses its action button.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A deal card ("extra_quiz_feed_item", the card as JSON with the deal's details on it): the deal,
 * whether it is sold out, and its page.
 */
public class DealsDetailActivity extends BaseActivity {

    public static final String EXTRA_DEAL = "extra_quiz_feed_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_card_detail);
        setBottomNavigationVisibility(false);
        NewsFeedItem card = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_DEAL), NewsFeedItem.class);
        if (card == null || card.getContent() == null) {
            finish();
            return;
        }
        DealDetailBean deal = card.getDealDetailBean();
        // Missing deal details count as not sold out: a card without a DealDetailBean shows no
        // heading and keeps the button whenever it has a URL.
        boolean soldOut = deal != null && deal.isIs_sold_out();
        ChallengeDetailActivity.showCard(this, card, soldOut ? deal.getSold_out_text() : null, null);
        final String url = !StringUtils.isBlank(card.getContent().getCta_button_url()) ? card.getContent().getCta_button_url() : card.getContent().getUrl();
        Button action = findViewById(R.id.hub_detail_action);
        // The button is hidden when sold out even if a URL exists, so a sold-out deal can't be
        // opened from this screen.
        if (soldOut || StringUtils.isBlank(url)) {
            action.setVisibility(View.GONE);
        } else {
            action.setText(!StringUtils.isBlank(card.getContent().getCallToAction()) ? card.getContent().getCallToAction() : getString(R.string.hub_open));
            action.setOnClickListener(v -> AppUtils.openUrl(this, url, true, true, null));
        }
    }
}
