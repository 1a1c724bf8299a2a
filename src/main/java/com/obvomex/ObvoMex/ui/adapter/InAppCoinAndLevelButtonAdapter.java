package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;

import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;

import java.util.List;

/**
 * The options of the coin and status level popup (coin unlock, in-app and web purchase, the
 * status levels that open the content): the same rows as the VIP popups.
 */
public class InAppCoinAndLevelButtonAdapter extends NewVIPButtonAdapter {

    public InAppCoinAndLevelButtonAdapter(Activity activity, OnSubItemClickListener<CustomSku> clickListener,
                                          CheckBoxListener checkBoxListener, List<CustomSku> items) {
        super(activity, clickListener, checkBoxListener, items);
    }
}
