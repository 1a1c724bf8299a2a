package com.obvomex.ObvoMex.ui.fragment.activity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.RestContext;

/**
 * My Activity's coins tab: the notifications of coins the user earned.
 */
public class CoinNotificationFragment extends NotificationsFragment {

    @Override
    protected boolean isCoinsOnly() {
        return true;
    }

    @Override
    protected void fetchData() {
        startRefreshing();
        RestContext.getCoinInteractions(1);
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.text_no_coin_notifications);
    }
}
