package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.ProductDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A merchandise card's product: its variants with the stock left, and buying one holds it on the
 * server before the order details.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MerchandiseTest {

    @Test
    public void aVariantWithOneLeftIsHeldBeforeTheOrderDetails() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("shirt_buyer", null);
        NewsFeedItem card = ConversionHelper.objectFromJson(Store.get().get("feeds", 3).toString(), NewsFeedItem.class);
        Bundle extras = new Bundle();
        extras.putBundle(ProductVariantActivity.BUNDLE_EXTRA_KEY, card.toBundle());
        ProductVariantActivity product = Robolectric.buildActivity(ProductVariantActivity.class, new Intent().putExtras(extras)).setup().get();
        StandInServer.idleUntil(() -> withText(product.getWindow().getDecorView(), "L") != null, WAIT);

        withText(product.getWindow().getDecorView(), "L").performClick();
        StandInServer.idleUntil(() -> "ONLY 1 LEFT".equalsIgnoreCase(((TextView) product.findViewById(R.id.tvStockAlert)).getText().toString()), WAIT);
        product.findViewById(R.id.tvContinue).performClick();

        StandInServer.idleUntil(() -> {
            Intent next = shadowOf(product).peekNextStartedActivity();
            return next != null && ProductDetailsActivity.class.getName().equals(next.getComponent().getClassName());
        }, WAIT);
        assertEquals(1, Store.get().find("merchandise_holds", h -> user.getId().equals(h.get("user_id").getAsString())
                && "302".equals(h.get("combination_id").getAsString()) && h.get("quantity").getAsInt() == 1).size());
    }
}
