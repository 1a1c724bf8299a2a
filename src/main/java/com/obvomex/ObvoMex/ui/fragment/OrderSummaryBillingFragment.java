/*
 * Shows the buyer's name and shipping address from the ticket purchase request, and the product's
 * title and quantity. It then asks the server for a draft order for that address. Continue stays
 * disabled until that call succeeds, and the draft is left in the ShopifyDraftCreated singleton
 * for the payment step. The countdown views are reattached to CountDownSingleton on each resume.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ShopifyOrdersResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

/**
 * The order summary of a store (Shopify) product: the buyer's shipping address and the product,
 * with the draft order made on the server for that address; then the card payment.
 */
public class OrderSummaryBillingFragment extends BaseFragment {

    /**
     * Holds the buyer's details as an earlier checkout screen put them in the arguments. It is
     * used both for the address text and as the draft-order request.
     */
    private TicketPurchaseRequest request;
    private ProductForPurchase product;
    /**
     * Kept as a field so that the background task can enable it once the draft exists.
     */
    private View btnContinue;
    private TextView tvTime;
    private LinearLayout llTimer;

    public static OrderSummaryBillingFragment newInstance(Bundle bundle) {
        OrderSummaryBillingFragment fragment = new OrderSummaryBillingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getArguments().getParcelable(CreditCardFragment.EXTRA_PURCHASE_TICKET_REQ);
        product = getArguments().getParcelable(CreditCardFragment.EXTRA_PURCHASE_PRODUCT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_summary_billing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids come from the com.obvomex.ObvoMex.Nflpa R class, not the app's own R.
        tvTime = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
        llTimer = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer);
        if (product != null) {
            ((TextView) view.findViewById(R.id.tvSummaryProduct)).setText(
                    getString(R.string.order_item_quantity, product.getProduct_title(), product.getQuantity()));
        }
        if (request != null) {
            ((TextView) view.findViewById(R.id.tvSummaryAddress)).setText(String.format("%s %s\n%s\n%s, %s %s\n%s",
                    request.getFirst_name(), request.getLast_name(), request.getShipping_address(), request.getCity(),
                    request.getState(), request.getZip_code(), request.getCountry()));
        }
        btnContinue = view.findViewById(R.id.btnSummaryContinue);
        btnContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        // Disabled until createDraftOrder succeeds, so payment cannot start without a draft order.
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(v -> openPayment());
        // Runs on every view creation, so returning to this screen from the back stack requests a
        // draft again.
        createDraftOrder();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The singleton holds one timer. Pointing it at this screen's views on resume makes the
        // running countdown show here.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    private void createDraftOrder() {
        showProgressDialog(R.string.dialog_msg_wait);
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                try {
                    return RestContext.getShopifyShippingAddress(request);
                } catch (Exception e) {
                    // Any exception becomes null and is shown as an unidentified server error.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                // The result is dropped if the fragment is gone, since the dialog and button
                // belong to a dead view.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (response == null) {
                    getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                } else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    // A successful reply is cast to ShopifyOrdersResponse. The singleton is how
                    // the payment step reaches the draft, since the draft is not put in the
                    // bundle.
                    ShopifyDraftCreated.getInstance().setShopifyOrdersResponse((ShopifyOrdersResponse) response);
                    btnContinue.setEnabled(true);
                }
            }
        }.execute();
    }

    private void openPayment() {
        Bundle bundle = new Bundle(getArguments());
        // Marks the payment arguments as a store product. All other incoming arguments go along
        // unchanged.
        bundle.putBoolean(CreditCardFragment.IS_SHOPIFY_PRODUCT, true);
        // With fl_container present the payment screen is swapped in as a fragment; otherwise a
        // new activity is started with request code 5.
        if (getActivity().findViewById(R.id.fl_container) != null) {
            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, CreditCardFragment.newInstance(bundle))
                    .addToBackStack(CreditCardFragment.class.getSimpleName()).commit();
        } else {
            Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 is passed up the chain so that each checkout activity closes.
        if (resultCode == 5) {
            getActivity().setResult(5, new Intent());
            getActivity().finish();
        }
    }
}
