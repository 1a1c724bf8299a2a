/*
 * Decodes the referral card from its JSON extra and lays it out with
 * ChallengeDetailActivity.showCard, using the card's initial message title and description. It
 * then turns the layout's action button into an invite button.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * A referral challenge ("referral_feed_item", the card as JSON): what it offers, and a button
 * that shares the card's link with friends.
 */
public class ReferralDetailActivity extends BaseActivity {

    public static final String EXTRA_REFERRAL = "referral_feed_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_card_detail);
        setBottomNavigationVisibility(false);
        final NewsFeedItem card = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_REFERRAL), NewsFeedItem.class);
        // Without the card or its content there is nothing to show and no id for the link, so the
        // screen closes before touching the layout's views.
        if (card == null || card.getContent() == null) {
            finish();
            return;
        }
        ChallengeDetailActivity.showCard(this, card, card.getContent().getInitial_message_title(), card.getContent().getInitial_message_description());
        Button invite = findViewById(R.id.hub_detail_action);
        invite.setText(R.string.hub_invite_friends);
        // The share link is built from the card id when the button is tapped, and the card's
        // display title goes along with it.
        invite.setOnClickListener(v -> AppUtils.shareObvomexUrl(this, card.getDisplayTitle(this),
                AppUtils.getShareUrl(true, card.getId(), false), null));
    }
}
