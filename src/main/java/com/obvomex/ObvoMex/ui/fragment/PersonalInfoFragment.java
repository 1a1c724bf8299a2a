/*
 * Collects and checks the buyer's or gift recipient's name, email, phone, birth date, gender and
 * shipping address before a ticket or merchandise purchase, then passes a TicketPurchaseRequest to
 * the next checkout step. onCreate reads the launch Bundle to learn the purchase kind (blocked
 * seat, single merchandise item or cart) and whether each field is mandatory, optional or
 * disabled. onViewCreated and initViews shape and prefill the form from those settings. The save
 * button runs isFormDataValid, may store the address on the server, and then opens a card-entry or
 * order-summary step, or for a zero-price concert pays at once through PayNowAsyncTask. In cart
 * mode a shared countdown holds the items, and pressing back offers to release them.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.model.BlockCartItemResponse;
import com.obvomex.ObvoMex.cart.model.BlockSeat;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MerchandiseShoutOutActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationProductsActivity;
import com.obvomex.ObvoMex.ui.activity.OrderSummaryBilling;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener,
        MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    /**
     * Drop-down fields. A country picked in mCountryText fills mStateText through
     * onDropDownObjectSelected, using hashMapCountryState to find that country's states.
     */
    private MultipleSelectedDropDownListLable mBirthDateText, mGenderText, mCountryText, mStateText;
    private EditText mFirstNameText, mLastNameText, mCityText, mStreetAddressText, mPhNoText;
    private EditText mZipCodeText, mEmailText;
    private MainUser user;
    /**
     * Maps every country parsed from the raw JSON to its states. initCountryStateData fills it,
     * and initViews merges it into hashMapCountryState when the address section is shown.
     */
    HashMap<DropDownItem, List<DropDownItem>> tempHashMapCountryState = new HashMap<>();
    /**
     * Starts with only the entries whose label is CA or US. After initViews merges in
     * tempHashMapCountryState it holds every country, and it is the lookup used for state lists.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    private CheckBox isCheckBoxEnabled;
    private View btnSave;
    /**
     * Values of the six visibility strings, compared ignoring case. Any other value leaves the
     * field visible with its default hint and unchecked by validation.
     */
    public static final String OPTIONAL = "optional";
    public static final String MANDATORY = "mandatory";
    public static final String DISABLE = "disable";

    /**
     * Visibility settings, one per field group. They get cart defaults when navigation is 3, and
     * concert values replace them whenever a concert is passed. isFormDataValid calls
     * equalsIgnoreCase on every one, so all six must be non-null by the time save is pressed.
     */
    private String nameFieldVisibility, emailFieldVisibility, genderFieldVisibility,
            phFieldVisibility, birthDateFieldVisibility, shippingAddressFieldVisibility;


    private TextView gift_recipient_information;
    /**
     * Read only from the nested "productBundle" Bundle, in the merchandise and cart branches of
     * onCreate. Otherwise it stays null.
     */
    private ProductForPurchase productForPurchase = null;
    private CountryCodePicker countryCodePicker = null;


    private TextView tvTime, tvExpireIn, tvHeader;
    private LinearLayout llTimer;

    /**
     * Only one of the next three is set. onCreate tries block_seat_info first, then
     * merchandise_info, then merchandise_cart_info, and openCreditCardActivity checks them in the
     * same order.
     */
    private BlockCartItemResponse blockCartItemResponse;
    private BlockSeatsResponse blockSeatInfo;
    private MerchandiseResponseBean merchandiseInfo;
    private Concert concert;


    /**
     * Builds the fragment with the launch Bundle as its arguments. onCreate reads every purchase
     * detail from that Bundle.
     */
    public static PersonalInfoFragment newInstance(Bundle bundle) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * cross button that hides the keyboard
     */
    private ImageView crossBtn = null;
    /**
     * Matched ignoring case against country labels in initCountryStateData. Only these two
     * countries go into the starting hashMapCountryState.
     */
    private static final String US_COUNTRY_CODE = "US";
    private static final String CANADA_COUNTRY_CODE = "CA";

    /**
     * True only when the "navigation" extra equals 3. It turns on the countdown, the release
     * dialog on back, and a relaxed last-name and email rule.
     */
    private boolean isFromCart = false;

    /**
     * Cart items read in onCreate and passed on unchanged to the next checkout screen.
     */
    private ArrayList<CartItem> cartList = null;
    /**
     * Set when the "callfromdonation" key is present at all; its value is never read. It changes
     * what onBackPressed returns to the caller.
     */
    private Boolean isFromDonation = false;

    /**
     * Loads the session user, decodes the arguments and fixes the field settings before any view
     * exists. getArguments() is used without a null check, so the fragment must be created through
     * newInstance or given arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AppSession.getInstance().getMainUser();

        Bundle bundle = getArguments();
        // Only the presence of the key matters.
        if(bundle.containsKey("callfromdonation")){
            isFromDonation = true;
        }

         // The three purchase kinds are exclusive. The first key found wins, and the others are
         // not read.
         if(bundle.containsKey("block_seat_info")){
            blockSeatInfo = bundle.getParcelable("block_seat_info");
        }else if(bundle.containsKey("merchandise_info")){
            merchandiseInfo =  bundle.getParcelable("merchandise_info");
            // The product sits inside a nested Bundle. Failures while unparcelling it are printed
            // and leave productForPurchase null.
            if (bundle.getBundle("productBundle") != null) {
                if ( (Objects.requireNonNull(bundle.getBundle("productBundle"))).getParcelable("product") != null) {
                    try {
                        productForPurchase = Objects.requireNonNull(bundle.getBundle("productBundle"))
                                .getParcelable("product");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (bundle.containsKey("merchandise_cart_info")){
            blockCartItemResponse = bundle.getParcelable("merchandise_cart_info");
            if (bundle.getBundle("productBundle") != null) {
                if ( (Objects.requireNonNull(bundle.getBundle("productBundle"))).getParcelable("product") != null) {
                    try {
                        productForPurchase = Objects.requireNonNull(bundle.getBundle("productBundle"))
                                .getParcelable("product");

                        // Cart items are read only when a product is present, inside the same try
                        // block. An exception thrown while reading the product skips them as well.
                        cartList = bundle.getParcelableArrayList("cart_items");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        concert = bundle.getParcelable("concert_info");
        // Navigation 3 marks a cart checkout. It sets defaults: name, email and address required;
        // phone, birth date and gender optional.
        if(bundle.containsKey("navigation") && bundle.getInt("navigation") == 3) {
            isFromCart = true;
            nameFieldVisibility = MANDATORY;
            emailFieldVisibility = MANDATORY;
            phFieldVisibility = OPTIONAL;
            birthDateFieldVisibility = OPTIONAL;
            genderFieldVisibility = OPTIONAL;
            shippingAddressFieldVisibility = MANDATORY;
        }

        // Must run after isFromCart and blockCartItemResponse are set, because setCountDown reads
        // both. It does nothing outside cart mode.
        setCountDown();



        // Concert settings replace the cart defaults. If there is neither a concert nor navigation
        // 3, all six strings stay null, and initViews skips the null ones.
        if (concert != null) {
            nameFieldVisibility = concert.getName();
            emailFieldVisibility = concert.getEmail();
            phFieldVisibility = concert.getPhone();
            birthDateFieldVisibility = concert.getAge();
            genderFieldVisibility = concert.getGender();
            shippingAddressFieldVisibility = concert.getShippingAddress();
        }
        // Both country maps are built here so they are ready when initViews merges them.
        initCountryStateData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.activity_personal_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Only inside VideoShoppingActivity: the header is shown, the host's cart icon is hidden
        // (lookup failures are ignored), and the dark theme is applied when the client flag asks
        // for it.
        if (getActivity() instanceof VideoShoppingActivity) {
            tvHeader.setVisibility(View.VISIBLE);
            try {
                getActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkTheme(view);
            }
        }
    }

    /**
     * Looks up every view, tints it with the community primary colour, applies the visibility
     * settings, builds the country lists and prefills from the session user. It depends on the
     * fields set in onCreate.
     */
    private void initViews(View view) {


        crossBtn = (ImageView) view.findViewById(R.id.cross_btn);
        // The keyboard-hiding cross shows only in VideoShoppingActivity. It is tinted black here,
        // and setDarkTheme may retint it white.
        if (getActivity() instanceof VideoShoppingActivity) {
            crossBtn.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            crossBtn.setVisibility(View.GONE);
        }

        crossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KeyBoard.hide(getBaseActivity());

            }
        });

        View firstNameLayout = view.findViewById(R.id.firstnamelayout);
        // These ids come from the Nflpa R class rather than the app's own R.
        tvTime = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);//FIND TIME TEXT VIEW
        tvExpireIn = view.findViewById(R.id.tv_expire_in);//FIND EXPIRE IN TEXT VIEW
        tvHeader = view.findViewById(R.id.tv_header_text);//FIND HEADER TEXT VIEW
        // Hidden by default. onViewCreated shows it again for VideoShoppingActivity, which runs
        // after this method.
        tvHeader.setVisibility(View.GONE);
        llTimer = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer);//FIND LAYOUT TIMER

        mFirstNameText = (EditText) view.findViewById(R.id.user_firstname);
        mLastNameText = (EditText) view.findViewById(R.id.user_lastname);
        mEmailText = (EditText) view.findViewById(R.id.etRegisterEmail);
        mPhNoText = (EditText) view.findViewById(R.id.etPhoneNumber);
        mBirthDateText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnBirthdate);
        mGenderText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnGender);
        mStreetAddressText = (EditText) view.findViewById(R.id.etStreetAddress);
        mCityText = (EditText) view.findViewById(R.id.etCity);
        mCountryText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnCountry);
        mStateText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnState);
        mZipCodeText = (EditText) view.findViewById(R.id.etZipCode);
        btnSave = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.btnsave_continue);

        // A concert whose price parses to 0, such as "0" or "0.00", is labelled confirm, because
        // openCreditCardActivity pays at once for that case instead of opening a card screen.
        if(concert != null && Float.valueOf(concert.getPrice()) == 0){
            ((TextView)view.findViewById(R.id.save_continue)).setText(getString(R.string.confirm));
        }else {
            ((TextView)view.findViewById(R.id.save_continue)).setText(getString(R.string.text_continue));
        }

        isCheckBoxEnabled = (CheckBox) view.findViewById(R.id.save_address_checkbox);
        gift_recipient_information = (TextView) view.findViewById(R.id.gift_recipient_information);


        // Tints the checkbox using the community primary colour and gray.
        CompoundButtonCompat.setButtonTintList(isCheckBoxEnabled, AppUtils.getColorStateListCms(AppUtils
                .getObvomexPrimaryColorCms(getActivity()), Color.GRAY));

        // For a gift the checkbox turns into the send-receipt option and the recipient note is
        // shown, except in cart mode, where both are hidden. For other purchases it offers to save
        // the details, and the note stays hidden.
        if (isItAGift()) {
            if (!isFromCart){
                isCheckBoxEnabled.setText(getString(R.string.send_receipt));
                gift_recipient_information.setVisibility(View.VISIBLE);
                isCheckBoxEnabled.setVisibility(View.VISIBLE);
                gift_recipient_information.setVisibility(View.VISIBLE);
            }else {
                isCheckBoxEnabled.setVisibility(View.GONE);
                gift_recipient_information.setVisibility(View.GONE);
            }

        } else {
            isCheckBoxEnabled.setText(getString(R.string.save_details_for_future));
            gift_recipient_information.setVisibility(View.GONE);
        }

        countryCodePicker = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ccp);


        // A new country makes the phone field's length limit out of date, so the typed number is
        // cleared.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                mPhNoText.setText("");
            }
        });
        mPhNoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // postDelayed with 0 runs the Runnable on a later pass of the main looper, after
                // this afterTextChanged callback has returned.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Limit = digits in the library's example national number for the chosen
                        // country + the non-digit characters now in the field. With a 10-digit
                        // example and "(201) 555" typed (9 characters, 6 digits), diff is 3 and
                        // the limit becomes 13.
                        int textFieldLength = editable.toString().replaceAll("[^0-9]", "").length();
                        String exampleNumber = PhoneNumberUtil.createInstance(getBaseActivity()).getExampleNumber(countryCodePicker.getSelectedCountryNameCode()).getNationalNumber() + "";
                        int i1 = exampleNumber.length();
                        int diff = editable.toString().length() - textFieldLength;
                        mPhNoText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i1 + diff)});
                    }
                }, 0);

            }
        });

         // Colours the underline under the country code picker.
         view.findViewById(R.id.countryCodeLine).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        // The picker starts on the country code stored for AppDelegate's main user. An unknown
        // code raises an error, which is printed, and the picker keeps its default.
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        if (!TextUtils.isEmpty(mainUser.getMobile_country_code())) {
            try {
                countryCodePicker.setCountryForNameCode(mainUser.getMobile_country_code());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Supplies a fixed title for the picker dialog and returns null for the search hint and
        // the no-result message.
        final CountryCodePicker.CustomDialogTextProvider textProvider = new CountryCodePicker.CustomDialogTextProvider() {
            @Override
            public String getCCPDialogTitle(final CountryCodePicker.Language language, String originalText) {
                return "Select a country code";
            }

            @Override
            public String getCCPDialogSearchHintText(CountryCodePicker.Language language, String originalText) {
                return null;
            }

            @Override
            public String getCCPDialogNoResultACK(CountryCodePicker.Language language, String originalText) {
                return null;
            }
        };


        countryCodePicker.setCustomDialogTextProvider(textProvider);

        // Links the phone field to the picker, so the picker reads its carrier number from this
        // field.
        countryCodePicker.registerCarrierNumberEditText(mPhNoText);
        mFirstNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mLastNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mEmailText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mPhNoText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mStreetAddressText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mCityText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        mZipCodeText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()),
                android.graphics.PorterDuff.Mode.SRC_ATOP);


        btnSave.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        // Keeps birth dates from being set in the future.
        mBirthDateText.setMaxDateForDatePicker(new Date());


        // A mandatory field gets a superscript marker on its hint, and a disabled one is hidden.
        // In cart mode the last name gets no marker, which matches isFormDataValid skipping it
        // there.
        if (nameFieldVisibility != null) {
            if (nameFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mFirstNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)).toString());
                if (!isFromCart){
                    mLastNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)).toString());

                }
            } else if (nameFieldVisibility.equalsIgnoreCase(DISABLE)) {
                // Hides the whole firstnamelayout container.
                firstNameLayout.setVisibility(View.GONE);

            }
        }

        if (emailFieldVisibility != null) {
            if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mEmailText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)).toString());
            } else if (emailFieldVisibility.equalsIgnoreCase(DISABLE)) {
                view.findViewById(R.id.etRegisterEmail).setVisibility(View.GONE);
            }
        }

        if (phFieldVisibility != null) {
            if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mPhNoText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_ph_no)).toString());
            } else if (phFieldVisibility.equalsIgnoreCase(DISABLE)) {
                view.findViewById(R.id.etPhoneNumber).setVisibility(View.GONE);
                (countryCodePicker).setVisibility(View.GONE);
                view.findViewById(R.id.countryCodeLine).setVisibility(View.GONE);
            }
        }

        // Birth date is the only field with an OPTIONAL branch here; it sets the plain hint
        // without a marker.
        if (birthDateFieldVisibility != null) {
            if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mBirthDateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
            } else if(birthDateFieldVisibility.equalsIgnoreCase(OPTIONAL)){
                mBirthDateText.setHintText(getString(R.string.hint_register_birthdate));
            }else if (birthDateFieldVisibility.equalsIgnoreCase(DISABLE)) {
                view.findViewById(R.id.btnBirthdate).setVisibility(View.GONE);
            }
        }

        if (genderFieldVisibility != null) {

            if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mGenderText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
            } else if (genderFieldVisibility.equalsIgnoreCase(DISABLE)) {
                view.findViewById(R.id.btnGender).setVisibility(View.GONE);
            }
        }

        // Adds a leading margin to gender only when both fields are mandatory.
        // genderFieldVisibility is read without a null check here, so it must be set whenever
        // birth date is mandatory.
        if (birthDateFieldVisibility != null && birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)
                && genderFieldVisibility.equalsIgnoreCase(MANDATORY)){
            mGenderText.setMargin((int) getResources().getDimension(R.dimen.core_space_half),0,0,0);
        }


        if (shippingAddressFieldVisibility != null) {

            if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
                mStreetAddressText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_street_address)).toString());
                mCityText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_city)).toString());
                mCountryText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_country)).toString());
                mStateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_state)).toString());
                mZipCodeText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_zip_code)).toString());

                // Mandatory layout: the starting keys (US and CA) are sorted and then reversed, so
                // they come first in descending order. After them comes every country in ascending
                // order, so those two appear twice in the list.
                ArrayList<DropDownItem> countryState = new ArrayList<>(tempHashMapCountryState.keySet());
                Collections.sort(countryState);

                List<DropDownItem> countryList = new ArrayList<>(hashMapCountryState.keySet());
                Collections.sort(countryList);
                Collections.reverse(countryList);
                countryList.addAll(countryState);
                // The merge has to happen before loadCountryStateList and before any selection, so
                // that states can be found for any country and not only US and CA.
                hashMapCountryState.putAll(tempHashMapCountryState);
                mCountryText.setAllTags(countryList, false);
                mCountryText.setSingleObjectSelectionListener(this);

                loadCountryStateList();

                // Address prefill runs after the country and state are chosen, and only sets
                // street, city and zip.
                setUserAddressDetailPreFilled();
            } else if(shippingAddressFieldVisibility.equalsIgnoreCase(OPTIONAL)){

                mCountryText.setHintText(getString(R.string.hint_country));
                mStateText.setHintText(getString(R.string.hint_state));
                // Optional layout works like the mandatory one, except the US/CA group stays in
                // ascending order and no hints get markers. Street, city and zip keep the hints
                // from the layout.
                ArrayList<DropDownItem> countryState = new ArrayList<>(tempHashMapCountryState.keySet());

                Collections.sort(countryState);

                List<DropDownItem> countryList = new ArrayList<>(hashMapCountryState.keySet());
                Collections.sort(countryList);
                countryList.addAll(countryState);
                hashMapCountryState.putAll(tempHashMapCountryState);
                mCountryText.setAllTags(countryList, false);
                mCountryText.setSingleObjectSelectionListener(this);

                loadCountryStateList();



                setUserAddressDetailPreFilled();
            }else if (shippingAddressFieldVisibility.equalsIgnoreCase(DISABLE)) {
                // With the section hidden, the maps are never merged and no country listener is
                // attached.
                view.findViewById(R.id.shipping_address_container).setVisibility(View.GONE);
            }
        }


        // Gift forms skip this prefill, so the fields start empty for the recipient's details.
        // Phone, birth date and gender are filled only when the stored value is not blank.
        if (!isItAGift()) {
            mFirstNameText.setText(user.getFirstName());
            mLastNameText.setText(user.getLastName());
            mEmailText.setText(user.getEmail());

            if(!StringUtils.isBlank(user.getMobile_number()) ) {
                mPhNoText.setText(user.getMobile_number());
            }
            if(!StringUtils.isBlank(user.getBirthDate()) ) {
                // The stored birth date is converted twice: once into the display format and once
                // into the request format the picker returns later.
                mBirthDateText.setDatePickerValue(
                        DateUtils.displayFormatBirthDateOnTimeStamp(user.getBirthDate()),
                        DateUtils.formatBirthDateOnTimeStamp(user.getBirthDate()));
            }

            if(!StringUtils.isBlank(user.getGender()) ) {
                mGenderText.setDatePickerValue(AppUtils.getLocalizedGenderName(getBaseActivity(),user));
            }


        }

        // The zip filter and the save listener are attached last, after all prefilled text is set.
        consecutiveSpacesFilter(mZipCodeText);
        btnSave.setOnClickListener(this);
    }

    /**
     * Swaps the backgrounds to black and the text to white. It uses views that initViews assigned,
     * so it must run after initViews.
     */
    private void setDarkTheme(View view) {
        int colorBlack = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int colorWhite = ContextCompat.getColor(getBaseActivity(), R.color.white);
        crossBtn.setColorFilter(colorWhite, android.graphics.PorterDuff.Mode.SRC_ATOP);

        LinearLayout llRoot = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root);
        LinearLayout llScrollRoot = view.findViewById(R.id.ll_scroll_root);

        llRoot.setBackgroundColor(colorBlack);
        llScrollRoot.setBackgroundColor(colorBlack);
        llTimer.setBackgroundColor(colorBlack);
        gift_recipient_information.setTextColor(colorWhite);
        tvHeader.setTextColor(colorWhite);
        tvExpireIn.setTextColor(colorWhite);
        tvTime.setTextColor(colorWhite);


        TextView tvShippingAddress = view.findViewById(R.id.tv_shipping_address);
        tvShippingAddress.setTextColor(colorWhite);

        isCheckBoxEnabled.setTextColor(colorWhite);
    }

    /**
     * The product's gift flag is checked before the concert's. It returns false when both are
     * null.
     */
    private boolean isItAGift() {
         if((productForPurchase != null && productForPurchase.isAGift()) ||
                (concert != null && concert.isAGift())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Parses the raw JSON into CountryObjects. Every country goes into tempHashMapCountryState,
     * and those labelled CA or US (ignoring case) also go into hashMapCountryState. An empty or
     * unreadable resource gives the parser nothing to work with, so both maps stay empty.
     */
    private void initCountryStateData() {
        List<CountryObject> resultsCountryStates = new ArrayList<>();
        hashMapCountryState = new HashMap<>();
        resultsCountryStates = ConversionHelper.objectFromJson(getCountryStateJson(),
                new TypeToken<List<CountryObject>>() {
                }.getType());
        for (int i = 0; i < resultsCountryStates.size(); i++) {
            if (resultsCountryStates.get(i).getCountry().getLabel().equalsIgnoreCase(CANADA_COUNTRY_CODE) ||
                    resultsCountryStates.get(i).getCountry().getLabel().equalsIgnoreCase(US_COUNTRY_CODE)) {
                hashMapCountryState.put(resultsCountryStates.get(i).getCountry(), resultsCountryStates.get(i).getStates());
            }
            tempHashMapCountryState.put(resultsCountryStates.get(i).getCountry(), resultsCountryStates.get(i).getStates());
        }

    }

    /**
     * Preselects the session user's country and state, except for gifts. Countries come from the
     * merged map's keys in no set order. If no label matches user.getCountry(), nothing is chosen
     * and the state list is never filled.
     */
    private void loadCountryStateList() {
        List<DropDownItem> countryList = new ArrayList<>();
        List<DropDownItem> stateList;

        List<DropDownItem> countryListData = new ArrayList<>(hashMapCountryState.keySet());
        countryList.addAll(countryListData);

        if(!isItAGift()) {
            DropDownItem mCountry = getSelectedCountryObject(countryList, user.getCountry());
            if (mCountry != null) {
                mCountry.setSelected(true);
                mCountryText.setSigleSelectionValue(mCountry);
                stateList = hashMapCountryState.get(mCountry);
                if (stateList != null) {
                    // Sorts in place. The list belongs to the map, so later lookups of the same
                    // country see it already sorted.
                    Collections.sort(stateList);
                }
                mStateText.setAllTags(stateList, false);


                if (stateList == null || stateList.size() == 0) {
                    // A country with no states gets an "N/A" entry, so a mandatory state check
                    // still finds text.
                    mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
                } else {
                    // A blank stored state, or one not in the list, leaves the state unselected.
                    if (!StringUtils.isBlank(user.getState())){
                      // Select the user's state if it is in the list
                        DropDownItem mState = getSelectedCountryObject(stateList, user.getState());
                        if(mState != null) {
                            mState.setSelected(true);
                            mStateText.setSigleSelectionValue(mState);
                        }
                    }
                }

            }
        }

    }
    /**
     * Reads the raw country/state resource as UTF-8 text in 1024-character chunks. On any error it
     * logs the message and returns whatever was read so far, possibly an empty string. The stream
     * is closed only when reading succeeds.
     */
    public String getCountryStateJson() {
        InputStream is = getResources().openRawResource(R.raw.country_state2);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return writer.toString();
    }


    /**
     * Linear search for the first item whose label equals the given text, ignoring case. It is
     * used for both countries and states and returns null when nothing matches.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> stateList, String state) {
        for (DropDownItem mDropDownItem : stateList) {
            if (mDropDownItem.getLabel().equalsIgnoreCase(state)) {
                return mDropDownItem;
            }
        }
        return null;
    }

    /**
     * Null address parts become empty strings. Street and city are trimmed, but zip is set as
     * stored. Exceptions are printed and stop the remaining fills.
     */
    private void setUserAddressDetailPreFilled() {
        try {
            if (this.user != null && !isItAGift()) {
                mStreetAddressText.setText(user.getAddress() == null ? "" : user.getAddress().trim());
                mCityText.setText(user.getCity() == null ? "" : user.getCity().trim());
                mZipCodeText.setText(user.getZipcode() == null ? "" : user.getZipcode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Hands this screen's timer views to the shared countdown each time the fragment returns,
        // before the base class resumes.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
        super.onResume();
    }

    /**
     * In cart mode it shows the release dialog and consumes the press. For a donation it finishes
     * with RESULT_OK and an "info" extra. Otherwise it calls finishActivity. Both non-cart paths
     * then return the base class's result.
     */
    @Override
    public boolean onBackPressed() {
        if(isFromCart){
            showConfirmationDialog();
            return true;
        }else{
            if (isFromDonation){
                Intent intent = new Intent();
                intent.putExtra("info", "infoFromPersonalInfo");
                getBaseActivity().setResult(Activity.RESULT_OK,intent);
                getBaseActivity().finish();
            }else{
                finishActivity();
            }
        }
        return super.onBackPressed();
    }


    /**
     * When the result is "ok", it collects the purchase id of every BlockSeat in wrap_array as a
     * string and releases them with UnBlockMerchandiseAsyncTask. Any other result only closes the
     * dialog. Every element of wrap_array must be a BlockSeat for the cast to hold.
     */
    private void showConfirmationDialog() {
        String dialogTitle = "";

        dialogTitle = getString(R.string.confirm_cancel_booking_of_product_dialog);

        //Display the dialog.
        getBaseActivity().showDialog(dialogTitle, getString(R.string.button_no), getString(R.string.button_yes), new IDialogListener() {
            @Override
            public void onDialogAction(String action, String result) {
                if (result.equals("ok")) {
                    List<String> zoneIds = new ArrayList<>();
                     for (int i = 0;i<blockCartItemResponse.getWrap_array().size();i++){
                        zoneIds.add(blockCartItemResponse.getWrap_array().get(i).getPurchase_id() + "");
                    }
                    new UnBlockMerchandiseAsyncTask(zoneIds, getBaseActivity(), true, isFromCart).execute();

                }
            }
        });
    }

    /**
     * Cart mode only. It gives the shared countdown the same purchase-id list used for release,
     * then starts it from the community's lock time. With no community the countdown is set up but
     * never started.
     */
    private void setCountDown() {
        if(isFromCart) {
            List<String> zoneIds = new ArrayList<>();
             for (int i = 0;i<blockCartItemResponse.getWrap_array().size();i++){
                zoneIds.add(blockCartItemResponse.getWrap_array().get(i).getPurchase_id() + "");
            }

            CountDownSingleton.getInstance().init(zoneIds,false,isFromCart);
            if (AppSession.getInstance().getCommunity() != null) {
                AndroidLogger.logMessage("getItem_lock_time:  " + AppSession.getInstance().getCommunity().getItem_lock_time());
                Integer time = AppSession.getInstance().getCommunity().getItem_lock_time();
                // Lock time is in minutes and converted to milliseconds: 10 minutes becomes 10 *
                // 60 * 1000 = 600000.
                int finalTime = time * 60 * 1000;
                CountDownSingleton.getInstance().startTimer(finalTime);
            }
        }
    }

    /**
     * Every screen opened from here uses request code 5, and only the result code is checked.
     * Result 5 from any of them ends this activity with result 5 too, passing it on up the chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        getBaseActivity().setResult(5, intent);
        getBaseActivity().finish();
    }

    /**
     * On every change it rewrites the zip text with each run of whitespace, tabs and newlines
     * included, shrunk to one space: "12   34" becomes "12 34". The watcher is removed during the
     * rewrite so clearing and appending don't call it again, and the cursor moves to the end.
     */
    private void consecutiveSpacesFilter(EditText mZipCodeText) {
        mZipCodeText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mZipCodeText.removeTextChangedListener(this);

                String value = s.toString().substring(0, s.length());

                mZipCodeText.getText().clear();
                String newString = value.replaceAll("\\s+", " ");
                mZipCodeText.append(newString);
                mZipCodeText.setSelection(newString.length());
                mZipCodeText.addTextChangedListener(this);

            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        mZipCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On both gaining and losing focus it removes leading and trailing spaces. The
                // setText call passes through the watcher above.
                mZipCodeText.setText(mZipCodeText.getText().toString().trim());
            }
        });

    }


    /**
     * Runs when a country is picked. Its states are sorted and loaded. An empty or missing list
     * shows "N/A". Otherwise the state text is cleared so a state from the previous country is not
     * left behind.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem selectedDropDownItem) {
        List<DropDownItem> stateList = hashMapCountryState.get(selectedDropDownItem);
        if (stateList != null) {
            Collections.sort(stateList);
        }
        mStateText.setAllTags(stateList, false);
        if (stateList == null || stateList.size() == 0) {
            mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
        } else {
            mStateText.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled. Other views registered with this listener are ignored.
        if (v == btnSave) {
            onSaveClicked();
        }
    }

    /**
     * Checks mandatory fields in a fixed order: name, email, phone, birth date, gender, address.
     * It shows a warning for the first failure and returns false. Optional and disabled fields are
     * never checked.
     */
    public boolean isFormDataValid() {
        if (nameFieldVisibility.equalsIgnoreCase(MANDATORY) ) {
            if (TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_first_name);
                return false;
            }else if (!isFromCart && TextUtils.isEmpty(mLastNameText.getText().toString().trim())) {
                    showWarningDialog(R.string.err_enter_last_name);
                    return false;
                }
        }

        if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mEmailText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_email);
                return false;
            }
        }

        if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            // The phone needs at least 7 characters after trimming, formatting characters
            // included. "555 12" has 6 and is rejected. Email is only checked for being non-empty.
            if (TextUtils.isEmpty(mPhNoText.getText().toString().trim()) ||
                    mPhNoText.getText().toString().trim().length() < 7) {
                showWarningDialog(R.string.err_enter_valid_ph_no);
                return false;
            }
        }

        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mBirthDateText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_birth_date);
                return false;
            }
        }

        if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mGenderText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_gender);
                return false;
            }
        }

        if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mStreetAddressText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_street_address);
                return false;
            }
            if (TextUtils.isEmpty(mCityText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_city);
                return false;
            }
            if (TextUtils.isEmpty(mCountryText.getText().toString().trim())) {
                showWarningDialog(R.string.err_select_country);
                return false;
            }
            // An "N/A" state, set for countries without states, passes this check.
            if (TextUtils.isEmpty(mStateText.getText().toString().trim())) {
                showWarningDialog(R.string.err_select_state);
                return false;
            }
            // The zip must have at least 3 characters after trimming, so "12" fails and "123"
            // passes.
            if (TextUtils.isEmpty(mZipCodeText.getText().toString().trim()) ||
                    mZipCodeText.getText().toString().trim().length() < 3) {
                showWarningDialog(R.string.err_enter_valid_zip_code);
                return false;
            }

        }


        return true;
    }


    /**
     * Returns false as soon as any mandatory field holds text. In cart mode the last name and
     * email are not looked at. Birth date is tested last whatever its setting, so a prefilled date
     * alone makes the form count as not blank.
     */
    public boolean isAllFieldsBlank() {
        if (nameFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if(isFromCart){
                if (!TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) {
                    return false;
                }
            }else{
                if ( !TextUtils.isEmpty(mFirstNameText.getText().toString().trim())
                        || !TextUtils.isEmpty(mLastNameText.getText().toString().trim())) {
                    return false;
                }
            }

        }

        if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!isFromCart && !TextUtils.isEmpty(mEmailText.getText().toString().trim())) {
                return false;
            }
        }

        if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!TextUtils.isEmpty(mPhNoText.getText().toString().trim())) {
                return false;
            }
        }

        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!TextUtils.isEmpty(mBirthDateText.getText().toString().trim())) {
                return false;
            }
        }

        if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!TextUtils.isEmpty(mGenderText.getText().toString().trim())) {
                return false;
            }
        }

        if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!TextUtils.isEmpty(mStreetAddressText.getText().toString().trim())
                    || !TextUtils.isEmpty(mCityText.getText().toString().trim())
                    || !TextUtils.isEmpty(mCountryText.getText().toString().trim())
                    || !TextUtils.isEmpty(mStateText.getText().toString().trim())
                    || !TextUtils.isEmpty(mZipCodeText.getText().toString().trim())) {
                return false;
            }

        }
        if (!TextUtils.isEmpty(mBirthDateText.getText().toString().trim())) {
            return false;
        }


        return true;
    }

    /**
     * Stops on failed validation. Only when the purchase is not a gift and the checkbox is ticked
     * are the details sent to the server first. Every other path goes straight on. Products of
     * type "ShopifyMerchandise" go to openShopifyOrdersScreen, and everything else goes to
     * openCreditCardActivity.
     */
    private void onSaveClicked() {
        if (!isFormDataValid()) {
            return;
        }

        APIRequest request = new APIRequest();
        request.setKeyValue("first_name", mFirstNameText.getText().toString());
        request.setKeyValue("last_name", mLastNameText.getText().toString());
        request.setKeyValue("mobile_number", mPhNoText.getText().toString());
        request.setKeyValue("mobile_country_code", countryCodePicker.getSelectedCountryNameCode());
        // Slashes in the picker's request value become dashes, so "01/02/2000" is sent as
        // "01-02-2000".
        request.setKeyValue("birth_date", mBirthDateText.getRequestDatePickerValve().replace("/", "-"));
        if (!isItAGift()) {
            if (isCheckBoxEnabled.isChecked()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("address", mStreetAddressText.getText().toString());
                    // Country and state send the selected item's value, not the text shown.
                    object.put("country", mCountryText.getSingleSelectionValue());
                    object.put("city", mCityText.getText().toString());
                    object.put("state", mStateText.getSingleSelectionValue());
                    object.put("zip_code", mZipCodeText.getText().toString().trim());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.setKeyValue("user_address", object);
                showProgressDialog(R.string.dialog_msg_wait);
                // The progress dialog closes before the result is read. On success the form values
                // are copied into the session user before moving on. On failure the server's
                // message is shown and the user stays on this form.
                RestContext.updateUserShippingAddress(request, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            user.setFirst_name(mFirstNameText.getText().toString());
                            user.setLast_name(mLastNameText.getText().toString());
                            user.setMobile_number(mPhNoText.getText().toString());
                            // The picker's date is converted to the user model's birth date format
                            // before it is stored.
                            user.setBirth_date(DateUtils.getDobFormatFromPurchaseFormat(mBirthDateText.getDatePickerValve()));

                            user.setAddress(mStreetAddressText.getText().toString());
                            user.setCountry(mCountryText.getSingleSelectionValue());
                            user.setCity(mCityText.getText().toString());
                            user.setState(mStateText.getSingleSelectionValue());
                            user.setZipcode(mZipCodeText.getText().toString().trim());
                            AppSession.getInstance().setMainUser(user);
                            if(productForPurchase!=null && productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise")) {
                                openShopifyOrdersScreen();
                            } else {
                                openCreditCardActivity();
                            }
                        } else {
                            showWarningDialog(response.getRestError().getErrorMsg());
                        }
                    }
                });
            } else {

                if(productForPurchase!=null && productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise")) {
                    openShopifyOrdersScreen();

                }else{
                    openCreditCardActivity();
                }
            }
        } else {

             if(productForPurchase!=null && productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise")) {
                openShopifyOrdersScreen();

            }else{
                openCreditCardActivity();
            }
        }
    }

    /**
     * Builds the purchase request. The seat id comes from the blocked seat, or else the
     * merchandise purchase id. In cart mode the product's cart purchase is attached instead. The
     * cart branch reads productForPurchase, so a cart checkout needs the product that onCreate
     * read.
     */
    private void openCreditCardActivity() {

        TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest();
        if (blockSeatInfo != null)
            ticketPurchaseRequest.setSeat_id("" + blockSeatInfo.getSeat_id());
        else if (merchandiseInfo != null)
            ticketPurchaseRequest.setSeat_id("" + merchandiseInfo.getPurchaseId());
        else if (blockCartItemResponse != null)
            ticketPurchaseRequest.setCartProductPurchase(productForPurchase.getCartProductPurchase());


        ticketPurchaseRequest.setFirst_name(mFirstNameText.getText().toString());
        ticketPurchaseRequest.setLast_name(mLastNameText.getText().toString());
        ticketPurchaseRequest.setEmail(mEmailText.getText().toString());
        ticketPurchaseRequest.setPhone(mPhNoText.getText().toString());
        ticketPurchaseRequest.setGender(mGenderText.getText().toLowerCase());
        ticketPurchaseRequest.setShipping_address(mStreetAddressText.getText().toString());
        ticketPurchaseRequest.setCountry(mCountryText.getSingleSelectionValue());
        ticketPurchaseRequest.setCity(mCityText.getText().toString());
        ticketPurchaseRequest.setState(mStateText.getSingleSelectionValue());
        ticketPurchaseRequest.setZip_code(mZipCodeText.getText().toString().trim());
        ticketPurchaseRequest.setDob(mBirthDateText.getRequestDatePickerValve().replace("/", "-"));

        // The checkbox means different things. For other purchases it marks the address as
        // permanent. For gifts it means send a receipt, and the choice is also stored on the
        // product or concert for later screens.
        if (!isItAGift()) {
            ticketPurchaseRequest.setParmanent_add(isCheckBoxEnabled.isChecked());
        } else {
            if (productForPurchase != null) {
                ticketPurchaseRequest.setGift_msg(productForPurchase.getGiftComments() + "");
                ticketPurchaseRequest.setIs_gifted(true);
            } else if (concert != null && concert.isAGift()) {
                ticketPurchaseRequest.setGift_msg(concert.getGiftComments() + "");
                ticketPurchaseRequest.setIs_gifted(true);
            }

            if (isCheckBoxEnabled.isChecked()) {
                ticketPurchaseRequest.setSend_reciept(true);
                if (productForPurchase != null) {
                    productForPurchase.setSendReceipt(true);
                } else {
                    // isItAGift returned true with no product, which can only happen when the
                    // concert is set and is a gift, so concert is non-null here.
                    concert.setSendReceipt(true);
                }
            } else {
                ticketPurchaseRequest.setSend_reciept(false);
                if (productForPurchase != null) {
                    productForPurchase.setSendReceipt(false);
                } else {
                    concert.setSendReceipt(false);
                }
            }
        }

        // The empty-text check runs before parsing. "0" or "0.00" counts as free and is paid at
        // once in the background. Any other price forwards the request.
        if (concert != null &&
                !TextUtils.isEmpty(concert.getPrice()) && (Float.valueOf(concert.getPrice()) == 0))
            {
                showProgressDialog(R.string.dialog_msg_wait);
                PayNowAsyncTask paynoTask = new PayNowAsyncTask(ticketPurchaseRequest);
                paynoTask.execute();
            } else {
                // Forwards the purchase kind under the same keys onCreate reads, with navigation 1
                // for single merchandise and 3 for cart, so the next screen can decode it the same
                // way.
                Bundle bundle = new Bundle();
                if (concert != null) {
                    bundle.putParcelable("concert_info", concert);
                }
                 if (blockSeatInfo != null) {
                    bundle.putParcelable("block_seat_info", blockSeatInfo);
                } else if (merchandiseInfo != null) {
                    bundle.putParcelable("merchandise_info", merchandiseInfo);
                    bundle.putInt("navigation", 1);
                    bundle.putParcelable("product", productForPurchase);
                }else if (blockCartItemResponse != null) {
                    bundle.putParcelable("merchandise_cart_info", blockCartItemResponse);
                    bundle.putInt("navigation", 3);
                    bundle.putParcelable("product", productForPurchase);
                }

                bundle.putParcelable("purchase_ticket_req", ticketPurchaseRequest);
                if(cartList != null){
                    bundle.putParcelableArrayList("cart_items", cartList);
                }
                // Inside VideoShoppingActivity the next step replaces the fragment container and
                // goes on the back stack. Otherwise an activity starts with request code 5. Both
                // branches read productForPurchase, so a product must be present on this path.
                if (getActivity() instanceof VideoShoppingActivity) {
                    BaseFragment fragment = (productForPurchase.isMerchandiseShoutOutEnabled()) ?
                            MerchandiseShoutOutFragment.newInstance(bundle) : CreditCardFragment.newInstance(bundle);
                    getBaseActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_container, fragment)
                            .addToBackStack(CreditCardFragment.class.getSimpleName()).commit();
                } else {
                    Intent intent = new Intent(getBaseActivity(), (productForPurchase.isMerchandiseShoutOutEnabled()) ?
                            MerchandiseShoutOutActivity.class
                            : AddCreditCardActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 5);
                }
            }
        }

    /**
     * Used only for products of type "ShopifyMerchandise". For a cart it also sets navigation 3
     * and builds a new Concert that carries the cart's total price, attached to the product. That
     * Concert is local, and the concert_info saved later is still the field.
     */
    private void openShopifyOrdersScreen() {
        Bundle bundle = new Bundle();
        TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest();
        if (merchandiseInfo != null)
            ticketPurchaseRequest.setSeat_id("" + merchandiseInfo.getPurchaseId());
        else if (blockCartItemResponse != null){
            ticketPurchaseRequest.setCartProductPurchase(productForPurchase.getCartProductPurchase());
            bundle.putInt("navigation", 3);
            bundle.putParcelable("product", productForPurchase);

            Concert concert = new Concert();
            concert.setPrice(String.valueOf(productForPurchase.getCartProductPurchase().getTotal_price()));
            productForPurchase.setConcert(concert);
        }

            // Must run before saveUserPersonalAddress. It compares the form with the values saved
            // on the previous pass; in the other order it would always compare the form with
            // itself.
            validDateAddressChanged();

            ticketPurchaseRequest.setFirst_name(mFirstNameText.getText().toString());
        ticketPurchaseRequest.setLast_name(mLastNameText.getText().toString());
        ticketPurchaseRequest.setEmail(mEmailText.getText().toString());
        ticketPurchaseRequest.setPhone(mPhNoText.getText().toString());
        // This path also sends the phone's country name code, which openCreditCardActivity does
        // not set.
        ticketPurchaseRequest.setPhone_country_code(countryCodePicker.getSelectedCountryNameCode());
        ticketPurchaseRequest.setGender(mGenderText.getText().toLowerCase());
        ticketPurchaseRequest.setShipping_address(mStreetAddressText.getText().toString());
        ticketPurchaseRequest.setCountry(mCountryText.getSingleSelectionValue());
        ticketPurchaseRequest.setCity(mCityText.getText().toString());
        ticketPurchaseRequest.setState(mStateText.getSingleSelectionValue());
        ticketPurchaseRequest.setZip_code(mZipCodeText.getText().toString().trim());
        ticketPurchaseRequest.setDob(mBirthDateText.getRequestDatePickerValve().replace("/", "-"));
        // Here the checkbox is always treated as the permanent-address flag, even for gifts.
        ticketPurchaseRequest.setParmanent_add(isCheckBoxEnabled.isChecked());



        // Saves the current form into the shared draft singleton for the next comparison.
        saveUserPersonalAddress();

        bundle.putParcelable("concert_info", concert);

        // Single merchandise is forwarded with navigation 1, matching the key onCreate checks.
        if (merchandiseInfo != null) {
            bundle.putParcelable("merchandise_info", merchandiseInfo);
            bundle.putInt("navigation", 1);
            bundle.putParcelable("product", productForPurchase);

        }
        if(cartList != null){
            bundle.putParcelableArrayList("cart_items", cartList);
        }
        bundle.putParcelable("purchase_ticket_req", ticketPurchaseRequest);

        if (getActivity() instanceof VideoShoppingActivity) {
            BaseFragment fragment = (productForPurchase.isMerchandiseShoutOutEnabled()) ?
                    MerchandiseShoutOutFragment.newInstance(bundle) :
                    OrderSummaryBillingFragment.newInstance(bundle);

            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .addToBackStack(OrderSummaryBillingFragment.class.getSimpleName()).commit();
        } else {
            Intent intent = new Intent(getBaseActivity(), (productForPurchase.isMerchandiseShoutOutEnabled()) ? MerchandiseShoutOutActivity.class : OrderSummaryBilling.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Stores trimmed form values in the shared draft singleton. State and country use the text
     * shown, not the selected value that the request sends.
     */
    private void saveUserPersonalAddress() {
        ShopifyDraftCreated.getInstance().personal_first_name = mFirstNameText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_last_name = mLastNameText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_state = mStateText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_shipping_address = mStreetAddressText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_city = mCityText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_country = mCountryText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_zip_code = mZipCodeText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().personal_phone_number = mPhNoText.getText().toString().trim();
        ShopifyDraftCreated.getInstance().phone_country_code = countryCodePicker.getSelectedCountryNameCode();
    }

    /**
     * Runs only when the singleton holds an earlier orders response. A field counts as unchanged
     * if its stored value is empty or matches the form ignoring case and edge spaces. Any change
     * clears the singleton's record.
     */
    private void validDateAddressChanged() {
        boolean isDateChanged = false;
        if (ShopifyDraftCreated.getInstance().getShopifyOrdersResponse() != null){

            if ((TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_first_name)
                    || ShopifyDraftCreated.getInstance()
                    .personal_first_name.trim().equalsIgnoreCase(mFirstNameText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_last_name)
                    || ShopifyDraftCreated.getInstance()
                    .personal_last_name.trim().equalsIgnoreCase(mLastNameText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_shipping_address)
                    || ShopifyDraftCreated.getInstance()
                    .personal_shipping_address.trim().equalsIgnoreCase(mStreetAddressText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_country)
                    || ShopifyDraftCreated.getInstance()
                    .personal_country.trim().equalsIgnoreCase(mCountryText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_city)
                    || ShopifyDraftCreated.getInstance()
                    .personal_city.trim().equalsIgnoreCase(mCityText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_state)
                    || ShopifyDraftCreated.getInstance()
                    .personal_state.trim().equalsIgnoreCase(mStateText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_zip_code)
                    || ShopifyDraftCreated.getInstance()
                    .personal_zip_code.trim().equalsIgnoreCase(mZipCodeText.getText().toString().trim()))

                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().personal_phone_number)
                    || ShopifyDraftCreated.getInstance()
                    .personal_phone_number.trim().equalsIgnoreCase(mPhNoText.getText().toString().trim()))
                    && (TextUtils.isEmpty(ShopifyDraftCreated.getInstance().phone_country_code)
                    || ShopifyDraftCreated.getInstance().phone_country_code.trim()
                    .equalsIgnoreCase(countryCodePicker.getDefaultCountryCodeWithPlus()))

            ) {
                isDateChanged = false;
            } else {
                isDateChanged = true;
            }

            if (isDateChanged) {
                ShopifyDraftCreated.getInstance().clearRecord();
            }

        }
    }

    /**
     * Turns each JSON array element's string form into a DropDownItem that uses it as both label
     * and value, unselected. A JSONException stops the loop and returns the items made so far.
     */
    private ArrayList<DropDownItem> convertJSONArrayToArrayList(JSONArray jsonArray) {
        ArrayList<DropDownItem> arrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String label = jsonArray.get(i).toString();
                arrayList.add(new DropDownItem(label, label, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Inner (non-static) task, so it can reach this fragment's dialogs, concert and navigation
     * when the background call ends. It runs the zero-price payment.
     */
    public class PayNowAsyncTask extends AsyncTask<Void, Void, Response> {

        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTask(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a payment as running in the shared countdown; onPostExecute clears the mark.
            CountDownSingleton.getInstance().setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... arg0) {
            // Any exception from the call becomes a null response, handled in onPostExecute.
            Response response = null;
            try {
                response = RestContext.makePaymentForZeroPrice(ticketPurchaseRequest);
            } catch (Exception e) {
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            CountDownSingleton.getInstance().setPaymentRunning(false);

            // Outcomes in order: HTTP 404, then any other failure, then no response, then success.
            // In every failing case, if the countdown stopped by itself the time-up dialog is
            // shown instead. A 404 otherwise reports an expired session and goes back to
            // FeedActivity with CLEAR_TOP.
            if (response != null && response.getHttpStatusCode() == 404) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity().showDialogWithOneButton(getString(R.string.session_expire),
                            getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(
                                        String title, String action) {
                                    Intent intent = new Intent(getBaseActivity(),
                                            FeedActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getBaseActivity().finish();
                                }
                            }, false);
                }
            } else if (response != null
                    && !response.isSuccess()) {

                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showResponseError(response);
                }

            } else if (response == null) {

                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity()
                            .showMsgServerError(
                                    getString(R.string.warning_msg_unidentified_server_error));
                }
            } else {
                // On success the coin balance is refreshed. If the address was marked permanent,
                // it is copied into the session user before the confirmation screen opens.
                CoinManager.fetchUserScoreFromServer();
                 if(ticketPurchaseRequest.isParmanent_add()){
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.setCountry(ticketPurchaseRequest.country);
                    mainUser.setState(ticketPurchaseRequest.state);
                    mainUser.setCity(ticketPurchaseRequest.city);
                    mainUser.setZipcode(ticketPurchaseRequest.zip_code);
                    mainUser.setAddress(ticketPurchaseRequest.shipping_address);
                    AppSession.getInstance().setMainUser(mainUser);
                }
                openPaymentSuccessScreen(ticketPurchaseRequest);
            }

        }
    }

    /**
     * Reached only through the zero-price concert path, so concert is non-null. Total = price x
     * selected tickets, formatted by getConcertPrice with "$" before it; a price of "0" with 2
     * tickets is 0.0 before formatting. Merchandise opens the products confirmation, and
     * everything else opens the concert confirmation with a three-line place text.
     */
    private void openPaymentSuccessScreen(TicketPurchaseRequest request) {

        String totalPrice = "$" + AppUtils.getConcertPrice(Double.parseDouble(concert.getPrice()) * concert.getSelectedTicketCount());
        String concertPlace = String.format("%s\n%s\n%s", concert.getAddress(), concert.getVenueName(),
                DateUtils.getFormattedDateForConcert(concert.getStartTime()));
        Intent intent;
        if (merchandiseInfo != null) {
            intent = new Intent(getBaseActivity(), OrderConfirmationProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", productForPurchase);
            intent.putExtra("productBundle", bundle);
        } else {
            intent = new Intent(getBaseActivity(), OrderConfirmationActivity.class);
            intent.putExtra("concert_place", concertPlace);
        }

        // The ticket count comes from the product quantity when there is a product. Otherwise it
        // comes from the concert, which also passes its send-receipt flag.
        if(productForPurchase != null){
            intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
        }else if(concert != null){
            intent.putExtra("no_of_tickets", concert.getSelectedTicketCount());
            intent.putExtra("send_as_receipt", concert.isSendReceipt());
        }

        intent.putExtra("total_price", totalPrice);

        if (request != null) {
            intent.putExtra("receipient_email", request.getEmail());
        }
        // Request code 5 again, so a result of 5 from the confirmation screen unwinds through
        // onActivityResult.
        startActivityForResult(intent, 5);
    }

}
