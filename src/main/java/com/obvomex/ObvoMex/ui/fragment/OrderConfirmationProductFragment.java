/*
 * Shows the placed order from its arguments: a line giving either the product title and quantity
 * or the ticket count and place, then the total price and the receipt address. The price and
 * address are each hidden when empty. Done sets result 5 and finishes the host activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The order placed: what was bought and how many, the total and where the receipt goes. Done
 * closes the checkout with result 5, which every checkout screen passes on.
 */
public class OrderConfirmationProductFragment extends BaseFragment {

    public static OrderConfirmationProductFragment newInstance(Bundle bundle) {
        OrderConfirmationProductFragment fragment = new OrderConfirmationProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so every value falls back to its
        // hidden or default state.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tvConfirmationDetails)).setText(getDetails(args));
        TextView tvPrice = view.findViewById(R.id.tvConfirmationPrice);
        tvPrice.setText(args.getString("total_price"));
        // Hidden when the total is null or empty.
        tvPrice.setVisibility(TextUtils.isEmpty(args.getString("total_price")) ? View.GONE : View.VISIBLE);
        TextView tvEmail = view.findViewById(R.id.tvConfirmationEmail);
        String email = args.getString("receipient_email");
        tvEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        tvEmail.setText(getString(R.string.order_receipt_sent_to, email));
        View done = view.findViewById(R.id.btnConfirmationDone);
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        // Setting result 5 before finishing lets the activity that started this one, which checks
        // for 5, finish as well.
        done.setOnClickListener(v -> {
            getActivity().setResult(5, new Intent());
            getActivity().finish();
        });
    }

    /** The product's title and quantity, or the number of tickets with the concert's place. */
    protected CharSequence getDetails(Bundle args) {
        Bundle productBundle = args.getBundle("productBundle");
        // The product is read from the nested "productBundle" bundle that
        // ProductDetailsFragment.arguments builds.
        ProductForPurchase product = productBundle != null ? productBundle.getParcelable("product") : null;
        // One count serves as both the product quantity and the ticket number. Without the
        // "no_of_tickets" key it is 0.
        int count = args.getInt("no_of_tickets", 0);
        if (product != null) {
            return getString(R.string.order_item_quantity, product.getProduct_title(), count);
        }
        String place = args.getString("concert_place");
        // The concert place goes on its own line under the ticket count and is left off when
        // absent.
        return getString(R.string.order_ticket_quantity, count) + (place != null ? "\n" + place : "");
    }
}
