package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Buying coins (app action 118 from the profile's coins, or the show_purchase_coin action where
 * coins run short): the user's balance, and the store purchase. This build's store (billing) takes
 * no purchases, so buying is declined with a message.
 */
public class PurchaseCoinsFragment extends BaseFragment {

    private TextView tvBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_coins, container, false);
        tvBalance = view.findViewById(R.id.tv_coin_balance);
        TextView buy = view.findViewById(R.id.btn_buy_coins);
        buy.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        buy.setEnabled(AppSession.getInstance().getObvoMexClient().canPurchaseCoins());
        buy.setOnClickListener(v -> showWarningDialog(R.string.message_store_purchase_unavailable));
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_purchase_coins);
    }

    @Override
    public void onStart() {
        super.onStart();
        CoinManager.getUserBalanceAsync(response -> {
            if (!isAlive() || !response.isSuccess()) {
                return;
            }
            double balance = Math.max(CoinManager.getUserBalanceFromResponse(response), 0.0);
            tvBalance.setText(getString(R.string.text_coin_balance, StringUtils.formatRelativeNumber(balance, 1000000L, 2)));
        });
    }
}
