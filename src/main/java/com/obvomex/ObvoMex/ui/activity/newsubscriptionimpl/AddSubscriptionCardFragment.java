package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.listeners.AddCreditCardListener;
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener;
import com.obvomex.ObvoMex.ui.fragment.activity.AddCreditCardFragment;

/**
 * The card form of a subscription checkout: the shared card form (card, Stripe token, card saved
 * on the server) without a shipping address, and with the auto-renew choice when the checkout
 * offers it. The card saved on the server pays for the subscription.
 */
public class AddSubscriptionCardFragment extends AddCreditCardFragment implements AddCreditCardListener {

    private SubscriptionPurchaseListener subscriptionPurchaseListener;
    private CheckBox autoRenew;

    public void setSubscriptionPurchaseListener(SubscriptionPurchaseListener subscriptionPurchaseListener) {
        this.subscriptionPurchaseListener = subscriptionPurchaseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subscription ships nothing, so the form leaves out the address as for a digital purchase.
        getArguments().putBoolean("is_from_digital_purchase", true);
        setAddCreditCardListener(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        autoRenew = view.findViewById(R.id.checkbox_auto_renew);
        autoRenew.setVisibility(getArguments().getBoolean("show_auto_renew_option") ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void cardSavedOnServer(AddCardResponse savedCard) {
        payNowClicked(savedCard.getId());
    }

    @Override
    public void payNowClicked(String customerCardId) {
        if (subscriptionPurchaseListener != null) {
            subscriptionPurchaseListener.makeSubscriptionPayment(customerCardId,
                    autoRenew.getVisibility() == View.VISIBLE && autoRenew.isChecked());
        }
    }
}
