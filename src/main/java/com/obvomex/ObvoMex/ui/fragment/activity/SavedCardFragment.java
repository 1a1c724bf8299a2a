/*
 * Shows one saved payment card (holder name, masked number, expiry, brand logo) and lets the user
 * pay with it, switch to another card, or remove it when opened from settings. onCreateView first
 * reads the arguments and the host intent, then builds the country/state maps from a raw JSON
 * resource, and only then binds views, because initViews depends on both. The shipping/billing
 * radio pair sets isUseDifferentAsBilling, and Pay Now then runs isFormDataValid, which copies the
 * billing address into the ShopifyDraftCreated singleton before control passes to
 * SavedCardCallbacks. Removal calls RestContext.deleteCreditCard in an AsyncTask and reports
 * through the same callbacks.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.listeners.SavedCardCallbacks;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the remove, pay-now, use-another-card and contribute-to views. It
 * is also the single-selection listener for the country and contribute-to dropdowns.
 */
public class SavedCardFragment extends BaseFragment implements View.OnClickListener, MultipleSelectedDropDownListLable.DropDownTopBtnCallBack, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    /**
     * Only the last four digits from savedCard are appended, so a card ending 4242 shows as "xxxx
     * xxxx xxxx 4242".
     */
    private static final String CARD_PREFIX = "xxxx xxxx xxxx ";

    private static final String EXPIRY = "Expires";
    /**
     * Argument key under which the caller supplies the parcelable AddCardResponse that
     * initIntentData reads into savedCard.
     */
    public static final String EXTRA_CARD_INFO = "extra_card_info";
    private TextView btnRemove;
    private TextView btnPayNow;
    private TextView btnUseAnotherCard;

    private AddCardResponse savedCard;
    private SavedCardCallbacks savedCardCallbacks;

    private EditText mFirstNameText;
    private EditText mLastNameText;
    private EditText mStreetAddressText;

    private EditText mCityText;
    private MultipleSelectedDropDownListLable mCountryText;
    private MultipleSelectedDropDownListLable mStateText;
    private EditText mZipCodeText;
    private CheckBox checkbox_auto_renew;

    /**
     * Settings mode shows Remove, hides Pay Now and Use Another Card, and hides the
     * shipping/billing section. Digital-purchase mode hides only that section.
     */
    private boolean isFromSettings;
    private boolean isFromProducts;
    private boolean isFromVariants;
    private boolean isFromDigitalPurchase;
    private CheckBoxListener autoRenewCheckListener;
    /**
     * Read from the "isShopifyProduct" argument in onCreateView and left false when the fragment
     * has no arguments.
     */
    private boolean isShopifyProduct = false;
    /**
     * Holds every country parsed from the raw JSON, including CA and US, each mapped to its state
     * list.
     */
    HashMap<DropDownItem, List<DropDownItem>> tempHashMapCountryState = new HashMap<>();
    private static final String CANADA_COUNTRY_CODE = "CA";
    private static final String US_COUNTRY_CODE = "US";
    /**
     * Starts with only the CA and US entries. loadCountryAndStateList then merges in
     * tempHashMapCountryState, so afterwards it holds every country.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    /**
     * Comes from the host activity's "purchase_ticket_req" intent extra. The auto-renew checkbox
     * is shown only when this request carries a digital purchase with a package plan.
     */
    private TicketPurchaseRequest ticketPurchaseRequest;
    private RobotoMediumTextView tvContributeTo;
    private MultipleSelectedDropDownListLable btnContributeTo;
    /**
     * True while the "use different billing" radio is checked. Only then does Pay Now require the
     * billing form to validate.
     */
    private boolean isUseDifferentAsBilling = false;
    /**
     * Starts as an empty list and is replaced when a "stripe_data" argument is present. It feeds
     * the contribute-to dropdown and is re-serialised for AddCreditCardFragment.
     */
    private ArrayList<Stripe_Metadatas> stripe_metadatas = new ArrayList<>();
    /**
     * Session user captured in onCreateView. Its country and state labels preselect the address
     * dropdowns.
     */
    private MainUser user;

    /**
     * The listener is only wired to the checkbox when the checkbox is shown, and it receives the
     * new checked state.
     */
    public void setAutoRenewCheckListener(CheckBoxListener autoRenewCheckListener) {
        this.autoRenewCheckListener = autoRenewCheckListener;
    }

    /**
     * While this is null, Pay Now does nothing, Use Another Card does nothing outside the variants
     * path, and a successful removal is not reported.
     */
    public void setSavedCardCallbacks(SavedCardCallbacks savedCardCallbacks) {
        this.savedCardCallbacks = savedCardCallbacks;
    }

    /**
     * Order matters: initIntentData must run before initViews (which reads savedCard,
     * stripe_metadatas and the flags). initCountryStateData must also run before initViews,
     * because initViews reaches loadCountryAndStateList, which dereferences hashMapCountryState.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_card, container, false);
        // Arguments are optional for this one flag, but initIntentData dereferences getArguments()
        // unconditionally, so callers must still supply them.
        if(getArguments() != null){
            isShopifyProduct = getArguments().getBoolean("isShopifyProduct");
        }
        user = AppSession.getInstance().getMainUser();
        initIntentData();
        initCountryStateData();
        initViews(view);
        isShopifyProduct(view);
        // Both views are looked up in the host activity's layout, not this fragment's, so the
        // fragment must be attached to an activity at this point.
        CountDownSingleton.getInstance().setView((TextView) getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime), (LinearLayout) getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dark theming applies only inside VideoShoppingActivity when the client enables it.
        // Hiding the cart icon is wrapped in try/catch so a failure there does not stop
        // setDarkTheme from running.
        if(getActivity() instanceof VideoShoppingActivity && AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()){
            try {
            ((VideoShoppingActivity) getActivity()).findViewById(R.id.cartIcon).setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
            setDarkTheme(view);
        }

    }

    /**
     * Sets the root background to black and the card and address labels to white. It runs from
     * onViewCreated, after onCreateView has bound checkbox_auto_renew, which it also recolours.
     */
    private void setDarkTheme(View view) {
        int darkColor = ContextCompat.getColor(getBaseActivity(),R.color.black_color);
        int whiteColor = ContextCompat.getColor(getBaseActivity(),R.color.white);
        LinearLayout ll_root = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root);
        ll_root.setBackgroundColor(darkColor);
        TextView tv_saved_card = view.findViewById(R.id.tv_saved_card);
        tv_saved_card.setTextColor(whiteColor);
        TextView name_on_card = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.name_on_card);
        name_on_card.setTextColor(whiteColor);
        TextView card_no = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_no);
        card_no.setTextColor(whiteColor);
        TextView card_expiry_dates = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_expiry_dates);
        card_expiry_dates.setTextColor(whiteColor);
        checkbox_auto_renew.setTextColor(whiteColor);
        TextView tv_different_shipping_address = view.findViewById(R.id.tv_different_shipping_address);
        tv_different_shipping_address.setTextColor(whiteColor);
        TextView tv_same_shipping_address = view.findViewById(R.id.tv_same_shipping_address);
        tv_same_shipping_address.setTextColor(whiteColor);
        TextView headingBilligAddress = view.findViewById(R.id.headingBilligAddress);
        headingBilligAddress.setTextColor(whiteColor);
    }

    /**
     * Settings and digital-purchase flows hide the whole shipping section. Otherwise the section
     * shows with the billing form collapsed and "same as shipping" selected. The two listeners
     * keep the radios mutually exclusive by unchecking each other.
     */
    private void isShopifyProduct(View view) {
        if (isFromSettings || isFromDigitalPurchase) {
            view.findViewById(R.id.layout_shipping_address).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_shipping_address).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_billing_address).setVisibility(View.GONE);
            AppCompatRadioButton rb_same_shipping_address = view.findViewById(R.id.rb_same_as_shipping_address);
            AppCompatRadioButton rb_use_different_billing = view.findViewById(R.id.rb_use_different_billing);
            // Enabled radios take the CMS primary colour and disabled ones take the highlight
            // colour. The negative attribute in the first state set matches "not enabled".
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, // disabled
                            new int[]{android.R.attr.state_enabled} // enabled
                    },
                    new int[]{
                            ContextCompat.getColor(getActivity(), R.color.highlight), // disabled
                            AppUtils.getObvomexPrimaryColorCms(getActivity()) // enabled
                    }
            );
            CompoundButtonCompat.setButtonTintList(rb_same_shipping_address,colorStateList);
                   CompoundButtonCompat.setButtonTintList(rb_use_different_billing,colorStateList);
            // Checked before its listener is attached, so this initial selection does not trigger
            // ShopifyDraftCreated.clearRecord.
            rb_same_shipping_address.setChecked(true);
            rb_same_shipping_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked is acted on. When the other radio is unchecked from
                    // here, its listener fires with isChecked false and is ignored, so the two
                    // listeners do not loop.
                    if (isChecked) {
                        view.findViewById(R.id.ll_billing_address).setVisibility(View.GONE);
                        rb_same_shipping_address.setChecked(true);
                        rb_use_different_billing.setChecked(false);
                        isUseDifferentAsBilling = false;
                        // Discards any billing address a previous isFormDataValid stored, so the
                        // same-as-shipping path carries no stale billing data.
                        ShopifyDraftCreated.getInstance().clearRecord();
                    }
                }
            });

            rb_use_different_billing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        view.findViewById(R.id.ll_billing_address).setVisibility(View.VISIBLE);
                        rb_same_shipping_address.setChecked(false);
                        rb_use_different_billing.setChecked(true);
                        isUseDifferentAsBilling = true;
                    }
                }
            });

        }
    }

    /**
     * The card summary is filled only when savedCard exists. Expiry needs both month and year
     * above zero; month 3 with year Y renders as "Expires 03/Y", because %02d pads the month to
     * two digits.
     */
    private void initViews(View view) {
        if (savedCard != null) {
            final TextView nameOnCard = (TextView) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.name_on_card);
            nameOnCard.setText(savedCard.getNameOnCard());
            final TextView cardNo = (TextView) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_no);
            cardNo.setText(CARD_PREFIX + savedCard.getCardLast4());
            final TextView cardExpiry = (TextView) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_expiry_dates);
            if (savedCard.getExpMonth() > 0 && savedCard.getExpYear() > 0) {
                cardExpiry.setText(EXPIRY + " " + String.format(Locale.getDefault(), "%02d", savedCard.getExpMonth()) + "/" + savedCard.getExpYear());
            }
        }
        btnRemove = (TextView) view.findViewById(R.id.remove);
        btnPayNow = (TextView) view.findViewById(R.id.pay_now);


        mFirstNameText = (EditText) view.findViewById(R.id.user_firstname);
        mLastNameText = (EditText) view.findViewById(R.id.user_lastname);
        mStreetAddressText = (EditText) view.findViewById(R.id.etStreetAddress);
        mCityText = (EditText) view.findViewById(R.id.etCity);
        mCountryText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnCountry);
        mStateText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnState);
        mZipCodeText = (EditText) view.findViewById(R.id.etZipCode);
        checkbox_auto_renew = (CheckBox) view.findViewById(R.id.checkbox_auto_renew);
        // Tints the underline of each text field with the CMS primary colour using SRC_ATOP.
        mFirstNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mLastNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mStreetAddressText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mCityText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mZipCodeText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);

        mStreetAddressText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_street_address)).toString());
        mCityText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_city)).toString());
        mCountryText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_country)).toString());
        mStateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_state)).toString());
        mZipCodeText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_zip_code)).toString());

        // Normally the checkbox is grey when unchecked and primary when checked. In the dark
        // video-shopping theme both states are white so it stays visible on black.
        int uncheckedColor=  Color.GRAY;
        int checkedColor= AppUtils.getObvomexPrimaryColorCms(getActivity());
        if (getBaseActivity() instanceof VideoShoppingActivity && AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
            uncheckedColor = Color.WHITE;
            checkedColor = Color.WHITE;
        }else {
            checkedColor= AppUtils.getObvomexPrimaryColorCms(getActivity());
        }
        CompoundButtonCompat.setButtonTintList(checkbox_auto_renew, AppUtils.getColorStateListCms(
                checkedColor,
                uncheckedColor));

        tvContributeTo = view.findViewById(R.id.tvContributeTo);
        btnContributeTo = view.findViewById(R.id.btnContributeTo);
        btnContributeTo.setOnClickListener(this);
        btnContributeTo.setSingleObjectSelectionListener(this);
        // Only the first metadata entry flagged multiple with a non-empty value is used, because
        // of the break. Its value is split on commas with surrounding whitespace, so "A , B,C"
        // gives A, B and C, and the first item is shown as the initial selection.
        if(!stripe_metadatas.isEmpty()){
            for (int z = 0; z < stripe_metadatas.size(); z++) {
                if(stripe_metadatas.get(z).getMultiple() && !TextUtils.isEmpty(stripe_metadatas.get(z).getValue())){
                    tvContributeTo.setVisibility(View.VISIBLE);
                    btnContributeTo.setVisibility(View.VISIBLE);
                    List<DropDownItem> contributeTos = new ArrayList<>();
                    String value = stripe_metadatas.get(z).getValue();
                    List<String> items = Arrays.asList(value.split("\\s*,\\s*"));
                    for (int x = 0; x < items.size(); x++) {
                        contributeTos.add(new DropDownItem(items.get(x).trim(),items.get(x).trim(),false));
                    }
                    btnContributeTo.setDropDownSelectedTextListener(this);
                    btnContributeTo.setAllTags(contributeTos, false);
                    btnContributeTo.setText(items.get(0).trim());
                    tvContributeTo.setText(stripe_metadatas.get(z).getLabelPullDownText());
                    break;
                }
            }
        }
        // Needs both maps from initCountryStateData and mCountryText/mStateText bound above.
        loadCountryAndStateList();

        // Any missing link in the chain (request, digital purchase, package plan) hides the
        // checkbox and leaves it without a listener.
        if(ticketPurchaseRequest == null || ticketPurchaseRequest.getDigitalPurchase() == null || ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() == null){
            checkbox_auto_renew.setVisibility(View.GONE);
        }else {
            checkbox_auto_renew.setVisibility(View.VISIBLE);
            checkbox_auto_renew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    if (autoRenewCheckListener != null) {
                        autoRenewCheckListener.onCheckChanged(check);
                    }

                }
            });
        }


         btnUseAnotherCard = (TextView) view.findViewById(R.id.use_another_card);

        // Color.parseColor throws on a malformed colour string. The catch leaves the button with
        // its layout colour instead of crashing the view setup.
        try {
            if (AppSession.getInstance().getObvoMexClient()!=null &&!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getAppThemeColor()))
            btnUseAnotherCard.setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()));
        }catch (Exception e){
            e.printStackTrace();
        }
        ImageView img_card = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.img_card);
        // Settings mode only offers removal. Purchase mode wires Pay Now and Use Another Card and
        // hides Remove.
        if (isFromSettings) {
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(this);
            btnUseAnotherCard.setVisibility(View.GONE);
            btnPayNow.setVisibility(View.GONE);
        } else {
            btnPayNow.setVisibility(View.VISIBLE);
            btnPayNow.setOnClickListener(this);
            btnUseAnotherCard.setOnClickListener(this);
            btnRemove.setVisibility(View.GONE);
        }
        setCardImage(img_card);
            // The background is applied in both modes, including settings mode where the button is
            // hidden.
            btnPayNow.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
    }

    /**
     * Brand matching ignores case, and American Express is accepted under two spellings. An
     * unrecognised type leaves whatever image the layout already sets.
     */
    private void setCardImage(ImageView img_card) {
        if (savedCard == null) {
            return;
        }
        if (savedCard.getCardType().equalsIgnoreCase("visa")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.visa_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("amex") || savedCard.getCardType().equalsIgnoreCase("American Express")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.amex_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("dinersclub")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.dinersclub_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("discover")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.discover_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("jcb")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.jcb_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("mastercard")) {
            img_card.setImageDrawable(getResources().getDrawable(R.drawable.mastercard_logo));
        }
    }


    /**
     * Requires non-null arguments and a host activity intent. A "navigation" value of 1 marks the
     * products flow, and any other value or a missing key clears it.
     */
    private void initIntentData() {
        savedCard = (AddCardResponse) getArguments().getParcelable(EXTRA_CARD_INFO);
        ticketPurchaseRequest = (TicketPurchaseRequest) getActivity().getIntent().getParcelableExtra("purchase_ticket_req");
        isFromSettings = getArguments().getBoolean("is_from_settings");
        isFromDigitalPurchase = getArguments().getBoolean("is_from_digital_purchase");
        if (getArguments().getInt("navigation", 0) == 1) {
            isFromProducts = true;
        } else {
            isFromProducts = false;
        }
        if (getArguments().containsKey("stripe_data")) {
            // The TypeToken keeps the generic element type so Gson builds Stripe_Metadatas objects
            // rather than plain maps.
            Type dataType = new TypeToken<ArrayList<Stripe_Metadatas>>() {
            }.getType();
            stripe_metadatas = new Gson().fromJson(getArguments().getString("stripe_data"), dataType);
        }
    }

    /**
     * Pay Now validates the billing form only when a different billing address was chosen, and a
     * failed check stops here after the warning. Clicks on views such as btnContributeTo match no
     * branch and do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == btnRemove) {
            onRemoveCardClicked();
        } else {
            if (view == btnPayNow) {
                if(isUseDifferentAsBilling && !isFormDataValid()){
                    return;
                }
            onPayNowClicked();
        } else if (view == btnUseAnotherCard) {
            onUseAnotherCardClicked();
        } }
    }

    /**
     * The variants path swaps in an add-card fragment directly. Every other path defers to the
     * callbacks.
     */
    private void onUseAnotherCardClicked() {

        if (isFromVariants) {
            addCardFragmentView();
        } else {
            if (savedCardCallbacks != null) {
                savedCardCallbacks.onUseAnotherCardClicked();
            }
        }
    }

    /**
     * Rebuilds the arguments so the new fragment stays in non-settings mode and receives the same
     * stripe metadata as JSON. The host activity is cast to CheckBoxListener, so it must implement
     * that interface or a ClassCastException follows.
     */
    private void addCardFragmentView() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_settings", false);
        bundle.putBoolean("is_to_show_save_card", false);
        if (!stripe_metadatas.isEmpty()) {
            Gson gson = new Gson();
            final String jsonStr = gson.toJson(stripe_metadatas);
            bundle.putString("stripe_data", jsonStr);
        }
        AddCreditCardFragment addCreditCardFragment = new AddCreditCardFragment();
        addCreditCardFragment.setAutoRenewCheckListener((CheckBoxListener) getActivity());
        addCreditCardFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainerLayout, addCreditCardFragment);
        // commitAllowingStateLoss also commits after the activity has saved its state, at the cost
        // of the change being lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void onPayNowClicked() {
        if (savedCardCallbacks != null) {
            // The chosen contribute-to text is stored in SharedPref before the callback fires, and
            // only when stripe metadata exists.
            if (!stripe_metadatas.isEmpty()) {
                SharedPref.getInstance(getActivity()).setSelectedMetadata(btnContributeTo.getText());
            }
            savedCardCallbacks.onPayNowClicked();
        }
    }

    /**
     * The progress dialog opened here is closed in DeleteCreditCardAsyncTask.onPostExecute.
     * savedCard must be non-null because its id is read immediately.
     */
    private void onRemoveCardClicked() {
        showProgressDialog(R.string.dialog_msg_wait);
        DeleteCreditCardAsyncTask deleteCreditCardAsyncTask = new DeleteCreditCardAsyncTask(savedCard.getId());
        deleteCreditCardAsyncTask.execute();
    }

    /**
     * As an inner class it holds the fragment and calls its dialog, error and callback methods on
     * the main thread once the request finishes.
     */
    public class DeleteCreditCardAsyncTask extends AsyncTask<Void, Void, Response> {
        private final String cardId;

        public DeleteCreditCardAsyncTask(String cardId) {
            this.cardId = cardId;
        }

        @Override
        protected Response doInBackground(Void... voids) {
            // Every exception from the REST call becomes a null result, which onPostExecute
            // reports as an unidentified server error.
            try {
                return RestContext.deleteCreditCard(cardId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response putCardInfoResponse) {
            super.onPostExecute(putCardInfoResponse);
            dismissProgressDialog();
            // There are three outcomes: a non-null unsuccessful response shows its error, a null
            // response shows the generic server error through the BaseActivity host, and a
            // successful response notifies onCardRemoved.
            if (putCardInfoResponse != null && !putCardInfoResponse.isSuccess()) {
                showResponseError(putCardInfoResponse);
            } else {
                if (putCardInfoResponse == null) {
                    ((BaseActivity) getActivity()).showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                    return;
                }
                if (savedCardCallbacks != null) {
                    savedCardCallbacks.onCardRemoved();
                }
            }
        }
    }

    /**
     * The list starts with the CA/US keys in sorted order, followed by every parsed country
     * sorted, which again includes CA and US. Sorting relies on DropDownItem's natural ordering.
     */
    private void loadCountryAndStateList() {
        List<DropDownItem> countryList = new ArrayList<>();
        List<DropDownItem> tempCountryList = new ArrayList<>(tempHashMapCountryState.keySet());
        Collections.sort(tempCountryList);
        countryList.addAll(new ArrayList<>(hashMapCountryState.keySet()));
        Collections.sort(countryList);
        countryList.addAll(tempCountryList);
        // After this merge hashMapCountryState covers every country, so loadCountryStateList can
        // match a user country outside CA and US.
        hashMapCountryState.putAll(tempHashMapCountryState);
        mCountryText.setAllTags(countryList, false);
        mCountryText.setSingleObjectSelectionListener(this);
        loadCountryStateList();
    }

    /**
     * Country labels are compared case-insensitively with the "CA" and "US" codes. Those two go
     * into both maps, and every country, those two included, goes into tempHashMapCountryState.
     */
    private void initCountryStateData() {
        List<DropDownItem> countriesData = new ArrayList<>();
        hashMapCountryState = new HashMap<>();
        String strJson = getCountryStateJson();
        Type countryStateType = new TypeToken<List<CountryObject>>() {
        }.getType();
        List<CountryObject> lstCountryObject = (List<CountryObject>) ConversionHelper.objectFromJson(strJson, countryStateType);
        for (int i = 0; i < lstCountryObject.size(); i++) {
            if (lstCountryObject.get(i).getCountry().getLabel().equalsIgnoreCase(CANADA_COUNTRY_CODE) || lstCountryObject.get(i).getCountry().getLabel().equalsIgnoreCase(US_COUNTRY_CODE)) {
                hashMapCountryState.put(lstCountryObject.get(i).getCountry(), lstCountryObject.get(i).getStates());
            }
            tempHashMapCountryState.put(lstCountryObject.get(i).getCountry(), lstCountryObject.get(i).getStates());
        }
    }


    /**
     * Reads the raw resource as UTF-8 in 1024-char chunks into a StringWriter. On any exception it
     * logs and returns whatever text was read up to that point, which may be empty.
     */
    public String getCountryStateJson() {
        InputStream json = getResources().openRawResource(R.raw.country_state2);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            json.close();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return writer.toString();
    }


    /**
     * Preselects the user's country by case-insensitive label match. Its state list is sorted in
     * place, so the list held in the map is reordered. A country with an empty or missing state
     * list gets an "N/A" state, and if the user's country matches nothing, neither dropdown is
     * preselected.
     */
    private void loadCountryStateList() {
        List<DropDownItem> tempStatesList = new ArrayList<>();
        List<DropDownItem> countries = new ArrayList<>(hashMapCountryState.keySet());
        DropDownItem selectedCountry = null;
        MainUser user = this.user;
        selectedCountry = getSelectedCountryObject(countries, user.getCountry());
        if (selectedCountry != null) {
            selectedCountry.setSelected(true);
            mCountryText.setSigleSelectionValue(selectedCountry);
            List<DropDownItem> states = hashMapCountryState.get(selectedCountry);
            if (states != null) {
                Collections.sort(states);
            }
            mStateText.setAllTags(states, false);
            if (states != null && states.size() != 0) {
                DropDownItem selectedState = null;
                // A blank user state leaves the state dropdown filled but unselected.
                if (!StringUtils.isBlank(user.getState())) {
                    selectedState = getSelectedCountryObject(states, user.getState());
                    if (selectedState != null) {
                        selectedState.setSelected(true);
                        mStateText.setSigleSelectionValue(selectedState);
                    }
                }
            } else {
                mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
            }
        }
    }

    @Override
    public void isDropDownTopBtnClicked(boolean isRemove) {

    }

    @Override
    public void onDropDownObjectSelected(DropDownItem object) {

    }

    /**
     * Linear scan that returns the first item whose label equals the given label ignoring case, or
     * null. A null label never matches, because equalsIgnoreCase(null) is false.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> mList, String label) {
        for (DropDownItem dropDownItem : mList) {
            if (dropDownItem.getLabel().equalsIgnoreCase(label)) {
                return dropDownItem;
            }

        }
        return null;
    }

    /**
     * Checks the fields in the order shown and stops at the first failure, showing that field's
     * warning. The zip code must have at least three characters after trimming, so "12" fails and
     * "123" passes.
     */
    public boolean isFormDataValid() {

        if (TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) {
            showWarningDialog(R.string.err_enter_first_name);
            return false;
        } else if (TextUtils.isEmpty(mLastNameText.getText().toString().trim())) {
            showWarningDialog(R.string.err_enter_last_name);
            return false;
        } else if (TextUtils.isEmpty(mStreetAddressText.getText().toString().trim())) {
            showWarningDialog(R.string.err_enter_valid_street_address);
            return false;
        } else if (TextUtils.isEmpty(mCityText.getText().toString().trim())) {
            showWarningDialog(R.string.err_enter_valid_city);
            return false;
        } else if (TextUtils.isEmpty(mCountryText.getText().toString().trim())) {
            showWarningDialog(R.string.err_select_country);
            return false;
        } else if (TextUtils.isEmpty(mStateText.getText().toString().trim())) {
            showWarningDialog(R.string.err_select_state);
            return false;
        }else if (TextUtils.isEmpty(mZipCodeText.getText().toString().trim()) || mZipCodeText.getText().toString().trim().length() < 3) {
            showWarningDialog(R.string.err_enter_valid_zip_code);
            return false;
        } else {
            // Reached only when every field passes. The trimmed values and both dropdown
            // selections are written to the shared draft singleton, which the same-as-shipping
            // radio later clears.
            ShopifyDraftCreated.getInstance().first_name = mFirstNameText.getText().toString().trim();
            ShopifyDraftCreated.getInstance().last_name = mLastNameText.getText().toString().trim();
            ShopifyDraftCreated.getInstance().shipping_address = mStreetAddressText.getText().toString().trim();
            ShopifyDraftCreated.getInstance().city = mCityText.getText().toString().trim();
            ShopifyDraftCreated.getInstance().zip_code = mZipCodeText.getText().toString().trim();
            ShopifyDraftCreated.getInstance().country = mCountryText.getSingleSelectionValue();
            ShopifyDraftCreated.getInstance().state = mStateText.getSingleSelectionValue();
            return true;
        }
    }
}
