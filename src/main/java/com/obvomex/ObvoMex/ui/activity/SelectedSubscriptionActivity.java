/*
 * Shows one chosen subscription package and collects the user's basic details (name, gender,
 * location, mobile) before a purchase. onCreate reads the plan from the intent extras, the
 * subscription field settings from AppDelegate and the signed-in user from AppSession. It then
 * builds a country-to-states map from a raw JSON resource, so setValue can fill the views and
 * prefill them from the user. Confirm validates the form and posts the details with a blocking
 * request on a worker thread; on success it calls requestProductPurchase. The API listener,
 * attached only between onStart and onStop, handles subscription results: it updates the session
 * user and shows a success popup whose OK button broadcasts, sets RESULT_OK and finishes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PackagePlans;
import com.obvomex.ObvoMex.api.model.response.PlanSKUInfoData;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.billing.Billing;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.databinding.ActivitySelectedSubscriptionBinding;
import com.obvomex.ObvoMex.ui.adapter.SizeAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.FontManager;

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

import org.json.JSONException;
import org.json.JSONObject;

import static com.obvomex.ObvoMex.utils.AppUtils.appendSuperScript;
import static com.obvomex.ObvoMex.utils.AppUtils.getGenderName;
import static com.obvomex.ObvoMex.utils.AppUtils.getLocalizedGenderName;
import static com.obvomex.ObvoMex.utils.AppUtils.getPxFromDip;
import static com.obvomex.ObvoMex.utils.AppUtils.isFirstNameAndLastNameRequired;
import static com.obvomex.ObvoMex.utils.AppUtils.openUrl;
import static com.obvomex.ObvoMex.utils.StringUtils.isBlank;
import static com.obvomex.ObvoMex.utils.ThemeUtils.setviewBackgroundTheme;
import static com.obvomex.ObvoMex.utils.logs.AndroidLogger.logException;

/**
 * Handles clicks for the back button and Confirm, receives billing state callbacks, and refills
 * the state list when the country drop-down picks a single country.
 */
public class SelectedSubscriptionActivity extends AppCompatActivity
        implements View.OnClickListener, BillingStateListener, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {
    /**
     * Tag that mApiListaner subscribes to in its init, so results published under it reach
     * onAPIResult.
     */
    private static final String SEND_PURCHASE_DETAIL = "SEND_PURCHASE_DETAIL";
    private Context mContext = this;
    private ProgressDialogFragment mProgressDialogFragment;
    private Billing billingManager;
    private String selectedSKUID;
    /**
     * The activity's identity hash is the key this instance's listener is registered under in
     * Billing, which keeps the registration distinct per activity instance.
     */
    private int billingManagerRequestToken = hashCode();
    private ActivitySelectedSubscriptionBinding binding;
    private CustomSku selectedSKU;
    private PackagePlans packagePlans;
    private SizeAdapter sizeAdapter;
    private PlanSKUInfoData planSKUInfoData;
    private boolean fromManageScreen = false;
    private CurrentPackagePlan currentPackagePlan;
    private MainUser user;
    private SubscriptionPackageData subscriptionPackageData;
    /**
     * HTML head prefix built by setDescription and prepended by getHTMLdataWithCSS; it is only set
     * once setDescription gets a non-empty description.
     */
    private String inLineCSS;
    /**
     * Country item to its states, filled by initCountryStateData. The country drop-down is built
     * from this map's keySet, so later lookups use the same key objects that were selected.
     */
    private HashMap<DropDownItem,List<DropDownItem>> hashMapCountryState;
    private Dialog vip_success_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing manager and its listener are set up before the layout, so billing callbacks
        // can find this instance from the start.
        billingManager = new Billing(this);
        billingManager.addListener(billingManagerRequestToken, this);
        // The binding must exist before any of the setup calls below, because every one of them
        // reaches views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_selected_subscription);
        // Both of these extras are optional: fromManageScreen defaults to false and
        // currentPackagePlan stays null when the bundle is absent.
        if (getIntent()!=null) {
            fromManageScreen = getIntent().getBooleanExtra("fromManageScreen",false);
            if (getIntent().getBundleExtra("currentPlan") != null) {
                currentPackagePlan = (CurrentPackagePlan) ConversionHelper.objectFromBundle(getIntent().getBundleExtra("currentPlan"));
            }
        }
        // Unlike the reads above, this assumes the intent carries extras. A null plan is still
        // tolerated later by setValue's early return.
        packagePlans = (PackagePlans) ConversionHelper.objectFromBundle(getIntent().getExtras().getBundle("Selected_Package_plan"));
        subscriptionPackageData=AppDelegate.getInstance().getSubscriptionPlans();
        user = AppSession.getInstance().getMainUser();
        setActionBar();
        setTheme();
        setFontType();
        // Must run before setValue, which reads hashMapCountryState's keys to build the country
        // list and the user's preselected states.
        initCountryStateData();
        setValue();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so API results reach mApiListaner only while the activity is
        // started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    /**
     * Fills every view from packagePlans, subscriptionPackageData and the session user. Without a
     * plan it leaves the screen unfilled and never wires the Confirm button.
     */
    private void setValue() {
        if (packagePlans == null) {
            return;
        }
        binding.tvPackageName.setText(packagePlans.getTitle());
        binding.tvDuration.setText(packagePlans.getSelected_plan_Lable());
        // The trial title and trial description show only when the selected SKU type is 0 and the
        // plan type is not 3. For example, SKU type 0 with plan type 3 takes the paid branch,
        // which shows the paid description and hides the trial and charged labels.
        if(packagePlans.getSelected_sku_type()== 0 &&   packagePlans.getSelected_plan_type()!=3){
            binding.tvTrail.setText(packagePlans.getTrialTitle());
            setDescription(packagePlans.getTrialDescriptionText());
        }
        else{
            setDescription(packagePlans.getPaid_description());
            binding.tvTrail.setVisibility(View.GONE);
            binding.tvChargedLable.setVisibility(View.GONE);
            binding.tvwChargedLable.setVisibility(View.GONE);
        }

        // The size picker appears only when the selected SKU enables sizes; otherwise its
        // container is removed and no adapter is created.
        if (!packagePlans.getSelectedPlanSKU().isSizeEnable()) {
            binding.llSize.setVisibility(View.GONE);
        } else {
            setSizeAdapter();
        }
        binding.tvConfirm.setOnClickListener(this);

        // Countries are sorted by DropDownItem's natural ordering before being handed to the
        // drop-down, without preselection.
        ArrayList<DropDownItem> listCountries= new ArrayList<>(hashMapCountryState.keySet());
        Collections.sort(listCountries);
        binding.btCountry.setAllTags(listCountries,false);

        binding.btCountry.setSingleObjectSelectionListener(this);
        // Required fields get a superscript marker appended to their hint by appendSuperScript;
        // optional ones keep the plain hint.
        if(subscriptionPackageData.isGender_required())
        {
            binding.btnGender.setHintText(appendSuperScript(getString(R.string.hint_register_gender)).toString());
        }else{
            binding.btnGender.setHintText(getString(R.string.hint_register_gender));
        }
        if(subscriptionPackageData.isLocation_required())
        {
            binding.btCountry.setHintText(appendSuperScript(getString(R.string.hint_country)).toString());
            binding.btState.setHintText(appendSuperScript(getString(R.string.hint_state)).toString());
            binding.etCity.setHint(appendSuperScript(getString(R.string.hint_city)).toString());
            binding.etAddress.setHint(appendSuperScript(getString(R.string.hint_address)).toString());
            binding.etZipCode.setHint(appendSuperScript(getString(R.string.hint_zip_code)).toString());
        }else{
            binding.btCountry.setHintText(getString(R.string.hint_country));
            binding.btState.setHintText(getString(R.string.hint_state));
        }

        if(isFirstNameAndLastNameRequired()) {
            binding.etFirstName.setHint(appendSuperScript(getString(R.string.hint_edit_profile_firstname)).toString());
            binding.etLastName.setHint(appendSuperScript(getString(R.string.hint_edit_profile_lastname)).toString());
        }
        // Prefills only the fields the user already has non-blank, so layout defaults stay for
        // missing values.
        if(!isBlank(user.getFirstName())) {
            binding.etFirstName.setText(user.getFirstName());
        }

        if(!isBlank(user.getLastName())) {
            binding.etLastName.setText(user.getLastName());
        }
        if(!isBlank(user.getGender())){
            binding.btnGender.setDatePickerValue(getLocalizedGenderName(this,user));
        }

        // Preselects the user's country by case-insensitive label match and loads its sorted
        // states. If the country has no states, or a null list, the state drop-down shows an N/A
        // item, which also satisfies the state check in isFormDataValid.
        List<DropDownItem> listState = new ArrayList<>();
        if(!isBlank(user.getCountry())){
            DropDownItem selectedCountry=getSelectedCountryObject(listCountries,user.getCountry());
            if(selectedCountry!=null){
                selectedCountry.setSelected(true);
                binding.btCountry.setSigleSelectionValue(selectedCountry);
                listState = hashMapCountryState.get(selectedCountry);
                if(listState!=null) {
                    Collections.sort(listState);
                }
                binding.btState.setAllTags(listState,false);
                if(listState!=null && listState.size()!=0) {
                    if (!isBlank(user.getState())) {
                        // Reuses the label lookup for states. The saved state is only preselected
                        // when the chosen country has states and one of them matches.
                        DropDownItem selectedState = getSelectedCountryObject(listState, user.getState());
                        if (selectedState != null) {
                            selectedState.setSelected(true);
                            binding.btState.setSigleSelectionValue(selectedState);
                        }
                    }
                }else{
                    binding.btState.setSigleSelectionValue(new DropDownItem("N/A","N/A"));
                }
            }
        }
        if(!isBlank(user.getCity())){
            binding.etCity.setText(user.getCity());
        }

        if(!isBlank(user.getAddress())){
            binding.etAddress.setText(user.getAddress());
        }
        if(!isBlank(user.getZipcode())){
            binding.etZipCode.setText(user.getZipcode());
        }
        if(!isBlank(user.getMobile_number())){
            binding.etMobile.setText(user.getMobile_number());
        }
        // Visibility follows the show flags, separately from the required flags that
        // isAllFieldsBlank and isFormDataValid check.
        if(!subscriptionPackageData.isGender_show())
        {
            binding.btnGender.setVisibility(View.GONE);
        }
        if(!subscriptionPackageData.isLocation_show())
        {
            binding.btCountry.setVisibility(View.GONE);
            binding.btState.setVisibility(View.GONE);
            binding.etCity.setVisibility(View.GONE);
            binding.etAddress.setVisibility(View.GONE);
            binding.etZipCode.setVisibility(View.GONE);
            binding.etMobile.setVisibility(View.GONE);
            binding.labeleAddress.setVisibility(View.GONE);
            binding.lineAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the web view container for an empty description. Otherwise it builds the CSS head,
     * applies the web view settings and loads the HTML.
     */
    private void setDescription(String htmlDescription) {
        if (TextUtils.isEmpty(htmlDescription)) {
            binding.rootWebView.setVisibility(View.GONE);
            return;
        }
        // "x1x1xx" is a placeholder for the primary link color
        inLineCSS = "<html><head><style>body{background:#ffffff;color:#000000}a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Regular !important;} body{font-family: Roboto-Regular !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // The system display width replaces device-width in the viewport meta. For example, a
        // 1080-pixel-wide screen yields width=1080px, so the page is laid out at a fixed pixel
        // width.
        int pxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width",pxWidth+"px");
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(AppDelegate.getAppContext()));
        // Settings and the client are applied before loading, so the first load already uses them.
        setWebViewSetting(binding.wvTrialDescription);
        loadDataInWebView(binding.wvTrialDescription, htmlDescription);

    }

    /**
     * Colors the header strip, the trial label and the Confirm button with the CMS primary color.
     * It also tints each edit text's background; SRC_ATOP keeps the drawable's shape and replaces
     * its color.
     */
    private void setTheme() {
        binding.tvbasicDetails.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        binding.tvTrail.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        binding.tvConfirm.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        binding.etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        binding.etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        binding.etCity.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        binding.etAddress.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        binding.etZipCode.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        binding.etMobile.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);


    }
    private void setFontType() {
        AppUtils.setFontType(binding.etFirstName,"font/Roboto-Regular.ttf");
        AppUtils.setFontType(binding.etLastName,"font/Roboto-Regular.ttf");
        AppUtils.setFontType(binding.etAddress,"font/Roboto-Regular.ttf");
        AppUtils.setFontType(binding.etZipCode,"font/Roboto-Regular.ttf");
        AppUtils.setFontType(binding.etMobile,"font/Roboto-Regular.ttf");
        AppUtils.setFontType(binding.etCity,"font/Roboto-Regular.ttf");
        binding.btCountry.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        binding.btState.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        binding.btnGender.setSingleValueLableFontType("font/Roboto-Regular.ttf");
    }

    /**
     * Creates the size adapter and adds a 15dp gap, converted to pixels, after every size item
     * except the last.
     */
    private void setSizeAdapter() {
        sizeAdapter = new SizeAdapter(this);
        binding.rvSize.addItemDecoration(new HorizontalSpaceItemDecoration(AppUtils.dpToPx(this, 15)));
        binding.rvSize.setAdapter(sizeAdapter);
    }

    /**
     * Inflates a custom action bar view with a back icon and title and installs it as the action
     * bar's custom view. The back icon's clicks go to onClick under home_button_ic.
     */
    private void setActionBar() {
        View actionBar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView leftButton = (ImageView) actionBar.findViewById(R.id.home_button_ic);
        TextView timerTv = (TextView) actionBar.findViewById(R.id.custom_header_title);
        timerTv.setText(getString(R.string.selected_subscription));
        FontManager.setFont(this, "Roboto-Medium.ttf", timerTv);
        leftButton.setImageResource(R.drawable.ic_action_back);
        leftButton.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, actionBar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);


        // Assumes the custom view's parent is the Toolbar. Zeroing its padding and content insets
        // lets the custom view span the full bar, and the title is blanked so only the custom
        // title shows.
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        
        AppUtils.changeHeaderImageViewTintColor( this, leftButton);
        AppUtils.setTextColorOnToggle( this, timerTv);
        AppUtils.changeHeaderBackgroundFromApi(this,actionBar);
        AppUtils.changeStatusBarStuff(this);
    }

    @Override
    public void onClick(View view) {

        // Confirm opens the wait dialog before validating; sendBasicDetail dismisses it on each
        // path that does not reach the request.
        switch (view.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;
            case R.id.tvConfirm:
                showProgressDialog(R.string.dialog_msg_wait);
                sendBasicDetail();
                break;

        }
    }


    /**
     * Wraps the description between the inLineCSS head and the closing tags. It relies on
     * setDescription having set inLineCSS first.
     */
    private String getHTMLdataWithCSS(String shortDescription) {
        StringBuilder htmlBody = new StringBuilder();
        htmlBody.append(inLineCSS).append(shortDescription).append("</body></html>");
        return htmlBody.toString();
    }
    /**
     * Zoom and wide viewport are off, so the viewport width written into the head controls the
     * layout. JavaScript is enabled for the description content.
     */
    private void setWebViewSetting(WebView mWebView) {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setLoadWithOverviewMode(false);
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the web view never navigates itself. Non-blank link
                // targets are handed to openUrl instead, and blank ones are dropped.
                if (!isBlank(url))
                {
                    openUrl(AppDelegate.getAppContext(), url, true, true, null);
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors are passed with their handler to a dialog, which cancels the load.
                DialogUtils.showWebViewSslHandlerDialog(SelectedSubscriptionActivity.this, handler, error);
            }
        });
    }

    private void loadDataInWebView(WebView webView, String htmlText) {
        if(!isBlank(htmlText)) {
            // The asset base URL lets relative references such as fonts in the description resolve
            // to app assets. Blank text loads nothing and leaves the view as it was.
            webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(htmlText), "text/html", "UTF-8", "");
        }
    }


    /**
     * Parses the raw JSON into CountryObject entries and maps each country item to its state list.
     * It relies on the parse returning a list, since its size is read directly.
     */
    private void initCountryStateData(){
        List<DropDownItem> listCountry = new ArrayList<>();
        hashMapCountryState = new HashMap<>();
        List<CountryObject> listCountryObject = (List<CountryObject>) ConversionHelper.objectFromJson(getCountryStateJson(), new TypeToken<List<CountryObject>>() {
        }.getType());
        for(int i=0; i < listCountryObject.size(); i++){
            hashMapCountryState.put(listCountryObject.get(i).getCountry(),listCountryObject.get(i).getStates()) ;
        }
    }

    /**
     * Copies the raw country resource into a string in 1024-char chunks, decoding it as UTF-8. On
     * any exception it logs and returns whatever was read so far, which may be partial or empty.
     */
    public String getCountryStateJson() {

        InputStream inputStream = getResources().openRawResource(R.raw.country_state2);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (Exception e) {
            logException(e.getMessage());
        }
        return writer.toString();
    }

    @Override
    public void onDropDownObjectSelected(DropDownItem country) {
        List<DropDownItem> listState= hashMapCountryState.get(country);
        if(listState!=null) {
            Collections.sort(listState);
        }
        binding.btState.setAllTags(listState,false);
        if(listState!=null && listState.size()!=0) {
            binding.btState.setText("");
        }else{
            binding.btState.setSigleSelectionValue(new DropDownItem("N/A","N/A"));
        }
    }

    /**
     * Linear search returning the first item whose label matches ignoring case, or null when none
     * does. It is used for both country and state lists.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> listCountry, String country){
        for(DropDownItem countryObject:listCountry){
            if(countryObject.getLabel().equalsIgnoreCase(country))
                return countryObject;
        }
        return null;
    }

    /**
     * Returns true when the first name is empty (whether required or not), or when a required last
     * name or gender is empty. With location required, it is true only when all five location
     * fields are empty; for example, just a city filled gives false, and isFormDataValid then
     * reports the missing country.
     */
    public boolean isAllFieldsBlank(){
        if(TextUtils.isEmpty(binding.etFirstName.getText().toString().trim())){
            return true;
        }
        if(isFirstNameAndLastNameRequired() && TextUtils.isEmpty(binding.etLastName.getText().toString().trim())) {
            return true;
        }
        if(subscriptionPackageData.isGender_required() && TextUtils.isEmpty(binding.btnGender.getText())) {
            return true;
        }
        if(subscriptionPackageData.isLocation_required()) {
            return TextUtils.isEmpty(binding.btCountry.getSingleSelectionValue())
                    && TextUtils.isEmpty(binding.btState.getSingleSelectionValue())
                    && TextUtils.isEmpty(binding.etCity.getText().toString().trim())
                    && TextUtils.isEmpty(binding.etAddress.getText().toString().trim())
                    && TextUtils.isEmpty(binding.etZipCode.getText().toString().trim());
        }
        return false;
    }
    /**
     * Checks fields in a fixed order and shows only the first failure's message. The first name is
     * checked here only when names are required, but isAllFieldsBlank always checks it.
     */
    public boolean isFormDataValid(){

        if(isFirstNameAndLastNameRequired()) {
            if (TextUtils.isEmpty(binding.etFirstName.getText().toString().trim())) {
                showWarningDialog(getString(R.string.err_enter_first_name));
                return false;
            }
            if (TextUtils.isEmpty(binding.etLastName.getText().toString().trim())) {
                showWarningDialog(getString(R.string.err_enter_last_name));
                return false;
            }
        }
        if(subscriptionPackageData.isGender_required()) {
            if (TextUtils.isEmpty(binding.btnGender.getText())) {
                showWarningDialog(getString(R.string.err_enter_gender));
                return false;
            }
        }
        if(subscriptionPackageData.isLocation_required()) {
            if (TextUtils.isEmpty(binding.btCountry.getSingleSelectionValue())) {
                showWarningDialog(getString(R.string.err_select_country));
                return false;
            }
            if (TextUtils.isEmpty(binding.btState.getSingleSelectionValue())) {
                showWarningDialog(getString(R.string.err_select_state));
                return false;
            }
            if (TextUtils.isEmpty(binding.etCity.getText().toString().trim())) {
                showWarningDialog(getString(R.string.err_enter_valid_city));
                return false;
            }
            if (TextUtils.isEmpty(binding.etAddress.getText().toString().trim())) {
                showWarningDialog(getString(R.string.err_enter_valid_street_address));
                return false;
            }
            if (TextUtils.isEmpty(binding.etZipCode.getText().toString().trim())) {
                showWarningDialog(getString(R.string.err_enter_valid_zip_code));
                return false;
            }
        }
        return true;
    }

    /**
     * There are three outcomes: a generic details warning, a specific validation warning, or the
     * update request. The request runs on a new thread because requestSync blocks; the dialog
     * helpers it calls post their work to the UI thread.
     */
    private void sendBasicDetail() {
        if(isAllFieldsBlank()){
            dismissProgressDialog();
            showWarningDialog(getString(R.string.err_enter_details));
        }else if(!isFormDataValid()){
            dismissProgressDialog();
        }else {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Builds the request body: the address object is nested under
                        // user_address_attributes inside the user object, and that object is sent
                        // as the form value for key user.
                        JSONObject address = new JSONObject();
                        address.put("country", binding.btCountry.getSingleSelectionValue());
                        address.put("state", binding.btState.getSingleSelectionValue());
                        address.put("city", binding.etCity.getText().toString());
                        address.put("address", binding.etAddress.getText().toString());
                        address.put("zip_code", binding.etZipCode.getText().toString());

                        JSONObject userDetail = new JSONObject();
                        userDetail.put("user_address_attributes", address);
                        userDetail.put("first_name", binding.etFirstName.getText().toString());
                        userDetail.put("last_name", binding.etLastName.getText().toString());
                        // Converts the displayed, possibly localized, gender value back to the
                        // name the server receives.
                        userDetail.put("gender", getGenderName(SelectedSubscriptionActivity.this, binding.btnGender.getDatePickerValve()));
                        userDetail.put("mobile_number", binding.etMobile.getText().toString());
                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setFormKeyValue("user",userDetail);

                        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserBasicDetail, builder.build());

                        // Dismissed before branching, so the wait dialog closes whether the
                        // request succeeds or fails. Only a non-null successful response moves on
                        // to the purchase.
                        dismissProgressDialog();
                        if (response != null && response.isSuccess()) {
                            requestProductPurchase();
                        } else {
                            showWarningDialog(getString(R.string.error_poor_connetion));
                        }
                    } catch (JSONException e) {
                        // A JSON build failure closes the wait dialog and logs, without showing a
                        // message to the user.
                        dismissProgressDialog();
                        logException(e.getMessage());
                    }

                }
            }).start();
        }

    }

    /**
     * Shortcut for a single OK button with no listener.
     */
    public final void showWarningDialog(String message) {
        showWarningDialog(message, getString(R.string.button_ok), null);
    }
    /**
     * Posts to the UI thread, so worker threads such as the one in sendBasicDetail can call it.
     * The dialog uses the client name as its title and one button keyed ok; the listener is
     * attached only when given.
     */
    public final void showWarningDialog(final String msgRes, final String buttonText,final IDialogListener dialogListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msgRes, "ButtonDialogFragment");
                dialogBuilder.addButton("ok", buttonText);
                if(dialogListener!=null) {
                    dialogBuilder.setListener(dialogListener);
                }
                dialogBuilder.showDialog(SelectedSubscriptionActivity.this );
            }
        });

    }

    /**
     * Reuses an open dialog by updating its message instead of stacking a second one. It shares
     * this object's lock with dismissProgressDialog.
     */
    public final synchronized void showProgressDialog(int messageResId) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, messageResId);
        } else {
            mProgressDialogFragment.showUpdate(messageResId);
        }
    }


    /**
     * The dismissal runs later on the UI thread. The reference is cleared only when attemptDismiss
     * reports success, so a later show updates the same dialog otherwise.
     */
    public final synchronized void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
                    mProgressDialogFragment = null;
                }
            }
        });
    }


    private void requestProductPurchase() {
    }

    private void requestPurchase() {
    }

    /**
     * Gson model for one entry of the country JSON: a country item and its states. compareTo
     * orders entries by country value, ignoring case.
     */
    public class CountryObject extends Response implements Comparable<CountryObject> {
        @Expose
        DropDownItem country;
        @Expose
        List<DropDownItem> states;

        public DropDownItem getCountry() {
            return country;
        }

        public void setCountry(DropDownItem country) {
            this.country = country;
        }

        public List<DropDownItem> getStates() {
            return states;
        }

        public void setStates(List<DropDownItem> states) {
            this.states = states;
        }

        @Override
        public int compareTo(CountryObject compareObject) {
            return getCountry().getValue().compareToIgnoreCase(compareObject.getCountry().getValue());
        }
    }
    /**
     * Adds a fixed right-hand gap between items in a horizontal list.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpaceHeight;

        public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
            this.horizontalSpaceHeight = horizontalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item but the last gets the gap. For example, with three items, positions 0 and
            // 1 get a right offset and position 2 gets none.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = horizontalSpaceHeight;
            }
        }

    }

    public void sendPurchaseToTAMMServer(){
        showProgressDialog(R.string.dialog_msg_wait);


    }


    /**
     * Subscribes to SEND_PURCHASE_DETAIL on init. Every result closes the wait dialog first; only
     * AddSubscriptionServerBased results are acted on.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(SEND_PURCHASE_DETAIL);
        }

        @Override
        protected void onAPIResult(String tag, Response obj) {
            dismissProgressDialog();
            RequestType requestType = obj.getRequestType();
            switch (requestType) {
                case AddSubscriptionServerBased:

                    // A failed result offers a retry dialog whose action calls
                    // sendPurchaseToTAMMServer. The return skips the session update below.
                    if (!obj.isSuccess()) {
                        showWarningDialog(getString(R.string.error_poor_connetion), getString(R.string.button_retry), new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String data) {
                                sendPurchaseToTAMMServer();
                            }
                        });
                        return;
                    }
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Assumes a successful result of this request type is a UserSubscription. The
                    // VIP and trial flags are copied onto the session user and saved.
                    UserSubscription userSubscription = (UserSubscription)obj;
                    mainUser.setIs_obvomex_vip(userSubscription.is_obvomex_vip());
                    mainUser.setTrial_subscription(userSubscription.getTrial_subscription());
                    AppSession.getInstance().setMainUser(mainUser);
                    // For plan type 3 it also copies the access and fixed-price flags, then tells
                    // the popup this was a purchase. This matches setValue, where plan type 3
                    // never takes the trial branch.
                    if(packagePlans.getSelected_plan_type() == 3){
                        mainUser.setCan_access_content(userSubscription.isCan_access_content());
                        mainUser.setFixed_price_subscription(userSubscription.isFixed_price_subscription());
                        AppSession.getInstance().setMainUser(mainUser);
                        showSuccessVIPPopup(true);
                    }else {
                        showSuccessVIPPopup(false);
                    }
                    break;
            }
        }
    };



    /**
     * Builds a centered, untitled popup that cannot be cancelled by back or an outside tap, so the
     * OK button is the only way out.
     */
    private void showSuccessVIPPopup(boolean isPurchase) {
        vip_success_popup = new Dialog(this);
        Window window  = vip_success_popup.getWindow();
        // requestFeature must come before setContentView, because Android rejects feature requests
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_success_popup_bg));
        window.setBackgroundDrawableResource(R.drawable.vip_success_popup_bg);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        vip_success_popup.setCancelable(false);
        vip_success_popup.setCanceledOnTouchOutside(false);
        vip_success_popup.setContentView(R.layout.pupup_vip_success);
        vip_success_popup.show();
        // The width is set after show, once the content view exists: the screen width minus 20dp
        // on each side. For example, at 1080px and 3x density, 1080 − 60 × 2 = 960px.
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int screen_width = deviceWidth - getPxFromDip(SelectedSubscriptionActivity.this, 20) * 2;
        View viewV = vip_success_popup.findViewById(R.id.parent_vip_success);
        viewV.getLayoutParams().width = screen_width;
        int pr_color = AppUtils.getObvomexPrimaryColorCms(SelectedSubscriptionActivity.this);
        TextView ok_button = (TextView) vip_success_popup.findViewById(R.id.d_ok_button);
        ImageView vip_ckecked_logo = vip_success_popup.findViewById(R.id.vip_ckecked_logo);

        TextView title = vip_success_popup.findViewById(R.id.d_confirm_title);
        TextView desc = vip_success_popup.findViewById(R.id.d_confirm_desc);
        vip_ckecked_logo.setColorFilter(pr_color);
        setviewBackgroundTheme(SelectedSubscriptionActivity.this, ok_button, 0, 0, 0, 0, pr_color);
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // For a purchase by a fixed-price user who cannot yet access content, the title and
        // description switch to the purchase-successful text with the plan's fixed start date. All
        // other cases keep the layout's text.
        if(isPurchase) {
            if (mainUser != null && mainUser.isFixed_price_subscription() && !mainUser.isCan_access_content()) {
                title.setText(getString(R.string.text_purchase_successfull));
                desc.setText(getString(R.string.subcription_will_began_on, packagePlans.getFixed_period_start_date()));
            }
        }
            // OK closes the popup, broadcasts user_vip_purchase_success app-wide, returns
            // RESULT_OK to the caller and finishes the activity.
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vip_success_popup.dismiss();
                    getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
                    setResult(RESULT_OK);
                    finish();
                }
            });
    }





}
