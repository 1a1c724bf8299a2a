/*
 * Shows one merchandise product and lets the user pick a variant combination, a quantity and gift
 * options, then adds it to the cart or starts checkout. initViews starts GetProductVariant, which
 * fetches the product and per-combination availability off the main thread and builds
 * variant_combinationsHashMap, keyed by each combination's sorted, comma-joined value ids;
 * setProductDetails then fills the screen. Every variant pick rebuilds the same kind of key from
 * the selected values and looks it up, so key building and selection must sort and join
 * identically. Availability is fetched again when the screen resumes after a pause. Continue goes
 * through MerchandiseBlockRequestHandler, and its result arrives in navigateToUserInfoScreen,
 * which builds the purchase and navigates.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.CombinationInfo;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseItem;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.api.model.response.Variant_Combinations;
import com.obvomex.ObvoMex.api.model.response.VariantsAvailabilityBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.CartProductPurchase;
import com.obvomex.ObvoMex.cart.async.CartNetworkCalls;
import com.obvomex.ObvoMex.cart.model.CartResponse;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartFragment;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnProductVariantSelected;
import com.obvomex.ObvoMex.ui.activity.ProductDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseSliderAdapter;
import com.obvomex.ObvoMex.ui.adapter.ProductVariantAdapter;
import com.obvomex.ObvoMex.ui.concert.ConcertDataProvider;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.MerchandiseBlockRequestHandler;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.ui.widget.CustomEditText;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.ui.widget.WrapContentViewPager;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscountCodeUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the variant list, both drop-downs, the concert provider and the
 * block-request handler, so all of their callbacks land in this one class and share its selection
 * state.
 */
public class ProductVariantFragment extends BaseFragment implements View.OnClickListener, OnProductVariantSelected, ConcertDataProvider.ConcertView, MultipleSelectedDropDownListLable.DropDownTopBtnCallBack, MultipleSelectedDropDownListLable.SingleObjectSelectionListener, MerchandiseBlockRequestHandler.View {

    /**
     * The counter under the gift box shows this limit minus the typed length, so 40 typed
     * characters show 210. In this class the value only feeds that counter.
     */
    private static final int MAX_CHAR_COUNT_FOR_GIFT_COMMENTS = 250;
    /**
     * Argument key whose bundle holds the NewsFeedItem. onCreate also accepts
     * "video_news_feed_item".
     */
    public static final String BUNDLE_EXTRA_KEY = "bundle_extras_key";
    static final String KEY_DATA = "_product_id";
    private TextView tcvPrice, tvPName, tvTitle;
    private TextView tv_vip_discount_info;
    private TextView tvContinue, tvAddToCart, tv_weight, tvStockAlert, tvHeadertext, textCount, tvCategories, tvCategoriesLabel;
    private RobotoMediumTextView tvContributeTo;
    private CirclePageIndicator circularPagerIndicator;
    private WebView mWebView;
    private NewsFeedItem newsFeedItem;
    private WrapContentViewPager vpImg;
    private MultipleSelectedDropDownListLable btnContributeTo, btnQty;
    private RecyclerView rvVariant;
    private ImageView ivEmptyView, ivReward;
    private TextView tvReward;
    private LinearLayout llShoppingReward, ll_discount_info;
    private RelativeLayout rl_merchandise_discount_layout;
    /**
     * Title of the extra summary row that carries the chosen quantity in the purchase built by
     * navigateToUserInfoScreen.
     */
    private static final String QUANTITY = "Quantity";
    /**
     * Holds the HTML head and body opening from the last getHtmlWithCss call.
     */
    private String inLineCSS;
    /**
     * Per-unit weight of the current combination, set by setQtyMaxValue. onDropDownObjectSelected
     * multiplies it by the picked quantity. Zero hides the weight label.
     */
    private float weight;
    /**
     * Unit shown after the weight. When it is empty, the weight label is hidden.
     */
    private String weightUnit;
    /**
     * Index of the concert last passed to onConcertItemClick. It stays -1 until that is called.
     */
    private int selectedConcertIndex = -1;
    /**
     * Product detail fetched by GetProductVariant. It is written on the background thread and
     * stays null until then, so every UI method that reads it must run after onPostExecute has
     * succeeded.
     */
    MerchandiseItem response = null;

    /**
     * Maps a key built from the sorted value ids of a combination, joined by commas, to that
     * combination. Values [12, 5] give key "5,12". The current selection is looked up here with
     * the same format.
     */
    private Map<String, Variant_Combinations> variant_combinationsHashMap = new HashMap<>();
    /**
     * Ids of the currently selected variant values. They are sorted before being joined into
     * selectedVariantsConcatenated.
     */
    private List<Integer> selectedVarients = new ArrayList<>();
    /**
     * Image list shared with sliderAdapter. refreshProductImages clears and refills this same
     * instance, so the adapter keeps pointing at the live list.
     */
    private List<Variant_Combinations.Images_Variant> arrayList = new ArrayList<>();
    private MerchandiseSliderAdapter sliderAdapter = null;
    /**
     * Availability per combination id: remaining per user, total remaining inventory and the
     * disable-quantities flag. It is filled from the availability call and read by setQty.
     */
    private Map<Integer, CombinationInfo> responseCombinationHashMap = new HashMap<>();
    List<CombinationInfo> responseCombination = new ArrayList<>();
    /**
     * Unit price after any VIP discount, as text. navigateToUserInfoScreen passes it on through
     * Concert.setPrice.
     */
    private String productPrice = null;
    private ImageView crossBtn = null;
    private MerchandiseBlockRequestHandler request;
    /**
     * Coins shown on the reward card, computed by setRewardData. It is passed on to the details
     * screen only when the reward is visible.
     */
    private int rewardAmountOnPurchase;

    private CustomEditText inputSendAsAGift;
    private CheckBox sendAsAGift;

    /**
     * Key of the current selection in variant_combinationsHashMap. It is empty before the first
     * load and set to null when a selection matches no combination, and the click handlers then
     * only log.
     */
    private String selectedVariantsConcatenated = "";
    private ProgressBar pb_addToCart = null;
    private Concert concert;
    /**
     * Set by onPause so that onResume fetches availability again only when the screen returns, not
     * on its first resume.
     */
    private boolean isPausedCalled = false;

    /**
     * Factory that attaches the argument bundle. The bundle must carry one of the keys read in
     * onCreate.
     */
    public static ProductVariantFragment newInstance(Bundle bundle) {
        ProductVariantFragment fragment = new ProductVariantFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the NewsFeedItem from whichever of the two argument keys is present. initViews reads
     * newsFeedItem.getContent() without a check, so one of these keys must be supplied.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_EXTRA_KEY)) {
                newsFeedItem = new NewsFeedItem();
                newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle(BUNDLE_EXTRA_KEY));
            } else if (getArguments().containsKey("video_news_feed_item")) {
                newsFeedItem = new NewsFeedItem();
                newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle("video_news_feed_item"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_variant, container, false);
    }

    /**
     * Views are bound before the dark theme is applied, because setDarkTheme recolours fields that
     * initViews assigns. request is created after initViews, but it is only used from click
     * handlers, which cannot run until this method returns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (getActivity() instanceof VideoShoppingActivity) {
            tvHeadertext.setVisibility(View.VISIBLE);
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme())
                this.setDarkTheme(view);

        }
        request = new MerchandiseBlockRequestHandler(this);

    }

    /**
     * Binds every view, sets up the cart and gift controls and the image slider, then starts
     * GetProductVariant. Its onPostExecute writes into these views, so binding has to finish
     * first.
     */
    private void initViews(View view) {
        crossBtn = view.findViewById(R.id.cross_btn);
        // The close button appears only inside VideoShoppingActivity, and there it only hides the
        // keyboard.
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
        tvContributeTo = view.findViewById(R.id.tvContributeTo);
        btnContributeTo = view.findViewById(R.id.btnContributeTo);
        btnContributeTo.setOnClickListener(this);
        btnContributeTo.setSingleObjectSelectionListener(this);
        btnQty = view.findViewById(R.id.btnQty);
        mWebView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.webView);
        tcvPrice = view.findViewById(R.id.tcvPrice);
        tvPName = view.findViewById(R.id.tvPName);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvStockAlert = view.findViewById(R.id.tvStockAlert);
        tvContinue = view.findViewById(R.id.tvContinue);
        tvAddToCart = view.findViewById(R.id.tvAddToCart);
        llShoppingReward = view.findViewById(R.id.ll_shopping_reward);
        ivReward = view.findViewById(R.id.iv_reward);
        tvReward = view.findViewById(R.id.tv_reward);
        tvAddToCart.setText(getString(R.string.add_to_cart, getString(R.string.cart)));
        // With a shopping cart configured and enabled, Add to Cart is shown and the main button
        // reads "buy now"; the configured cart name is put into the Add to Cart label when it has
        // one. Without a cart, or with it disabled, only a Continue button remains.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
                tvAddToCart.setVisibility(View.VISIBLE);
                tvContinue.setText(getString(R.string.buy_now));
                if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getShopping_cart().getName())) {
                    tvAddToCart.setText(getString(R.string.add_to_cart, AppSession.getInstance().getObvoMexClient().getShopping_cart().getName().trim()));
                }
            } else {
                tvAddToCart.setVisibility(View.GONE);
                tvContinue.setText(getString(R.string.text_continue));
            }
        } else {
            tvAddToCart.setVisibility(View.GONE);
            tvContinue.setText(getString(R.string.text_continue));
        }
        pb_addToCart = view.findViewById(R.id.pb_addToCart);
        // Tints the spinner white. The same progress bar is handed to CartNetworkCalls while an
        // add-to-cart request runs.
        pb_addToCart.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);
        tv_weight = view.findViewById(R.id.tv_weight);
        tv_weight.setVisibility(View.GONE);
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        tvAddToCart.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        circularPagerIndicator = view.findViewById(R.id.circularPagerIndicator);
        rvVariant = view.findViewById(R.id.rvVariant);
        vpImg = view.findViewById(R.id.vpImg);
        ivEmptyView = view.findViewById(R.id.ivEmptyView);
        tvHeadertext = view.findViewById(R.id.tv_header_text);
        tvHeadertext.setVisibility(View.GONE);
        tvCategories = view.findViewById(R.id.tv_categories);
        tvCategoriesLabel = view.findViewById(R.id.tv_categories_label);
        final LinearLayout input_box = view.findViewById(R.id.input_box_send_as_a_gift);
        inputSendAsAGift = view.findViewById(R.id.etGiftComments);
        // Tints the gift box underline with the client's primary colour, like the two action
        // buttons above.
        inputSendAsAGift.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
        textCount = view.findViewById(R.id.char_limit);
        textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS));
        rl_merchandise_discount_layout = view.findViewById(R.id.rl_merchandise_discount_layout);
        tv_vip_discount_info = view.findViewById(R.id.tv_vip_discount_info);
        ll_discount_info = view.findViewById(R.id.ll_discount_info);
        inputSendAsAGift.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes the remaining count on each edit from the full text length, so pasted
                // or deleted text is counted correctly.
                textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS - charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendAsAGift = view.findViewById(R.id.send_as_gift_checkbox);
        // Shows the gift checkbox only when the product content enables the gift option.
        if (newsFeedItem.getContent().isEnable_gift_option()) {
            sendAsAGift.setVisibility(View.VISIBLE);
        } else {
            sendAsAGift.setVisibility(View.GONE);
        }
        ColorStateList colorStateList = AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getActivity()), Color.GRAY);
        CompoundButtonCompat.setButtonTintList(sendAsAGift, colorStateList);
        // The message box is shown only while the checkbox is ticked. addToCart and
        // navigateToUserInfoScreen still read the box text on their own.
        sendAsAGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    input_box.setVisibility(View.VISIBLE);
                }else{
                    input_box.setVisibility(View.GONE);
                }
            }
        });
        btnQty.setOnClickListener(this);
        btnQty.setSingleObjectSelectionListener(this);
        tvContinue.setOnClickListener(this);
        tvAddToCart.setOnClickListener(this);
        // Binds the slider to the shared arrayList, which stays empty until a combination with
        // images is selected.
        sliderAdapter = new MerchandiseSliderAdapter(getActivity(), arrayList);
        vpImg.setAdapter(sliderAdapter);
        circularPagerIndicator.setRadius(10);
        // Runs on AsyncTask's default executor. The product is fetched once per view creation.
        new GetProductVariant().execute();
    }

    /**
     * Recolours the backgrounds, text and close button for the dark video-shopping theme. Labels
     * get the grey hint colour and values get white.
     */
    private void setDarkTheme(View view) {
        int screen_background_color = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int screen_text_color = ContextCompat.getColor(getBaseActivity(), R.color.white);
        int hint_color = ContextCompat.getColor(getBaseActivity(), R.color.c_b0b0b0);
        crossBtn.setColorFilter(screen_text_color, PorterDuff.Mode.SRC_ATOP);
        LinearLayout ll_root = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root);
        LinearLayout ll_scroll_root = view.findViewById(R.id.ll_scroll_root);
        ll_root.setBackgroundColor(screen_background_color);
        ll_scroll_root.setBackgroundColor(screen_background_color);
        try {
            textCount.setTextColor(screen_text_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tcvPrice.setTextColor(screen_text_color);
        tvPName.setTextColor(screen_text_color);
        tvTitle.setTextColor(screen_text_color);
        tvStockAlert.setTextColor(screen_text_color);
        tv_weight.setTextColor(screen_text_color);
        tvHeadertext.setTextColor(screen_text_color);
        sendAsAGift.setTextColor(screen_text_color);
        tvCategories.setTextColor(screen_text_color);
        tvCategoriesLabel.setTextColor(screen_text_color);
        tvReward.setTextColor(screen_text_color);
        TextView tv_quantity = view.findViewById(R.id.tv_quantity);
        TextView tv_title_label = view.findViewById(R.id.tv_title_label);
        TextView tv_description_label = view.findViewById(R.id.tv_description_label);
        tv_quantity.setTextColor(hint_color);
        tv_title_label.setTextColor(hint_color);
        tv_description_label.setTextColor(hint_color);
    }

    /**
     * Rebuilds the quantity drop-down with one entry for each unit the user may still buy, and
     * sets the stock message and the weight label. A limit of 3 gives "1", "2", "3". A limit of 0
     * gives an empty list, which disables both action buttons.
     */
    private void setQtyMaxValue(int maxRemainingCombinationPerUser, int maxAvailableStock, float weight, String weight_unit, boolean disableAvailableQuantities) {
        try {
            // Keeps the per-unit weight and unit in fields so that onDropDownObjectSelected can
            // recompute the total when another quantity is picked.
            this.weight = weight;
            this.weightUnit = weight_unit;
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<DropDownItem> list = new ArrayList<>();
        for (int i = 1; i <= maxRemainingCombinationPerUser; i++) {
            DropDownItem item = new DropDownItem(i + "", "" + i, false);
            list.add(item);

        }
        btnQty.setDropDownSelectedTextListener(this);
        btnQty.setAllTags(list, false);
        // Preselects quantity 1 even when the list is empty. The weight line below reads this
        // text.
        btnQty.setText("1");
        boolean qtyFounds;
        // The buttons are enabled only when at least one unit may be bought. This overrides the
        // disableButtons(true) call made just before in setQty.
        if (list.size() == 0) {
            btnQty.setAlpha(0.5f);
            tvContinue.setEnabled(false);
            tvContinue.setAlpha(0.5f);
            tvAddToCart.setEnabled(false);
            tvAddToCart.setAlpha(0.5f);
            qtyFounds = false;
        } else {
            btnQty.setAlpha(1.0f);
            tvContinue.setEnabled(true);
            tvAddToCart.setEnabled(true);
            tvContinue.setAlpha(1.0f);
            tvAddToCart.setAlpha(1.0f);
            qtyFounds = true;
        }
        // Zero stock shows the out-of-stock text. With stock left but no units allowed for this
        // user, a limit dialog is shown instead.
        if (maxAvailableStock == 0) {
            tvStockAlert.setText(getString(R.string.out_of_stock));
            tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_light_color, null));
            tvStockAlert.setVisibility(View.VISIBLE);
            tvStockAlert.setAllCaps(true);
        } else {
            if (!qtyFounds) {
                getBaseActivity().showDialogWithOneButton(getString(R.string.message_user_merchandise_limit));
                tvStockAlert.setVisibility(View.GONE); //Hiding the warning message for item limit per user.
            }
            // The per-combination flag hides the stock count. Otherwise 1 to 3 units use the
            // uppercase "left in stock" wording and larger counts use the "remaining" wording,
            // both in green.
            if (disableAvailableQuantities) {
                tvStockAlert.setVisibility(View.GONE);
            } else {
                tvStockAlert.setVisibility(View.VISIBLE);
                if (maxAvailableStock <= 3) {
                    tvStockAlert.setText(String.format("" + getString(R.string.left_in_stock), AppUtils.formatPriceWithOutCurrency(maxAvailableStock)));
                    tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_green, null));
                    tvStockAlert.setAllCaps(true);
                } else {
                    tvStockAlert.setAllCaps(false);
                    tvStockAlert.setText(getString(R.string.remaining, AppUtils.formatPriceWithOutCurrency(maxAvailableStock)));
                    tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_green, null));
                }
            }
        }


        // Without a unit or with zero weight the label stays hidden. Otherwise it shows weight
        // times quantity with two decimals in US format.
        if (TextUtils.isEmpty(weight_unit) || weight == 0) {
            tv_weight.setVisibility(View.GONE);

        } else {
            try {
                StringBuilder weightContent = new StringBuilder();
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                // This multiplies the parameter, not the field, so this.weight keeps the per-unit
                // value. The quantity text was just set to "1", so 0.5 kg shows "Weight:0.50 kg".
                // A non-numeric quantity throws and is caught, and the label stays as it was.
                weight = weight * Integer.valueOf(btnQty.getText());
                String weight_label = nf.format(weight);
                weightContent.append("Weight:").append(weight_label).append(" ").append(this.weightUnit);
                tv_weight.setText(weightContent);
                tv_weight.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Turns off zoom and wide viewport, turns on JavaScript and then loads the description.
     * response must already hold the product.
     */
    private void webViewSettings() {
        setLayerType();
        final WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setLoadWithOverviewMode(false);
        webViewSettings.setUseWideViewPort(false);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setJavaScriptEnabled(true);
        setWebContent();
    }


    /**
     * The empty-string concatenation turns a null description into the text "null". The asset base
     * URL lets relative references in the HTML resolve against the app's assets.
     */
    private void setWebContent() {
        String description = ProductVariantFragment.this.response.getProductDetailWithVariant().description + "";
        mWebView.loadDataWithBaseURL("file:///android_asset/", getHtmlWithCss(description), "text/html", "UTF-8", "");
    }

    /**
     * Wraps the product HTML in a page whose background and text colours follow the dark theme,
     * black on white by default. Links get the client's primary colour and all text is forced to
     * 16px Roboto-Medium. The description is inserted unchanged between the head and the closing
     * tags.
     */
    private String getHtmlWithCss(String product_description) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><style>");
        sb.append("body{background:");
        sb.append(getActivity() instanceof VideoShoppingActivity && AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme() ? "#000000" : "#FFFFFF");
        sb.append(";");
        sb.append("color:");
        sb.append(getActivity() instanceof VideoShoppingActivity && AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme() ? "#FFFFFF" : "#000000");
        sb.append("; font-size:16px !important;");
        sb.append("}");
        sb.append("a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Medium !important; font-size:16px !important;} " +
                "body{padding: 0px; margin: 0px; font-family: Roboto-Medium !important;}");
        sb.append("</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body style = margin: 0; padding: 0; text-align:left>");
        inLineCSS = sb.toString();
        // The "device-width" token in the viewport tag is replaced with the full screen width in
        // pixels, so a 1080-pixel-wide screen gets width=1080px. The link colour token is replaced
        // with the primary colour string.
        DisplayMetrics dMetrics = Resources.getSystem().getDisplayMetrics();
        inLineCSS = inLineCSS.replace("device-width", dMetrics.widthPixels + "px");
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(AppDelegate.getAppContext()));
        return inLineCSS + product_description + "</body></html>";
    }

    /**
     * Hardware layers are used from KitKat on and software layers below it.
     */
    private void setLayerType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Marks the first value of every variant type as selected before the adapter is built, so the
     * list opens with defaults and selectedVariantsConcatenated holds a valid key.
     * setProductVariantDetails then shows that combination.
     */
    private void setRecycleAdapter() {
        rvVariant.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectedVariantsConcatenated = getFirstSelectedVariants();
        rvVariant.setAdapter(new ProductVariantAdapter(getActivity(), this, response.getProductDetailWithVariant().variants));
        circularPagerIndicator.setViewPager(vpImg);
        vpImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // WrapContentViewPager sizes itself to a page, so it measures again after each
                // page change.
                vpImg.reMeasureCurrentPage(vpImg.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        circularPagerIndicator.setSnap(true);
        rvVariant.setNestedScrollingEnabled(false);
        setProductVariantDetails();
    }


    /**
     * Looks up the combination for the current key. On a hit it updates quantity and stock, price,
     * reward and images. On a miss it shows zero quantity and empty images and clears the
     * selection. An empty or null key does nothing.
     */
    private void setProductVariantDetails() {
        if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                setQty();
                if (newsFeedItem != null) {
                    if (newsFeedItem.getContent().getVip_discount_info() != null) {
                        if (newsFeedItem.getContent().getVip_discount_info().isVip_discount_available()) {
                            // The discount is a percentage of the combination price. A price of 40
                            // at 25% gives 10, so a VIP user sees 30. It is applied only for a
                            // non-zero price and a signed-in VIP user; everyone else sees the full
                            // price.
                            float discounted_amount = variant_combinations.price * (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() / 100.0f);
                            // Shows or hides the VIP discount banner for the full price. This
                            // happens whether or not the current user is a VIP.
                            DiscountCodeUtils.checkIfMerchandiseVipDiscountExist(getBaseActivity(), ProductVariantFragment.this.newsFeedItem, variant_combinations.price, rl_merchandise_discount_layout, tv_vip_discount_info, ll_discount_info, true);
                            MainUser user = AppSession.getInstance().getMainUser();
                            if (variant_combinations.price != 0 && user != null && user.isObvoMexVip()) {
                                productPrice = (variant_combinations.price - discounted_amount) + "";
                                tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price - discounted_amount));
                            } else {
                                productPrice = (variant_combinations.price) + "";
                                tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                            }
                        } else {
                            productPrice = (variant_combinations.price) + "";
                            tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                        }
                    } else {
                        productPrice = (variant_combinations.price) + "";
                        tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                    }
                } else {
                    productPrice = (variant_combinations.price) + "";
                    tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                }
                // setRewardData needs the current key to be in the map, which holds only on this
                // branch.
                setRewardData();
                refreshProductImages();

                if (this.circularPagerIndicator != null) {
                    this.circularPagerIndicator.notifyDataSetChanged();
                }
            } else {
                // Passing zeros gives an empty quantity list and the out-of-stock text, and both
                // action buttons are disabled.
                setQtyMaxValue(0, 0, 0, null, true);
                refreshProductImages();
                if (this.circularPagerIndicator != null) {
                    this.circularPagerIndicator.notifyDataSetChanged();
                }
                // After this the click handlers find no combination for the key, so they only log
                // until another choice produces a valid key.
                selectedVariantsConcatenated = null;
                selectedVarients.clear();
            }

        }
    }

    /**
     * Enables the buttons, then disables them again for a known combination. setQtyMaxValue
     * enables them again only when availability data exists for that combination and allows at
     * least one unit. Without availability data they stay disabled.
     */
    private void setQty() {
        if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                disableButtons(false);
                if (this.responseCombinationHashMap != null && this.responseCombinationHashMap.containsKey(variant_combinations.get_id())) {
                    disableButtons(true);
                    AndroidLogger.logMessage("Quantity is = :" + responseCombinationHashMap.get(variant_combinations.get_id()).getRemainingCombinationPerUser());
                    setQtyMaxValue(this.responseCombinationHashMap.get(variant_combinations.get_id()).getRemainingCombinationPerUser(), this.responseCombinationHashMap.get(variant_combinations.get_id()).getTotalRemainingInventory(), variant_combinations.getWeight(), variant_combinations.getWeight_unit(), this.responseCombinationHashMap.get(variant_combinations.get_id()).isDisableAvailableQuantities());
                } else {
                    disableButtons(true);
                }
            }
        }
    }

    /**
     * Passing true disables both action buttons and dims them to half opacity. Passing false
     * enables them at full opacity.
     */
    private void disableButtons(boolean status) {
        if (status) {
            tvContinue.setEnabled(false);
            tvContinue.setAlpha(0.5f);
            tvAddToCart.setEnabled(false);
            tvAddToCart.setAlpha(0.5f);
        } else {
            tvContinue.setEnabled(true);
            tvContinue.setAlpha(1f);
            tvAddToCart.setEnabled(true);
            tvAddToCart.setAlpha(1f);
        }

    }

    private void setPagerAdapter() {
        if (!(response.getProductDetailWithVariant().getVariant_combinations().size() == 0)) {
            if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
                if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                    Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                }
            }
        }
    }

    /**
     * Both buttons need a quantity and a combination for the current key. Add to Cart calls
     * addToCart without clearing the cart. Continue asks the block-request handler to hold that
     * quantity of the combination, and the outcome comes back through this fragment's callback
     * methods.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddToCart:
                if (TextUtils.isEmpty(btnQty.getText().trim())) {
                    AndroidLogger.logMessage("Qty not found");
                } else if (variant_combinationsHashMap != null && variant_combinationsHashMap.get(selectedVariantsConcatenated) != null) {
                    addToCart(false);
                } else {
                    AndroidLogger.logMessage("Qty not found");
                }
                break;
            case R.id.tvContinue:
                if (TextUtils.isEmpty(btnQty.getText().trim())) {
                    AndroidLogger.logMessage("Qty not found");
                } else if (variant_combinationsHashMap != null && variant_combinationsHashMap.get(selectedVariantsConcatenated) != null) {
                    request.requestBlockMerchandise(variant_combinationsHashMap.get(selectedVariantsConcatenated).get_id(), btnQty.getText().toString().trim());
                } else {
                    AndroidLogger.logMessage("Qty not found");
                }
                break;
        }
    }

    /**
     * Sends the combination id, quantity, gift flag and message to the add-to-cart endpoint on the
     * thread-pool executor, and observes the result. isClearCart is true only on the retry offered
     * by showError after a 417 error.
     */
    private void addToCart(boolean isClearCart) {
        if (variant_combinationsHashMap != null && variant_combinationsHashMap.get(selectedVariantsConcatenated) != null) {
            MutableLiveData<Response> newsFeedResponseMutableLiveData = new MutableLiveData<>();
            CartNetworkCalls obvoMexRestContextTasks = new CartNetworkCalls(pb_addToCart, newsFeedResponseMutableLiveData, "", String.valueOf(variant_combinationsHashMap.get(selectedVariantsConcatenated).get_id()));
            obvoMexRestContextTasks.setIs_gifted(sendAsAGift.isChecked());
            obvoMexRestContextTasks.setClear_cart(isClearCart);
            obvoMexRestContextTasks.setGift_msg(inputSendAsAGift.getText().toString().trim());
            // The quantity text comes from the drop-down, and onClick has already checked that it
            // is not empty.
            obvoMexRestContextTasks.setQuantityForAddToCart(Integer.valueOf(btnQty.getText()));

            obvoMexRestContextTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.CartConstants.AddToCartOrUpdateQuantity);
            // LiveData hands an already posted value to a newly active observer, so registering
            // after execute still receives the result. The observer is tied to this fragment's
            // lifecycle.
            newsFeedResponseMutableLiveData.observe(this, new Observer<Response>() {
                @Override
                public void onChanged(@Nullable Response response) {
                    if (response != null) {
                        // Expects CartNetworkCalls to post a CartResponse. The cast fails for any
                        // other Response type.
                        CartResponse cartResponse = (CartResponse) response;
                        if (cartResponse != null && cartResponse.getNewsFeedResponse() != null && cartResponse.getNewsFeedResponse().isSuccess()) {
                            if (cartResponse.getCartConstants() == Constants.CartConstants.AddToCartOrUpdateQuantity && cartResponse.getNewsFeedResponse() != null) {
                                CartItem cartItem = (CartItem) cartResponse.getNewsFeedResponse();
                                MainUser mainUser = AppSession.getInstance().getMainUser();
                                // Stores the new cart count on the session user so other screens
                                // see it, then updates the host activity's badge when it has one.
                                mainUser.setCart_count(cartItem.getCart_count());
                                if (getActivity() != null && getActivity().findViewById(R.id.notification_count) != null) {
                                    TextView tv_notification_count = getActivity().findViewById(R.id.notification_count);
                                    // A count of 150 shows "99+", 12 shows "12", and 0 hides the
                                    // badge.
                                    if (mainUser.getCart_count() > 0) {
                                        tv_notification_count.setVisibility(View.VISIBLE);
                                        if (mainUser.getCart_count() < 100) {
                                            tv_notification_count.setText(String.valueOf(mainUser.getCart_count()));
                                        } else {
                                            tv_notification_count.setText("99+");
                                        }
                                    } else {
                                        tv_notification_count.setVisibility(View.GONE);
                                    }
                                }
                                // The confirmation toast uses the configured cart name, or the
                                // default cart string when the name is empty. With no cart
                                // configuration no toast is shown.
                                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
                                    if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getShopping_cart().getName())) {
                                        Toast.makeText(getContext(), getContext().getString(R.string.added_to_cart, AppSession.getInstance().getObvoMexClient().getShopping_cart().getName()).trim(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), getContext().getString(R.string.added_to_cart, getString(R.string.cart)), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // Failed responses go to showError, which can offer to retry with the
                            // cart cleared.
                            showError(cartResponse.getNewsFeedResponse());
                        }
                    }
                }
            });
        }
    }

    /**
     * Fired when a variant value is picked. The key is rebuilt from every value's isSelected flag
     * rather than from selectedId, which is only logged.
     */
    @Override
    public void onItemSelect(int selectedId) {
        AndroidLogger.logMessage("Selected id is  = " + selectedId);
        selectedVariantsConcatenated = getSelectedVariantsConcatenated();
        setProductVariantDetails();
    }

    /**
     * Both drop-downs register this listener, so picking a contribute-to entry also lands here.
     * Its non-numeric value makes Integer.valueOf throw, which is caught, and the weight label is
     * left unchanged.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem dropDownItem) {
        if (TextUtils.isEmpty(weightUnit) || weight == 0) {
            tv_weight.setVisibility(View.GONE);

        } else {
            try {
                StringBuilder weightContent = new StringBuilder();
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                // Uses the per-unit weight kept by setQtyMaxValue. 0.75 per unit times 4 gives
                // "Weight:3.00".
                float totalWeight = weight * Integer.valueOf(dropDownItem.getValue());
                String weight_label = nf.format(totalWeight);
                weightContent.append("Weight:").append(weight_label).append(" ").append(this.weightUnit);
                tv_weight.setText(weightContent);
                tv_weight.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The reward scales with quantity, so it is recomputed after every drop-down pick.
        setRewardData();
    }




    /**
     * The top button of a drop-down resets the quantity to 1, and the reward is recomputed to
     * match.
     */
    @Override
    public void isDropDownTopBtnClicked(boolean isClicked) {
        if (isClicked) {
            btnQty.setText("1");
        }
        setRewardData();
    }

    /**
     * Runs after a successful block request. It packs product id, title, type, shout-out settings,
     * the selected value of each variant type, quantity, gift data, price and the first
     * combination image into a ProductForPurchase, then opens the next screen.
     */
    @Override
    public void navigateToUserInfoScreen(Response merchandiseResponseBeanResponse, Class fragmentClass) {
        MerchandiseResponseBean merchandiseResponseBean = (MerchandiseResponseBean) merchandiseResponseBeanResponse;
        ProductForPurchase productForPurchase = new ProductForPurchase();
        productForPurchase.setCartProductPurchase(new CartProductPurchase());
        productForPurchase.setProductId(ProductVariantFragment.this.response.getProductId());
        productForPurchase.setProduct_title(ProductVariantFragment.this.response.getProductDetailWithVariant().title + "");
        try {
            if (!TextUtils.isEmpty(ProductVariantFragment.this.response.getProductDetailWithVariant().product_type)) {
                productForPurchase.setProduct_type(ProductVariantFragment.this.response.getProductDetailWithVariant().product_type);
            }
        } catch (Exception e) {
            AppUtils.printLog(ProductVariantFragment.class.getCanonicalName(), "product_type is not available!");
        }
        // Keeps the chosen contribute-to entry for later screens whenever the item has any Stripe
        // metadata.
        if (!newsFeedItem.getStripe_metadatas().isEmpty()) {
            SharedPref.getInstance(getActivity()).setSelectedMetadata(btnContributeTo.getText());
        }
        productForPurchase.setMerchandiseShoutOutEnabled(this.response.isMerchandiseShoutOutEnabled());
        productForPurchase.setMerchandiseShoutOutHeading(this.response.getMerchandiseShoutOutHeading());
        productForPurchase.setShoutOutFormFields(this.response.getShoutOutFormFields());
        ArrayList<VariantSelModel> arrayListSelVariant = new ArrayList<>();
        // Takes the first selected value of each variant type and stops scanning that type. Size M
        // and Colour Red with quantity 2 give rows (Size, M), (Colour, Red), (Quantity, 2).
        for (int i = 0; i < ProductVariantFragment.this.response.getProductDetailWithVariant().variants.size(); i++) {
            for (int j = 0; j < ProductVariantFragment.this.response.getProductDetailWithVariant().variants.get(i).variant_type_values.size(); j++) {
                if (ProductVariantFragment.this.response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).isSelected) {
                    arrayListSelVariant.add(new VariantSelModel(ProductVariantFragment.this.response.getProductDetailWithVariant().variants.get(i).title,
                            ProductVariantFragment.this.response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).getValue(), false));
                    break;
                }
            }
        }
        arrayListSelVariant.add(new VariantSelModel(QUANTITY, btnQty.getText(), false));
        productForPurchase.setArlModel(arrayListSelVariant);
        productForPurchase.setDescription(ProductVariantFragment.this.response.getProductDetailWithVariant().description + "");
        productForPurchase.setAGift(sendAsAGift.isChecked());
        productForPurchase.setGiftComments(inputSendAsAGift.getText().toString().trim());
        try {
            productForPurchase.setQuantity(Integer.parseInt(btnQty.getText()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building the purchase or navigating is caught and printed, and then
        // no navigation happens.
        try {
            // This local Concert hides the field of the same name. It only carries the price, the
            // quantity and the buyer-field settings to the next screen.
            Concert concert = new Concert();
            concert.setPrice(productPrice);
            concert.setSelectedTicketCount(Integer.parseInt(btnQty.getText()));
            concert.setTotalTicket(Integer.parseInt(btnQty.getText()));
            concert.setName(response.getProductDetailWithVariant().getName_setting());
            concert.setEmail(response.getProductDetailWithVariant().getEmail_setting());
            concert.setGender(response.getProductDetailWithVariant().getGender_setting());
            concert.setPhone(response.getProductDetailWithVariant().getPhone_setting());
            concert.setShippingAddress(response.getProductDetailWithVariant().getShipping_address_setting());
            concert.setAge(response.getProductDetailWithVariant().getAge_setting());
            productForPurchase.setConcert(concert);
            if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
                if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                    Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                    if (variant_combinations.images.size() > 0) {
                        productForPurchase.setImage_url(variant_combinations.images.get(0).large);
                    }
                }
            }
            // Puts the VIP discount flag and percentage in the ShopifyDraftCreated singleton for
            // later checkout steps. This reads the VIP info without the null check that
            // setProductVariantDetails performs.
            ShopifyDraftCreated.getInstance().setVip_discount_available(newsFeedItem.getContent().getVip_discount_info().isVip_discount_available());
            ShopifyDraftCreated.getInstance().setDiscount_percentage(newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage());
            // Inside VideoShoppingActivity the details fragment replaces this one in fl_container
            // and goes on the back stack. Elsewhere a separate activity starts, using request code
            // 5 in both cases.
            if(getBaseActivity() instanceof VideoShoppingActivity){
                Bundle productFragmentArgusments = new Bundle();
                productFragmentArgusments.putParcelable("merchandise_info", merchandiseResponseBean);
                Bundle product = new Bundle();
                product.putParcelable("product", productForPurchase);
                productFragmentArgusments.putBundle("productBundle", product);
                // The reward is passed only under the same condition that makes setRewardData show
                // the reward card.
                if (!ProductVariantFragment.this.response.isHideRewardCoinOnPurchase() && ProductVariantFragment.this.response.getRewardCoinOnPurchase() != 0) {
                    productFragmentArgusments.putInt("shopping_reward_amount", rewardAmountOnPurchase);
                }
                ProductDetailsFragment productDetailsFragment = ProductDetailsFragment.newInstance(productFragmentArgusments);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, productDetailsFragment).addToBackStack(ProductDetailsFragment.class.getSimpleName()).commit();
            }else {
                if (fragmentClass == ShoppingCartFragment.class) {
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    // The cart class opens the shopping cart screen with an empty product bundle,
                    // not the purchase built above.
                    intent.putExtra("productBundle", new Bundle());
                    startActivityForResult(intent, 5);
                } else {
                    ProductDetailsActivity.startWithResult(getBaseActivity(), 5, rewardAmountOnPurchase, merchandiseResponseBean, productForPurchase);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Handles failures by kind. A null response and 5xx statuses show a dialog that closes the
     * activity. Error code 417 offers to retry with the cart cleared. Other errors with a body
     * show the server's first message, and anything else goes to the base handling.
     */
    @Override
    public void showError(Response response) {
        String serverMessage = "";

        if (response == null) {
            getBaseActivity().showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String dialogTag, String obj) {
                    getBaseActivity().finish();
                }
            }, false);
        } else if (response.getRestError() != null && response.getRestError().getErrorCode() == 417) {
            try {
                // Here "error" is read as a plain string. A non-empty message is shown with No and
                // Yes buttons, and only an "ok" action retries via addToCart(true).
                JSONObject jsonObject = new JSONObject(response.getRestError().getErrorMsg());
                if (jsonObject.has("error")) {
                    String msg = jsonObject.getString("error");
                    if (msg.length() > 0) {
                        getBaseActivity().showDialog(msg, getString(R.string.button_no), getString(R.string.button_yes), new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String obj) {
                                if (obj.equals("ok")) {
                                    addToCart(true);
                                }
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (response.getRestError() != null && !TextUtils.isEmpty(response.getRestError().getErrorMsg())) {
            try {
                // Both fields are read as arrays, and the "error" entry wins when both exist.
                // {"quantity":["Only 2 left"]} shows "Only 2 left". A body that is not JSON, or an
                // "error" that is not an array, throws, and the exception is only printed.
                JSONObject jsonObject = new JSONObject(response.getRestError().getErrorMsg());
                if (jsonObject.has("quantity")) {
                    JSONArray errors = jsonObject.getJSONArray("quantity");
                    if (errors.length() > 0)
                        serverMessage = errors.getString(0);
                }
                if (jsonObject.has("error")) {
                    JSONArray errors = jsonObject.getJSONArray("error");
                    if (errors.length() > 0)
                        serverMessage = errors.getString(0);
                }
                getBaseActivity().showMsgServerError(serverMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
            getBaseActivity().showMsgServerError(getString(R.string.vr_something_went_wrong));
            getBaseActivity().showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String dialogTag, String obj) {
                    getBaseActivity().finish();
                }
            }, false);
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void setConcertList(List<Concert> concerts) {
    }

    /**
     * Records the tapped concert and its index in fields.
     */
    public void onConcertItemClick(Concert concert, int index) {
        this.selectedConcertIndex = index;
        this.concert = concert;
        if (concert.getTicketAvailability() != null) {
            concert.getTicketAvailability().getRemainingTicketPerUser();
        }
    }

    @Override
    public void setShoppingRewardData(boolean isRewardAvailable, int rewardAmount) {

    }

    /**
     * Fetches the product and its availability off the main thread. The results are written into
     * fragment fields, and onPostExecute either fills the screen or reports the error.
     */
    class GetProductVariant extends AsyncTask<String, String, Response> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog stays up until onPostExecute calls hideLoading on every path.
            showProgressDialog(R.string.dialog_msg_wait);
        }

        @Override
        protected Response doInBackground(String... params) {
            // Without a NewsFeedItem or an access token nothing is fetched, and the method returns
            // whatever the response field holds, null on a first run.
            if (newsFeedItem != null) {
                OAuthAccessToken mOAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                if (mOAuthAccessToken != null) {
                    response = (MerchandiseItem) RestContext.getMerchandiseProductDetail(mOAuthAccessToken.getAccessToken(), newsFeedItem.getContent().get_id() + "");
                    if (response != null && response.getProductDetailWithVariant() != null && response.getProductDetailWithVariant().getVariant_combinations().size() > 0) {

                        List<String> combinationsList = new ArrayList<>();
                        for (Variant_Combinations variant_combinations : response.getProductDetailWithVariant().getVariant_combinations()) {
                            combinationsList.add(String.valueOf(variant_combinations.get_id()));
                        }
                        if (combinationsList.size() > 0) {

                            // Availability is requested for every combination id in one call. On
                            // failure that response is returned so onPostExecute reports its
                            // error, and the key map below is not built.
                            Response availabilityResponse = RestContext.getMerchandiseAvailability(combinationsList);
                            if (!availabilityResponse.isSuccess()) {
                                return availabilityResponse;
                            }
                            VariantsAvailabilityBean availabilityBeanResponse = (VariantsAvailabilityBean) availabilityResponse;
                            AndroidLogger.logMessage("availabilityBeanResponse:  " + new Gson().toJsonTree(availabilityBeanResponse));
                            if (availabilityBeanResponse.getCombinationInfo() != null && availabilityBeanResponse.getCombinationInfo().size() > 0) {
                                for (int i = 0; i < availabilityBeanResponse.getCombinationInfo().size(); i++) {
                                    // Indexes availability by combination id, then copies each
                                    // combination's disable-quantities flag onto its entry. The
                                    // second loop expects an entry for every combination id that
                                    // was sent.
                                    responseCombinationHashMap.put(availabilityBeanResponse.getCombinationInfo().get(i).getId(), availabilityBeanResponse.getCombinationInfo().get(i));
                                }
                                for (Variant_Combinations variant_combinations : response.getProductDetailWithVariant().getVariant_combinations()) {
                                    responseCombinationHashMap.get(variant_combinations.get_id()).setDisableAvailableQuantities(variant_combinations.isDisableAvailableQuantity());
                                }
                                setProductVariantDetails();
                            }
                        }

                        // Builds each key by sorting the combination's values in place and joining
                        // them with commas, so [12, 5] becomes "5,12".
                        // getSelectedVariantsConcatenated sorts and joins the selected ids the
                        // same way, so both orderings must match for lookups to succeed.
                        for (Variant_Combinations variant_combinations : response.getProductDetailWithVariant().getVariant_combinations()) {
                            StringBuilder stringBuilder = new StringBuilder();
                            Collections.sort(variant_combinations.variant_values);
                            for (int i = 0; i < variant_combinations.variant_values.size(); i++) {
                                if (i == variant_combinations.variant_values.size() - 1) {
                                    stringBuilder.append(variant_combinations.variant_values.get(i));
                                } else {
                                    stringBuilder.append(variant_combinations.variant_values.get(i) + ",");
                                }
                            }
                            variant_combinationsHashMap.put(stringBuilder.toString(), variant_combinations);
                        }
                    }
                } else {
                    Log.e(ProductVariantActivity.class.getSimpleName(), " Auth token is no valid");
                }
            }

            // Returns the product itself, so onPostExecute's success check uses the product
            // response's own status.
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            Log.e(ProductVariantActivity.class.getSimpleName(), "" + response);
            if (response != null && response.isSuccess()) {
                setProductDetails();
            } else {
                if (response != null && (response.getRestError() == null || response.getRestError().getErrorCode() != 41)) {
                    if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
                        getBaseActivity().showMsgServerError(getString(R.string.vr_something_went_wrong));
                        getBaseActivity().showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String obj) {
                                getBaseActivity().finish();
                            }
                        }, false);
                    } else {
                        showResponseError(response);
                    }
                } else {
                    getBaseActivity().showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String dialogTag, String obj) {
                            getBaseActivity().finish();
                        }
                    }, false);
                }
            }
            hideLoading();
        }
    }

    /**
     * Builds the optional contribute-to drop-down, sets the titles and categories, then runs
     * setRecycleAdapter, the web view setup and setRewardData in that order. setRewardData needs
     * the default key that setRecycleAdapter selects.
     */
    private void setProductDetails() {

        List<Stripe_Metadatas> metadata = newsFeedItem.getStripe_metadatas();
        if (!metadata.isEmpty()) {
            for (int i = 0; i < metadata.size(); i++) {
                // Uses only the first metadata entry that allows multiple values and has a value.
                // The value is split on commas with surrounding spaces removed, so "A, B ,C" gives
                // A, B and C, and A is preselected.
                if (metadata.get(i).getMultiple() && !TextUtils.isEmpty(metadata.get(i).getValue())) {
                    btnContributeTo.setVisibility(View.VISIBLE);
                    tvContributeTo.setVisibility(View.VISIBLE);
                    List<DropDownItem> list = new ArrayList<>();
                    List<String> options = Arrays.asList(metadata.get(i).getValue().split("\\s*,\\s*"));
                    for (int j = 0; j < options.size(); j++) {
                        DropDownItem item = new DropDownItem(options.get(j).trim(), options.get(j).trim(), false);
                        list.add(item);
                    }
                    btnContributeTo.setDropDownSelectedTextListener(this);
                    btnContributeTo.setAllTags(list, false);
                    btnContributeTo.setText(options.get(0).trim());
                    tvContributeTo.setText(metadata.get(i).getLabelPullDownText());
                    break;
                }
            }
        }


        tvPName.setText(newsFeedItem.getContent().getTitle() == null ? "" : newsFeedItem.getContent().getTitle());

        try {
            tvTitle.setText(response.getProductDetailWithVariant().title);
            // Categories are shown comma-joined, and hidden together with their label when the
            // list is missing or empty.
            if (response.getProductDetailWithVariant().getCategories() != null && !response.getProductDetailWithVariant().getCategories().isEmpty()) {
                tvCategoriesLabel.setVisibility(View.VISIBLE);
                tvCategories.setVisibility(View.VISIBLE);
                tvCategories.setText(TextUtils.join(",", response.getProductDetailWithVariant().getCategories()));
            } else {
                tvCategoriesLabel.setVisibility(View.GONE);
                tvCategories.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setRecycleAdapter();
        setPagerAdapter();
        webViewSettings();
        setRewardData();
    }

    /**
     * Setting the reward card data
     */
    private void setRewardData() {
        // The reward card is hidden when the product hides purchase rewards or its coin rate is
        // zero. Otherwise the reward is quantity times the undiscounted combination price times
        // the rate, truncated to an int: 2 × 19.99 × 5 = 199.9 gives 199. This requires a numeric
        // quantity and a current key that is present in the map.
        if (ProductVariantFragment.this.response.isHideRewardCoinOnPurchase() || ProductVariantFragment.this.response.getRewardCoinOnPurchase() == 0) {
            llShoppingReward.setVisibility(View.GONE);
        } else {
            llShoppingReward.setVisibility(View.VISIBLE);
            rewardAmountOnPurchase = (int) (Integer.parseInt(btnQty.getText()) * variant_combinationsHashMap.get(selectedVariantsConcatenated).price * ProductVariantFragment.this.response.getRewardCoinOnPurchase());
            String coinsName = getString(R.string.label_coins).toLowerCase();
            // Uses the client's own coin name when it is set, and the lower-cased default label
            // otherwise.
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            tvReward.setText(String.format(getString(R.string.txt_reward_on_purchase), AppUtils.formatPriceWithOutCurrency(rewardAmountOnPurchase), coinsName));
            AppUtils.changeImageViewTintColor(getContext(), ivReward);
            Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShoppingCoinRewardImage()).crossFade().placeholder(R.drawable.ic_shopping_reward).error(R.drawable.ic_shopping_reward).into(ivReward);
        }
    }

    /**
     * Marks the first value of every variant type as selected and returns their ids sorted and
     * comma-joined; first ids 7 and 3 give "3,7". Every variant type must have at least one value.
     */
    private String getFirstSelectedVariants() {

        for (VariantTypes variantTypes : response.getProductDetailWithVariant().variants) {
            variantTypes.variant_type_values.get(0).setSelected(true);
            selectedVarients.add(variantTypes.variant_type_values.get(0)._id);
        }
        Collections.sort(selectedVarients);
        return TextUtils.join(",", selectedVarients);

    }

    /**
     * Collects every value flagged as selected across all variant types and sorts and joins them
     * into the map's key format. Resetting the field first means nothing stale survives if the
     * rebuild fails.
     */
    private String getSelectedVariantsConcatenated() {
        selectedVariantsConcatenated = null;
        selectedVarients.clear();
        for (int i = 0; i < response.getProductDetailWithVariant().variants.size(); i++) {
            for (int j = 0; j < response.getProductDetailWithVariant().variants.get(i).variant_type_values.size(); j++) {
                if (response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j) != null && response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).isSelected) {
                    selectedVarients.add(response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j)._id);
                }
            }
        }
        Collections.sort(selectedVarients);
        return TextUtils.join(",", selectedVarients);
    }

    /**
     * Refills the shared image list from the current combination and shows either the slider,
     * reset to its first page, or the empty image. An unknown key also shows the empty image.
     * Exceptions are only printed.
     */
    private void refreshProductImages() {
        try {
            arrayList.clear();
            if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
                if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                    Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                    arrayList.addAll(variant_combinations.images);
                    if (arrayList.size() > 0) {
                        ivEmptyView.setVisibility(View.GONE);
                        vpImg.setVisibility(View.VISIBLE);
                        sliderAdapter.notifyDataSet(arrayList);
                        if (vpImg != null && arrayList.size() > 0) {
                            vpImg.setCurrentItem(0);

                        }
                    } else {
                        ivEmptyView.setVisibility(View.VISIBLE);
                        vpImg.setVisibility(View.GONE);
                    }
                } else {

                    if (arrayList != null && sliderAdapter != null) {
                        arrayList.clear();
                        sliderAdapter.notifyDataSetChanged();
                        ivEmptyView.setVisibility(View.VISIBLE);
                        vpImg.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 5 is used for both activities started in navigateToUserInfoScreen. Any result
     * closes this host activity, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5)
            getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the block-request handler together with the fragment.
        request.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows GetProductVariant's own fetch, so availability is fetched again
        // only after an onPause.
        if (isPausedCalled) {
            updateAvailableMerchandise();
        }
    }

    /**
     * Repeats the availability and key-map steps of GetProductVariant on a plain thread and posts
     * setProductVariantDetails back to the UI thread. response must already hold the product,
     * because it is read without a check.
     */
    private void updateAvailableMerchandise() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProductVariantFragment.this.showLoading();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> combinationsList = new ArrayList<>();
                    for (Variant_Combinations variant_combinations : ProductVariantFragment.this.response.getProductDetailWithVariant().getVariant_combinations()) {
                        combinationsList.add(String.valueOf(variant_combinations.get_id()));
                    }
                    if (combinationsList.size() > 0) {

                        Response availabilityResponse = RestContext.getMerchandiseAvailability(combinationsList);
                        // On failure the screen keeps its previous availability data.
                        if (!availabilityResponse.isSuccess()) {
                            ProductVariantFragment.this.hideLoading();
                            return;
                        }
                        VariantsAvailabilityBean availabilityBeanResponse = (VariantsAvailabilityBean) availabilityResponse;
                        AndroidLogger.logMessage("availabilityBeanResponse:  " + new Gson().toJsonTree(availabilityBeanResponse));
                        if (availabilityBeanResponse.getCombinationInfo() != null && availabilityBeanResponse.getCombinationInfo().size() > 0) {
                            for (int i = 0; i < availabilityBeanResponse.getCombinationInfo().size(); i++) {
                                ProductVariantFragment.this.responseCombinationHashMap.put(availabilityBeanResponse.getCombinationInfo().get(i).getId(), availabilityBeanResponse.getCombinationInfo().get(i));
                            }
                            for (Variant_Combinations variant_combinations : ProductVariantFragment.this.response.getProductDetailWithVariant().getVariant_combinations()) {
                                // Expects the reply to have an entry for every combination id, as
                                // in GetProductVariant.
                                ProductVariantFragment.this.responseCombinationHashMap.get(variant_combinations.get_id()).setDisableAvailableQuantities(variant_combinations.isDisableAvailableQuantity());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProductVariantFragment.this.setProductVariantDetails();
                                }
                            });
                        }
                    }

                    // Rebuilds the keys exactly as GetProductVariant does, so entries are
                    // overwritten with the same keys and the current selection key stays valid.
                    for (Variant_Combinations variant_combinations : ProductVariantFragment.this.response.getProductDetailWithVariant().getVariant_combinations()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        Collections.sort(variant_combinations.variant_values);
                        for (int i = 0; i < variant_combinations.variant_values.size(); i++) {
                            if (i == variant_combinations.variant_values.size() - 1) {
                                stringBuilder.append(variant_combinations.variant_values.get(i));
                            } else {
                                stringBuilder.append(variant_combinations.variant_values.get(i) + ",");
                            }
                        }
                        ProductVariantFragment.this.variant_combinationsHashMap.put(stringBuilder.toString(), variant_combinations);
                    }
                }
            }).start();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProductVariantFragment.this.hideLoading();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the screen has been paused, so the next onResume fetches availability again.
        isPausedCalled = true;
    }

}
