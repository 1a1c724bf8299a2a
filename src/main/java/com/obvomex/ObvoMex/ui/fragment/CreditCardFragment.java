/*
 * Runs the checkout payment step. When the view is created it fetches the user's saved card from
 * the server and puts either a saved-card screen or an add-card screen into frame_container. It
 * then acts as the listener those child screens call when the user pays, removes a card, picks
 * another card or toggles auto-renew. Paying stamps the shared ticketPurchaseRequest with the card
 * id, the selected metadata and fresh idempotency keys, then starts one of two AsyncTasks. A
 * request that carries a web product id takes the digital-purchase task; everything else takes the
 * general payment task. On success the flags read in onCreate pick the confirmation screen, or the
 * host is finished with result code 5; for digital package plans the fragment also shows prices,
 * the duration, the total and a discount code panel.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.model.Image;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.cart.ui.CartOrderConfirmationActivity;
import com.obvomex.ObvoMex.cart.ui.CartOrderConfirmationFragment;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AddCreditCardListener;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.listeners.SavedCardCallbacks;
import com.obvomex.ObvoMex.ui.activity.DigiPurchaseOrderConfirmation;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationProductsActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.AddCreditCardFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.SavedCardFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.dialogs.EventRegistrationDialog;
import com.obvomex.ObvoMex.ui.widget.CustomWebView;
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Host fragment for the payment flow. The child card fragments it creates hold this instance as
 * their AddCreditCardListener, CheckBoxListener and SavedCardCallbacks, so their button taps
 * arrive back here.
 */
public class CreditCardFragment extends BaseFragment implements
        View.OnClickListener, AddCreditCardListener, CheckBoxListener, SavedCardCallbacks {

    /**
     * Argument and extra keys. Several are read from the arguments in onCreate; others are written
     * into the bundles built for the card screens and confirmation screens this fragment opens.
     */
    public static final String EXTRA_CONCERT_INFO = "concert_info";
    public static final String EXTRA_BLOCK_SEAT_INFO = "block_seat_info";
    public static final String EXTRA_PURCHASE_TICKET_REQ = "purchase_ticket_req";
    public static final String EXTRA_MERCHANDISE_CART_INFO = "merchandise_cart_info";
    public static final String EXTRA_MERCHANDISE_INFO = "merchandise_info";
    public static final String IS_FROM_SETTINGS = "is_from_settings";
    public static final String IS_FROM_DIGITAL_PURCHASE = "is_from_digital_purchase";
    public static final String EXTRA_SHOUT_OUT_FORM_ID = "extra_shout_out_form_id";
    public static final String SHOW_ORDER_CONFIRMATION = "show_order_confirmation";
    public static final String POPUP_TITLE = "popup_title";
    public static final String POPUP_MESSAGE = "popup_message";
    public static final String IS_SHOPIFY_PRODUCT = "isShopifyProduct";
    /**
     * The card returned by GetCreditCardsAsyncTask. onPayNowClicked reads its id, so the fetch
     * must have found a card before that callback runs.
     */
    private AddCardResponse savedCard;
    /**
     * Set to true when the user chooses to enter a different card instead of the saved one.
     */
    private boolean isUseAnotherCard;
    /**
     * Thank-you popup texts. They are taken from the arguments only when POPUP_TITLE is present
     * and non-empty, and showThankYouPopUp reads both of them.
     */
    private String thankYouPopupTitle;
    private String thankYouPopupMessage;
    public static final String EXTRA_PURCHASE_PRODUCT_BUNDLE = "productBundle";
    public static final String EXTRA_PURCHASE_PRODUCT = "product";
    public static final String EXTRA_CART_ITEMS = "cart_items";

    private TextView tvHeaderText;
    private TextView tvTime;
    private TextView tvExpireIn;
    private LinearLayout llTimer;

    /**
     * The request object that many steps change in place: package type, trial flag, package id,
     * discount code, auto-renew, card id, metadata and idempotency keys. The payment tasks then
     * send it.
     */
    private TicketPurchaseRequest ticketPurchaseRequest;
    /**
     * From the arguments. When true, the timer is hidden and the add-card screen is opened without
     * the save-card option, because !isFromSettings is passed as the save flag.
     */
    private boolean isFromSettings;
    private LinearLayout ll_digitalPurchase, ll_discountCode, ll_discountCodeSuccess;
    private TextView tv_duration, tvPackagePrice, tvOneTimePurchasePrice, tv_totalPrice, tv_communityVipLevel, tvPriceAfterDiscount;
    private CustomWebView mWebView;

    /**
     * HTML link tags placed in front of the package description. The relative ones resolve against
     * the asset folder base URL that setUpPackageTermsAndCondition loads with.
     */
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";
    /**
     * isFromProductDetails becomes true whenever the arguments contain NAVIGATION_FROM, and
     * isFromCart becomes true only when that value is 3. Together they choose which success screen
     * follows a general payment.
     */
    private Boolean isFromProductDetails = false;
    private Boolean isFromCart = false;
    /**
     * Pick the outcome of a successful digital purchase. The popup comes first; if there is none,
     * the confirmation activity opens if enabled; otherwise the host finishes with result 5.
     */
    private Boolean showThankYouPopup = false;
    private Boolean showOrderConfirmation = true;
    private ProductForPurchase productForPurchase = null;
    private TextView tv_onetimePurchase = null;

    /**
     * Feed context from the arguments. It is forwarded unchanged to the digital purchase
     * confirmation screen; contentId defaults to an empty string, not null.
     */
    private String feedId = null;
    private String newsFeedTitle = null;
    private String contentId = "";
    public static final String FEED_ID = "feed_id";
    public static final String NEWS_FEED_TITLE = "news_feed_title";
    public static final String CONTENT_ITEM_ID = "content_id";
    public static final String NAVIGATION_FROM = "navigation";
    private TextView tvApplyCode = null;
    private TextView tv_remove_code = null;
    private BaseCustomEditText etDiscountCode = null;
    /**
     * One-time cost plus the selected plan price, set by calculateTotalAmount. A successful
     * discount code replaces it with cost plus the discounted price.
     */
    private float digitalPurchaseTotal = 0.0f;
    /**
     * Reflects the last discount lookup: true after a successful apply, false after a failed apply
     * or a removal.
     */
    private boolean couponCodeApplied = false;
    public static final String STRIPE_METADATA = "stripe_data";
    /**
     * Metadata list parsed from JSON in the arguments. It is serialized back into the child card
     * screens' arguments only when it is non-empty, and starts empty so the isEmpty checks are
     * always safe to call.
     */
    private ArrayList<Stripe_Metadatas> stripe_metadatas = new ArrayList<>();
    private ImageView crossBtn = null;
    /**
     * Comes from the arguments in the cart flow, or is built from productForPurchase in
     * openPaymentSuccessScreen when the shopping cart is enabled. It is passed on to the cart
     * confirmation screens.
     */
    private ArrayList<CartItem> cartItems = null;

    /**
     * Creates the fragment with its arguments set. onCreate reads getArguments without a null
     * check, so callers need this or an equivalent setArguments call.
     */
    public static CreditCardFragment newInstance(Bundle bundle) {
        CreditCardFragment addCreditCardFragment = new CreditCardFragment();
        addCreditCardFragment.setArguments(bundle);
        return addCreditCardFragment;
    }

    /**
     * Set only when the arguments carry concert_info. openPaymentSuccessScreen reads its price,
     * ticket count, address, venue and start time to build the confirmation data.
     */
    @Nullable
    private Concert concert;


    /**
     * Copies all inputs out of the arguments once. Later methods rely on these fields rather than
     * reading the bundle again, except for IS_FROM_DIGITAL_PURCHASE.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        isFromSettings = bundle.getBoolean(IS_FROM_SETTINGS, false);

        // The literal key is the same string as EXTRA_CONCERT_INFO.
        if (bundle.containsKey("concert_info")) {
            concert = bundle.getParcelable("concert_info");
        }
        // Empty strings are skipped, so these fields keep their defaults (null, null and an empty
        // string) instead of becoming empty strings.
        if (!TextUtils.isEmpty(bundle.getString(FEED_ID))) {
            feedId = bundle.getString(FEED_ID);
        }
        if (!TextUtils.isEmpty(bundle.getString(NEWS_FEED_TITLE))) {
            newsFeedTitle = bundle.getString(NEWS_FEED_TITLE);
        }
        if (!TextUtils.isEmpty(bundle.getString(CONTENT_ITEM_ID))) {
            contentId = bundle.getString(CONTENT_ITEM_ID);
        }

        if (bundle.containsKey(STRIPE_METADATA)) {

            // Gson needs a TypeToken here because generic erasure would otherwise produce a list
            // of generic maps instead of metadata objects.
            Type listType = new TypeToken<ArrayList<Stripe_Metadatas>>() {
            }.getType();

            stripe_metadatas = new Gson().fromJson(bundle.getString(STRIPE_METADATA), listType);

        }

        // The popup is turned on only by a non-empty title. An empty title leaves
        // showThankYouPopup false, so the digital flow falls through to the order confirmation or
        // finish path.
        if (bundle.containsKey(POPUP_TITLE)) {
            if (!bundle.getString(POPUP_TITLE).isEmpty()) {
                showThankYouPopup = true;
                thankYouPopupTitle = bundle.getString(POPUP_TITLE);
                thankYouPopupMessage = bundle.getString(POPUP_MESSAGE);
            }
        }

        if (bundle.containsKey(SHOW_ORDER_CONFIRMATION)) {
            // Defaults to true when the key is missing, so the digital purchase confirmation
            // screen opens unless the caller turns it off.
            showOrderConfirmation = bundle.getBoolean(SHOW_ORDER_CONFIRMATION, true);
        }
        ticketPurchaseRequest = bundle.getParcelable(EXTRA_PURCHASE_TICKET_REQ);
        // Any NAVIGATION_FROM value marks the product-details flow and loads the product. The
        // value 3 also marks the cart flow and loads the cart items; for example, 1 gives product
        // details only, and 3 gives both.
        if (bundle.containsKey(NAVIGATION_FROM)) {
            isFromProductDetails = true;
            productForPurchase = bundle.getParcelable(EXTRA_PURCHASE_PRODUCT);
            if (bundle.getInt(NAVIGATION_FROM) == 3) {
                isFromCart = true;
                if (bundle.containsKey(EXTRA_CART_ITEMS)) {
                    cartItems = bundle.getParcelableArrayList(EXTRA_CART_ITEMS);
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.activity_add_credit_card,
                container, false);
    }

    /**
     * intiViews runs first because setDarkTheme uses the view fields it assigns. The progress
     * dialog shown here is dismissed in GetCreditCardsAsyncTask.onPostExecute, whichever branch
     * that takes.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        intiViews(view);
        if (getActivity() instanceof VideoShoppingActivity) {
            tvHeaderText.setVisibility(View.VISIBLE);
            try {
                // The host's cart icon is looked up inside a try, so a host layout without that id
                // only logs the exception instead of failing view creation.
                getActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkTheme(view);
            }
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new GetCreditCardsAsyncTask().execute();
    }

    /**
     * Binds views, sets timer visibility and, only for a digital purchase with a package plan,
     * fills in the price panel and loads the package description. It also copies trial and package
     * data onto the request.
     */
    private void intiViews(View view) {
        crossBtn = view.findViewById(R.id.cross_btn);
        // The close button is tinted and shown only inside VideoShoppingActivity; elsewhere it is
        // hidden. Its click handler only hides the keyboard.
        if (getActivity() instanceof VideoShoppingActivity) {
            crossBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        } else {
            crossBtn.setVisibility(View.GONE);
        }
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoard.hide(getBaseActivity());

            }
        });

        tvHeaderText = view.findViewById(R.id.tv_header_text);
        tvHeaderText.setVisibility(View.GONE);

        tvTime = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
        tvExpireIn = view.findViewById(R.id.tv_expire_in);
        llTimer = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer);
        tvApplyCode = view.findViewById(R.id.tv_apply_code);
        tvApplyCode.setOnClickListener(this);
        tv_remove_code = view.findViewById(R.id.tv_remove_code);
        tv_remove_code.setOnClickListener(this);
        mWebView = view.findViewById(R.id.wv_package_description);
        tvApplyCode.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        ll_digitalPurchase = view.findViewById(R.id.ll_digitalPurchase);
        ll_discountCode = view.findViewById(R.id.ll_discountCode);
        etDiscountCode = view.findViewById(R.id.etDiscountCode);
        ll_discountCodeSuccess = view.findViewById(R.id.ll_discountCodeSuccess);
        ll_discountCodeSuccess.setVisibility(View.GONE);
        tv_communityVipLevel = view.findViewById(R.id.tv_communityVipLevel);
        tvPriceAfterDiscount = view.findViewById(R.id.tvPriceAfterDiscount);
        etDiscountCode.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()), PorterDuff.Mode.SRC_ATOP);
        // The timer is visible unless the user came from settings. The next checks run after this
        // one and hide it again for any digital purchase, so their order matters.
        if (isFromSettings) {
            llTimer.setVisibility(View.GONE);
        } else {
            llTimer.setVisibility(View.VISIBLE);
        }
        if (ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null) {
            llTimer.setVisibility(View.GONE);
        }
        // A digital purchase without a package plan takes the else branch, so the price and
        // discount panels stay hidden and the price views below remain unbound.
        if (ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null && ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() != null) {
            llTimer.setVisibility(View.GONE);
            ll_digitalPurchase.setVisibility(View.VISIBLE);
            ll_discountCode.setVisibility(View.VISIBLE);


            // The cost is turned into a string and reformatted only if it parses as a long. For
            // example, a cost that prints as 9.99 makes parseLong throw; the exception is logged
            // and "9.99" is kept. The string is then parsed as a float for the total and the
            // one-time price.
            String fmtAmount = ticketPurchaseRequest.getDigitalPurchase().getCost() + "";
            try {
                fmtAmount = StringUtils.formatRelativeNumber(Long.parseLong(fmtAmount));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }


            tv_onetimePurchase = view.findViewById(R.id.tv_onetimePurchase);
            // The one-time purchase label uses the feed title when one was passed in, otherwise
            // the default string resource.
            if (newsFeedTitle != null && !TextUtils.isEmpty(newsFeedTitle)) {
                tv_onetimePurchase.setText(newsFeedTitle);
            } else {
                tv_onetimePurchase.setText(getString(R.string.one_time_purchase));
            }
            tv_totalPrice = view.findViewById(R.id.tv_totalPrice);
            tvOneTimePurchasePrice = view.findViewById(R.id.tvOneTimePurchasePrice);
            tv_duration = view.findViewById(R.id.tv_duration);
            tvPackagePrice = view.findViewById(R.id.tvPackagePrice);

            if (!TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getTitle())) {
                tv_communityVipLevel.setText(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getTitle());
            }
            // Sets the total, the package price text, the duration and the request's package_type
            // from the plan type before the one-time price is shown.
            calculateTotalAmount(Float.parseFloat(fmtAmount));
            tvOneTimePurchasePrice.setText(AppUtils.formatPrice(Float.parseFloat(fmtAmount)));
            setUpPackageTermsAndCondition();
            // Copies the plan's trial flag and plan id onto the request so the payment call
            // carries them.
            ticketPurchaseRequest.setTrial(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().isTrial_enabled());
            ticketPurchaseRequest.setPackage_id(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id());

        } else {
            ll_digitalPurchase.setVisibility(View.GONE);
            ll_discountCode.setVisibility(View.GONE);
        }
        // Hands the timer views to the countdown singleton so it can update them. onResume binds
        // them again after the fragment returns to the foreground.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    /**
     * Recolors the root, the scroll root and the timer background to the dark color, and the cross
     * button, header and timer texts to the light color. It is called only for
     * VideoShoppingActivity hosts with the client's dark theme enabled.
     */
    private void setDarkTheme(View view) {
        int darkColor = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int lightColor = ContextCompat.getColor(getBaseActivity(), R.color.white);
        crossBtn.setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);

        LinearLayout llRoot = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root);
        LinearLayout llScrollRoot = view.findViewById(R.id.ll_scroll_root);
        llRoot.setBackgroundColor(darkColor);
        llScrollRoot.setBackgroundColor(darkColor);
        llTimer.setBackgroundColor(darkColor);
        tvHeaderText.setTextColor(lightColor);
        tvTime.setTextColor(lightColor);
        tvExpireIn.setTextColor(lightColor);


    }


    /**
     * plan_type selects which plan price field is added to the one-time amount; each case also
     * records the package type on the request and writes the duration text. For example, amount 5
     * and a monthly amount of "10" give a total of 15, package_type 0 and a one-month duration.
     */
    private void calculateTotalAmount(float amount) {

        switch (ticketPurchaseRequest.getDigitalPurchase().getPlan_type()) {

            // monthly
            case 0:

                String monthlyPrice = ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getMonthly_amount();
                digitalPurchaseTotal = amount + Float.parseFloat(monthlyPrice);
                tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(monthlyPrice)));
                ticketPurchaseRequest.setPackage_type(0);
                tv_duration.setText(getString(R.string.duration) + " : " + getString(R.string.one_month));
                break;

            // annual
            case 1:

                String annualPrice = ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getAnnualAmount();
                digitalPurchaseTotal = amount + Float.parseFloat(annualPrice);
                tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(annualPrice)));
                ticketPurchaseRequest.setPackage_type(1);
                tv_duration.setText(getString(R.string.duration) + " : " + getString(R.string.one_year));
                break;

            // season pass
            case 2:

                // Season pass prices apply only when the plan has a non-empty label. Otherwise
                // nothing in this case runs, and the total keeps its previous value, which is 0 on
                // first layout.
                if (!TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_label())) {

                    digitalPurchaseTotal = amount + Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_amount());
                    tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_amount())));
                    ticketPurchaseRequest.setPackage_type(2);

                    StringBuilder duration = new StringBuilder(getString(R.string.duration) + ": ");

                    // With more than one day the count is passed both as the plural quantity and
                    // as the format argument. With one day or fewer, only the quantity chooses the
                    // plural form and no format argument is supplied.
                    if (ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days() > 1) {
                        duration.append(getResources().getQuantityString(
                                R.plurals.unit_time_day,
                                ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days(),
                                ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days()));

                    } else {
                        duration.append(getResources().getQuantityString(
                                R.plurals.unit_time_day,
                                ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days()));
                    }
                    tv_duration.setText(duration);
                }
                break;

            // fixed period
            case 3:

                String access_until = getString(R.string.access_until) + " ";
                try {
                    // The fixed-period end date is parsed in the new-timezone format and shown in
                    // the purchase format. If parsing fails, the duration, total, price text and
                    // package_type are all left unchanged.
                    Date exp_date1 = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_end_date() + "");
                    String formattedDate = DateUtils.PURCHASE_DATE_FORMAT.format(exp_date1);
                    tv_duration.setText(getString(R.string.duration) + " : " + access_until + formattedDate);
                    digitalPurchaseTotal = amount + Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_amount());
                    tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_amount())));
                    ticketPurchaseRequest.setPackage_type(3);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // An unknown plan type changes nothing, so the total shown below is whatever
            // digitalPurchaseTotal already held.
            default:
                break;

        }

        // Runs for every plan type, including those that left the total unchanged, so the shown
        // total always matches the field.
        try {
            tv_totalPrice.setText(AppUtils.formatPrice((digitalPurchaseTotal)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a double without a decimal part when it holds a whole number: 3.0 gives "3", while
     * 3.5 gives "3.5" from the default string form.
     */
    public static String fmt(double d) {
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return String.format("%s", d);
    }

    /**
     * Sets up the description WebView and loads the plan's description HTML with the CSS links in
     * front. The progress bar is tinted first with the app color.
     */
    private void setUpPackageTermsAndCondition() {
        AppUtils.setProgressColor(getBaseActivity(), getView(), com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // On Lollipop and later, clearCache(false) drops only the in-memory cache, keeping disk
        // files. Mixed content is allowed in compatibility mode so that some non-secure resources
        // can load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.clearCache(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // SSL errors are passed with their handler to a dialog helper, so that dialog decides
        // whether loading goes on or is cancelled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                DialogUtils.showWebViewSslHandlerDialog(CreditCardFragment.this.getContext(), handler, error);
            }

        });
        mWebView.setWebChromeClient(new GeoWebChromeClient());

        // HTML is loaded only when a non-empty description exists; otherwise the WebView stays
        // blank. The asset folder base URL lets the relative CSS links resolve to bundled files.
        if (mWebView != null && ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null && ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() != null && !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackage_description_text())) {
            String termsAndCondition = (mCssString1 + gapcss + datecss + ticketPurchaseRequest.getDigitalPurchase().getPackage_description_text());
            mWebView.loadDataWithBaseURL("file:///android_asset/",
                    termsAndCondition,
                    "text/html",
                    "UTF-8",
                    "");
        }
    }

    /**
     * Does nothing for an empty code. The lookup is sent only when the plan id is non-empty,
     * because that id is parsed as a long and sent with the plan type.
     */
    private void onApplyCode() {
        String couponCode = etDiscountCode.getText().toString();
        if (!TextUtils.isEmpty(couponCode)) {
            showProgressDialog(R.string.dialog_progress_title);
            if (!TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id())) {
                final String coupons = couponCode;
                RestContext.applyDiscountCode(couponCode, Long.parseLong(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id()), ticketPurchaseRequest.getDigitalPurchase().getPlan_type(), new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        couponCodeApplied = response.isSuccess();
                        if (couponCodeApplied) {
                            DiscountCodeResponse coupon = (DiscountCodeResponse) response;
                            ll_discountCodeSuccess.setVisibility(View.VISIBLE);
                            tvPriceAfterDiscount.setVisibility(View.VISIBLE);
                            tvPriceAfterDiscount.setText(tvPackagePrice.getText());
                            // Adds the strike-through flag on top of the package price view's
                            // existing paint flags, so its other flags carry over.
                            tvPriceAfterDiscount.setPaintFlags(tvPackagePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tvPackagePrice.setText(AppUtils.formatPrice(coupon.getEffectivePrice()));
                            digitalPurchaseTotal = ticketPurchaseRequest.getDigitalPurchase().getCost() + coupon.getEffectivePrice();
                            tv_totalPrice.setText(AppUtils.formatPrice((digitalPurchaseTotal)));

                            if (ticketPurchaseRequest != null) {
                                // Stores the accepted code on the request so the later payment
                                // call sends it. A failed lookup leaves any earlier code in place
                                // and only shows the server's error text.
                                ticketPurchaseRequest.setDiscount_code(coupons);
                            }
                        } else {
                            showNetworkErrorResponse(response);
                        }
                    }
                });
            }
        }


    }

    /**
     * Undoes a discount. It rebuilds the one-time amount from the cost the same way intiViews
     * does, then calculateTotalAmount recomputes the total and rewrites the package price text for
     * plan types 0 to 3. Finally it hides the discount views and clears the request's code to an
     * empty string.
     */
    private void removeCouponCode() {
        couponCodeApplied = false;
        String fmtAmount = ticketPurchaseRequest.getDigitalPurchase().getCost() + "";
        try {
            fmtAmount = StringUtils.formatRelativeNumber(Long.parseLong(fmtAmount));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        tvPackagePrice.setText(fmtAmount);
        calculateTotalAmount(Float.parseFloat(fmtAmount));

        tvPriceAfterDiscount.setVisibility(View.GONE);
        ll_discountCodeSuccess.setVisibility(View.GONE);
        if (ticketPurchaseRequest != null) {
            ticketPurchaseRequest.setDiscount_code("");
        }
    }

    /**
     * Reads the error text as JSON and shows either the nested errors.error value or a top-level
     * message in a warning dialog. Any other shape, or text that is not JSON, shows nothing
     * because the exception is caught and only printed.
     */
    private void showNetworkErrorResponse(Response response) {
        try {
            String defaultMsg = getString(R.string.vr_something_went_wrong);
            JSONObject jsonError = new JSONObject(response.getRestError().getErrorMsg());
            if (jsonError.has("errors")) {
                JSONObject jsonContent = new JSONObject(jsonError.getString("errors"));
                if (jsonContent.has("error")) {
                    showWarningDialog(jsonContent.getString("error"));
                }
            } else if (jsonError.has("message")) {
                try {
                    showWarningDialog(jsonError.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes the apply and remove discount buttons, the only views registered with this listener
     * in intiViews.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_apply_code) {
            onApplyCode();

        } else if (view.getId() == R.id.tv_remove_code) {
            removeCouponCode();
        }
    }

    /**
     * Called by the child card screens when the auto-renew box changes; the choice is written
     * straight onto the request.
     */
    @Override
    public void onCheckChanged(boolean isChecked) {
        if (ticketPurchaseRequest != null) {
            ticketPurchaseRequest.setIs_auto_renew(isChecked);
        }
    }

    /**
     * Opens the saved-card screen for the given card, passing the source flags and the metadata.
     * This fragment is set as its listeners so pay, remove and use-another-card come back here.
     * commitAllowingStateLoss lets it run even after the host has saved state, at the cost of the
     * change being lost if the state is restored.
     */
    @Override
    public void cardSavedOnServer(AddCardResponse savedCard) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_SETTINGS, isFromSettings);
        args.putParcelable("extra_card_info", savedCard);
        // The product-details flow is always passed on as NAVIGATION_FROM 1, whatever value this
        // fragment received, including 3.
        if (isFromProductDetails)
            args.putInt(NAVIGATION_FROM, 1);
        if (productForPurchase != null)
            args.putBoolean(IS_SHOPIFY_PRODUCT, productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise"));
        args.putBoolean(IS_FROM_DIGITAL_PURCHASE, getArguments().getBoolean(IS_FROM_DIGITAL_PURCHASE, false));
        if (!stripe_metadatas.isEmpty())
            args.putString(STRIPE_METADATA, new Gson().toJson(stripe_metadatas));
        SavedCardFragment fragment = new SavedCardFragment();
        fragment.setAutoRenewCheckListener(this);
        fragment.setSavedCardCallbacks(this);
        fragment.setArguments(args);
        getBaseActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pays with a card id supplied by a child screen. A non-empty web product id marks a digital
     * purchase, which gets two idempotency keys; every other purchase gets one. Each key is a
     * random UUID with its dashes removed, giving 32 hex characters, and new keys are made on
     * every call.
     */
    @Override
    public void payNowClicked(String customerCardId) {
        SharedPref pref = SharedPref.getInstance(getActivity());
        showProgressDialog(R.string.dialog_msg_wait);
        ticketPurchaseRequest.setId(customerCardId);
        // Attaches the metadata selection kept in SharedPref, so whatever a child screen stored
        // there goes into the request.
        ticketPurchaseRequest.setSelected_Stripe_Metadata(pref.getSelectedMetadata());
        if (ticketPurchaseRequest != null) {
            if (ticketPurchaseRequest.getDigitalPurchase() != null && !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id())) {
                ticketPurchaseRequest.setDigital_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                ticketPurchaseRequest.setPackage_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTaskDigitalPurchase(ticketPurchaseRequest).execute();
            } else {
                String idempotencyKey = UUID.randomUUID().toString().replace("-", "");
                ticketPurchaseRequest.setIdempotency_key(idempotencyKey);
                new PayNowAsyncTask(ticketPurchaseRequest).execute();
            }
        }
    }

    /**
     * After the saved card is removed, the add-card screen replaces it without the save option and
     * without a back stack entry, so Back does not return to the removed card.
     */
    @Override
    public void onCardRemoved() {
        showAddCreditCardFragment(false, false);
    }

    /**
     * Same flow as payNowClicked, but the card id comes from savedCard, which
     * GetCreditCardsAsyncTask sets before the saved-card screen can show its pay button.
     */
    @Override
    public void onPayNowClicked() {
        SharedPref pref = SharedPref.getInstance(getActivity());
        showProgressDialog(R.string.dialog_msg_wait);
        ticketPurchaseRequest.setId(savedCard.getId());
        ticketPurchaseRequest.setSelected_Stripe_Metadata(pref.getSelectedMetadata());
        if (ticketPurchaseRequest != null) {
            if (ticketPurchaseRequest.getDigitalPurchase() != null && !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id())) {
                ticketPurchaseRequest.setDigital_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                ticketPurchaseRequest.setPackage_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTaskDigitalPurchase(ticketPurchaseRequest).execute();
            } else {
                String idempotencyKey = UUID.randomUUID().toString().replace("-", "");
                ticketPurchaseRequest.setIdempotency_key(idempotencyKey);
                new PayNowAsyncTask(ticketPurchaseRequest).execute();
            }
        }
    }

    /**
     * Puts the add-card screen on the back stack so Back returns to the saved-card screen.
     */
    @Override
    public void onUseAnotherCardClicked() {
        isUseAnotherCard = true;
        showAddCreditCardFragment(false, true);
    }

    /**
     * Builds the add-card screen with the same source flags and metadata as the saved-card screen.
     * shouldSaveCardToServer becomes the is_to_show_save_card argument, and addToBackStack
     * controls whether Back can return to the previous screen.
     */
    private void showAddCreditCardFragment(boolean shouldSaveCardToServer,
                                           boolean addToBackStack) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_SETTINGS, isFromSettings);
        args.putBoolean("is_to_show_save_card", shouldSaveCardToServer);
        if (isFromProductDetails)
            args.putInt(NAVIGATION_FROM, 1);
        if (productForPurchase != null)
            args.putBoolean(IS_SHOPIFY_PRODUCT, productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise"));
        args.putBoolean(IS_FROM_DIGITAL_PURCHASE, getArguments().getBoolean(IS_FROM_DIGITAL_PURCHASE, false));
        if (!stripe_metadatas.isEmpty())
            args.putString(STRIPE_METADATA, new Gson().toJson(stripe_metadatas));
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        fragment.setAddCreditCardListener(this);
        fragment.setAutoRenewCheckListener(this);
        fragment.setArguments(args);
        FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(AddCreditCardFragment.class.getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the digital purchase confirmation with the completed request and the feed context.
     * Request code 5 is used, so a result code 5 from that screen closes the host in
     * onActivityResult.
     */
    private void openDigiPurchaseOrderConfirmation() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getBaseActivity(), DigiPurchaseOrderConfirmation.class);
        bundle.putParcelable(CreditCardFragment.EXTRA_PURCHASE_TICKET_REQ, ticketPurchaseRequest);
        bundle.putString(CreditCardFragment.FEED_ID, feedId);
        bundle.putString(CreditCardFragment.CONTENT_ITEM_ID, contentId);
        bundle.putString(CreditCardFragment.NEWS_FEED_TITLE, newsFeedTitle);
        intent.putExtras(bundle);

        startActivityForResult(intent, 5);
    }

    /**
     * Success route for the cart flow. A VideoShoppingActivity host gets the cart confirmation
     * fragment in fl_container, with a back stack entry; other hosts get the cart confirmation
     * activity. The recipient email is always added for the fragment but only for gifts in the
     * activity. The draft record is cleared afterwards, and any exception along the way is printed
     * and swallowed.
     */
    private void openCartPaymentSuccess() {
        try {
            if (getActivity() instanceof VideoShoppingActivity) {
                Bundle bundle = new Bundle();
                Bundle productBundle = new Bundle();
                productBundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
                bundle.putBundle(EXTRA_PURCHASE_PRODUCT_BUNDLE, productBundle);
                if (productForPurchase != null) {
                    bundle.putInt("no_of_tickets", productForPurchase.getQuantity());
                } else {
                    if (concert != null) {
                        bundle.putInt("no_of_tickets", concert.getSelectedTicketCount());
                        bundle.putBoolean("send_as_receipt", concert.isSendReceipt());
                    }
                }
                bundle.putString("receipient_email", ticketPurchaseRequest.getEmail());
                bundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);


                CartOrderConfirmationFragment fragment = CartOrderConfirmationFragment.newInstance(bundle);
                getBaseActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).
                        addToBackStack(OrderConfirmationProductFragment.class.getSimpleName()).commit();
            } else {
                Intent intent = new Intent(getBaseActivity(), CartOrderConfirmationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
                bundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
                intent.putExtra(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundle);

                if (productForPurchase != null) {
                    intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
                }
                if (productForPurchase != null && productForPurchase.isAGift()) {
                    intent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());
                }
                startActivityForResult(intent, 5);
            }
            ShopifyDraftCreated.getInstance().clearRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Success route for the non-cart flows. The price string is "$" plus getConcertPrice of unit
     * price times ticket count; for example, a price of "12.5" with 2 tickets passes 25.0. The
     * place text puts address, venue and formatted start time on three lines.
     */
    private void openPaymentSuccessScreen() {
        boolean isBuyNowFlow = false;

        String price = "$" + AppUtils.getConcertPrice(Double.parseDouble(concert.getPrice()) * concert.getSelectedTicketCount());
        String place = String.format("%s\n%s\n%s",
                concert.getAddress(),
                concert.getVenueName(),
                DateUtils.getFormattedDateForConcert(concert.getStartTime()));

        // When the client has the shopping cart enabled, a buy-now purchase is turned into a
        // single CartItem built from the product. This lets the cart-style confirmation screen
        // show it, and isBuyNowFlow tells that screen the item did not come from the cart.
        if (isFromProductDetails) {
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
                    cartItems = new ArrayList<>();
                    CartItem cartItem = new CartItem();
                    cartItem.setQuantity(productForPurchase.getQuantity());
                    cartItem.setMerchandise(new Merchandise());
                    cartItem.getMerchandise().setTitle(productForPurchase.getProduct_title());
                    ArrayList<VariantTypes> variantTypes = new ArrayList<>();
                    for (int i = 0; i < productForPurchase.getArlModel().size() - 1; i++) {
                        VariantTypes temp = new VariantTypes();
                        VariantSelModel model = productForPurchase.getArlModel().get(i);
                        temp.title = model.getVariantTitle();
                        temp.name = model.getVariantName();
                        variantTypes.add(temp);
                    }
                    cartItem.getMerchandise().setVariant_type_values(variantTypes);
                    cartItem.getMerchandise().setMerchandise_description(productForPurchase.getDescription());
                    // The merchandise price is taken from the concert's price string, and only
                    // when that string is non-empty.
                    if (!TextUtils.isEmpty(concert.getPrice())) {
                        cartItem.getMerchandise().setPrice(Float.valueOf(concert.getPrice()));
                    }
                    cartItem.setIs_gifted(productForPurchase.isAGift());
                    Image image = new Image();
                    image.setSmall(productForPurchase.getImage_url());
                    cartItem.getMerchandise().setImage(image);
                    cartItem.setGift_msg(productForPurchase.getGiftComments());
                    cartItems.add(cartItem);
                    isBuyNowFlow = true;
                }
            }
        }
        // Inside VideoShoppingActivity, product purchases show a confirmation fragment in
        // fl_container. It is the cart version when the shopping cart is enabled, otherwise the
        // product version.
        if (getActivity() instanceof VideoShoppingActivity && isFromProductDetails) {
            Bundle bundle = new Bundle();
            Bundle productBundle = new Bundle();
            productBundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
            if (cartItems != null)
                productBundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
            productBundle.putBoolean("isBuyNowFlow", isBuyNowFlow);
            bundle.putBundle(EXTRA_PURCHASE_PRODUCT_BUNDLE, productBundle);
            if (productForPurchase != null) {
                bundle.putInt("no_of_tickets", productForPurchase.getQuantity());
            } else {
                if (concert != null) {
                    bundle.putInt("no_of_tickets", concert.getSelectedTicketCount());
                    bundle.putBoolean("send_as_receipt", concert.isSendReceipt());
                }
            }
            bundle.putString("total_price", price);
            bundle.putString("receipient_email", ticketPurchaseRequest.getEmail());

            BaseFragment fragment = OrderConfirmationProductFragment.newInstance(bundle);
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
                    fragment = CartOrderConfirmationFragment.newInstance(bundle);
                }
            }

            getBaseActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).
                    addToBackStack(OrderConfirmationProductFragment.class.getSimpleName()).commit();
        } else {
            // Other hosts open an activity. Product purchases use the products or cart
            // confirmation activity, following the same cart-enabled check; concert purchases use
            // OrderConfirmationActivity with the place text.
            Intent intent;
            if (isFromProductDetails) {
                intent = new Intent(getBaseActivity(), OrderConfirmationProductsActivity.class);
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
                    if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
                        intent = new Intent(getBaseActivity(), CartOrderConfirmationActivity.class);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
                bundle.putBoolean("isBuyNowFlow", isBuyNowFlow);
                intent.putExtra(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundle);
                if (cartItems != null)
                    bundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
            } else {
                intent = new Intent(getBaseActivity(), OrderConfirmationActivity.class);
                intent.putExtra("concert_place", place);
            }

            // The ticket count comes from the product quantity when a product is present,
            // otherwise from the concert, which also supplies the send-as-receipt flag.
            if (productForPurchase != null) {
                intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
            } else {
                if (concert != null) {
                    intent.putExtra("no_of_tickets", concert.getSelectedTicketCount());
                    intent.putExtra("send_as_receipt", concert.isSendReceipt());
                }
            }
            intent.putExtra("total_price", price);
            intent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());

            // Request code 5, so a result code 5 from the confirmation activity is passed back up
            // through onActivityResult.
            startActivityForResult(intent, 5);
        }
        // The draft record is cleared after navigation on every path in this method.
        ShopifyDraftCreated.getInstance().clearRecord();
    }

    /**
     * Class to buy merchandise.
     */
    public class PayNowAsyncTask extends AsyncTask<Void, Void, Response> {
        /**
         * Holds the request passed to the constructor; it hides the fragment field of the same
         * name, so the task works on that instance.
         */
        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTask(TicketPurchaseRequest purchaseTicketReq) {
            this.ticketPurchaseRequest = purchaseTicketReq;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CountDownSingleton.getInstance().setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            // Product type chooses the payment endpoint. Any exception becomes a null response,
            // which onPostExecute treats as an unidentified server error.
            try {
                if (productForPurchase != null && productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise")) {
                    return RestContext.makePaymentForShopify(ticketPurchaseRequest, productForPurchase.getShoutOutId());
                } else {
                    return RestContext.makePayment(ticketPurchaseRequest, productForPurchase.getShoutOutId());
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            CountDownSingleton.getInstance().setPaymentRunning(false);
            // HTTP 404 is checked before the general failure branch so it gets its own handling.
            // If the timer stopped on its own, the time-up dialog shows; otherwise a
            // session-expired dialog returns to FeedActivity with CLEAR_TOP and finishes this
            // host.
            if (response != null && response.getHttpStatusCode() == 404) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity().showDialogWithOneButton(getString(R.string.session_expire), getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String id, String actionId) {
                            Intent intent = new Intent(getBaseActivity(), FeedActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getBaseActivity().finish();
                        }
                    }, false);

                }
            } else if (response != null && !response.isSuccess()) {
                // For failures and null responses, an expired timer takes priority over the error
                // message, so the user sees the time-up dialog instead.
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showResponseError(response);
                }
            } else if (response == null) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                }
            } else {
                // On success the user's score is refreshed from the server before navigating.
                CoinManager.fetchUserScoreFromServer();

                //Update user details after generating permanent address.
                if (ticketPurchaseRequest.isParmanent_add()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.setCountry(ticketPurchaseRequest.country);
                    mainUser.setState(ticketPurchaseRequest.state);
                    mainUser.setCity(ticketPurchaseRequest.city);
                    mainUser.setZipcode(ticketPurchaseRequest.zip_code);
                    mainUser.setAddress(ticketPurchaseRequest.shipping_address);
                    AppSession.getInstance().setMainUser(mainUser);
                }
                //Payment done successfully, show order confirmation screen.
                if (isFromCart) {
                    openCartPaymentSuccess();
                } else {
                    openPaymentSuccessScreen();
                }
            }
        }
    }

    /**
     * Payment task for digital purchases. It sends the request to the digital purchase endpoint
     * and turns any exception into a null response.
     */
    public class PayNowAsyncTaskDigitalPurchase extends AsyncTask<Void, Void, Response> {
        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTaskDigitalPurchase(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CountDownSingleton.getInstance().setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            try {
                return RestContext.makePaymentForDigitalPurchase(ticketPurchaseRequest);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();

            // Failure shows the response error and null shows a generic server error; in both
            // cases the screen stays open for another attempt.
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                // On success the web product id is added to the session user's unlocked content,
                // so the app treats it as unlocked without fetching the user again.
                AppSession.getInstance().getMainUser().addUnlockedContent(ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id());
                if (showThankYouPopup) {
                    showThankYouPopUp();
                } else if (showOrderConfirmation) {
                    openDigiPurchaseOrderConfirmation();
                } else {
                    // With no popup and no confirmation, result code 5 is set and the host
                    // finishes straight away.
                    getActivity().setResult(5);
                    getActivity().finish();
                }
            }

        }
    }

    /**
     * Fetches the user's saved card when the view is created. If a card exists, the saved-card
     * screen opens through cardSavedOnServer; if not, the add-card screen opens with the save
     * option unless the user came from settings. Error paths show a message and put no card screen
     * in place.
     */
    public class GetCreditCardsAsyncTask extends AsyncTask<Void, Void, Response> {

        @Override
        protected Response doInBackground(Void... voids) {
            try {
                return RestContext.getCreditCards();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                // A successful response is cast to ListCardResponse, which holds at most the one
                // card this screen uses.
                ListCardResponse listCardResponse = (ListCardResponse) response;
                if (listCardResponse.getCard() != null) {
                    savedCard = listCardResponse.getCard();
                    cardSavedOnServer(savedCard);
                } else {
                    showAddCreditCardFragment(!isFromSettings, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the timer views again, because the countdown singleton may have been pointed at
        // other views while this fragment was in the background.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 from any confirmation screen started with request code 5 is passed on, so
        // the host also finishes with result 5.
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    /**
     * Finishes the host with result code 5 and an empty intent, so whichever screen started the
     * host receives that code.
     */
    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        getBaseActivity().setResult(5, intent);
        getBaseActivity().finish();
    }

    /**
     * The title and message replace the dialog's defaults only when they are non-empty. Continue
     * sets result code 5 and finishes the host, the same outcome as the no-confirmation path.
     */
    private void showThankYouPopUp() {
        EventRegistrationDialog eventRegistrationDialog = new EventRegistrationDialog(getContext());
        if (!thankYouPopupTitle.isEmpty())
            eventRegistrationDialog.setDialogTitle(thankYouPopupTitle);
        if (!thankYouPopupMessage.isEmpty())
            eventRegistrationDialog.setDialogMessage(thankYouPopupMessage);
        eventRegistrationDialog.setOnContinueClickListener(v -> {
            getActivity().setResult(5);
            getActivity().finish();
        });
        eventRegistrationDialog.show();
    }
}
