/*
 * Payment screen for a subscription plan. Plan, purchase and gift details come from the launching
 * intent, then the user's saved card is fetched. If a card exists it is shown with a pay-now
 * button; otherwise an AddSubscriptionCardFragment is swapped in, and that fragment gets this
 * activity as its SubscriptionPurchaseListener. Both paths end in makeSubscriptionPayment, which
 * posts to a retail-locator endpoint or the regular subscription endpoint. On success control
 * moves to a confirmation screen, a congratulations screen or a gift-sent dialog. Fields filled by
 * getIntentData are read by every later step.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPaymentResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessRegisterConfirmActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.VipSuccessDialog;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.Locale;

import org.json.JSONObject;

public class SubscriptionCardActivity extends BaseActivity implements View.OnClickListener, SubscriptionPurchaseListener {
    /**
     * Plan being bought; its id is sent as the package id and it is forwarded to
     * CongratulationsActivity.
     */
    private PackagePlan packagePlan;
    /**
     * 0 reads sender and receiver emails, hides auto-renew and ends in the gift-sent dialog; 1
     * opens CongratulationsActivity on success.
     */
    private int purchaseType;
    /**
     * Sent with every payment; a value of 3 hides the auto-renew checkbox.
     */
    private int subscriptionType;
    /**
     * Filled only when purchaseType is 0 and the flow is not from the retail locator, and sent
     * only in the regular payment request.
     */
    private String senderEmail, recieverEmail;
    private boolean isTrial;
    private CheckBox checkBoxAutoRenew;
    /**
     * Container for the saved card's details, shown or hidden by the card lookup and hidden again
     * when another card is chosen.
     */
    private RelativeLayout rlSavedCardLayout;
    /**
     * Card returned by the server lookup; null until that call succeeds, and its id is what
     * pay-now charges.
     */
    private AddCardResponse savedCard;
    private String couponCode;
    /**
     * Selects the retail-locator endpoint and success path, and suppresses the auto-renew and
     * gift-email fields.
     */
    private boolean isFromRetailLocator;
    /**
     * Becomes true only after "use another card" is tapped and is passed to the fragment as
     * is_to_show_save_card.
     */
    private boolean isUseAnotherCard = false;

    private static final String EXPIRY = "Expires";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getIntentData must run before initViews, which reads purchaseType,
        // subscriptionType and isFromRetailLocator. The server lookup goes last because its
        // callback touches views and isTrial set earlier.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_card);
        setActionBar();
        getIntentData();
        initViews();
        getSavedCardsFromServer();
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    /**
     * Installs a custom header view into the action bar, with the back arrow handled by onClick
     * and the colours taken from AppUtils.
     */
    private void setActionBar() {
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView imgHeaderBackPress = mActionBarView.findViewById(R.id.home_button_ic);
        TextView tvTitle = (TextView) mActionBarView.findViewById(R.id.custom_header_title);
        tvTitle.setText(getString(R.string.settings_title_payment));
        tvTitle.setTextColor(AppUtils.getTitleTextColor(this));
        FontManager.setFont(this, "Roboto-Medium.ttf", tvTitle);
        imgHeaderBackPress.setImageResource(R.drawable.ic_action_back);
        imgHeaderBackPress.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, mActionBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        // The custom view's parent is cast to Toolbar, so the action bar must be backed by a
        // Toolbar. Clearing its padding and content insets lets the header span the full width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        // Blanks the built-in title so only the custom header title shows.
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, imgHeaderBackPress);
        AppUtils.setTextColorOnToggle(this, tvTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, mActionBarView);
        AppUtils.changeStatusBarStuff(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Plan and purchase type are required; when either is missing the activity is finished.
        if (intent.hasExtra("package_plans")) {
            packagePlan = intent.getParcelableExtra("package_plans");
        } else {
            finish();
        }
        if (intent.hasExtra("purchase_type")) {
            purchaseType = intent.getIntExtra("purchase_type", 0);
        } else {
            finish();
        }
        subscriptionType = intent.getIntExtra("subscription_type", 0);
        isTrial = intent.getBooleanExtra("is_trial", false);
        isFromRetailLocator = intent.getBooleanExtra("is_from_retail_locator", false);

        // Gift emails are read only for purchaseType 0 outside the retail-locator flow, matching
        // the condition used when building the request.
        if (purchaseType == 0 && !isFromRetailLocator) {
            senderEmail = intent.getStringExtra("your_email");
            recieverEmail = intent.getStringExtra("reciever_email");
        }
        if (intent.hasExtra("coupon_code"))
            couponCode = intent.getStringExtra("coupon_code");
    }

    private void initViews() {
        TextView tvPayNow = (TextView) findViewById(R.id.tv_pay_now);
        tvPayNow.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        TextView tvUseAnotherCard = (TextView) findViewById(R.id.tv_use_another_card);
        checkBoxAutoRenew = (CheckBox) findViewById(R.id.checkbox_auto_renew);
        rlSavedCardLayout = (RelativeLayout) findViewById(R.id.rl_saved_card_view);
        // Checkbox is tinted in the primary colour when checked and dark gray otherwise.
        CompoundButtonCompat.setButtonTintList(checkBoxAutoRenew, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(this), getResources().getColor(android.R.color.darker_gray)));
        tvPayNow.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvUseAnotherCard.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvPayNow.setOnClickListener(this);
        tvUseAnotherCard.setOnClickListener(this);
        // Auto-renew is hidden for gifts, for subscriptionType 3 and for retail-locator purchases,
        // so isChecked stays false unless the user can see it.
        if (purchaseType == 0 || subscriptionType == 3 || isFromRetailLocator)
            checkBoxAutoRenew.setVisibility(View.GONE);
        String tmp = ((TextView) findViewById(R.id.txt_saved_cards)).getText().toString();
        // Upper-cases only the first character of the label, e.g. "saved cards" becomes "Saved
        // cards".
        tmp = tmp.substring(0, 1).toUpperCase() + tmp.substring(1);
        ((TextView) findViewById(R.id.txt_saved_cards)).setText(tmp);
    }

    private void getSavedCardsFromServer() {
        // The dialog is dismissed first in the callback, whatever the outcome.
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getCreditCardsAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                // A null response and an unsuccessful one get different error messages; in both
                // cases neither the card view nor the add-card form is shown.
                if (response == null)
                    showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    // A successful response is expected to be a ListCardResponse carrying at most
                    // one card.
                    ListCardResponse listCardResponse = (ListCardResponse) response;
                    savedCard = listCardResponse.getCard();
                    if (savedCard != null) {
                        rlSavedCardLayout.setVisibility(View.VISIBLE);
                        // The trial note appears only when a saved card exists and the purchase is
                        // a trial.
                        if (isTrial)
                            findViewById(R.id.tv_card_added_trial).setVisibility(View.VISIBLE);
                        setSavedCardData();
                    } else {
                        rlSavedCardLayout.setVisibility(View.GONE);
                        // With no saved card the add-card form becomes the base content, without a
                        // back-stack entry, so Back leaves the activity.
                        addNewCardFragment(false);
                    }
                }
            }
        });
    }

    private void setSavedCardData() {
        findViewById(R.id.rl_saved_card_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.name_on_card)).setText(savedCard.getNameOnCard());

        // Only the last four digits are shown, e.g. "1234" becomes "xxxx xxxx xxxx 1234".
        String cardNum = "xxxx xxxx xxxx " + savedCard.getCardLast4();
        ((TextView) findViewById(R.id.card_no)).setText(cardNum);
        setCardExpiryDate();
        setCardImage();
    }

    private void setCardExpiryDate() {
        // Expiry text is set only when both month and year are positive; otherwise the view keeps
        // its layout text.
        if (savedCard.getExpMonth() > 0 && savedCard.getExpYear() > 0) {
            // Month is zero-padded to two digits, so month 3 is shown as "Expires 03/" followed by
            // the year.
            String expires = EXPIRY + " " + String.format(Locale.getDefault(), "%02d",
                    savedCard.getExpMonth()) + "/" + savedCard.getExpYear();
            ((TextView) findViewById(R.id.card_expiry_dates))
                    .setText(expires);
        }
    }

    private void setCardImage() {
        ImageView imgCard = (ImageView) findViewById(R.id.img_card);
        // Card type is matched case-insensitively. Amex accepts two spellings, and an unknown type
        // leaves the layout's image in place.
        if (savedCard.getCardType().equalsIgnoreCase("visa"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.visa_logo));
        else if (savedCard.getCardType().equalsIgnoreCase("amex") || savedCard.getCardType().equalsIgnoreCase("American Express"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.amex_logo));
        else if (savedCard.getCardType().equalsIgnoreCase("dinersclub"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.dinersclub_logo));
        else if (savedCard.getCardType().equalsIgnoreCase("discover"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.discover_logo));
        else if (savedCard.getCardType().equalsIgnoreCase("jcb"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.jcb_logo));
        else if (savedCard.getCardType().equalsIgnoreCase("mastercard"))
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard_logo));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_now:
                // Pays with the saved card's id and the current auto-renew state.
                makeSubscriptionPayment(savedCard.getId(), checkBoxAutoRenew.isChecked());
                break;
            case R.id.tv_use_another_card:
                // Set before adding the fragment because addNewCardFragment reads this flag into
                // the fragment's arguments.
                isUseAnotherCard = true;
                rlSavedCardLayout.setVisibility(View.GONE);
                // Added to the back stack here, so Back pops the new-card form instead of closing
                // the activity.
                addNewCardFragment(true);

                break;
            case R.id.home_button_ic:
                onBackPressed();
                break;
        }
    }

    @Override
    public void makeSubscriptionPayment(String cardId, boolean isAutoRenew) {
        // The retail-locator request carries only package, subscription type, card and trial flag;
        // auto-renew, coupon, gift emails and metadata are left out.
        if (isFromRetailLocator) {
            RequestBuilder.PaymentRequestBuilder paymentRequestBuilder = RequestBuilder.getPaymentRequestBuilder();
            paymentRequestBuilder.setPackageId(packagePlan.get_id());
            paymentRequestBuilder.setSubscriptionType(subscriptionType);
            paymentRequestBuilder.setSavedCardId(cardId);
            paymentRequestBuilder.setTrial(isTrial);
            showProgressDialog(R.string.dialog_progress_title);
            RestContext.makeRetailLocatorPayment(paymentRequestBuilder.build(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // Success is cast to SubscriptionPaymentResponse, whose subscription id is
                    // passed to onPaymentSuccessfull.
                    if (response.isSuccess()) {
                        SubscriptionPaymentResponse subscriptionPaymentResponse = (SubscriptionPaymentResponse) response;
                        onPaymentSuccessfull(subscriptionPaymentResponse.getSubscriptionId());
                    } else {
                        try {
                            String errorMsg = getString(R.string.vr_something_went_wrong);
                            // The rest error message is parsed as JSON. The "errors" value is read
                            // with getString and parsed again, so it may be a nested object or a
                            // JSON string. A warning dialog appears only when "errors" contains
                            // "error", and parse failures are only printed.
                            JSONObject restError = new JSONObject(response.getRestError().getErrorMsg());
                            if (restError.has("errors")) {
                                JSONObject errors = new JSONObject(restError.getString("errors"));
                                if (errors.has("error")) {
                                    errorMsg = errors.getString("error");
                                    showWarningDialog(errorMsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            RequestBuilder.PaymentRequestBuilder paymentRequestBuilder = RequestBuilder.getPaymentRequestBuilder();
            paymentRequestBuilder.setPackageId(packagePlan.get_id());
            paymentRequestBuilder.setSubscriptionType(subscriptionType);
            paymentRequestBuilder.setSavedCardId(cardId);
            paymentRequestBuilder.setAutoRenew(isAutoRenew);
            paymentRequestBuilder.setTrial(isTrial);
            // The discount code is added only when non-empty, so a null or blank coupon sends no
            // field.
            if (!TextUtils.isEmpty(couponCode)) {
                paymentRequestBuilder.setDiscountCode(couponCode);
            }
            // Gift purchases send both receiver and sender email.
            if (purchaseType == 0) {
                paymentRequestBuilder.setRecieverEmail(recieverEmail);
                paymentRequestBuilder.setSenderEmail(senderEmail);
            }
            SharedPref sharedPref = SharedPref.getInstance(this);
            // Metadata saved in SharedPref is attached as the "metadata" form field when present.
            if (!TextUtils.isEmpty(sharedPref.getSelectedMetadata())) {
                paymentRequestBuilder.setFormKeyValue("metadata", sharedPref.getSelectedMetadata());
            }
            showProgressDialog(R.string.dialog_progress_title);
            RestContext.makeSubscriptionPayment(paymentRequestBuilder.build(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        SubscriptionPaymentResponse subscriptionPaymentResponse = (SubscriptionPaymentResponse) response;
                        onPaymentSuccessfull(subscriptionPaymentResponse.getSubscriptionId());
                    } else {
                        try {
                            String errorMsg = getString(R.string.vr_something_went_wrong);
                            // Same error extraction as the retail-locator branch: a message is
                            // shown only for an errors.error entry.
                            JSONObject restError = new JSONObject(response.getRestError().getErrorMsg());
                            if (restError.has("errors")) {
                                JSONObject errors = new JSONObject(restError.getString("errors"));
                                if (errors.has("error")) {
                                    errorMsg = errors.getString("error");
                                    showWarningDialog(errorMsg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void onPaymentSuccessfull(long subscriptionId) {
        // The retail-locator flow opens the business confirmation screen with type "PaymentDone"
        // and leaves this activity open.
        if (isFromRetailLocator) {
            Intent intent = new Intent(this, BusinessRegisterConfirmActivity.class);
            intent.putExtra("type", "PaymentDone");
            startActivity(intent);
        } else {
            if (purchaseType == 1) {
                // A purchaseType of 1 forwards the plan, types, trial flag and new subscription id
                // to CongratulationsActivity, then closes the flow.
                Intent intent = new Intent(this, CongratulationsActivity.class);
                intent.putExtra("package_plans", packagePlan);
                intent.putExtra("purchase_type", purchaseType);
                intent.putExtra("subscription_type", subscriptionType);
                intent.putExtra("is_trial", isTrial);
                intent.putExtra("subscriptionId", subscriptionId);
                startActivity(intent);
                destroyActivities();
            } else {
                // Any other purchase type is treated as a gift: the success dialog is shown, and
                // the flow closes only when its done button is tapped.
                VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(this);
                vipSuccessDialog.setTitle(R.string.gift_sent_successfully);
                vipSuccessDialog.setDescription(R.string.gift_sent_description);
                vipSuccessDialog.setOnDoneButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vipSuccessDialog.dismiss();
                        destroyActivities();
                    }
                });
                vipSuccessDialog.show();
            }
        }
    }

    /**
     * Replaces whatever is in fl_root_layout with a fresh add-card form, so repeated calls never
     * stack forms in the container.
     */
    private void addNewCardFragment(boolean addToBackStack) {
        AddSubscriptionCardFragment fragment1 = new AddSubscriptionCardFragment();
        fragment1.setSubscriptionPurchaseListener(this);
        Bundle args = new Bundle();
        // Tells the form whether it was opened over an existing saved card.
        args.putBoolean("is_to_show_save_card", isUseAnotherCard);
        args.putBoolean("show_pay_now_button", true);
        // Shows the fragment's auto-renew option for non-gift purchases outside the retail
        // locator. Unlike the activity's checkbox, it does not check subscriptionType.
        args.putBoolean("show_auto_renew_option", getPurchaseType() != 0 && !isFromRetailLocator);
        fragment1.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fl_root_layout, fragment1);
        // A back-stack entry is added only on request and tagged with the fragment's class name.
        if (addToBackStack)
            transaction.addToBackStack(AddSubscriptionCardFragment.class.getSimpleName());
        transaction.commit();
    }

    private void destroyActivities() {
        // Broadcasts action_close_activity so screens listening for it can close, then finishes
        // this activity.
        Intent intent = new Intent();
        intent.setAction("action_close_activity");
        sendBroadcast(intent);
        finish();
    }
}
