/*
 * Takes a code typed by the user and asks the back end whether it is valid, as a redemption code
 * or as a gift code depending on a flag the caller sets. On success, the package id in the reply
 * is looked up among the plans of the subscription detail the caller supplied. A matching plan is
 * stored with the current plan and the detail in the PackageInformation singleton, and the
 * checkout activity is then started with the code and its kind as extras. Any failure puts a
 * message in the error view and leaves the dialog open. The setters must run before the dialog is
 * shown, because onCreate reads their values only once.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.CheckGiftCodeResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPackagesDetail;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.GiveGiftSubscriptionActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageInformation;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;

import org.json.JSONObject;

/**
 * Asks for a gift code or a redemption code. The server checks it and names the plan it is for;
 * the checkout then opens on that plan to redeem the code.
 */
public class EnterGiftCodeDialog extends Dialog {

    /**
     * Kept as an Activity, not just a Context, because it is used to start the checkout and to
     * resolve strings and colours.
     */
    private final Activity activity;
    /**
     * Picks the check call, the purchase type and the intent extra key; the default false means a
     * gift code.
     */
    private boolean isRedemptionCode;
    private String title, description, imageUrl;
    private CurrentPackagePlan currentPlan;
    /**
     * This list is searched for the code's plan; if it is null, every valid code still ends in the
     * invalid-code message.
     */
    private SubscriptionPackagesDetail subscriptionDetail;
    /**
     * These views are assigned in onCreate, and checkCode only runs from a click listener set
     * there, so they are set by then.
     */
    private EditText etCode;
    private TextView tvError;

    public EnterGiftCodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setRedemptionCode(boolean redemptionCode) {
        isRedemptionCode = redemptionCode;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserCurrentPlan(CurrentPackagePlan currentPlan) {
        this.currentPlan = currentPlan;
    }

    public void setSubscriptionDetail(SubscriptionPackagesDetail subscriptionDetail) {
        this.subscriptionDetail = subscriptionDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enter_gift_code);
        ((TextView) findViewById(R.id.tvGiftCodeTitle)).setText(title);
        ((TextView) findViewById(R.id.tvGiftCodeDescription)).setText(description);
        // With no URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageHelper.displayDefaultImage(imageUrl, (ImageView) findViewById(R.id.ivGiftCodeImage));
        }
        etCode = findViewById(R.id.etGiftCode);
        tvError = findViewById(R.id.tvGiftCodeError);
        TextView apply = findViewById(R.id.tvGiftCodeApply);
        apply.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity));
        apply.setOnClickListener(v -> checkCode());
        findViewById(R.id.tvGiftCodeCancel).setOnClickListener(v -> dismiss());
    }

    private void checkCode() {
        // Input is trimmed, so blank input counts as empty and the click does nothing, not even
        // show an error.
        final String code = etCode.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        // Clears the previous attempt's error so it does not stay up while the new check runs.
        tvError.setVisibility(View.GONE);
        OnResultListener<Response> listener = response -> {
            // The reply can come back after Cancel dismissed the dialog; in that case nothing is
            // touched.
            if (!isShowing()) return;
            if (response != null && response.isSuccess()) {
                openCheckout(code, (CheckGiftCodeResponse) response);
            } else {
                tvError.setVisibility(View.VISIBLE);
                // A null response also lands here; errorOf then throws inside its try and falls
                // back to the generic text.
                tvError.setText(errorOf(response));
            }
        };
        if (isRedemptionCode) {
            RestContext.checkRedemptionCode(code, listener);
        } else {
            RestContext.checkGiftCode(code, listener);
        }
    }

    /** The server's reason ("errors": {"error": ...}), else the plain invalid-code text. */
    private String errorOf(Response response) {
        // For example, an error body {"errors":{"error":"Code expired"}} yields "Code expired".
        // Bad JSON, a missing key, or a null response or rest error all end in the
        // invalid_gift_code string.
        try {
            JSONObject error = new JSONObject(response.getRestError().getErrorMsg());
            if (error.has("errors") && error.getJSONObject("errors").has("error")) {
                return error.getJSONObject("errors").getString("error");
            }
        } catch (Exception ignored) {
        }
        return activity.getString(R.string.invalid_gift_code);
    }

    /** The checkout on the code's plan, to redeem it; a plan the page doesn't list can't be redeemed here. */
    private void openCheckout(String code, CheckGiftCodeResponse response) {
        PackagePlan plan = null;
        // Ids are compared with ==. The loop does not stop at a match, so if ids repeat, the last
        // matching plan wins.
        if (subscriptionDetail != null && subscriptionDetail.getPackage_plans() != null) {
            for (PackagePlan packagePlan : subscriptionDetail.getPackage_plans()) {
                if (packagePlan.get_id() == response.getPackageId()) {
                    plan = packagePlan;
                }
            }
        }
        // A valid code whose plan is not on this page gets the same invalid-code text, and the
        // dialog stays open.
        if (plan == null) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.invalid_gift_code);
            return;
        }
        // The singleton is filled before startActivity so the data is in place when the checkout
        // opens.
        PackageInformation.getInstance().setPackagePlan(plan);
        PackageInformation.getInstance().setCurrentPackagePlan(currentPlan);
        PackageInformation.getInstance().setSubscriptionPackagesDetail(subscriptionDetail);
        Intent intent = new Intent(activity, GiveGiftSubscriptionActivity.class);
        intent.putExtra(GiveGiftSubscriptionActivity.PURCHASE_TYPE, isRedemptionCode
                ? GiveGiftSubscriptionActivity.TYPE_REDEEM_REDEMPTION_CODE : GiveGiftSubscriptionActivity.TYPE_REDEEM_GIFT_CODE);
        // The extra key depends on the kind of code: REDEMPTION_CODE or GIFT_CODE.
        intent.putExtra(isRedemptionCode ? GiveGiftSubscriptionActivity.REDEMPTION_CODE : GiveGiftSubscriptionActivity.GIFT_CODE, code);
        intent.putExtra(GiveGiftSubscriptionActivity.SUBSCRIPTION_TYPE, response.getPackageType());
        intent.putExtra(GiveGiftSubscriptionActivity.GIVE_IMAGE_URL, imageUrl);
        activity.startActivity(intent);
        // Dismissed only after the checkout starts, so a failure earlier in this method leaves the
        // dialog usable.
        dismiss();
    }
}
