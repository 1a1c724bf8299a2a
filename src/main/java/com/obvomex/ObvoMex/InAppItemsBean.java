package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.billing.CustomSku;

import java.util.HashMap;

/**
 * The store products the user owns, by product id, shared by every screen. Empty until a
 * purchase is made or restored.
 */
public class InAppItemsBean {

    private static InAppItemsBean instance;

    private final HashMap<String, CustomSku> purchasedItems = new HashMap<>();

    public static synchronized InAppItemsBean getInstance() {
        if (instance == null) instance = new InAppItemsBean();
        return instance;
    }

    public HashMap<String, CustomSku> getPurchasedItems() {
        return purchasedItems;
    }
}
