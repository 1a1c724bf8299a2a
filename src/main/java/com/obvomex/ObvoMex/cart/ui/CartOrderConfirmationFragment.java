/*
 * Replaces the base confirmation text with one line per bought cart item, showing title and
 * quantity. When the arguments hold no cart items, it falls back to the base class's details.
 */
package com.obvomex.ObvoMex.cart.ui;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.ui.fragment.OrderConfirmationProductFragment;

import java.util.ArrayList;

/**
 * The confirmation of a cart order (or of a bought item when the cart is on): the lines bought.
 * The cart is empty afterwards.
 */
public class CartOrderConfirmationFragment extends OrderConfirmationProductFragment {

    public static CartOrderConfirmationFragment newInstance(Bundle bundle) {
        CartOrderConfirmationFragment fragment = new CartOrderConfirmationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected CharSequence getDetails(Bundle args) {
        Bundle productBundle = args.getBundle("productBundle");
        ArrayList<CartItem> items = args.getParcelableArrayList("cart_items");
        // Top-level cart_items take precedence; the copy inside productBundle is the fallback.
        if (items == null && productBundle != null) {
            items = productBundle.getParcelableArrayList("cart_items");
        }
        if (items == null || items.isEmpty()) {
            return super.getDetails(args);
        }
        // The session's cart count is reset unless productBundle marks a buy-now flow. A missing
        // productBundle counts as a cart order, so the count is reset then too.
        if (productBundle == null || !productBundle.getBoolean("isBuyNowFlow")) {
            AppSession.getInstance().getMainUser().setCart_count(0);
        }
        StringBuilder details = new StringBuilder();
        for (CartItem item : items) {
            if (details.length() > 0) details.append('\n');
            details.append(getString(R.string.order_item_quantity,
                    item.getMerchandise() != null ? item.getMerchandise().getTitle() : "", item.getQuantity()));
        }
        return details;
    }
}
