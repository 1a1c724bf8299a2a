/*
 * Builds one text field per label parsed from the product's shout-out field list and checks that
 * each field is filled. It then posts the answers, keyed by label, together with the product id on
 * a background task. A successful reply's id is stored on the product before the product is passed
 * to the next screen, so the product object carries state from parsing through submit to
 * openNextStep. The labels and fields lists must stay in the same order, because answer i is keyed
 * by label i.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MerchandiseShoutOutResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.OrderSummaryBilling;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video shout-out form of a product that comes with one: one field a question the product
 * names (its "shout_out_form_fields", a JSON list of labels). The answers are saved on the server
 * and their id goes on with the product to the order summary or the payment.
 */
public class MerchandiseShoutOutFragment extends BaseFragment {

    private ProductForPurchase product;
    /**
     * Label i names the question that field i asks. The list is filled once in onCreate and read
     * by index in submit.
     */
    private final List<String> labels = new ArrayList<>();
    /**
     * Rebuilt on each onViewCreated so that it matches the current view and stays index-aligned
     * with labels.
     */
    private final List<EditText> fields = new ArrayList<>();

    public static MerchandiseShoutOutFragment newInstance(Bundle bundle) {
        MerchandiseShoutOutFragment fragment = new MerchandiseShoutOutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product parcel is read under the key CreditCardFragment uses, so the same bundle can
        // be passed along the rest of the checkout.
        product = getArguments().getParcelable(CreditCardFragment.EXTRA_PURCHASE_PRODUCT);
        // A null or empty field string leaves labels empty. No fields are drawn, and submit then
        // posts an empty answers object.
        if (product != null && !TextUtils.isEmpty(product.getShoutOutFormFields())) {
            try {
                // For example, the string ["Name","Message"] yields two labels and so two fields.
                JSONArray array = new JSONArray(product.getShoutOutFormFields());
                for (int i = 0; i < array.length(); i++) {
                    labels.add(array.getString(i));
                }
            } catch (Exception e) {
                // A string that is not a JSON array becomes a single label as it stands, giving
                // exactly one field.
                labels.add(product.getShoutOutFormFields());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchandise_shout_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (product != null) {
            ((TextView) view.findViewById(R.id.tvShoutOutHeading)).setText(product.getMerchandiseShoutOutHeading());
        }
        LinearLayout form = view.findViewById(R.id.llShoutOutFields);
        // Clearing stops a recreated view from keeping the old view's EditTexts in the list, which
        // would break the index pairing with labels.
        fields.clear();
        for (String label : labels) {
            // Fields are made in code rather than in the layout, because their number is known
            // only from the product.
            EditText field = new EditText(getActivity());
            field.setHint(label);
            form.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fields.add(field);
        }
        View submit = view.findViewById(R.id.btnShoutOutContinue);
        submit.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        submit.setOnClickListener(v -> submit());
    }

    private void submit() {
        final JSONObject answers = new JSONObject();
        try {
            for (int i = 0; i < fields.size(); i++) {
                // The answer is trimmed, so a field holding only spaces counts as empty.
                String answer = fields.get(i).getText().toString().trim();
                // The first empty field stops the submit with a warning, and nothing is sent.
                if (answer.isEmpty()) {
                    showWarningDialog(getString(R.string.error_message_fill_all_mendatory_fields));
                    return;
                }
                // Duplicate labels share one key, so with labels ["Name","Name"] the second answer
                // overwrites the first.
                answers.put(labels.get(i), answer);
            }
        } catch (Exception e) {
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        // Without a product the id is sent as null.
        builder.setFormKeyValue("merchandise_id", product != null ? product.getProductId() : null);
        builder.setFormKeyValue("shout_out_details", answers);
        final APIRequest request = builder.build();
        showProgressDialog(R.string.dialog_msg_wait);
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                try {
                    return RestContext.postMerchandiseShoutOutForm(request);
                } catch (Exception e) {
                    // Any exception becomes null, which onPostExecute reports as an unidentified
                    // server error.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                // The fragment may have been detached while the request ran. Its dialogs and
                // arguments are then unusable, so the result is dropped.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (response == null) {
                    getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                } else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    // A successful reply is cast to MerchandiseShoutOutResponse. Its id travels
                    // inside the product parcel to the next screen.
                    product.setShoutOutId(((MerchandiseShoutOutResponse) response).getId());
                    openNextStep();
                }
            }
        }.execute();
    }

    /** A store product goes on to its order summary, any other to the payment. */
    private void openNextStep() {
        // Copies the incoming arguments so that keys set by earlier screens reach the next one,
        // then replaces the product with the one now carrying the shout-out id.
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable(CreditCardFragment.EXTRA_PURCHASE_PRODUCT, product);
        // The product type is compared ignoring case, so "shopifymerchandise" also leads to the
        // order summary.
        boolean store = "ShopifyMerchandise".equalsIgnoreCase(product.getProduct_type());
        // Whether fl_container is present tells if the checkout runs as fragments in one activity
        // or as separate activities.
        if (getActivity().findViewById(R.id.fl_container) != null) {
            BaseFragment next = store ? OrderSummaryBillingFragment.newInstance(bundle) : CreditCardFragment.newInstance(bundle);
            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, next).addToBackStack(next.getClass().getSimpleName()).commit();
        } else {
            Intent intent = new Intent(getActivity(), store ? OrderSummaryBilling.class : AddCreditCardActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5, which the confirmation's Done button sets, is passed up so that each activity
        // in the checkout chain finishes in turn.
        if (resultCode == 5) {
            getActivity().setResult(5, new Intent());
            getActivity().finish();
        }
    }
}
