/*
 * Shows a challenge card, read from the intent's JSON extra, on the shared hub detail layout, with
 * an action button that opens the challenge's link. showCard fills the title, picture and text;
 * DealsDetailActivity reuses it and passes its own heading.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A challenge card ("challenge_detail_fragment_challenge", the card as JSON): its picture, title,
 * opening message and caption, and its call to action, which opens the challenge's page.
 */
public class ChallengeDetailActivity extends BaseActivity {

    public static final String EXTRA_CHALLENGE = "challenge_detail_fragment_challenge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_card_detail);
        setBottomNavigationVisibility(false);
        // An extra that doesn't parse, or a card without content, closes the screen at once;
        // showCard reads the content without checking it, so this guard must come before it.
        NewsFeedItem card = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_CHALLENGE), NewsFeedItem.class);
        if (card == null || card.getContent() == null) {
            finish();
            return;
        }
        showCard(this, card, card.getContent().getInitial_message_title(), card.getContent().getInitial_message_description());
        NewsFeedItemContent content = card.getContent();
        // The CTA button URL wins over the content's plain URL; with neither, the button is hidden
        // rather than left doing nothing.
        final String url = !StringUtils.isBlank(content.getCta_button_url()) ? content.getCta_button_url() : content.getUrl();
        Button action = findViewById(R.id.hub_detail_action);
        if (StringUtils.isBlank(url)) {
            action.setVisibility(View.GONE);
        } else {
            // Without a call-to-action text the button falls back to the generic hub_open label.
            action.setText(!StringUtils.isBlank(content.getCallToAction()) ? content.getCallToAction() : getString(R.string.hub_open));
            action.setOnClickListener(v -> AppUtils.openUrl(this, url, true, true, null));
        }
    }

    /** Fills the detail page with the card: picture, title, then the given heading and text and the caption. */
    static void showCard(BaseActivity activity, NewsFeedItem card, String heading, String text) {
        NewsFeedItemContent content = card.getContent();
        String title = card.getDisplayTitle(activity);
        ActionBarUtils.setTitle(activity, title);
        ImageView image = activity.findViewById(R.id.hub_detail_image);
        // Picture order: card_image first, else the promo image's original URL, else none, and
        // then the image view is hidden.
        String imageUrl = !StringUtils.isBlank(content.getCard_image()) ? content.getCard_image()
                : content.getImages() != null && content.getImages().getPromo() != null ? content.getImages().getPromo().getOriginalUrl() : null;
        if (StringUtils.isBlank(imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            ImageHelper.displayDefaultImage(imageUrl, image);
        }
        ((TextView) activity.findViewById(R.id.hub_detail_title)).setText(title);
        StringBuilder body = new StringBuilder();
        // Blank parts are skipped and the others joined by a blank line; for example heading "Week
        // 1", no text and caption "Go" give "Week 1", an empty line, then "Go".
        for (String part : new String[]{heading, text, content.getCaption()}) {
            if (!StringUtils.isBlank(part)) {
                if (body.length() > 0) body.append("\n\n");
                body.append(part);
            }
        }
        ((TextView) activity.findViewById(R.id.hub_detail_text)).setText(body);
    }
}
