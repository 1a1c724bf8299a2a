/*
 * Collects a shipping address, mobile number and merchandise size before a subscription is
 * confirmed, then sends them to the server and shows a confirmation dialog. onCreate must keep its
 * call order: the intent extras are read before the views use the plan and subscription type, and
 * the country/state map is built before the fields are filled, because the prefill reads that map.
 * The form starts from the session user's saved profile. Picking a country refills the state list
 * through the drop-down callback. Continue validates the form, posts one nested JSON request,
 * copies the values back into the session user on success and closes only when the dialog's OK
 * button is tapped.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.HorizontalSpaceItemDecoration;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.SizeAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.SubscriptionClaimedDialog;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShippingInfoActivity extends BaseActivity implements View.OnClickListener, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    /**
     * Intent extra key for the subscription id that is echoed back as the "id" of
     * user_subscription_statistics_attributes; it defaults to 0 when the extra is absent.
     */
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etCity;
    private MultipleSelectedDropDownListLable btnCountry;
    private MultipleSelectedDropDownListLable btnState;
    private MultipleSelectedDropDownListLable btnGender;
    private EditText etZip;
    private EditText etAddress;
    private EditText etMobile;

    private TextView tvContinue;

    /**
     * Maps each country item to its state items, as loaded from the raw JSON resource. Lookups
     * depend on DropDownItem's equals and hashCode, and the lists stored here are sorted in place
     * when they are shown.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    private SizeAdapter sizeAdapter;
    private long subscriptionId;
    /**
     * Starts true and stays true if packagePlan is null or subscriptionType is outside 0 to 3. In
     * that case the size picker is shown and merchandise_opted is sent as true.
     */
    private boolean showSizeLayout = true;
    private PackagePlan packagePlan;
    /**
     * Index read from the "subscription_type" extra, defaulting to 0. It selects both the message
     * wording and which fulfillment flag of the plan decides the size layout.
     */
    private int subscriptionType;
    private int purchaseType;
    private CountryCodePicker countryCodePicker = null;

    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);

        // setActionBar and getIntentData must run before initViews, because initViews reads
        // subscriptionType and packagePlan for the thank-you message.
        setActionBar();
        getIntentData();
        initViews();
        // Must come before setDataToViews, whose setupCountryStateData reads hashMapCountryState.
        initCountryStateData();
        setDataToViews();
        setListeners();
    }

    private void setActionBar() {
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);

        ImageView ivBackButton = (ImageView) actionBarView.findViewById(R.id.home_button_ic);
        TextView customHeaderTitle = (TextView) actionBarView.findViewById(R.id.custom_header_title);
        customHeaderTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        customHeaderTitle.setText(getString(R.string.shipping_info_text));

        customHeaderTitle.setTextColor(AppUtils.getTitleTextColor(this));
        FontManager.setFont(this, "Roboto-Medium.ttf", customHeaderTitle);

        // Clears the back icon's image. Together with the empty onBackPressed, this leaves the
        // dialog's OK button as the way out of the screen.
        ivBackButton.setImageResource(0);

        ActionBarUtils.setCustomView(this, actionBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // After setCustomView the custom view's parent is cast to Toolbar. Zeroing its padding and
        // content insets lets the centred title span the full bar width.
        Toolbar toolbar = (Toolbar) actionBarView.getParent();
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, ivBackButton);
        AppUtils.setTextColorOnToggle(this, customHeaderTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, actionBarView);
        AppUtils.changeStatusBarStuff(this);
    }


    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("package_plans")) {
            packagePlan = intent.getParcelableExtra("package_plans");

        }
        // Missing extras fall back to 0, so an intent without them behaves as a monthly, id-0
        // subscription.
        subscriptionType = intent.getIntExtra("subscription_type", 0);
        purchaseType = intent.getIntExtra("purchase_type", 0);
        subscriptionId = intent.getLongExtra(SUBSCRIPTION_ID, 0L);
    }

    private void initViews() {
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etCity = (EditText) findViewById(R.id.et_city);
        etAddress = (EditText) findViewById(R.id.et_address);
        etZip = (EditText) findViewById(R.id.et_zip_code);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        countryCodePicker = (CountryCodePicker) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ccp);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Clears any typed number when the user switches country code, since a number for
                // one country would not fit the next country's length limit.
                etMobile.setText("");
            }
        });

        findViewById(R.id.countryCodeLine).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));

        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        // The country code is prefilled from AppDelegate's user, whereas setDataToViews reads
        // AppSession's user. An unknown code only prints a stack trace and leaves the picker at
        // its current country.
        if (!TextUtils.isEmpty(mainUser.getMobile_country_code())) {
            try {
                countryCodePicker.setCountryForNameCode(mainUser.getMobile_country_code());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CountryCodePicker.CustomDialogTextProvider textProvider = new CountryCodePicker.CustomDialogTextProvider() {
            @Override
            public String getCCPDialogTitle(CountryCodePicker.Language language, String defaultText) {
                return "Select a country code";
            }

            @Override
            public String getCCPDialogNoResultACK(CountryCodePicker.Language language, String defaultText) {
                return null;
            }

            @Override
            public String getCCPDialogSearchHintText(CountryCodePicker.Language language, String defaultText) {
                return null;
            }
        };
        countryCodePicker.setCustomDialogTextProvider(textProvider);
        // Ties etMobile to the picker as its carrier-number field, so the picker works on the
        // number typed there.
        countryCodePicker.registerCarrierNumberEditText(etMobile);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                etMobile.setText("");
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // The posted Runnable sets the new length filter after the current edit has
                // finished rather than from inside afterTextChanged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Counts only digits. For example, "555-123-4567" gives fullLength 10.
                        int fullLength = editable.toString().replaceAll("[^0-9]", "").length();

                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(ShippingInfoActivity.this);

                        // limit input to the example number length of the selected country plus formatting characters
                        String number_exampleNumber = String.valueOf(phoneUtil.getExampleNumber(
                                countryCodePicker.getSelectedCountryNameCode()).getNationalNumber());
                        int valided_numberLength = number_exampleNumber.length();
                        // Counts the formatting characters in the field. For example, with
                        // "555-123-4567" this is 12 - 10 = 2. If the country's example national
                        // number has 10 digits, the filter allows 10 + 2 = 12 characters, so no
                        // more digits fit.
                        int number_format = editable.toString().length() - fullLength;
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(valided_numberLength +
                                number_format)});

                    }
                }, 0);
            }
        });
        btnGender = (MultipleSelectedDropDownListLable) findViewById(R.id.btn_gender);
        btnCountry = (MultipleSelectedDropDownListLable) findViewById(R.id.btn_country);
        btnState = (MultipleSelectedDropDownListLable) findViewById(R.id.btn_state);

        tvContinue = (TextView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_continue);

        etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);

        etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);

        etCity.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);

        etAddress.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);

        etZip.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);

        etMobile.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this),
                PorterDuff.Mode.SRC_ATOP);


        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));


        // The superscript is appended to the hints of zip, address, city, country and state, which
        // are the fields isDataValid requires besides the two names. Gender gets a plain hint.
        etZip.setHint(AppUtils.appendSuperScript(this.getString(R.string.hint_zip_code)).toString());
        etAddress.setHint(AppUtils.appendSuperScript(this.getString(R.string.hint_address)).toString());
        etCity.setHint(AppUtils.appendSuperScript(this.getString(R.string.hint_city)).toString());


        btnGender.setHintText(this.getString(R.string.hint_register_gender));
        btnCountry.setHintText(AppUtils.appendSuperScript(this.getString(R.string.hint_country)).toString());
        btnState.setHintText(AppUtils.appendSuperScript(this.getString(R.string.hint_state)).toString());

        TextView tvMessage = (TextView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_message);

        String subsType = "";
        // Maps 0 to monthly, 1 to annually, 2 to season pass and 3 to fixed price. Any other value
        // leaves subsType empty in the message.
        switch (subscriptionType) {
            case 0:
                subsType = Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey();
                break;

            case 1:
                subsType = Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey();
                break;

            case 2:
                subsType = Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey();
                break;

            case 3:
                subsType = Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey();
                break;
        }

        // The plan title is padded with spaces on both sides before it is formatted into the
        // thank-you string.
        tvMessage.setText(getString(R.string.thank_for_choosing, " " + (packagePlan != null ? packagePlan.getTitle() : "") + " ", subsType));


        btnCountry.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btnState.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btnGender.setSingleValueLableFontType("font/Roboto-Regular.ttf");

    }

    /**
     * Prefills the form from AppSession's user and decides whether the size picker is shown. It
     * must run after initViews and initCountryStateData.
     */
    private void setDataToViews() {
        //setting user data
        MainUser mainUser = AppSession.getInstance().getMainUser();

        etFirstName.setText(mainUser.getFirstName());
        etLastName.setText(mainUser.getLastName());

        //setting the Gender type
        if (!StringUtils.isBlank(mainUser.getGender())) {
            String gender = AppUtils.getLocalizedGenderName(this, mainUser);
            btnGender.setDatePickerValue(gender);
        }

        //setting city, address, zip code and mobile number
        etCity.setText(mainUser.getCity());
        etAddress.setText(mainUser.getAddress());
        etZip.setText(mainUser.getZipcode());
        etMobile.setText(mainUser.getMobile_number());
        //populating country state
        setupCountryStateData();

        //setting size selection data
        LinearLayout llSize = (LinearLayout) findViewById(R.id.ll_select_size);

        // The plan's fulfillment flag for the chosen subscription type decides whether merchandise
        // is opted in. For example, subscriptionType 1 uses isAnnually_merchandise_fulfillment.
        if(packagePlan!=null) {
            switch (subscriptionType) {
                case 0:
                    showSizeLayout = packagePlan.isMonthly_merchandise_fulfillment();
                    break;

                case 1:
                    showSizeLayout = packagePlan.isAnnually_merchandise_fulfillment();
                    break;

                case 2:
                    showSizeLayout = packagePlan.isSeason_pass_merchandise_fulfillment();
                    break;

                case 3:
                    showSizeLayout = packagePlan.isFixed_period_merchandise_fulfillment();
                    break;
            }
        }

        // sizeAdapter is only created on this branch. When the layout is hidden it stays null, and
        // onContinueClicked then leaves "size" out of the request.
        if (showSizeLayout) {
            llSize.setVisibility(View.VISIBLE);
            setUpSizeRecyclerView();
            // Resets the adapter's selected field to 0, so the request always carries a size from
            // getSelectedSize even if the user never taps one.
            sizeAdapter.selected = 0;
        } else
            llSize.setVisibility(View.GONE);


    }

    /**
     * Creates the size adapter and sets 15dp horizontal spacing between items.
     */
    private void setUpSizeRecyclerView() {
        RecyclerView rv_size = (RecyclerView) findViewById(R.id.rv_size);

        sizeAdapter = new SizeAdapter(this);
        rv_size.addItemDecoration(new HorizontalSpaceItemDecoration(AppUtils.dpToPx(this, 15)));

        rv_size.setAdapter(sizeAdapter);
    }

    /**
     * Only the Continue button gets this activity as its click listener here.
     */
    private void setListeners() {

        tvContinue.setOnClickListener(this);
    }

//===============================================================
    // Helpers
    //===============================================================

    private void setupCountryStateData() {

        ArrayList<DropDownItem> allTagsCountry = new ArrayList<DropDownItem>(hashMapCountryState.keySet());

        Collections.sort(allTagsCountry);

        btnCountry.setAllTags(allTagsCountry, false);
        btnCountry.setSingleObjectSelectionListener(this);

        //Setting the country already selected
        MainUser mainUser = AppSession.getInstance().getMainUser();

        List<DropDownItem> allTagsState = new ArrayList<DropDownItem>();
        if (!StringUtils.isBlank(mainUser.getCountry())) {
            DropDownItem selectedCountry = getSelectedCountryObject(allTagsCountry, mainUser.getCountry());
            if (selectedCountry != null) {
                // Marks the matched map key as selected and shows it. The same instance is then
                // used to look up its states.
                selectedCountry.setSelected(true);
                btnCountry.setSigleSelectionValue(selectedCountry);

                //country selected now fill the States
                allTagsState = hashMapCountryState.get(selectedCountry);

                if (allTagsState != null)
                    Collections.sort(allTagsState);

                //Setting the state already selected
                btnState.setAllTags(allTagsState, false);

                // A country without states gets an "N/A" item, so isDataValid's state check passes
                // and "N/A" is what gets sent as the state.
                if (allTagsState == null || allTagsState.size() == 0) {
                    btnState.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
                } else {
                    if (!StringUtils.isBlank(mainUser.getState())) {
                        // The same case-insensitive label search is reused on the state list. A
                        // saved state missing from the list leaves the state field unselected.
                        DropDownItem selectedState = getSelectedCountryObject(allTagsState, mainUser.getState());
                        if (selectedState != null) {
                            selectedState.setSelected(true);
                            btnState.setSigleSelectionValue(selectedState);
                        }
                    }
                }

            }
        }
    }

    /**
     * Linear scan comparing each item's label to the given text, ignoring case. The first match
     * wins, and null is returned when nothing matches, including for an empty list.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> allTagsCountry, String selectedCountry) {
        for (DropDownItem item : allTagsCountry) {
            if (item.getLabel().equalsIgnoreCase(selectedCountry)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Parses the raw country/state JSON into CountryObject entries and keys each one's states by
     * its country item. A later entry with an equal country replaces the earlier one in the map.
     */
    private void initCountryStateData() {
        List<CountryObject> countryObjects = new ArrayList<CountryObject>();
        hashMapCountryState = new HashMap<DropDownItem, List<DropDownItem>>();
        countryObjects = (List<CountryObject>) ConversionHelper.objectFromJson(getCountryStateJson(), new TypeToken<List<CountryObject>>() {
        }.getType());

        for (int i = 0; i < countryObjects.size(); i++) {
            hashMapCountryState.put(countryObjects.get(i).getCountry(), countryObjects.get(i).getStates());
        }

    }

    /**
     * Reads the raw resource as UTF-8 in 1024-char chunks into a string. On an exception it logs
     * the message and returns whatever was read before the failure, which may be empty.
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
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
        return writer.toString();

    }

    /**
     * Called by btnCountry when a country is picked. It swaps in that country's sorted states, or
     * sets "N/A" when there are none. Otherwise it clears the state text so a state from the
     * previous country is not left showing.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem label) {
        List<DropDownItem> allTagsState = hashMapCountryState.get(label);
        if (allTagsState != null)
            Collections.sort(allTagsState);
        btnState.setAllTags(allTagsState, false);
        if (allTagsState == null || allTagsState.size() == 0) {
            btnState.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
        } else {
            btnState.setText("");
        }
    }

    //==============================================================================================
    // Click Event Methods
    //==============================================================================================


    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only tv_continue is registered with this listener in the code
        // shown.
        switch (v.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;

            case com.obvomex.ObvoMex.Nflpa.R.id.tv_continue:
                onContinueClicked();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //onBackPressed is overriden here to disable back press operation
    }

    /**
     * Does nothing if validation fails. Otherwise it builds {user: {names, gender, mobile,
     * user_address_attributes: {...}, user_subscription_statistics_attributes: {...}}}. It shows a
     * progress dialog until RestContext.updateUserAddress reports back.
     */
    private void onContinueClicked() {
        if (isDataValid()) {
            final MainUser user = AppSession.getInstance().getMainUser();
            final APIRequest request = new APIRequest();
            try {
                JSONObject objUser = new JSONObject();

                objUser.put("first_name", etFirstName.getText().toString());

                objUser.put("last_name", etLastName.getText().toString());

                objUser.put("gender", btnGender.getSingleSelectionValue());
                if (etMobile != null) {

                    objUser.put("mobile_number", etMobile.getText().toString());
                }
                if (countryCodePicker != null) {
                    objUser.put("mobile_country_code", countryCodePicker.getSelectedCountryNameCode());
                }

                JSONObject objUserAddress = new JSONObject();
                // The address "id" is only sent when the user already has a shipping address id
                // other than 0. Without it the address object carries no id.
                if (user != null && user.getUserShippingAddressId() != 0) {
                    objUserAddress.put("id", user.getUserShippingAddressId());
                }
                objUserAddress.put("address", etAddress.getText().toString());
                objUserAddress.put("country", btnCountry.getSingleSelectionValue());
                objUserAddress.put("city", etCity.getText().toString());
                objUserAddress.put("state", btnState.getSingleSelectionValue());
                // Only the zip code is trimmed. The other text fields are sent exactly as typed,
                // although validation trimmed them when checking for emptiness.
                objUserAddress.put("zip_code", etZip.getText().toString().trim());
                objUser.put("user_address_attributes", objUserAddress);

                JSONObject objSubscription = new JSONObject();
                objSubscription.put("id", subscriptionId);
                if (sizeAdapter != null) objSubscription.put("size", sizeAdapter.getSelectedSize());
                // Sends the same flag that decided whether the size picker was visible.
                objSubscription.put("merchandise_opted", showSizeLayout);
                objUser.put("user_subscription_statistics_attributes", objSubscription);

                request.setKeyValue("user", objUser);
            } catch ( Exception ignore ) {
                ignore.printStackTrace();
            }

            showProgressDialog(R.string.dialog_progress_title);
            RestContext.updateUserAddress(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // On success the submitted form values are copied onto the session user and
                    // stored back, so other screens see the new address without reloading.
                    if (response.isSuccess()) {

                        user.setFirst_name(etFirstName.getText().toString());
                        user.setLast_name(etLastName.getText().toString());
                        user.setMobile_number(etMobile.getText().toString());
                        user.setGender(btnGender.getSingleSelectionValue());
                        user.setAddress(etAddress.getText().toString());
                        user.setCountry(btnCountry.getSingleSelectionValue());
                        user.setCity(etCity.getText().toString());
                        user.setState(btnState.getSingleSelectionValue());
                        user.setZipcode(etZip.getText().toString().trim());
                        AppSession.getInstance().setMainUser(user);
                        onSuccessfullyClaimed();
                    } else {
                        String err = getString(R.string.vr_something_went_wrong);
                        try {
                            // The error message is parsed as JSON, its "errors" value is parsed
                            // again as an object, and its "error" text is shown. If either key is
                            // missing or parsing fails, the generic message is shown instead.
                            JSONObject jsonerror = new JSONObject(response.getRestError().getErrorMsg());
                            if (jsonerror.has("errors")) {
                                JSONObject jsonError = new JSONObject(jsonerror.getString("errors"));
                                if (jsonError.has("error")) {
                                    err = jsonError.getString("error");
                                }
                            }
                        } catch ( Exception exc ) {
                            exc.printStackTrace();
                        }
                        showWarningDialog(err);
                    }
                }
            });
        }
    }

    /**
     * Shows the claimed dialog. Its OK button is the only place finish is called in this class.
     */
    private void onSuccessfullyClaimed() {
        SubscriptionClaimedDialog dialog = new SubscriptionClaimedDialog(this);
        dialog.setOnOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Checks the required fields in form order and stops at the first empty one, showing its
     * specific warning. Text fields are trimmed, so whitespace-only input fails. Gender and mobile
     * are not checked. For example, a filled form with an empty city shows err_enter_valid_city
     * and skips the address and zip checks.
     */
    private boolean isDataValid() {

        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_first_name));
            return false;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_last_name));
            return false;
        }

        // The drop-down values are not trimmed. A country with no states passes the following
        // state check because of the "N/A" placeholder.
        if (TextUtils.isEmpty(btnCountry.getSingleSelectionValue())) {
            showWarningDialog(getString(R.string.err_select_country));
            return false;
        }

        if (TextUtils.isEmpty(btnState.getSingleSelectionValue())) {
            showWarningDialog(getString(R.string.err_select_state));
            return false;
        }

        if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_city));
            return false;
        }

        if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_street_address));
            return false;
        }

        if (TextUtils.isEmpty(etZip.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_zip_code));
            return false;
        }

        return true;
    }
}
