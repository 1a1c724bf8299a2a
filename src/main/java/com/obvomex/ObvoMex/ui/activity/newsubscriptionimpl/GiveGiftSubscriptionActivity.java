/*
 * Shows a checkout screen for a subscription package chosen earlier, in one of four modes set by
 * the PURCHASE_TYPE extra: buying a gift, buying a subscription, redeeming a gift code or
 * redeeming a redemption code. onCreate builds the header and binds the views before it reads the
 * shared PackageInformation singleton and the intent, and setViewData then fills in the price, the
 * duration, the optional "contribute to" drop-down and the panels shown for the mode. Purchases
 * may apply a discount code through RestContext and then hand off to SubscriptionCardActivity.
 * Redemptions may first show a cross-platform, upgrade or downgrade confirmation dialog, then call
 * the server, broadcast a close action and open CongratulationsActivity. A receiver for that close
 * action finishes this screen.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.CheckGiftCodeResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPackagesDetail;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GiveGiftSubscriptionActivity extends BaseActivity implements View.OnClickListener, MultipleSelectedDropDownListLable.DropDownTopBtnCallBack, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    /**
     * Intent extra keys. PURCHASE_TYPE, SUBSCRIPTION_TYPE and IS_TRIAL are read from the incoming
     * intent and also written to the intents sent to SubscriptionCardActivity and
     * CongratulationsActivity. GIVE_IMAGE_URL, GIFT_CODE and REDEMPTION_CODE are only read here,
     * and YOUR_EMAIL, RECIEVER_EMAIL and COUPON_CODE are only written.
     */
    public static final String PURCHASE_TYPE = "purchase_type";
    public static final String SUBSCRIPTION_TYPE = "subscription_type";
    public static final String IS_TRIAL = "is_trial";
    public static final String GIVE_IMAGE_URL = "gift_image_url";
    public static final String YOUR_EMAIL = "your_email";
    public static final String RECIEVER_EMAIL = "reciever_email";
    public static final String GIFT_CODE = "gift_code";
    public static final String REDEMPTION_CODE = "redemption_code";
    private static final String PACKAGES = "packages";
    public static final String COUPON_CODE = "coupon_code";
    private static final String CURRUNT_PLAN = "currentPlan";

    /**
     * Values compared case-insensitively with the current plan's payment mode in
     * onContinueClicked. "1" leads to the cross-platform dialog and "2" leads to the
     * upgrade/downgrade check.
     */
    private static final String STRIPE = "2", IAP = "1";
    private LinearLayout llApplyCoupon, llsendGiftLayout;
    private RelativeLayout rlAppliedCode;
    private TextView tvRemoveCode,tvSuccessMessage,tvEffectivePrice,tvPriceSeperator;
    private EditText etDiscountCode;

    /**
     * Required: getIntentData finishes the activity when PackageInformation holds no package plan,
     * so every later method can assume packagePlan is set.
     */
    private PackagePlan packagePlan;
    /**
     * Optional plan the user already has. When it is null, or has no payment mode, redemptions go
     * straight to the server without any confirmation dialog.
     */
    private CurrentPackagePlan currentPackagePlan;
    /**
     * purchaseType selects one of the TYPE_ constants below. subscriptionType selects the billing
     * period and is passed to getPackagePrice and to the server: 0 is one month, 1 is one year, 2
     * is a custom number of days and 3 is a fixed end date, going by setViewData's labels.
     */
    private int purchaseType, subscriptionType;

    /**
     * giftCode and redemptionCode are filled only in their matching redeem mode. giftImgUrl starts
     * as "" but is overwritten by getStringExtra, which gives null when the extra is absent.
     */
    private String giftImgUrl = "", giftCode, redemptionCode;

    /**
     * Values of the PURCHASE_TYPE extra. setViewData and onContinueClicked switch on them, so a
     * value outside 0 to 3 shows the layout defaults, and Continue then does nothing.
     */
    public static final int TYPE_PURCHASE_GIFT = 0x00000000;
    public static final int TYPE_PURCHASE_SUBSCRIPTION = 0x00000001;
    public static final int TYPE_REDEEM_GIFT_CODE = 0x00000002;
    public static final int TYPE_REDEEM_REDEMPTION_CODE = 0x00000003;

    private EditText etYourEmail, etRecieverEmail;
    /**
     * True only after the server accepts a discount code. It decides whether the code text is
     * forwarded as COUPON_CODE, and removeCouponCode resets it.
     */
    private boolean couponCodeApplied = false;
    private boolean isTrial = false;

    /**
     * Supplies the titles and texts of the cross-platform, upgrade and downgrade dialogs; it is
     * read only when one of those dialogs is shown.
     */
    private SubscriptionPackagesDetail subscriptionPackagesDetail = null;

    /**
     * Price string currently in effect: the package price for subscriptionType, replaced by the
     * server's discounted price when a code is applied and restored when the code is removed.
     */
    private String effectivePrice;
    /**
     * Drop-down filled from the package's Stripe metadata. Its displayed text is the selection
     * that is saved to SharedPref on Continue.
     */
    private MultipleSelectedDropDownListLable btnContributeTo;
    private RobotoMediumTextView tvContributeTo;
    private TextView tvPackageName, tvPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift_package);
        setActionBar();
        initViews();
        getIntentData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            registerReceiver(closeActivityReciever, filter, AppUtils.getReceiverNotExportedFlag());
        }
    }

    /**
     * Inflates a custom header with a back button and the payment title and puts it into the
     * action bar. The parent Toolbar's padding and content insets are zeroed so the custom view
     * spans the full width, and the colours and status bar are then themed through AppUtils.
     */
    private void setActionBar() {
        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.custom_action_bar_concert, null);
        ImageView imageView = customView.findViewById(R.id.home_button_ic);
        TextView tvTitle = customView.findViewById(R.id.custom_header_title);

        tvTitle.setText(getString(R.string.settings_title_payment));
        tvTitle.setTextColor(AppUtils.getTitleTextColor(GiveGiftSubscriptionActivity.this));
        FontManager.setFont(this, "Roboto-Medium.ttf", tvTitle);

        imageView.setImageResource(R.drawable.ic_action_back);
        imageView.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, "");

        AppUtils.changeHeaderImageViewTintColor(GiveGiftSubscriptionActivity.this, imageView);
        AppUtils.setTextColorOnToggle(GiveGiftSubscriptionActivity.this, tvTitle);
        AppUtils.changeHeaderBackgroundFromApi(GiveGiftSubscriptionActivity.this, customView);
        AppUtils.changeStatusBarStuff(GiveGiftSubscriptionActivity.this);
    }

    /**
     * Pulls the three plan objects from the PackageInformation singleton rather than from the
     * intent. Only the subscription type, trial flag and image URL come from extras. When there is
     * no package plan, the activity finishes and setViewData is skipped.
     */
    private void getIntentData() {

        Intent intent = getIntent();
        if (PackageInformation.getInstance().getPackagePlan() != null )packagePlan = PackageInformation.getInstance().getPackagePlan();
        else { finish(); return; }
        if (PackageInformation.getInstance().getCurrentPackagePlan() != null )currentPackagePlan = PackageInformation.getInstance().getCurrentPackagePlan();
        if (PackageInformation.getInstance().getSubscriptionPackagesDetail() != null )subscriptionPackagesDetail = PackageInformation.getInstance().getSubscriptionPackagesDetail();
        // A missing extra defaults to 0, which is the one-month period.
        subscriptionType = intent.getIntExtra(SUBSCRIPTION_TYPE, 0);
        isTrial = intent.getBooleanExtra(IS_TRIAL, false);
        giftImgUrl = intent.getStringExtra(GIVE_IMAGE_URL);

        setViewData(intent);
    }

    /**
     * Binds the views and registers this activity as their click listener, so onClick must
     * dispatch on every id wired here. The edit-text underlines, package name, links and Continue
     * button are tinted with the primary colour from AppUtils.
     */
    private void initViews() {

        tvPackageName = (TextView) findViewById(R.id.tv_pkg_name);
        rlAppliedCode = (RelativeLayout) findViewById(R.id.rl_applied_code);
        llApplyCoupon = (LinearLayout) findViewById(R.id.ll_apply_coupon);
        llsendGiftLayout = (LinearLayout) findViewById(R.id.ll_send_gift_layout);
        AppCompatImageView ivTick = findViewById(R.id.iv_code_tick);
        // MULTIPLY tints the tick icon with the success green while keeping its transparent areas.
        ivTick.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gift_success_green, null), PorterDuff.Mode.MULTIPLY);
        // The Continue id comes from a different R class than the other views; onClick compares
        // against the same id, so both places must change together.
        TextView tvContinue = (TextView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_continue);
        TextView tvApplyCode = (TextView) findViewById(R.id.tv_apply_code);
        TextView tvDiscountCodeTxt = (TextView) findViewById(R.id.tv_discount_code_txt);
        tvRemoveCode = (TextView) findViewById(R.id.tv_remove_code);
        tvSuccessMessage = (TextView) findViewById(R.id.tv_success_message);
        tvEffectivePrice = (TextView) findViewById(R.id.tv_effective_price);
        tvPriceSeperator = (TextView) findViewById(R.id.tv_price_seperator);

        tvContributeTo = findViewById(R.id.tvContributeTo);
        btnContributeTo = findViewById(R.id.btnContributeTo);
        btnContributeTo.setOnClickListener(this);
        btnContributeTo.setSingleObjectSelectionListener(this);

        etDiscountCode = (EditText) findViewById(R.id.et_discount_code);
        etYourEmail = (EditText) findViewById(R.id.et_gift_your_email);
        etRecieverEmail = (EditText) findViewById(R.id.et_gift_reciever_email);
        tvApplyCode.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        tvRemoveCode.setOnClickListener(this);

        etYourEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this), PorterDuff.Mode.SRC_ATOP);
        etRecieverEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this), PorterDuff.Mode.SRC_ATOP);

        tvPackageName.setTextColor(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this));
        tvDiscountCodeTxt.setTextColor(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this));
        tvApplyCode.setTextColor(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this));
        tvRemoveCode.setTextColor(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this));
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(GiveGiftSubscriptionActivity.this));
    }

    /**
     * Left empty: the chosen option is read from the button's text when Continue is pressed rather
     * than tracked through these callbacks.
     */
    @Override
    public void isDropDownTopBtnClicked(boolean isDropDownShowing) {

    }

    @Override
    public void onDropDownObjectSelected(DropDownItem dropDownItem) {

    }


    /**
     * Fills the package summary and then adjusts which panels are visible for the purchase type.
     * The order matters in the redeem modes: they overwrite the price text with "$0" after the
     * package price has been written.
     */
    private void setViewData(Intent intent) {

        TextView tvDuration = (TextView) findViewById(R.id.tv_duration);

        tvPrice = (TextView) findViewById(R.id.tv_price);
        // getPackagePrice picks the price for the selected period, and the same call restores the
        // value in removeCouponCode.
        effectivePrice = packagePlan.getPackagePrice(subscriptionType);

        tvPrice.setText("$" + effectivePrice);

        switch (subscriptionType) {
            case 0:
                tvDuration.setText(getString(R.string.one_month));
                break;

            case 1:
                tvDuration.setText(getString(R.string.one_year));
                break;

            case 2:
                // The quantity argument selects the plural form and the second fills the number.
                // For example, 1 custom day gives the singular form and 30 gives the plural one.
                tvDuration.setText(getString(R.string.duration) + ": " + getResources().getQuantityString(R.plurals.unit_time_day,packagePlan.getCustom_days(), packagePlan.getCustom_days()));
                break;

            case 3:
                String fixedPeriod = getString(R.string.access_until) + " ";
                try {
                    // The end date is parsed in the server's date format and shown in the purchase
                    // format. If parsing fails, the stack trace is printed and the duration keeps
                    // its layout text.
                    Date endDate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse("" + packagePlan.getFixed_period_end_date());
                    tvDuration.setText(fixedPeriod + DateUtils.PURCHASE_DATE_FORMAT.format(endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }


        // "Contribute to" options from the package's Stripe metadata
        if(!packagePlan.getStripeMetadatas().isEmpty()) {
            // Uses only the first metadata entry that allows multiple values and has a non-empty
            // value; the break after filling the drop-down stops the search. Both views stay as
            // the layout defines them when no entry qualifies.
            for (int i = 0; i < packagePlan.getStripeMetadatas().size(); i++) {
                if (packagePlan.getStripeMetadatas().get(i).getMultiple()) {
                    if (!TextUtils.isEmpty(packagePlan.getStripeMetadatas().get(i).getValue())) {
                        btnContributeTo.setVisibility(View.VISIBLE);
                        tvContributeTo.setVisibility(View.VISIBLE);

                        List<DropDownItem> list = new ArrayList<>();
                        // The regex also swallows spaces around each comma. For example, "Fund A ,
                        // Fund B,Fund C" becomes "Fund A", "Fund B" and "Fund C", and the first
                        // one is preselected below.
                        List<String> pkgList = Arrays.asList(packagePlan.getStripeMetadatas().get(i).getValue().split("\\s*,\\s*"));
                        for (int j = 0; j < pkgList.size(); j++) {
                            list.add(new DropDownItem(pkgList.get(j).trim(), pkgList.get(j).trim(), false));
                        }
                        btnContributeTo.setDropDownSelectedTextListener(this);
                        btnContributeTo.setAllTags(list, false);
                        btnContributeTo.setText(pkgList.get(0).trim());
                        tvContributeTo.setText(packagePlan.getStripeMetadatas().get(i).getLabelPullDownText());
                        break;
                    }
                }
            }
        }

        tvPackageName.setText(packagePlan.getTitle());

        ImageView ivGiftImage = (ImageView) findViewById(R.id.iv_giftImage);
        loadImageViewFromUrl(ivGiftImage, giftImgUrl);

        purchaseType = intent.getIntExtra(PURCHASE_TYPE, 0);

        switch (purchaseType) {

            // Gift purchase is the only mode that shows the sender and receiver email fields; the
            // applied-code row stays hidden until a discount code succeeds.
            case TYPE_PURCHASE_GIFT:
                rlAppliedCode.setVisibility(View.GONE);
                llApplyCoupon.setVisibility(View.VISIBLE);
                llsendGiftLayout.setVisibility(View.VISIBLE);
                tvRemoveCode.setVisibility(View.VISIBLE);
                tvSuccessMessage.setText(R.string.discount_coupon_successfully_applied);
                break;

            case TYPE_PURCHASE_SUBSCRIPTION:
                rlAppliedCode.setVisibility(View.GONE);
                llApplyCoupon.setVisibility(View.VISIBLE);
                llsendGiftLayout.setVisibility(View.GONE);
                tvRemoveCode.setVisibility(View.VISIBLE);
                tvSuccessMessage.setText(R.string.discount_coupon_successfully_applied);
                break;

            // Redemption modes show the applied-code row at once, with no remove link and no
            // coupon entry, because the code was already checked before this screen opened. The
            // displayed price becomes "$0".
            case TYPE_REDEEM_GIFT_CODE:
                rlAppliedCode.setVisibility(View.VISIBLE);
                llApplyCoupon.setVisibility(View.GONE);
                llsendGiftLayout.setVisibility(View.GONE);
                tvRemoveCode.setVisibility(View.GONE);
                // Set Gift Code data
                giftCode = intent.getStringExtra(GiveGiftSubscriptionActivity.GIFT_CODE);
                tvPrice.setText("$" + 0);
                tvSuccessMessage.setText(R.string.gift_code_successfully_applied);
                break;

            case TYPE_REDEEM_REDEMPTION_CODE:
                rlAppliedCode.setVisibility(View.VISIBLE);
                llApplyCoupon.setVisibility(View.GONE);
                llsendGiftLayout.setVisibility(View.GONE);
                tvRemoveCode.setVisibility(View.GONE);
                // Set Redemption Code data
                redemptionCode = intent.getStringExtra(GiveGiftSubscriptionActivity.REDEMPTION_CODE);
                tvPrice.setText("$" + 0);
                tvSuccessMessage.setText(R.string.redemption_code_successfully_applied);
                break;

        }

        // Pre-fills the sender email from the signed-in user; isDataValid still checks it before a
        // gift purchase.
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null) {
            etYourEmail.setText(mainUser.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_button_ic) {
            onBackPressed();
        } else if (id == R.id.tv_apply_code) {
            onApplyCode();
        } else if (id == com.obvomex.ObvoMex.Nflpa.R.id.tv_continue) {
            onContinueClicked();
        } else if (id == R.id.tv_remove_code) {
            removeCouponCode();
        }
    }

    /**
     * Undoes an applied discount: the original price returns as the effective price and loses its
     * strike-through. Clearing couponCodeApplied keeps the code from being forwarded on Continue.
     */
    private void removeCouponCode() {
        couponCodeApplied = false;
        effectivePrice = packagePlan.getPackagePrice(subscriptionType);
        llApplyCoupon.setVisibility(View.VISIBLE);
        rlAppliedCode.setVisibility(View.GONE);
        // Clears only the strike-through bit and keeps any other paint flags. For example, flags
        // 0x11 with STRIKE_THRU_TEXT_FLAG 0x10 become 0x01.
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        tvPriceSeperator.setVisibility(View.GONE);
        tvEffectivePrice.setVisibility(View.GONE);
    }


    /**
     * Finishes the screen when a successful redemption broadcasts "action_close_activity". It
     * unregisters itself and nulls the field so onDestroy does not unregister it a second time,
     * which Android rejects with an IllegalArgumentException.
     */
    BroadcastReceiver closeActivityReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroyed()) {
                unregisterReceiver(this);
                closeActivityReciever = null;
                finish();
            }
        }
    };

    /**
     * Does nothing when the code field is empty. Otherwise it asks the server to validate the code
     * against this package and period; on success it strikes through the original price and shows
     * the discounted price next to it, and on failure it shows the server's error.
     */
    private void onApplyCode() {

        String discountCode = etDiscountCode.getText().toString();
        if (!TextUtils.isEmpty(discountCode)) {
            showProgressDialog(R.string.dialog_progress_title);
            RestContext.applyDiscountCode(discountCode, packagePlan.get_id(), subscriptionType, new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // A failed check also clears the flag, so Continue never forwards a code that
                    // was not accepted.
                    couponCodeApplied = response.isSuccess();
                    if (couponCodeApplied) {
                        DiscountCodeResponse discountCodeResponse = (DiscountCodeResponse) response;
                        llApplyCoupon.setVisibility(View.GONE);
                        rlAppliedCode.setVisibility(View.VISIBLE);
                        tvRemoveCode.setVisibility(View.VISIBLE);
                        tvSuccessMessage.setText(discountCodeResponse.getMessage());
                        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tvPriceSeperator.setVisibility(View.VISIBLE);
                        tvEffectivePrice.setVisibility(View.VISIBLE);
                        effectivePrice = String.valueOf(discountCodeResponse.getEffectivePrice());
                        tvEffectivePrice.setText("$"+fmt(discountCodeResponse.getEffectivePrice()));
                    } else {
                        showNetworkErrorResponse(response);
                    }

                }
            });
        }
    }

    /**
     * Prints whole prices without decimals and all others in Java's default form. For example,
     * 10.0 gives "10" and 9.5 gives "9.5". NaN and values beyond the long range fail the equality
     * test and print as "NaN" or in exponent form.
     */
    public static String fmt(double d)
    {
        if(d == (long) d)
            return String.format("%d",(long)d);
        else
            return String.format("%s",d);
    }

    /** The same for a float price (a discount's effective price), read as it prints: 7.99f gives "7.99". */
    public static String fmt(float f)
    {
        // Going through Float.toString keeps the float's short decimal form. A plain widening
        // would turn 7.99f into 7.989999771118164.
        return fmt(Double.parseDouble(Float.toString(f)));
    }

    /**
     * Purchases continue directly to their handlers. For redemptions, a current plan with a
     * payment mode decides the confirmation step: "1" shows the cross-platform dialog, "2" runs
     * the Stripe upgrade/downgrade check, and any other mode does nothing. With no current plan or
     * no mode, the code is redeemed at once.
     */
    private void onContinueClicked() {
        switch (purchaseType) {
            case TYPE_PURCHASE_GIFT:
                onContinueGiftPurchase();
                break;

            case TYPE_PURCHASE_SUBSCRIPTION:
                onContinueSubscriptionPurchase();
                break;

            case TYPE_REDEEM_GIFT_CODE:
                if (currentPackagePlan != null && currentPackagePlan.getPayment_mode() != null) {
                    if (currentPackagePlan.getPayment_mode().equalsIgnoreCase(IAP)) {
                        showCrossPlatformPackageChangeDialog(TYPE_REDEEM_GIFT_CODE);
                    } else if (currentPackagePlan.getPayment_mode().equalsIgnoreCase(STRIPE)) {
                        checkStripeUpgradeOrDowngrade(TYPE_REDEEM_GIFT_CODE);
                    }
                } else onContinueGiftCodeRedeem();
                break;

            case TYPE_REDEEM_REDEMPTION_CODE:
                if (currentPackagePlan != null && currentPackagePlan.getPayment_mode() != null) {
                    if (currentPackagePlan.getPayment_mode().equalsIgnoreCase(IAP)) {
                        showCrossPlatformPackageChangeDialog(TYPE_REDEEM_REDEMPTION_CODE);
                    } else if (currentPackagePlan.getPayment_mode().equalsIgnoreCase(STRIPE)) {
                        checkStripeUpgradeOrDowngrade(TYPE_REDEEM_REDEMPTION_CODE);
                    }
                } else onContinueRedemptionCodeRedeem();
                break;
        }
    }

    /**
     * Goes on to card entry only when both emails pass isDataValid. The "contribute to" choice is
     * passed through SharedPref rather than the intent, and only when the package has Stripe
     * metadata.
     */
    private void onContinueGiftPurchase() {
        if (isDataValid()) {
            Intent intent = new Intent(this, SubscriptionCardActivity.class);
            intent.putExtra(PURCHASE_TYPE, purchaseType);
            intent.putExtra("package_plans", packagePlan);
            intent.putExtra(SUBSCRIPTION_TYPE, subscriptionType);
            intent.putExtra(YOUR_EMAIL, etYourEmail.getText().toString());
            intent.putExtra(RECIEVER_EMAIL, etRecieverEmail.getText().toString());
            intent.putExtra(IS_TRIAL, isTrial);
            if(!packagePlan.getStripeMetadatas().isEmpty()) {
                SharedPref.getInstance(GiveGiftSubscriptionActivity.this).setSelectedMetadata(btnContributeTo.getText());
            }
            if (couponCodeApplied)
                intent.putExtra(COUPON_CODE, etDiscountCode.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Same hand-off as the gift purchase but with no email checks or email extras, since a plain
     * subscription has no receiver.
     */
    private void onContinueSubscriptionPurchase() {
        Intent intent = new Intent(this, SubscriptionCardActivity.class);
        intent.putExtra(PURCHASE_TYPE, purchaseType);
        intent.putExtra("package_plans", packagePlan);
        intent.putExtra(SUBSCRIPTION_TYPE, subscriptionType);
        intent.putExtra(IS_TRIAL, isTrial);
        if(!packagePlan.getStripeMetadatas().isEmpty()) {
            SharedPref.getInstance(GiveGiftSubscriptionActivity.this).setSelectedMetadata(btnContributeTo.getText());
        }
        if(couponCodeApplied)intent.putExtra(COUPON_CODE, etDiscountCode.getText().toString());
        startActivity(intent);
    }

    /**
     * Redeems the gift code stored by setViewData. On success it broadcasts the close action,
     * which finishes this screen through closeActivityReciever and any other receiver registered
     * for that action, and then opens CongratulationsActivity with the new subscription id.
     */
    private void onContinueGiftCodeRedeem() {

        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemGiftCode(giftCode, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // If response is success then open Congratulations activity
                    CheckGiftCodeResponse checkGCResponse = (CheckGiftCodeResponse) response;
                    Intent intent = new Intent();
                    intent.setAction("action_close_activity");
                    sendBroadcast(intent);
                    Intent congratulationsIntent = new Intent(GiveGiftSubscriptionActivity.this, CongratulationsActivity.class);
                    congratulationsIntent.putExtra(PURCHASE_TYPE, purchaseType);
                    congratulationsIntent.putExtra("package_plans", packagePlan);
                    congratulationsIntent.putExtra(SUBSCRIPTION_TYPE, subscriptionType);
                    congratulationsIntent.putExtra("subscriptionId", checkGCResponse.getSubscriptionId());
                    congratulationsIntent.putExtra(IS_TRIAL, isTrial);

                    startActivity(congratulationsIntent);

                } else {
                    showNetworkErrorResponse(response);
                }
            }
        });
    }

    /**
     * Mirrors onContinueGiftCodeRedeem for a redemption code and reads the subscription id from
     * the same response type.
     */
    private void onContinueRedemptionCodeRedeem() {

        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemRedemptionCode(redemptionCode, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // If response is success then open Congratulations activity
                    CheckGiftCodeResponse checkRCResponse = (CheckGiftCodeResponse) response;
                    Intent intent = new Intent();
                    intent.setAction("action_close_activity");
                    sendBroadcast(intent);
                    Intent congratulationsIntent = new Intent(GiveGiftSubscriptionActivity.this, CongratulationsActivity.class);
                    congratulationsIntent.putExtra(PURCHASE_TYPE, purchaseType);
                    congratulationsIntent.putExtra("package_plans", packagePlan);
                    congratulationsIntent.putExtra(SUBSCRIPTION_TYPE, subscriptionType);
                    congratulationsIntent.putExtra("subscriptionId", checkRCResponse.getSubscriptionId());
                    congratulationsIntent.putExtra(IS_TRIAL, isTrial);
                    startActivity(congratulationsIntent);

                } else {
                    showNetworkErrorResponse(response);
                }
            }
        });

    }

    /**
     * Returns false and shows a warning at the first failing check: the sender email, then the
     * receiver email, then sender and receiver being the same address regardless of case. The
     * same-address case reuses the sender-email warning.
     */
    private boolean isDataValid() {
        String yourEmail = etYourEmail.getText().toString();
        String recieverEmail = etRecieverEmail.getText().toString();

        if (!AppUtils.isValidEmail(yourEmail)) {
            showWarning(R.string.enter_valid_your_email);
            return false;
        } else if (!AppUtils.isValidEmail(recieverEmail)) {
            showWarning(R.string.enter_valid_reciever_email);
            return false;
        } else if (yourEmail.equalsIgnoreCase(recieverEmail)) {
            showWarning(R.string.enter_valid_your_email);
            return false;
        }

        return true;
    }

    /**
     * Clears the view to transparent while loading, then either shows the bitmap or hides the view
     * when loading fails or yields no bitmap. A cancelled load leaves the view as it is.
     */
    private void loadImageViewFromUrl(final ImageView imageView, String mGImageUrl) {
        ImageHelper.displayMovieImage(mGImageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                imageView.setImageResource(android.R.color.transparent);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage == null) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both conditions mirror the registration in onCreate and the self-unregistering in
        // closeActivityReciever, so the receiver is unregistered at most once.
        if (closeActivityReciever!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) unregisterReceiver(closeActivityReciever);
        super.onDestroy();
    }

    //PACKAGE OPTIONS DIALOG CODE
    private void showCrossPlatformPackageChangeDialog(int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder("" + subscriptionPackagesDetail.getCross_platform_popup_title(), "" + subscriptionPackagesDetail.getCross_platform_popup_text(), "ButtonDialogFragment");
                builder.addButton("Cancel", getString(R.string.cancel_btn_text));
                builder.addButton("Proceed", getString(R.string.button_ok));
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String buttonType) {
                        // The listener matches the button's tag, not its label, so a translated
                        // label still works. Cancel simply closes the dialog.
                        if (buttonType.equalsIgnoreCase("Proceed")) {
                            if (type == TYPE_REDEEM_GIFT_CODE) {
                                onContinueGiftCodeRedeem();
                            } else {
                                onContinueRedemptionCodeRedeem();
                            }
                        }
                    }
                });
                builder.showDialog(GiveGiftSubscriptionActivity.this);
            }
        });

    }


    /**
     * Called only when the current plan's payment mode is "2", so currentPackagePlan is set here.
     * For the same package, the new period and the current plan's type decide upgrade or
     * downgrade. For a different package, a lower current rank means upgrade, so current rank 2
     * against new rank 3 gives the upgrade dialog, while an equal or higher rank gives the
     * downgrade dialog.
     */
    private void checkStripeUpgradeOrDowngrade(int type) {
        if (packagePlan != null && currentPackagePlan.getPackage_id() == packagePlan.get_id()) {
            // Monthly is always treated as a downgrade and yearly as an upgrade. Custom days is a
            // downgrade only from current type 1. Fixed period is an upgrade from type 0 and a
            // downgrade from types 1 or 2; any other current type shows nothing.
            switch (subscriptionType) {
                case 0:
                    showDownGradePackageDialogue(type);
                    break;
                case 1:
                    showUpgradePackageDialogue(type);
                    break;
                case 2:
                    if (currentPackagePlan.getType() == 1) {
                        showDownGradePackageDialogue(type);
                    } else {
                        showUpgradePackageDialogue(type);
                    }
                    break;
                case 3:
                    if (currentPackagePlan.getType() == 0) {
                        showUpgradePackageDialogue(type);
                    } else if (currentPackagePlan.getType() == 1 || currentPackagePlan.getType() == 2) {
                        showDownGradePackageDialogue(type);
                    }
                    break;
            }

        } else if (packagePlan != null && currentPackagePlan.getPackage_id() != packagePlan.get_id()) {
            if (currentPackagePlan.getPackage_rank() < packagePlan.getPackage_rank()) {
                showUpgradePackageDialogue(type);
            } else {
                showDownGradePackageDialogue(type);
            }
        } else {
            // Reached only when packagePlan is null; the redemption then runs without a dialog.
            if (type == TYPE_REDEEM_GIFT_CODE) {
                onContinueGiftCodeRedeem();
            } else if (type == TYPE_REDEEM_REDEMPTION_CODE) {
                onContinueRedemptionCodeRedeem();
            }
        }
    }


    /**
     * Shows the downgrade title and text from subscriptionPackagesDetail; Proceed runs the
     * redemption for the given type, and any type other than TYPE_REDEEM_GIFT_CODE uses the
     * redemption code.
     */
    private void showDownGradePackageDialogue(int type) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder("" + subscriptionPackagesDetail.getPackage_downgrade_title_label(), "" + subscriptionPackagesDetail.getPackage_downgrade_description_text(), "ButtonDialogFragment");

        builder.addButton("Cancel", getString(R.string.cancel_btn_text));
        builder.addButton("Proceed", "Proceed");

        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String buttonType) {
                if (buttonType.equalsIgnoreCase("Proceed")) {
                    if (type == TYPE_REDEEM_GIFT_CODE) {
                        onContinueGiftCodeRedeem();
                    } else {
                        onContinueRedemptionCodeRedeem();
                    }
                }
            }
        });
        builder.showDialog(GiveGiftSubscriptionActivity.this);
    }


    /**
     * Same flow as the downgrade dialog with the upgrade texts, posted to the UI thread through
     * runOnUiThread.
     */
    private void showUpgradePackageDialogue(int type) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder("" + subscriptionPackagesDetail.getPackage_upgrade_title_label(), "" + subscriptionPackagesDetail.getPackage_upgrade_description_text(), "ButtonDialogFragment");

                builder.addButton("Cancel", getString(R.string.cancel_btn_text));
                builder.addButton("Proceed", "Proceed");
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String buttonType) {
                        if (buttonType.equalsIgnoreCase("Proceed")) {
                            if (type == TYPE_REDEEM_GIFT_CODE) {
                                onContinueGiftCodeRedeem();
                            } else {
                                onContinueRedemptionCodeRedeem();
                            }
                        }
                    }
                });

                builder.showDialog(GiveGiftSubscriptionActivity.this);
            }
        });
    }


    /**
     * Reads the REST error message as JSON. It shows errors.error when an "errors" object has one,
     * or else a top-level "message". For example, {"errors":{"error":"Invalid code"}} shows
     * "Invalid code". Any parse failure is only printed, and a body with neither field shows no
     * dialog.
     */
    private void showNetworkErrorResponse(Response response) {
        try {
            String dataErrorString = getString(R.string.vr_something_went_wrong);
            JSONObject obj = new JSONObject(response.getRestError().getErrorMsg());
            if (obj.has("errors")) {
                // Reading "errors" as a string and parsing it again accepts it either as a nested
                // object or as a JSON-encoded string.
                JSONObject jobj = new JSONObject(obj.getString("errors"));
                if (jobj.has("error")) {
                    dataErrorString = jobj.getString("error");
                    showWarningDialog(dataErrorString);
                }
            } else if (obj.has("message")) {
                try {
                    showWarningDialog(obj.getString("message"));
                } catch (Exception de) {
                    de.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
