/*
 * Tests merchandise flows against StandInServer with the main looper paused. The helper product
 * builds ProductVariantActivity from a feed card's bundle and picks a variant by the text it
 * shows. next waits for a screen of a given class to be started and consumes its intent, so each
 * test builds the following screen by hand. cart reads the user's cart lines straight from Store.
 * Tests that need their own products create the merchandise and feed records in Store before
 * startApp, so the app loads them like server data.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * A merchandise card's product: its variants with the stock left, and buying one holds it on the
 * server before the order details; the cart's lines held at checkout before the buyer's details
 * and the payment.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MerchandiseTest {

    @Test
    public void aVariantWithOneLeftIsHeldBeforeTheOrderDetails() throws Exception {
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("shirt_buyer", null);
        // Card 3 opened with the variant "L" chosen.
        ProductVariantActivity product = product(3, "L");
        // The stock alert is compared ignoring case, so "Only 1 left" passes too.
        StandInServer.idleUntil(() -> "ONLY 1 LEFT".equalsIgnoreCase(((TextView) product.findViewById(R.id.tvStockAlert)).getText().toString()), WAIT);
        product.findViewById(R.id.tvContinue).performClick();

        // The hold is checked only after the details screen has been started, so it must exist by
        // the time continue moves on.
        next(product, ProductDetailsActivity.class);
        // One hold for this user on combination 302 with quantity 1.
        assertEquals(1, Store.get().find("merchandise_holds", h -> user.getId().equals(h.get("user_id").getAsString())
                && "302".equals(h.get("combination_id").getAsString()) && h.get("quantity").getAsInt() == 1).size());

        // a product whose card has no VIP discount goes on as well
        ProductVariantActivity scarf = product(7200, "One size");
        // Continue is enabled only once the product has loaded, so the click waits for it.
        StandInServer.idleUntil(() -> scarf.findViewById(R.id.tvContinue).isEnabled(), WAIT);
        scarf.findViewById(R.id.tvContinue).performClick();
        next(scarf, ProductDetailsActivity.class);
    }

    @Test
    public void aCartOfTwoProductsGoesOnToThePayment() throws Exception {
        CommerceTestSupport.startApp();
        // The extra fields are set on the server user before sign-in, so the personal-information
        // step opens already filled in; the wait for "10001" below relies on this.
        MainUser user = CommerceTestSupport.signIn("cart_buyer", "{\"last_name\":\"Buyer\",\"mobile_number\":\"5550100123\",\"address\":\"1 Main St\","
                + "\"city\":\"Springfield\",\"country\":\"United States\",\"state\":\"New York\",\"zipcode\":\"10001\"}");
        addToCart(product(3, "M"));
        // Each add is checked on the server before the next one, so the cart holds 1 line and then
        // 2.
        StandInServer.idleUntil(() -> cart(user).size() == 1, WAIT);
        ProductVariantActivity product = product(7200, "One size");
        addToCart(product);
        StandInServer.idleUntil(() -> cart(user).size() == 2, WAIT);

        product.findViewById(R.id.cartIcon).performClick();
        // The cart icon starts ShoppingCartActivity; next consumes that intent and the cart is
        // built from it.
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, next(product, ShoppingCartActivity.class)).setup().get();
        StandInServer.idleUntil(() -> withText(cart.getWindow().getDecorView(), "ObvoMex T-shirt") != null, WAIT);
        ((View) withText(cart.getWindow().getDecorView(), "ObvoMex T-shirt").getParent()).findViewById(R.id.btnCartItemPlus).performClick();
        // After plus, the shirt's quantity is expected to read "2"; the wait ends once any view
        // shows that text.
        StandInServer.idleUntil(() -> withText(cart.getWindow().getDecorView(), "2") != null, WAIT);
        cart.findViewById(R.id.btnCartCheckout).performClick();

        Activity details = Robolectric.buildActivity(PersonalInformationActivity.class, next(cart, PersonalInformationActivity.class)).setup().get();
        StandInServer.idleUntil(() -> withText(details.getWindow().getDecorView(), "10001") != null, WAIT);
        // The save-and-continue button's id comes from the Nflpa R class.
        details.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.btnsave_continue).performClick();
        // Building the card step runs its setup; holds are checked only after this point.
        Robolectric.buildActivity(AddCreditCardActivity.class, next(details, AddCreditCardActivity.class)).setup();
        // Quantities summed over this user's holds: 2 shirts after the plus, plus 1 scarf, gives
        // 3.
        assertEquals(3, Store.get().find("merchandise_holds", h -> user.getId().equals(h.get("user_id").getAsString()))
                .stream().mapToInt(h -> h.get("quantity").getAsInt()).sum());
    }

    /** The home's product row leaves out a product with nothing left on the server, and shows an ended sale as ended. */
    @Test
    public void theHomesProductsLeaveOutASoldOutOne() throws Exception {
        // A product whose only combination has stock 0, created before startApp so the home loads
        // it.
        Store.get().create("merchandises", JsonParser.parseString("{\"id\":7300,\"product_detail_with_variant\":{\"variant_combinations\":[{\"_id\":7301,\"stock\":0}]}}").getAsJsonObject());
        Store.get().create("feeds", JsonParser.parseString("{\"id\":7300,\"type\":\"product\",\"title\":\"Team mug\",\"content\":{\"_id\":7300,\"id\":7300,"
                + "\"title\":\"Team mug\",\"product_type\":\"InternalMerchandise\",\"category\":\"merchandise_item\"}}").getAsJsonObject());
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("home_shopper", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView row = home.findViewById(R.id.rvMerchandise);
        // The wait ends once the row shows "Last season's cap", which means the row has loaded.
        StandInServer.idleUntil(() -> withText(row, "Last season's cap") != null, WAIT);

        // The mug from the records created above, sold out on the server, must not be in the row.
        assertNull(withText(row, "Team mug"));
        View ended = withText(row, "Last season's cap");
        while (ended.getParent() != row) ended = (View) ended.getParent();
        // The climb above stops at the row's direct child, the item view, whose buy button must be
        // disabled because that sale has ended.
        assertFalse(ended.findViewById(R.id.btnBuy).isEnabled());
    }

    /** A product's four pictures (the stand-in's are all one size) swiped through to the fourth: the pager stays as tall as the picture shown. */
    @Test
    public void thePicturePagerFitsTheFourthPicture() throws Exception {
        // The value returned by StandInServer.start() is used as the prefix of the picture's URL.
        String picture = "{\"large\":\"" + StandInServer.start() + "media/cap.png\"}";
        // One combination with the same picture four times (nCopies), 5 in stock and a limit of 2
        // per user.
        Store.get().create("merchandises", JsonParser.parseString("{\"id\":7400,\"product_detail_with_variant\":{\"title\":\"Team cap\",\"product_type\":\"InternalMerchandise\","
                + "\"variants\":[{\"title\":\"Size\",\"name\":\"size\",\"variant_type_values\":[{\"_id\":7410,\"value\":\"Adult\"}]}],\"variant_combinations\":[{\"_id\":7411,"
                + "\"price\":15.0,\"variant_values\":[7410],\"stock\":5,\"limit_per_user\":2,\"images\":[" + String.join(",", Collections.nCopies(4, picture)) + "]}]}}").getAsJsonObject());
        Store.get().create("feeds", JsonParser.parseString("{\"id\":7400,\"type\":\"product\",\"title\":\"Team cap\",\"content\":{\"_id\":7400,\"id\":7400,\"title\":\"Team cap\","
                + "\"product_type\":\"InternalMerchandise\",\"category\":\"merchandise_item\",\"sale_starts_in\":-3600,\"sale_ends_in\":172800}}").getAsJsonObject());
        CommerceTestSupport.startApp();
        CommerceTestSupport.signIn("cap_viewer", null);
        ProductVariantActivity product = product(7400, "Adult");
        ViewPager pager = product.findViewById(R.id.vpImg);
        // Waits for more than one page and a decoded first bitmap, so the height read next is the
        // height with a picture shown.
        StandInServer.idleUntil(() -> pager.getChildCount() > 1 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable, WAIT);
        int height = pager.getHeight();
        View screen = product.getWindow().getDecorView();

        // three swipes across the whole picture, each to the next one
        for (int page = 1; page <= 3; page++) {
            // The pager's window position places the touches; each swipe runs from 95% to 5% of
            // its width at mid height, with events 10 ms apart.
            int[] at = new int[2];
            pager.getLocationInWindow(at);
            long t = SystemClock.uptimeMillis();
            float y = at[1] + pager.getHeight() / 2f;
            product.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() * 0.95f, y, 0));
            product.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + pager.getWidth() * 0.5f, y, 0));
            product.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] + pager.getWidth() * 0.05f, y, 0));
            product.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0] + pager.getWidth() * 0.05f, y, 0));
            // the screen's frames while the picture settles, as a device draws them
            for (int frame = 0; frame < 3; frame++) {
                // Each second of idling lets the page animation finish; drawing the whole screen
                // into a bitmap runs a draw pass as a device would.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        // Three one-page swipes from page 0 end on item 3, the fourth picture.
        assertEquals(3, pager.getCurrentItem());
        // The pager must still be as tall as it was on the first picture.
        assertEquals(height, pager.getHeight());
    }

    /** The product screen of a feed card, once it offers the variant value, with that value chosen. */
    private static ProductVariantActivity product(int cardId, String value) {
        // The card is read from Store and parsed into NewsFeedItem, then passed as a bundle under
        // BUNDLE_EXTRA_KEY, which the activity reads.
        NewsFeedItem card = ConversionHelper.objectFromJson(Store.get().get("feeds", cardId).toString(), NewsFeedItem.class);
        Bundle extras = new Bundle();
        extras.putBundle(ProductVariantActivity.BUNDLE_EXTRA_KEY, card.toBundle());
        ProductVariantActivity product = Robolectric.buildActivity(ProductVariantActivity.class, new Intent().putExtras(extras)).setup().get();
        // The variant values show only after loading, so the click waits for the text; null from
        // withText means it is not there yet.
        StandInServer.idleUntil(() -> withText(product.getWindow().getDecorView(), value) != null, WAIT);
        withText(product.getWindow().getDecorView(), value).performClick();
        return product;
    }

    private static void addToCart(ProductVariantActivity product) {
        // Add to cart is enabled only once a variant is chosen and loaded.
        StandInServer.idleUntil(() -> product.findViewById(R.id.tvAddToCart).isEnabled(), WAIT);
        product.findViewById(R.id.tvAddToCart).performClick();
    }

    private static List<JsonObject> cart(MainUser user) {
        // A cart line is matched by its user_id alone; lines of other users are left out.
        return Store.get().find("cart_items", l -> user.getId().equals(l.get("user_id").getAsString()));
    }

    /** The screen of this class that the activity starts, waited for. */
    private static Intent next(Activity from, Class<? extends Activity> screen) {
        // peek leaves the intent recorded, so the condition can be checked over and over while
        // other intents may arrive.
        StandInServer.idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        }, WAIT);
        // The intent is consumed here, so a later call to next sees the following screen instead.
        return shadowOf(from).getNextStartedActivity();
    }
}
