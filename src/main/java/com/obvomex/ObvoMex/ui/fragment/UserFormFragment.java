/*
 * Android fragment that shows either the sign-in form or the registration form and runs every way
 * of authenticating from it: username or email with password, Facebook SDK login, a web-based
 * Facebook flow that returns JSON, and Apple sign-in through a separate activity. The EXTRA_STATE
 * argument picks the form. onCreate registers the Facebook callback and loads the country/state
 * table, and onCreateView binds, themes and shows or hides views from AppSession and AppUtils
 * feature flags. Every login or registration path builds a request with RequestBuilder, sends it
 * through RestContext and passes the result to onResponseRegister, which shows errors, or stores
 * the user, sends analytics and hands the user to the UserFormDelegate. The last login type and
 * its credentials (loginType, fbToken, fbId, mainFsdBean, appleLoginData) are kept so that a "log
 * out of all devices" retry can repeat the same login.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen.MainFsdBean;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.enums.LoginType;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppleLoginActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FacebookLoginLinkinParkActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ArrayUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PurchaseUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;
import com.obvomex.permissionhelper.helper.PermissionHelper;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself implements the click, checkbox, editor-action, Facebook login, Graph request
 * and dropdown-selection callbacks, so every view and SDK registers `this` as its listener.
 * onClick, onCheckedChanged and onDropDownObjectSelected therefore tell events apart by view id or
 * identity.
 */
public class UserFormFragment extends BaseFragment
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener,
        FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback,
        GoogleApiClient.OnConnectionFailedListener,
        MultipleSelectedDropDownListLable.SingleObjectSelectionListener
{

    private static final String TAG = "UserFormFragment";
    /**
     * Key that mApiListaner passes to addSubscription in its init(), so API results tagged with it
     * reach onAPIResult while the listener is registered between onStart and onStop.
     */
    private static final String TAG_ADD_NEW_USER = "user_form_new_user";

    /**
     * Values of the EXTRA_STATE argument. When the argument is missing, setTitle and setFormLayout
     * both fall back to STATE_REGISTER_FORM, so the register form is the default.
     */
    public static final int STATE_LOGIN_FORM = 0;
    public static final int STATE_REGISTER_FORM = 1;
    /**
     * Request code for FacebookLoginLinkinParkActivity. onActivityResult reads that activity's
     * JSON result from its "url" extra. Apple sign-in uses the literal 1020 instead, and any other
     * code goes to the Facebook SDK callback manager.
     */
    private static final int FSD_REQUEST_CODE_FOR_JSON = 1111;


    /**
     * Argument keys read through getArgument. EXTRA_EMAIL, EXTRA_GENDER, EXTRA_BIRTHDAY and
     * EXTRA_LOCATION prefill the register form in setFormLayout. EXTRA_TITLE replaces the header
     * title in setTitle, and EXTRA_FORM_BUTTON_TEXT replaces the register button label.
     */
    public static final String EXTRA_IS_FACEBOOK = "userform_is_facebook";
    public static final String EXTRA_STATE = "userform_state";
    public static final String EXTRA_TITLE = "user_form_title";
    public static final String EXTRA_FORM_BUTTON_TEXT = "user_form_button_text";
    public static final String EXTRA_EMAIL = "userform_email";
    public static final String EXTRA_GENDER = "userform_gender";
    public static final String EXTRA_BIRTHDAY = "userform_birthday";
    public static final String EXTRA_LOCATION = "userform_location";
    /**
     * When this boolean argument is true, onCreateView shows the "already have an account" row,
     * and its login link calls onLoginRequested on the delegate.
     */
    public static final String EXTRA_LOGIN_OPTION_ON_REGISTER = "show_login_option_on_register";
    private LinearLayout llMobileNo;
    /**
     * Created in onCreateView on the main thread. onResponseRegister uses it to post
     * boradcastNewUser 1500 ms after a new registration.
     */
    private Handler mHandler;

    /**
     * Location input backed by mPlaceAutoCompleteAdapter. It is shown only when user location is
     * enabled, and its text is sent lowercased during validation but unchanged in the real
     * registration request.
     */
    private AutoCompleteTextView etRegisterLocation;
    private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;



    /**
     * Labels under the username, name and location fields. setFormLayout swaps the username and
     * name texts depending on whether real names are required.
     */
    private TextView textViewExposeInfoUserName;


    private TextView textViewExposeInfoName;


    private TextView textViewExposeInfoLocation;


    /**
     * Mirrors the additional-policy checkbox. It changes only in onCheckedChanged, gates the
     * register button when the policy is required, and registerUser sends it as the string "true"
     * or "false".
     */
    private boolean isAdditionalChecked;


    /**
     * Mirrors the email opt-in checkbox in the same way as isAdditionalChecked and is sent as a
     * "true"/"false" string when the opt-in box is shown.
     */
    private boolean isEmailOptinChecked;


    private Toolbar toolbar;


    private TextView fb_login_help_text;


    /**
     * Access token from the last Facebook SDK login. It is kept with fbId so logoutFromAllDevices
     * can call loginWithFacebook again.
     */
    private String fbToken;


    /**
     * Facebook user id from the same login. onResponseRegister stores it in app prefs and passes
     * it to isNotUpdatedProfile.
     */
    private String fbId;


    private TextView tvRequiredField;


    private TextView tvTerms;


    private TextView tvPrivacy;


    private TextView tvContact;

    private LinearLayout llFbOrText;

    /**
     * Shipping country and state pickers. Choosing a country in btCountry fills btState with that
     * country's sorted states through onDropDownObjectSelected.
     */
    private MultipleSelectedDropDownListLable btCountry;

    private MultipleSelectedDropDownListLable btState;

    private EditText etCity;

    private EditText etAddress;

    private EditText etZip;


    /**
     * Phone number field registered with countryCodePicker. Its length limit is recomputed after
     * every edit from the selected country's example number.
     */
    private EditText ccpPhoneNumber;


    private View countryCodeLine;





    private TextView tvTermsAndPolicies;


    private TextView btnFacebookConnect;


    private TextView btnFacebookConnectLogin;

    /**
     * The auto-update-location info tooltip and whether it is showing. The info button toggles it,
     * and the onDisplay and onHide callbacks keep this flag and isBlockedScrollView in step.
     */
    private ViewTooltip.TooltipView tooltipView;
    private boolean isToopTipVisible = false;
    private CountryCodePicker countryCodePicker = null;
    /**
     * Set when a Facebook button is tapped. It decides whether an SDK LoginResult signs in with
     * the token or only prefills the form through a Graph request. onResponseRegister also reads
     * it to choose analytics labels and profile-completion routing, and it is cleared on some of
     * those paths.
     */
    private boolean isFacebookButtonClicked = false;
    /**
     * Mirrors the auto_update_location checkbox. Both registration paths send it as the
     * auto-update-location flag.
     */
    private boolean isUpdateAutoLocationEnabled = false;
    /**
     * Private communities hide all Facebook entry points and the "or" divider, and others show
     * them. The Constants flag branch then hides them again whatever the earlier branch did, shows
     * the register/forgot row with only Forgot Password, and shows the contact link in the primary
     * color. musikHubCheck runs last, so an SSO community can still hide that row completely.
     */
    private void setPrivateCommunityFacebookVisibilty() {
        if (AppUtils.isPrivateCommunity()){
            btnFacebookConnectLayout.setVisibility(View.GONE);
            btnLoginFacebookConnect.setVisibility(View.GONE);
            llFbOrText.setVisibility(View.GONE);
        }else {
            btnFacebookConnectLayout.setVisibility(View.VISIBLE);
            btnLoginFacebookConnect.setVisibility(View.VISIBLE);
            llFbOrText.setVisibility(View.VISIBLE);
        }
        // Runs after the private-community block, so for the Facebook views this flag overrides
        // it.
        if (Constants.IS_MLBPAA){
            hideRegisterAndForgotPass();
            // Guarded against the row not being bound. tvRegisterNow and tvForgotPassword are read
            // inside the guard because they are bound in the same onCreateView pass, before this
            // method is first called.
            if (register_forgot_pass_layout != null){
                register_forgot_pass_layout.setVisibility(View.VISIBLE);
                tvRegisterNow.setVisibility(View.GONE);
                tvForgotPassword.setVisibility(View.VISIBLE);
            }
            tvContact.setVisibility(View.VISIBLE);
            tvContact.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        }
        musikHubCheck();
    }
    /**
     * Shows the Apple button for the current form only when Apple login is enabled in the client
     * settings and neither the Constants flag, SSO nor a private community hides it. The other
     * form's container is always gone. It reads formState, so it must run after setTitle has set
     * it; before that formState is 0, which is the login state. Example: enabled, not hidden,
     * formState 1 shows only the register container.
     */
    private void setAppleLoginVisibility(View view){
        boolean isAppleLoginEnabled = AppSession.getInstance().getObvoMexClient().getAppleLoginSettings().isEnabled();
        boolean hideAppleLoginButton = Constants.IS_MLBPAA || AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso() || AppUtils.isPrivateCommunity();
        view.findViewById(R.id.ll_apple_register_button_container).setVisibility(hideAppleLoginButton || !isAppleLoginEnabled || formState != STATE_REGISTER_FORM ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_apple_login_button_container).setVisibility(hideAppleLoginButton || !isAppleLoginEnabled || formState != STATE_LOGIN_FORM ? View.GONE : View.VISIBLE);
        // The click listener is attached to the current form's button whenever Apple login is
        // enabled, even if the container was hidden above. onClick sends both ids to
        // initiateAppleLogin.
        if (isAppleLoginEnabled){
            if (formState == STATE_LOGIN_FORM){
                view.findViewById(R.id.ll_apple_login_button).setOnClickListener(this);
            }else {
                view.findViewById(R.id.ll_apple_register_button).setOnClickListener(this);
            }
        }
    }
    /**
     * When the session client exists and enables SSO, hides the Facebook entries and the whole
     * register/forgot row with both of its links. The client is null-checked before the flag is
     * read.
     */
    private void musikHubCheck(){
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso()){
            hideRegisterAndForgotPass();
            if (register_forgot_pass_layout != null){
                register_forgot_pass_layout.setVisibility(View.GONE);
                tvRegisterNow.setVisibility(View.GONE);
                tvForgotPassword.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Despite the name, only the "or" divider and the two Facebook buttons are hidden here.
     * Callers change the register/forgot row themselves.
     */
    private void hideRegisterAndForgotPass(){
        llFbOrText.setVisibility(View.GONE);
        btnFacebookConnectLayout.setVisibility(View.GONE);
        btnLoginFacebookConnect.setVisibility(View.GONE);
    }

    /**
     * Sets the starting state of the register button and the two consent checkboxes from
     * staticPagesResponse. If either box is required, the button starts dimmed to 50% and
     * unclickable, and onCheckedChanged makes it usable again once the required boxes are ticked.
     * onCreateView calls this before the default-checked setChecked calls, so those calls pass
     * through onCheckedChanged and recompute the button.
     */
    void manageCheckBoxsAndButton()
    {
        if (staticPagesResponse != null && (staticPagesResponse.isAdditional_policy_required() || staticPagesResponse.isOptin_text_required()))
        {
            // Both the label and its container are made unclickable, because each has its own
            // click listener that leads to registration.
            layRegister.setAlpha(0.5f);
            btnRegister.setClickable(false);
            layRegister.setClickable(false);
        }
        else
        {
            layRegister.setAlpha(1.0f);
            btnRegister.setClickable(true);
            layRegister.setClickable(true);
        }
        // The additional-policy box appears only when the server asks to show it and gives
        // non-blank text. The text is parsed as HTML so it can contain links.
        if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_show()
                && !StringUtils.isBlank(staticPagesResponse.getAdditional_policy_text()))
        {

            checkboxAdditionalPolicy.setVisibility(View.VISIBLE);
            // The single-argument Html.fromHtml is used below API 24, where the overload with
            // FROM_HTML_MODE_COMPACT does not exist.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text()));
            }
            else
            {
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text(), Html.FROM_HTML_MODE_COMPACT));
            }

            // LinkMovementMethod makes the anchors in the parsed policy HTML respond to taps
            // inside the checkbox label.
            checkboxAdditionalPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            stripUnderlines(checkboxAdditionalPolicy);
        }
        else
        {
            checkboxAdditionalPolicy.setVisibility(View.GONE);
        }

        // The opt-in box follows the same show-and-non-blank rule as the policy box, using the
        // server's email opt-in text.
        if (staticPagesResponse != null && staticPagesResponse.isOptin_text_show()
                && !StringUtils.isBlank(staticPagesResponse.getEmail_optin_text()))
        {
            checkboxEmailOption.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                // If HTML parsing throws, the raw opt-in text is set instead, so the checkbox
                // still shows its message with the markup visible. A failure in that fallback is
                // only logged.
                try
                {
                    checkboxEmailOption.setText(Html.fromHtml(staticPagesResponse.getEmail_optin_text()));
                }
                catch (Exception e)
                {
                    try
                    {
                        checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    checkboxEmailOption.setText(Html.fromHtml(staticPagesResponse.getEmail_optin_text(), Html.FROM_HTML_MODE_COMPACT));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        else
        {
            checkboxEmailOption.setVisibility(View.GONE);
        }

        // The extra margin view is shown only when the opt-in box appears without the policy box
        // above it.
        if (staticPagesResponse != null && !staticPagesResponse.isAdditional_policy_show() && staticPagesResponse.isOptin_text_show())
        {
            marginView.setVisibility(View.VISIBLE);
        }
        else
        {
            marginView.setVisibility(View.GONE);
        }
    }


    /**
     * Dropdown-style labels used as pickers. Gender is read back with getDatePickerValve, and
     * birthdate with getRequestDatePickerValve for the request value.
     */
    private MultipleSelectedDropDownListLable btnBirthdate;


    private MultipleSelectedDropDownListLable btnGender;


    private View marginView;

    /**
     * Info icon inside the password field. It is shown only when strong passwords are active, and
     * tapping it shows the password rule message.
     */
    private ImageView password_info_icon;


    private EditText etRegisterPassword;


    private EditText etRegisterUsername;


    private EditText etRegisterEmail;


    private EditText etLastName;

    private EditText etFirstName;


    /**
     * Register button container and its text. Both are click targets for registration, and the
     * consent logic dims and disables them together.
     */
    private RelativeLayout layRegister;


    private TextView btnRegister;


    private EditText etLoginPassword;


    private EditText etLoginUserNameOrEmail;


    private RelativeLayout layLogin;


    private TextView btnLogin;

    /**
     * Row holding the Register Now and Forgot Password links. The flag and SSO branches show or
     * hide it as a whole.
     */
    private RelativeLayout register_forgot_pass_layout;
    private RelativeLayout btnFacebookConnectLayout;
    private RelativeLayout btnLoginFacebookConnect;

    private TextView tvRegisterNow;

    private TextView tvForgotPassword;


    private LinearLayout registerLayout;


    private LinearLayout loginLayout;

    private LinearLayout birthGenderLayout;

    /**
     * Consent and option checkboxes. The first three have this fragment as their checked-change
     * listener; the daily digest box is only read when registering.
     */
    private CheckBox checkboxEmailOption;


    private CheckBox auto_update_location;


    private CheckBox checkboxAdditionalPolicy;

    /**
     * Container that DynamicProfileFieldManager fills with extra server-defined profile fields on
     * the register form. Registration reads values from it only when it has children.
     */
    private LinearLayout dynamicFieldLayout;

    private LinearLayout facebookConnectLinear;
    private LinearLayout facebookConnectRegisterLinear;

    private CheckBox checkBoxDailyDigest;


    /**
     * Which login path ran last. logoutFromAllDevices switches on it to repeat that login after
     * tokens are removed. It stays null until a login button is tapped.
     */
    private LoginType loginType;


    /**
     * Last web Facebook result. loginWithFSD stores it so the same login can be sent again after
     * logging out of other devices.
     */
    private MainFsdBean mainFsdBean;


    /**
     * Extras returned by AppleLoginActivity, kept for the same retry through hitAppleLoginAPI.
     */
    private Bundle appleLoginData;

    /**
     * Consent and legal-page settings read from AppSession in onCreateView. It may be null: then
     * no checkbox is required, both boxes stay hidden, and the bundled fallback links are opened.
     */
    private StaticPagesResponse staticPagesResponse;


    /**
     * Owner notified about navigation requests and the signed-in user. onAttach always assigns it,
     * falling back to UserFormDelegate.NULL, and onDetach resets it to NULL, so calls on it need
     * no null check.
     */
    private UserFormDelegate mDelegate;

    /**
     * Passes Facebook SDK activity results back to this fragment's FacebookCallback methods. It is
     * created and registered in onCreate, before any login can start.
     */
    private CallbackManager facebookCallBackManager;

    /**
     * Callbacks to the hosting parent fragment or activity. NULL is a do-nothing implementation
     * used when neither host implements the interface and after detach.
     */
    public interface UserFormDelegate {

        UserFormDelegate NULL = new UserFormDelegate() {

            @Override
            public void onRegisterRequested() {

            }

            @Override
            public void onForgotPaswordRequested() {

            }

            @Override
            public void onRetriveNewUser(MainUser user) {

            }

            @Override
            public void onLoginRequested() {

            }
        };

        public void onRegisterRequested();

        public void onForgotPaswordRequested();

        public void onRetriveNewUser(MainUser user);

        public void onLoginRequested();
    }

    /**
     * Form being shown, set from EXTRA_STATE in setTitle. The Apple button setup,
     * onResponseRegister and attachAmplitudeAnalytics read it to tell registration from login.
     */
    private int formState;
    /**
     * True while the tooltip is shown. The scroll view's touch listener returns it, so touches are
     * consumed and the form cannot scroll while the tooltip is open.
     */
    private boolean isBlockedScrollView = false;


    /**
     * Sends a local broadcast announcing a new registration. onResponseRegister posts it on
     * mHandler with a 1500 ms delay, through the application's context, as the activity may be
     * finished by then.
     */
    private Runnable boradcastNewUser = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent("com.obvomex.Obvomex.newUserRegistered");
            LocalBroadcastManager.getInstance(AppDelegate.getInstance().getContext()).sendBroadcast(intent);
        }
    };

    /**
     * A parent fragment that implements UserFormDelegate takes priority over the activity. If
     * neither implements it, the no-op NULL delegate is used.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() instanceof UserFormDelegate) {
            mDelegate = (UserFormDelegate) getParentFragment();
        } else if (getActivity() instanceof UserFormDelegate) {
            mDelegate = (UserFormDelegate) getActivity();
        } else {
            mDelegate = UserFormDelegate.NULL;
        }

    }

    /**
     * Inflates, themes and wires the form. The order of calls matters: setFormLayout and setTitle
     * must come before setAppleLoginVisibility, which reads formState, and
     * manageCheckBoxsAndButton must come before the default-check calls. Most visibility comes
     * from AppUtils feature flags and the session's client config.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_userform, container, false);
        // Installs the toolbar on the host activity. HomeActivity also hides its home button here,
        // and again in onCreateOptionsMenu.
        toolbar = AppUtils.addToolBar(getBaseActivity());
        ActionBarUtils.show(getBaseActivity());
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
        if (getBaseActivity() instanceof HomeActivity) {
            ((HomeActivity) getBaseActivity()).goneHomeButtonVisibility();
        }
        mHandler = new Handler();

        textViewExposeInfoUserName = (TextView) view.findViewById(R.id.username_expose_lable);

        textViewExposeInfoName = (TextView) view.findViewById(R.id.firstname_expose_lable);
        textViewExposeInfoLocation = (TextView) view.findViewById(R.id.location_expose_lable);
        // Cached once. Later consent checks and link handlers all read this field rather than the
        // session.
        staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();


        etRegisterUsername = (EditText) view.findViewById(R.id.etRegisterUsername);

        // Each input's background is tinted with the community's primary color using SRC_ATOP,
        // which keeps the drawable's shape and replaces its color.
        etRegisterUsername.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        etRegisterEmail = (EditText) view.findViewById(R.id.etRegisterEmail);

        etRegisterEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etFirstName = (EditText) view.findViewById(R.id.mRegisteruser_firstname);

        etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        etLastName = (EditText) view.findViewById(R.id.mRegisteruser_lastname);

        etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        register_forgot_pass_layout = (RelativeLayout) view.findViewById(R.id.register_forgot_pass_layout);
        btnBirthdate = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnBirthdate);
        btnGender = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnGender);

        checkboxEmailOption = (CheckBox) view.findViewById(R.id.email_option_checkbox);

        // The checkbox tint list is built from the primary color and the platform darker gray. The
        // same pattern is repeated for every checkbox in the form.
        CompoundButtonCompat.setButtonTintList(checkboxEmailOption, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        auto_update_location = view.findViewById(R.id.auto_update_location);
        CompoundButtonCompat.setButtonTintList(auto_update_location, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        checkBoxDailyDigest = view.findViewById(R.id.opt_receive_daily_digest);

        CompoundButtonCompat.setButtonTintList(checkBoxDailyDigest, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        AppCompatImageView infoBtn = (AppCompatImageView) view.findViewById(R.id.infoBtn);

        // Returning true consumes touch events on the scroll view, which blocks scrolling while
        // isBlockedScrollView is set.
        view.findViewById(R.id.userFormScroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isBlockedScrollView;
            }
        });

        // Toggles the tooltip. The first tap builds one below the info button that does not
        // auto-hide, and a second tap closes it at once and unblocks scrolling. Tapping the
        // tooltip itself hides it through clickToHide, which runs onHide and resets both flags.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isToopTipVisible) {
                    // This local `view` shadows the fragment root. From here on it is the inflated
                    // tooltip content.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_update_location_popup, container, false);

                    tooltipView = ViewTooltip.on(infoBtn)
                            .autoHide(false, 1000)
                            .corner(6)
                            .customView(view)
                            .position(ViewTooltip.Position.BOTTOM)
                            .align(ViewTooltip.ALIGN.END)
                            .textSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                            .clickToHide(true)
                            .distanceWithView(10)
                            .shadowColor(Color.parseColor("#b4b6ba"))
                            .textColor(Color.BLACK)
                            .textTypeFace(Typeface.createFromAsset(getBaseActivity().getAssets(), "font/Roboto-Regular.ttf"))
                            .border(Color.parseColor("#266c1884"), 1)
                            .color(Color.WHITE)
                            .withShadow(true)
                            .onDisplay(new ViewTooltip.ListenerDisplay() {
                                @Override
                                public void onDisplay(View view) {
                                    isToopTipVisible = true;
                                    isBlockedScrollView = true;
                                }
                            })
                            .onHide(new ViewTooltip.ListenerHide() {
                                @Override
                                public void onHide(View view) {
                                    isToopTipVisible = false;
                                    isBlockedScrollView = false;
                                }
                            })
                            .show();

                    // Applies to the tooltip content view inflated above, not to the fragment
                    // root.
                    view.setNestedScrollingEnabled(false);
                }else {
                    isToopTipVisible = false;
                    tooltipView.closeNow();
                    isBlockedScrollView = false;
                }


            }
        });

        // The daily digest box appears only when the community enables the digest, gives a
        // non-empty label and asks for it at registration. The label is trimmed before display.
        // registerUser always sends the box's checked state, which stays false while the box is
        // hidden.
        if (AppSession.getInstance() != null && AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().isDaily_digest_enabled()) {
            if (!TextUtils.isEmpty(AppSession.getInstance().getCommunity().getDaily_digest_option_label()) && AppSession.getInstance().getCommunity().isShow_daily_digest_option_on_reg()) {
                checkBoxDailyDigest.setText(AppSession.getInstance().getCommunity().getDaily_digest_option_label().trim());
                checkBoxDailyDigest.setVisibility(View.VISIBLE);
            }else {
                checkBoxDailyDigest.setVisibility(View.GONE);
            }
        }else {
            checkBoxDailyDigest.setVisibility(View.GONE);
        }

        checkboxAdditionalPolicy = (CheckBox) view.findViewById(R.id.additional_policy_checkbox);

        checkboxAdditionalPolicy.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));

        CompoundButtonCompat.setButtonTintList(checkboxAdditionalPolicy, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        marginView = view.findViewById(R.id.add_margin);

        // Consent text uses the email field's hint colors, so it looks like placeholder text
        // rather than input.
        checkboxEmailOption.setTextColor(etRegisterEmail.getHintTextColors());
        checkboxAdditionalPolicy.setTextColor(etRegisterEmail.getHintTextColors());

        etRegisterLocation = (AutoCompleteTextView) view.findViewById(R.id.etRegisterLocation);

        etRegisterLocation.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(), etRegisterLocation);
        etRegisterPassword = (EditText) view.findViewById(R.id.etRegisterPassword);

        etRegisterPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        layRegister = (RelativeLayout) view.findViewById(R.id.btnRegister);

        layRegister.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon = (ImageView) view.findViewById(R.id.password_policy_buttton);

        password_info_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon.setOnClickListener(this);
        // With strong passwords active, the info icon sits over the password field, so the field's
        // right padding is replaced with a dimension resource and typed text stays clear of the
        // icon.
        if (AppUtils.isStrongPasswordActive()) {
            password_info_icon.setVisibility(View.VISIBLE);
            int px_add = getResources().getDimensionPixelSize(R.dimen.right_padding_password_field);

            etRegisterPassword.setPadding(etRegisterPassword.getPaddingLeft(), etRegisterPassword.getPaddingTop(), px_add, etRegisterPassword.getPaddingBottom());
        }
        btnRegister = (TextView) view.findViewById(R.id.register);
        // Argument text wins. Otherwise private communities get the plain register label and
        // others the "get started" label.
        if (getArguments() != null && getArguments().containsKey(EXTRA_FORM_BUTTON_TEXT)) {
            btnRegister.setText((CharSequence) getArgument(EXTRA_FORM_BUTTON_TEXT));
        } else {
            if (AppUtils.isPrivateCommunity()){
                btnRegister.setText(getString(R.string.text_register)
                );
            }else{
                btnRegister.setText(getString(R.string.button_register_getstarted));
            }
        }

        tvRequiredField = (TextView) view.findViewById(R.id.tvRequiredField);

        tvTerms = (TextView) view.findViewById(R.id.tvTerms1);

        tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);

        tvContact = (TextView) view.findViewById(R.id.tvContact);

        btnFacebookConnect = (TextView) view.findViewById(R.id.btnFacebookConnect);

        btnFacebookConnectLayout = (RelativeLayout) view.findViewById(R.id.btnFacebookConnectLayout);
        btnLoginFacebookConnect = (RelativeLayout) view.findViewById(R.id.btnLoginFacebookConnectLayout);

        llFbOrText = (LinearLayout) view.findViewById(R.id.ll_fb_or_container);

        btCountry = (MultipleSelectedDropDownListLable) view.findViewById(R.id.bt_shipping_country);

        btState = (MultipleSelectedDropDownListLable) view.findViewById(R.id.bt_shipping_state);

        etCity = (EditText) view.findViewById(R.id.et_shipping_city);

        etAddress = (EditText) view.findViewById(R.id.et_shipping_address);

        etZip = (EditText) view.findViewById(R.id.et_shipping_zip);

        RobotoMediumTextView shippingHeader = view.findViewById(R.id.shipping_header);
        // Header wording depends on whether the shipping address is mandatory. The whole shipping
        // section is hidden when the client does not show it, and registration then skips it.
        shippingHeader.setText(getString(AppUtils.isShippingAddressMandatory() ? R.string.hint_shipping_address_mandatory : R.string.hint_shipping_address));

        LinearLayout shippingLayout = view.findViewById(R.id.ll_shipping_layout);
        shippingLayout.setVisibility(AppUtils.isShowShippingAddress() ? View.VISIBLE : View.GONE);

        btCountry.setHintText(getString(R.string.hint_country));
        btState.setHintText(getString(R.string.hint_state));
        btCountry.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btState.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        etCity.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etAddress.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etZip.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        // Needs hashMapCountryState, which onCreate fills through initCountryStateData before the
        // view is created.
        setupCountryStateData();
        countryCodePicker = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ccp);
        // Changing the country clears the number, so digits typed for one country's format are not
        // validated against another.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                ccpPhoneNumber.setText("");
            }
        });

        // Only the picker dialog title is replaced with fixed text. The search hint and no-result
        // texts return null.
        CountryCodePicker.CustomDialogTextProvider textProvider = new CountryCodePicker.CustomDialogTextProvider() {
            @Override
            public String getCCPDialogTitle(CountryCodePicker.Language language, String defaultContent) {
                return "Select a country code";
            }

            @Override
            public String getCCPDialogSearchHintText(CountryCodePicker.Language language, String defaultContent) {
                return null;
            }

            @Override
            public String getCCPDialogNoResultACK(CountryCodePicker.Language language, String defaultContent) {
                return null;
            }



        };

        countryCodePicker.setCustomDialogTextProvider(textProvider);
        countryCodeLine = view.findViewById(R.id.countryCodeLine);
        countryCodeLine.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        ccpPhoneNumber = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ccpPhoneNumber);
        ccpPhoneNumber.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        // Links the number field to the picker, so registration can validate the number against
        // the selected country through setMobileNumberOnReg.
        countryCodePicker.registerCarrierNumberEditText(ccpPhoneNumber);
        ccpPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("####ca", "222");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the maximum length after each edit, posted with zero delay so it runs
                // after the current text-change dispatch has finished. The limit counts the
                // formatting symbols now present plus the digit length of the country's example
                // national number. Example: "12 34-5" has 5 digits and 7 characters, so 2 symbols;
                // an example number of 10 digits gives a limit of 12.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int digitsCount = editable.toString().replaceAll("[^0-9]", "").length();
                        // The digit cap is the length of the national part of libphonenumber's
                        // example number for the selected region code.
                        int maxNationalPhoneLength = String.valueOf(PhoneNumberUtil.createInstance(getActivity())
                                .getExampleNumber(countryCodePicker.getSelectedCountryNameCode()).getNationalNumber()).length();

                        int symbolsCount = editable.toString().length() - digitsCount;
                        ccpPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(symbolsCount + maxNationalPhoneLength)});
                    }
                }, 0);
            }
        });

        etLoginUserNameOrEmail = (EditText) view.findViewById(R.id.etLoginUserNameOrEmail);

        etLoginUserNameOrEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etLoginPassword = (EditText) view.findViewById(R.id.etLoginPassword);

        etLoginPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        btnLogin = (TextView) view.findViewById(R.id.login);

        tvTermsAndPolicies = (TextView) view.findViewById(R.id.tvTermsAndPolicies);

        // Despite the variable names, these are the privacy policy and terms labels placed into
        // the terms sentence. setTermsNConditionText later finds them by their text to attach
        // links.
        String likeText = getString(R.string.text_privacy_policy);
        String dislikeText = getString(R.string.label_terms_of_use);
        tvTermsAndPolicies.setText(getString(R.string.text_terms_services, likeText, dislikeText));
        tvTermsAndPolicies.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));

        layLogin = (RelativeLayout) view.findViewById(R.id.btnLogin);

        layLogin.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);

        registerLayout = (LinearLayout) view.findViewById(R.id.registerLayout);
        birthGenderLayout = (LinearLayout) view.findViewById(R.id.birth_gender_layout);
        loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);

        llMobileNo = (LinearLayout) view.findViewById(R.id.llMobileNo);
        tvRegisterNow = (TextView) view.findViewById(R.id.tvRegisterNow);

        facebookConnectLinear = (LinearLayout) view.findViewById(R.id.facebookConnectLinear);
        facebookConnectRegisterLinear = (LinearLayout) view.findViewById(R.id.facebookConnectRegisterLinear);

        btnFacebookConnectLogin = (TextView) view.findViewById(R.id.btnLoginFacebookConnect);

        fb_login_help_text = (TextView) view.findViewById(R.id.fb_login_help_text);
        // Called after every Facebook, register and contact view above has been bound, because the
        // method and musikHubCheck touch all of them.
        setPrivateCommunityFacebookVisibilty();

        if (AppUtils.isPrivateCommunity()){
            fb_login_help_text.setGravity(Gravity.LEFT);
        }else {
            fb_login_help_text.setGravity(Gravity.CENTER);
        }

        // Each optional register field follows its AppUtils enable flag. Hidden fields are also
        // skipped when the request is built.
        if (AppUtils.isUserLocationEnable()) {
            etRegisterLocation.setVisibility(View.VISIBLE);
            textViewExposeInfoLocation.setVisibility(View.VISIBLE);
        } else {
            etRegisterLocation.setVisibility(View.GONE);
            textViewExposeInfoLocation.setVisibility(View.GONE);

        }
        if (AppUtils.isMobileNoOnRegistration()) {
            llMobileNo.setVisibility(View.VISIBLE);
        } else {
            llMobileNo.setVisibility(View.GONE);
        }

        if (AppUtils.isUserDOBEnable()) {
            btnBirthdate.setVisibility(View.VISIBLE);
        } else {
            btnBirthdate.setVisibility(View.GONE);

        }
        if (AppUtils.isUserGenderEnable()) {
            btnGender.setVisibility(View.VISIBLE);
        } else {
            btnGender.setVisibility(View.GONE);

        }
        // With both birthdate and gender the row has weight sum 2. With only one of them the sum
        // is 1, so that field fills the row, and a lone birthdate also has its margins zeroed.
        if (AppUtils.isUserGenderEnable() && AppUtils.isUserDOBEnable()) {
            birthGenderLayout.setWeightSum(2);
        } else {
            birthGenderLayout.setWeightSum(1);
            if (AppUtils.isUserDOBEnable()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnBirthdate.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        }
        dynamicFieldLayout = (LinearLayout) view.findViewById(R.id.dynamic_fields_layout);
        setFormLayout();
        setTitle();
        // The help text is made visible only for Facebook option 1 with non-blank text, but its
        // text is set in every case. Private communities then overwrite both the visibility and
        // the text.
        String fbTextHelper = AppSession.getInstance().getObvoMexClient().getFb_login_help_text();
        if (AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1 && fbTextHelper != null && !fbTextHelper.trim().equals(""))
            fb_login_help_text.setVisibility(View.VISIBLE);
        fb_login_help_text.setText(fbTextHelper);

        if (AppUtils.isPrivateCommunity()){
            fb_login_help_text.setVisibility(View.VISIBLE);
            fb_login_help_text.setText(getString(R.string.text_register_private_community));
        }

        // The login hint changes only for the two Constants flags. Otherwise the layout's default
        // hint stays.
        if (Constants.IS_MAROON5_ENABLE) {
            etLoginUserNameOrEmail.setHint(R.string.hint_login_username);
        } else if (Constants.IS_MLBPAA) {
            etLoginUserNameOrEmail.setHint(R.string.hint_login_username_mlbpaa);
        }

        // Both the text and its container are registered for register and login, and onClick maps
        // both ids to the same action.
        btnRegister.setOnClickListener(this);
        layRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvRegisterNow.setOnClickListener(this);
        btnFacebookConnectLayout.setOnClickListener(this);
        btnLoginFacebookConnect.setOnClickListener(this);
        checkboxEmailOption.setOnCheckedChangeListener(this);
        checkboxAdditionalPolicy.setOnCheckedChangeListener(this);
        auto_update_location.setOnCheckedChangeListener(this);
        // Must follow setTitle, which sets the formState this method reads.
        setAppleLoginVisibility(view);
        manageCheckBoxsAndButton();
        enableStaticPagesLink();
        setTermsNConditionText();
        etRegisterPassword.setTypeface(Typeface.DEFAULT);
        etLoginPassword.setTypeface(Typeface.DEFAULT);


        // These setChecked calls fire onCheckedChanged, which updates isEmailOptinChecked or
        // isAdditionalChecked and re-evaluates the register button.
        if (staticPagesResponse != null && staticPagesResponse.isEmail_box_checked_by_default())
        {
            checkboxEmailOption.setChecked(true);
        }

        if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_box_checked_by_default())
        {
            checkboxAdditionalPolicy.setChecked(true);
        }

        // Place suggestions for the location field. onDestroy disposes the adapter's place API.
        mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        etRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
        // The login link in the "already have an account" row is colored with the primary color
        // and sends clicks to onClick.
        if (getArguments()!=null && getArguments().containsKey(EXTRA_LOGIN_OPTION_ON_REGISTER) && getArguments().getBoolean(EXTRA_LOGIN_OPTION_ON_REGISTER)){
            view.findViewById(R.id.ll_account_already).setVisibility(View.VISIBLE);
            TextView tv_login = view.findViewById(R.id.tv_already_account_login);
            tv_login.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
            tv_login.setOnClickListener(this);
        }
        return view;
    }


    /**
     * Keeps the consent flags and the auto-location flag in step with their checkboxes, then
     * re-evaluates the register button. If both boxes are required, both must be ticked; if only
     * one is required, only that one matters; if neither is required, the button is left as it is.
     * Example: policy required, opt-in not required, policy ticked gives full opacity and a
     * clickable button whatever the opt-in state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkboxAdditionalPolicy) {
            isAdditionalChecked = isChecked;
        } else if (buttonView == checkboxEmailOption) {
            isEmailOptinChecked = isChecked;
        }

        // Turning auto-update on shows a wait dialog and asks for the current location. Without
        // fine-location permission the box is unchecked at once, which calls this method again
        // with false, and the location request is still made.
        if (buttonView == auto_update_location) {
            isUpdateAutoLocationEnabled = isChecked;
            if (isUpdateAutoLocationEnabled) {
                showProgressDialog(R.string.dialog_msg_wait);
                boolean doHaveLocationPermission = checkLocationPermission();
                if (!doHaveLocationPermission) {
                    auto_update_location.setChecked(false);
                }
                // getContext() is read when the request starts. The listener below runs later and
                // updates the checkbox and dialog from its result.
                CustomGoogleAPIClient.getInstance().getCurrentLocation(getContext(), new CustomGoogleAPIClient.LocationResultListener() {
                    @Override
                    public void onLocationResult(Location location) {
                        // With permission the box is still checked, so this setChecked(true) does
                        // not fire the listener again, because CompoundButton only notifies on a
                        // change. It also leaves the box off when permission was missing.
                        if (doHaveLocationPermission) {
                            auto_update_location.setChecked(true);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onLocationError(CustomGoogleAPIClient.LocationErrorType error) {
                        // Every handled error unchecks the box and dismisses the wait dialog. "Not
                        // available" shows a one-button message. "Not enabled" shows a message
                        // with a button that opens the system location settings. "Denied" shows
                        // nothing more.
                        switch (error) {
                            case ERROR_LOCATION_NOT_AVAILABLE:
                                auto_update_location.setChecked(false);
                                dismissProgressDialog();
                                showErrorDialog(getContext().getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg), null);
                                break;
                            case ERROR_LOCATION_NOT_ENABLED:
                                auto_update_location.setChecked(false);
                                if (getContext() != null) {
                                    showErrorDialogWithTwoButton(getContext().getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg), getString(R.string.settings_label), null, new ErrorDialogButtonClickListener() {
                                        @Override
                                        public void onButtonClick(String id, Dialog d) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                dismissProgressDialog();
                                break;
                            case ERROR_LOCATION_DENIED:
                                auto_update_location.setChecked(false);
                                dismissProgressDialog();

                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
        // Re-evaluates the register button on every checkbox change, including the location box,
        // using the two mirrored consent flags.
        if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_required() && staticPagesResponse.isOptin_text_required()) {
            if (isAdditionalChecked && isEmailOptinChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        } else if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_required()) {
            if (isAdditionalChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        } else if (staticPagesResponse != null && staticPagesResponse.isOptin_text_required()) {
            if (isEmailOptinChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        }
    }

    /**
     * Checks that ACCESS_FINE_LOCATION is already granted and returns the result; it does not
     * request the permission.
     */
    private boolean checkLocationPermission() {

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,};

        return PermissionHelper.Companion.isPermissionAvailable(requireActivity(),permissions);
    }


    /**
     * Turns the privacy and terms labels inside tvTermsAndPolicies into link spans without
     * underlines. Positions come from indexOf on the displayed text, so each label must appear
     * there exactly as in the string resource. If one is missing, indexOf returns -1 and setSpan
     * throws; the exception is caught, and spans set before it remain. Example: privacy label at
     * index 20 with 14 characters gives the span 20 to 34.
     */
    void setTermsNConditionText() {

        String displayText = (String) tvTermsAndPolicies.getText();
        SpannableString spannable = new SpannableString(displayText);
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermNConditionLayout();
            }

            // Overrides drawing only to remove the underline and keep the link color set on the
            // text view.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicyPage();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        try
        {
            int startPrivacy = displayText.indexOf(getResources().getString(R.string.text_privacy_policy));
            int endPrivacy = startPrivacy + getResources().getString(R.string.text_privacy_policy).length();

            int startTerms = displayText.indexOf(getResources().getString(R.string.label_terms_of_use));
            int endTerms = startTerms + getResources().getString(R.string.label_terms_of_use).length();

            spannable.setSpan(privacyClick, startPrivacy, endPrivacy, 0);
            spannable.setSpan(termsClick, startTerms, endTerms, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // LinkMovementMethod is required for ClickableSpan.onClick to receive taps. The spanned
        // text replaces the plain text set in onCreateView.
        tvTermsAndPolicies.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndPolicies.setText(spannable);
    }

    /**
     * Shows up-navigation and the title without the logo while the form is in front. onPause puts
     * the logo back and turns these off.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
        ActionBarUtils.showLogo(getBaseActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBarUtils.showLogo(getBaseActivity(), true);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), false);
    }

    /**
     * Hides every menu item contributed by the host, so the form has no menu actions.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }
        if (getBaseActivity() instanceof HomeActivity) {
            ((HomeActivity) getBaseActivity()).goneHomeButtonVisibility();
        }
    }


    /**
     * Registers the Facebook callback before any login button can be tapped, and loads the
     * country/state table before onCreateView sets up the pickers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookCallBackManager = com.facebook.CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallBackManager, this);

        setHasOptionsMenu(true);

        // Client id kept as a decimal string.
        mClientId = "" + AppSession.getInstance().getObvoMexClient().getId();

        initCountryStateData();

    }

    /**
     * Sets formState from EXTRA_STATE, defaulting to register, and the header title. EXTRA_TITLE,
     * if present, is used for both the toolbar and the centered title; otherwise register or login
     * wording is chosen from formState.
     */
    private void setTitle() {
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        formState = (Integer) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);

        if (getArguments().containsKey(EXTRA_TITLE)) {
            ActionBarUtils.setCustomHeaderTitle(toolbar, (String) getArgument(EXTRA_TITLE), true);
            ActionBarUtils.setCustomHeaderCenterTitle(getBaseActivity(), (String) getArgument(EXTRA_TITLE), false);
        } else {
            if (formState == STATE_REGISTER_FORM) {
                ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.title_register), true);
                ActionBarUtils.setCustomHeaderCenterTitle(getBaseActivity(), getString(R.string.title_register), false);
            } else {
                ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.text_login), false);
                ActionBarUtils.setCustomHeaderCenterTitle(getBaseActivity(), getString(R.string.text_login), true);
            }
        }
    }

    /**
     * Called from onStart with visible true unless the client's Facebook option is 2. Option 1
     * also relabels both Facebook buttons with the client's configured text. When hiding, private
     * communities reapply their own visibility and show the private-community help text instead of
     * hiding the register container.
     */
    private void setVisibiltyFacebookLoginButton(boolean visible) {
        if (visible) {
            if (AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1) {
                facebookConnectLinear.setVisibility(View.VISIBLE);
                facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
                btnFacebookConnect.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());
                btnFacebookConnectLogin.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());

            } else {
                facebookConnectLinear.setVisibility(View.VISIBLE);
                facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
            }

        } else {
            facebookConnectLinear.setVisibility(View.GONE);
            if (AppUtils.isPrivateCommunity()){
                setPrivateCommunityFacebookVisibilty();
                fb_login_help_text.setText(getString(R.string.text_register_private_community));
                fb_login_help_text.setVisibility(View.VISIBLE);
            }else {
                facebookConnectRegisterLinear.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the register or login layout. For registration it logs a screen impression, marks
     * required hints with a superscript, decides which name field gets focus and which privacy
     * labels apply, prefills values from the arguments, and builds the dynamic profile fields. It
     * reads EXTRA_STATE itself rather than using formState.
     */
    private void setFormLayout() {

        int currentState = (Integer) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);

        registerLayout.setVisibility(currentState == STATE_REGISTER_FORM ? View.VISIBLE : View.GONE);

        loginLayout.setVisibility(currentState == STATE_LOGIN_FORM ? View.VISIBLE : View.GONE);

        if (currentState == STATE_REGISTER_FORM) {
            TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.REGISTRATION);

            String email = (String) getArgument(EXTRA_EMAIL);
            String gender = (String) getArgument(EXTRA_GENDER);
            String birthday = (String) getArgument(EXTRA_BIRTHDAY);
            String location = (String) getArgument(EXTRA_LOCATION);

            // Username, email and password are always marked required on the register form. The
            // other fields are marked according to their AppUtils mandatory flags below.
            etRegisterUsername.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_username)));
            etRegisterEmail.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)));
            etRegisterPassword.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_password)));

            textViewExposeInfoName.setVisibility(View.VISIBLE);
            textViewExposeInfoUserName.setVisibility(View.VISIBLE);
            // When real names are required, the name is public and the username private, and focus
            // starts on the first name. Otherwise the labels swap and focus starts on the
            // username.
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                textViewExposeInfoName.setText(R.string.first_last_name_public);
                textViewExposeInfoUserName.setText(R.string.user_name_private);
                etFirstName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)));
                etLastName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)));
                etFirstName.requestFocus();
            } else {
                textViewExposeInfoName.setText(R.string.first_last_name_private);
                textViewExposeInfoUserName.setText(R.string.user_name_public);
                etFirstName.setHint(getString(R.string.hint_edit_profile_firstname));
                etLastName.setHint(getString(R.string.hint_edit_profile_lastname));
                etRegisterUsername.requestFocus();
            }

            if (AppUtils.isUserGenederMandatory()) {
                btnGender.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
            } else {
                btnGender.setHintText(getString(R.string.hint_register_gender));
            }

            if (AppUtils.isMobileNoOnRegMandatory()) {
                ccpPhoneNumber.setHint(AppUtils.appendSuperScript(getString(R.string.hint_ph_no)));
            } else {
                ccpPhoneNumber.setHint(getString(R.string.hint_ph_no));
            }

            if (AppUtils.isUserDOBMandatory()) {
                btnBirthdate.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
            } else {
                btnBirthdate.setHintText(getString(R.string.hint_register_birthdate));
            }
            if (AppUtils.isUserLocationMandatory()) {
                etRegisterLocation.setHint(AppUtils.appendSuperScript(getString(R.string.hint_enter_city)));
            } else {
                etRegisterLocation.setHint(getString(R.string.hint_enter_city));
            }
            // A gray asterisk followed by the "required" label, parsed as HTML.
            String starStr = "<font color=\"#999999\">*</font>";
            tvRequiredField.setText(Html.fromHtml(starStr + getString(R.string.text_required)));

            // Prefill values come from the arguments and may be null when the form was opened
            // without them.
            etRegisterEmail.setText(email);

            btnGender.setDatePickerValue(gender);

            btnBirthdate.setDatePickerValue(birthday);

            etRegisterLocation.setText(location);
            // dynamicProfileFieldManager is created only on the register form. Both registration
            // paths use it only when dynamicFieldLayout has children.
            dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldLayout, null, getContext(), true, false);
            dynamicProfileFieldManager.setUI();
        } else {
            // The login form only focuses the username-or-email field; no prefill or dynamic
            // fields apply.
            etLoginUserNameOrEmail.requestFocus();
        }

    }

    /**
     * Registers mApiListaner for as long as the fragment is started, matching the unregister in
     * onStop. The Facebook buttons are refreshed on every start.
     */
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        setVisibiltyFacebookLoginButton(AppSession.getInstance().getObvoMexClient().getFb_login_option() != 2);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();

    }

    /**
     * Sends each click by view id. Every login button records loginType before starting, so a
     * later logout-and-retry repeats the same path. Facebook option 1 uses the web flow
     * (FSD_LOGIN), and any other option uses the SDK (FACEBOOK_LOGIN).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
            case R.id.register:
                isFacebookButtonClicked = false;
                registerUserWithCheckforBirthdate();
                break;

            case R.id.tvPrivacy:
                openPrivacyPolicyPage();
                break;

            case R.id.tvTerms1:
                openTermNConditionLayout();
                break;

            case R.id.btnFacebookConnectLayout:
            case R.id.btnLoginFacebookConnectLayout:
                // Marks the next SDK LoginResult as a sign-in rather than a form prefill.
                isFacebookButtonClicked = true;
                if (AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1) {
                    loginType = LoginType.FSD_LOGIN;
                    onFacebookConnectRequestedLogin();
                }else {
                    loginType = LoginType.FACEBOOK_LOGIN;
                    onFacebookConnectRequested();
                }
                break;

            case R.id.login:
            case R.id.btnLogin:
                loginType = LoginType.USER_NAME;
                isFacebookButtonClicked = false;
                login();
                break;
            case R.id.ll_apple_register_button:
            case R.id.ll_apple_login_button:
                loginType = LoginType.APPLE_LOGIN;
                isFacebookButtonClicked = false;
                initiateAppleLogin();
                break;

            case R.id.tvForgotPassword:
                mDelegate.onForgotPaswordRequested();
                break;

            case R.id.tvRegisterNow:
                mDelegate.onRegisterRequested();
                break;
            case R.id.password_policy_buttton:
                showWarningDialog(getString(R.string.error_message_invalid_password_regx));
                break;
            case R.id.tv_already_account_login:
                mDelegate.onLoginRequested();
                break;
        }
    }
    /**
     * The result comes back in onActivityResult with request code 1020.
     */
    private void initiateAppleLogin() {
        Intent intent = new Intent(getContext(), AppleLoginActivity.class);
        startActivityForResult(intent, 1020);

    }

    /**
     * Opens the server's privacy URL when it is non-blank, otherwise the URL from string
     * resources.
     */
    private void openPrivacyPolicyPage() {
        if (staticPagesResponse != null && !StringUtils.isBlank(staticPagesResponse.getPrivacy_policy())) {
            openLink(getActivity(), staticPagesResponse.getPrivacy_policy());
        } else {
            openLink(getActivity(), getString(R.string.PRIVACY_POLICY_URL));
        }

    }
    /**
     * Both false flags and the null argument are passed to AppUtils.openUrl unchanged.
     */
    private void openLink(Context activity, String linkUrl) {
        AppUtils.openUrl(activity, linkUrl, false, false, null);
    }

    /**
     * The terms URL is checked only for null, so an empty server value is still opened.
     */
    private void openTermNConditionLayout() {
        if (staticPagesResponse != null && staticPagesResponse.getTerms_of_service() != null) {
            openLink(getActivity(), staticPagesResponse.getTerms_of_service());
        } else {
            openLink(getActivity(), getString(R.string.TERM_OF_USE_URL));
        }
    }


    /**
     * The SDK login is used in two ways. After a button tap, the access token and user id sign in
     * through loginWithFacebook. Otherwise a Graph /me request for birthday, location, email and
     * gender is sent, and onCompleted fills the register form.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult != null) {
            if (isFacebookButtonClicked) {
                showProgressDialog(R.string.dialog_msg_wait);
                fbToken = loginResult.getAccessToken().getToken();
                fbId = loginResult.getAccessToken().getUserId();

                loginWithFacebook(fbToken, fbId);
            } else {
                showProgressDialog(R.string.dialog_msg_wait);
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
                Bundle bundle = new Bundle();
                bundle.putString("fields", "birthday,location,email, gender");
                request.setParameters(bundle);
                request.executeAsync();
            }
        }
    }

    /**
     * Opens the client's web login page. The activity returns JSON in its "url" extra, handled in
     * onActivityResult under FSD_REQUEST_CODE_FOR_JSON.
     */
    public void onFacebookConnectRequestedLogin() {
        Intent intent = new Intent(getContext(), FacebookLoginLinkinParkActivity.class);
        intent.putExtra("url", AppSession.getInstance().getObvoMexClient().getFacebook_login_url());
        startActivityForResult(intent, FSD_REQUEST_CODE_FOR_JSON);
    }

    /**
     * Read permissions come from a string array resource. The SDK result comes back through
     * facebookCallBackManager in onActivityResult.
     */
    public void onFacebookConnectRequested() {
        String[] permissions = getResources().getStringArray(R.array.facebook_requested_permissions);
        LoginManager.getInstance().logInWithReadPermissions(UserFormFragment.this, ArrayUtils.from(permissions));
    }


    /**
     * Consumes key-down events for Done or IME_NULL, so that key press goes no further. Everything
     * else returns false for default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel and errors from the SDK login are only logged. No progress dialog was shown before
     * the SDK result, so there is nothing to dismiss.
     */
    @Override
    public void onCancel() {
        L.i(TAG, "user canceled facebook integration");
    }

    @Override
    public void onError(FacebookException error) {
        L.e(TAG, error);
    }


    /**
     * Unregisters mApiListaner to match onStart and hides the soft keyboard as the form leaves the
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        KeyBoard.hide(getActivity());
    }

    /**
     * Fills the register form from the Graph /me response, then logs out of the SDK, so that
     * session serves only to prefill. Missing fields become empty strings through optString, and
     * city stays null when there is no location object. A Graph error only shows a warning.
     */
    @Override
    public void onCompleted(JSONObject response, GraphResponse graphResponse) {
        dismissProgressDialog();
        if (graphResponse.getError() != null) {
            showWarning(graphResponse.getError().getErrorMessage());
        } else {

            String birthday = response.optString("birthday");
            String email = response.optString("email");
            String gender = response.optString("gender");

            JSONObject location = response.optJSONObject("location");

            String city = null;
            if (location != null) {
                city = location.optString("name");
            }
            if (StringUtils.isBlank(email)) {
            }

            if (!StringUtils.isBlank(gender)) {
                gender = gender.replace(gender.charAt(0), Character.toUpperCase(gender.charAt(0)));
            }
            etRegisterEmail.setText(email);

            btnGender.setDatePickerValue(gender);

            btnBirthdate.setDatePickerValue(birthday);

            etRegisterLocation.setText(city);
            etRegisterUsername.requestFocus();
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Resets the delegate, so callbacks that arrive after detach reach the no-op NULL
     * implementation.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = UserFormDelegate.NULL;
    }

    /**
     * Builds and sends the registration request. Setters that take a Context validate their input
     * and throw ErrorFilling; the catch dismisses the progress dialog and shows the field error.
     * Optional fields are added only when enabled and non-blank, and consent flags only when their
     * box is shown. The result goes to onResponseRegister unless the fragment is no longer alive.
     */
    private void registerUser() {

        try {
            RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
            // Names are validated only when required. Otherwise they are passed as optional values
            // that may be empty.
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                userBuilder.setFirstName(getContext(), etFirstName.getText().toString());
                userBuilder.setLastName(getContext(), etLastName.getText().toString());
            } else {
                userBuilder.setFirstNameAsOptional(etFirstName.getText().toString());
                userBuilder.setLastNameAsOptional(etLastName.getText().toString());
            }
            userBuilder.setUsername(getContext(), etRegisterUsername.getText().toString().trim());
            userBuilder.setPassword(getContext(), etRegisterPassword.getText().toString());
            if (AppUtils.isMobileNoOnRegistration()) {
                // The phone number is validated against the picker's selected country, and the
                // country's name code is sent with it.
                userBuilder.setMobileNumberOnReg(getContext(), ccpPhoneNumber.getText(), countryCodePicker);
                userBuilder.setMobileNumberCountryCode(getContext(), countryCodePicker.getSelectedCountryNameCode());
            }

            userBuilder.setEmail(getContext(), etRegisterEmail.getText().toString());

            userBuilder.setIsDailyDigestEnabled(checkBoxDailyDigest.isChecked());
            userBuilder.setAutoUpdateLocationEnabled(isUpdateAutoLocationEnabled);
            // The shipping address is sent whenever the section is shown. Whether it is mandatory
            // was already checked in registerUserWithCheckforBirthdate.
            if (AppUtils.isShowShippingAddress()) {
                userBuilder.setShippingAddress(btCountry.getSingleSelectionValue(), btState.getSingleSelectionValue(),
                        etCity.getText().toString(), etAddress.getText().toString(), etZip.getText().toString());
            }
            //SubmitOpt-in to API
            if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_show()) {
                userBuilder.setAdditionalPolicyCheck(isAdditionalChecked + "");
            }
            if (staticPagesResponse != null && staticPagesResponse.isOptin_text_show()) {
                userBuilder.setEmailOptinCheck(isEmailOptinChecked + "");
            }
            // Gender is sent as the name returned by AppUtils.getGenderName for the picker value,
            // not as the raw picker value.
            if (AppUtils.isUserGenderEnable() && !StringUtils.isBlank(btnGender.getDatePickerValve()))
                userBuilder.setGender(getContext(), AppUtils.getGenderName(getActivity(), btnGender.getDatePickerValve()));
            if (AppUtils.isUserLocationEnable() && !(etRegisterLocation.getText() == null || StringUtils.isBlank(etRegisterLocation.getText().toString()))) {
                userBuilder.setLocation(getContext(), etRegisterLocation.getText().toString());
            }
            if (AppUtils.isUserDOBEnable() && !StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
                userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve(), getActivity());
            }
            // Progress is shown before the dynamic fields are read. An ErrorFilling thrown from
            // here on is caught below, which dismisses it.
            showProgressDialog(R.string.dialog_msg_wait);
            if (dynamicFieldLayout != null && dynamicFieldLayout.getChildCount() > 0) {
                JSONObject dynamicFields = dynamicProfileFieldManager.getFilledValues(dynamicFieldLayout, userBuilder);
                if (dynamicFields != null && dynamicFields.length() > 0) {
                    userBuilder.setDynamicFieldValues(dynamicFields);
                }
            }
            userBuilder.setTimeZone(AppUtils.getTimeZone());
            KeyBoard.hide(getActivity());

            // Device id, device type and, when push is enabled, the notification token are sent
            // with every auth request in this class.
            userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            userBuilder.setDeviceType("android");

            if (AppDelegate.getInstance().isGCMEnabled()) {
                userBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            // The return value of build() is not used. RestContext receives the builder itself.
            userBuilder.build();
            RestContext.registerUserAsync(getActivity(), userBuilder,
             new OnResultListener<Response>() {

                 @Override
                 public void onResult(Response response) {

                     if (!isAlive()) {
                         return;
                     }

                     onResponseRegister(response, null, null);
                 }
             });
        } catch (ErrorFilling errorFilling) {
            dismissProgressDialog();
            getBaseActivity().showErrorMessageRegister(errorFilling);
        }
    }
    /**
     * Common result handler for every login and registration path. Failures show a dialog chosen
     * by request type, HTTP status and body, then return. On success it stores the user, syncs
     * purchases, sends analytics, then either opens profile completion or email verification and
     * finishes the activity, or hands the user to the delegate. fbId is non-null only after an SDK
     * Facebook login, and appleId carries the Apple authorization code.
     */
    private void onResponseRegister(Response response, String fbId, String appleId) {

        // Stores fbId on AppDelegate before anything else. It is null on every path except
        // loginWithFacebook.
        AppDelegate.getInstance().setFbId(fbId);

        if (!response.isSuccess()) {
            dismissProgressDialog();

            // For private communities, failures other than a UserLogin request that are either
            // UserLoginV2 or not a 401 read the response's status message as JSON. A "status"
            // value is shown directly; otherwise "errors" is parsed again and its "error" value
            // shown. If a key is found the method returns, even when nothing was shown; a parse
            // failure returns silently. If neither word occurs, handling falls through to the
            // checks below.
            if (AppUtils.isPrivateCommunity() && response.getRequestType() != RequestType.UserLogin && ( response.getRequestType() == RequestType.UserLoginV2 || (response.getHttpStatusCode() != 401))){
                try {
                    String errorMessage = response.getHttpStatusMsg();
                    if (errorMessage.contains("status")){
                        JSONObject _errorJson = new JSONObject(errorMessage);
                        if (_errorJson.has("status")){
                            String errorMsg = _errorJson.getString("status");
                            showUserWarning(errorMsg);
                        }
                        return;
                    }else if (errorMessage.contains("errors")){
                        JSONObject _errorJson = new JSONObject(errorMessage);
                        if (_errorJson.has("errors")){
                            String errorMsg = _errorJson.getString("errors");
                            JSONObject _errorJson2 = new JSONObject(errorMsg);
                            if (_errorJson2.has("error"))
                                errorMsg = _errorJson2.getString("error");
                            showUserWarning(errorMsg);
                        }
                        return;
                    }
                }catch (Exception ignored){
                    return;
                }
            }
            // Two fixed response bodies get their own messages: a 422 that rejects email login,
            // and a 401 for an account that signs in with Facebook.
            if (response.getRestError().getErrorCode() == 422 && response.getHttpStatusMsg().equals("{\"status\":\"You can not use your email to login.\"}")) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_with_email));
            } else if (response.getRestError().getErrorCode() == 401 && response.getHttpStatusMsg().equals("{\"status\":\"UsesFacebookLogin\"}")) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_invalid_user_error_facebook, getString(R.string.client_name)));
            } else if ((response.getRequestType() == RequestType.UserLogin || response.getRequestType() == RequestType.UserLoginV2) || response.getHttpStatusCode() == 403) {
                String tempErrorMsg;
                // 401 on login shows an invalid-credentials dialog whose message depends on the
                // Constants flag and SSO. Register and forgot-password buttons are added only when
                // neither the flag nor SSO is on; "try again" just closes the dialog.
                if (response.getRestError().getErrorCode() == 401) {
                    String errorMsg = getString(R.string.warning_msg_login_invalid_user_error);
                    if (Constants.IS_MLBPAA) {
                        errorMsg = getString(R.string.warning_msg_login_invalid_user_error_mlbpaa);
                    }
                    tempErrorMsg = errorMsg;
                    tempErrorMsg = AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso() ? getString(R.string.warning_msg_login_invalid_user_error_musik_hub_sso) : tempErrorMsg;

                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), tempErrorMsg, "ButtonDialogFragment");
                    if (!Constants.IS_MLBPAA) {
                        if (!(AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())) {
                            builder.addButton("register", getString(R.string.text_register_now));
                            builder.addButton("forgot_pwd", getString(R.string.text_forgot_password));
                        }

                    }
                    builder.addButton("try_again", getString(R.string.button_try_again));

                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String aTag, String aAction) {
                            switch (aAction) {

                                case "register":
                                    mDelegate.onRegisterRequested();
                                    break;

                                case "forgot_pwd":
                                    mDelegate.onForgotPaswordRequested();
                                    break;

                                case "try_again":
                                    break;
                            }
                        }
                    });
                    builder.showDialog(getBaseActivity());

                } else if (response.getRestError().getErrorCode() == 422) {
                    try {
                        JSONObject errorJson = new JSONObject(response.getRestError().getErrorMsg());
                        if (errorJson.has("user_id") && errorJson.has("status")) {
                            String userId = String.valueOf(errorJson.getInt("user_id"));
                            String message = errorJson.getString("status");
                            showLogoutDialog(userId, message);
                        } else {
                            checkIfUserIsBlock(response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        checkIfUserIsBlock(response);
                    }

                } else if (response.getRestError().getErrorCode() == 422) {
                    String errorString = response.getHttpStatusMsg();
                    String errMsg = "";
                    boolean isBlocked = false;
                    String blockedDate = null;
                    if (!StringUtils.isBlank(errorString) && errorString.contains("errors")) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            if (jsonObject.has("errors")) {
                                String errorMsg = jsonObject.getString("errors");
                                jsonObject = new JSONObject(errorMsg);
                                if (jsonObject.has("error")) {
                                    errMsg = jsonObject.getString("error");
                                }
                                if (jsonObject.has("reported_time")) {
                                    blockedDate = jsonObject.getString("reported_time");
                                    if (!(StringUtils.isBlank(blockedDate))) {
                                        if (blockedDate.equalsIgnoreCase("null"))
                                            blockedDate = null;
                                    }
                                }
                                if (jsonObject.has(SocketIOService.KEY_IS_BLOCKED)) {
                                    isBlocked = jsonObject.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                                }
                            }
                        }catch (Exception e){
                            AndroidLogger.logException(e.getMessage());
                        }

                        if (isBlocked) {
                            if (StringUtils.isBlank(errMsg))
                                errMsg = "";
                            if (errMsg.contains("customer.support@obvomex.com")) {
                                errMsg = errMsg.replace("customer.support@obvomex.com", AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getSupporterEmails()));
                            }
                            if(!StringUtils.isBlank(blockedDate)) {
                                Date date = ConversionHelper.parseAffinityDate(blockedDate);
                                errMsg = errMsg.replace("####", new SimpleDateFormat("MMM dd, yyyy").format(date));
                            }
                            getBaseActivity().showMsgServerError(errMsg);
                        } else {
                            showWarningDialog(R.string.warning_msg_login_general_error);
                        }
                    } else {
                        showWarningDialog(R.string.warning_msg_login_general_error);
                    }
                } else if (response.getRestError().getErrorCode() == 403) {
                    String errorString = response.getHttpStatusMsg();
                    if (!StringUtils.isBlank(errorString) && errorString.contains("status")) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorString);
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                if (!StringUtils.isBlank(status))
                                    showUserWarning(status);
                                else
                                    showWarningDialog(R.string.warning_msg_login_general_error);
                            } else {
                                showWarningDialog(R.string.warning_msg_login_general_error);
                            }
                        }catch (Exception e){
                            AndroidLogger.logException(e.getMessage());
                        }
                    } else {
                        showWarningDialog(R.string.warning_msg_login_general_error);
                    }
                } else {
                    showWarningDialog(R.string.warning_msg_login_general_error);
                }
            } else {
                getBaseActivity().showResponseError(response);
            }

            return;
        }
        // Success path. If the session user is a guest, this response upgrades it, and the guest
        // uuid is passed to the registration analytics event.
        String calledforGuest = null;

        boolean creatingGuest = false;
        if (AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().isGuest()) {
            creatingGuest = true;
        }

        if (creatingGuest) {
            // The strong-password check runs at most once per AppDelegate lifetime, through its
            // flag, and only when the returned user is not a guest. Its result is tagged
            // "appdelegate_check_strong_password".
            if (AppUtils.isStrongPasswordActive() && !AppDelegate.getInstance().isPasswordCheckApiCallled()
                    && !((MainUser) response).isGuest()) {
                AppDelegate.getInstance().setPasswordCheckApiCallled(true);
                APIRequest.Builder mBuilder = RequestBuilder.getBuilder();
                AppDelegate.getAPIClient().request(RequestType.CheckNeedPasswordUpdate, mBuilder.build(), "appdelegate_check_strong_password");
            }
            calledforGuest = AppSession.getInstance().getMainUser().getGuest_uuid();
        }

        // The tracking session starts only when no session user exists yet, so an upgraded guest
        // does not start a second one.
        if (AppSession.getInstance().getMainUser() == null && response instanceof MainUser) {
            MainUser registeredUser = (MainUser) response;
            if (registeredUser != null) {
                AppUtils.startTassSession(registeredUser);
            }
        }
        // Every successful response on these paths is treated as a MainUser from here on.
        MainUser registeredUser = (MainUser) response;

        // Login analytics are sent only for non-guest users whose profile does not still need
        // completing for this fbId.
        if (!registeredUser.isNotUpdatedProfile(fbId) && !registeredUser.isGuest()) {
            HashMap<String, Object> userData = UserManager.getUserProfileProperty(registeredUser);
            AppDelegate.getInstance().getAnalyticsProvider().onUserLogin(userData);
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Signed in");
        }

        // The user is stored in UserManager and AppSession before any navigation below, so the
        // next screens can read it.
        AppDelegate.getUserManager().setUser(registeredUser);
        AppSession.getInstance().setMainUser(registeredUser);


        // Purchase sync failures are only logged, so they never stop sign-in.
        try {
            updateTammServerAboutPurchase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isNew = false;
        if (!registeredUser.isGuest()) {
            // Amplitude runs before the Facebook branches. In its login case it clears
            // isFacebookButtonClicked when the Constants flag is on, and the branches below then
            // see false.
            attachAmplitudeAnalytics(response);
        }
        // Decides isNew. Under the Constants flag, a Facebook sign-up from the register form is
        // new when the server reports new_user "true". Otherwise a Facebook or Apple account with
        // an incomplete profile goes to ProfileCompletionActivity, with the user bundle and guest
        // flag, and the activity finishes. A plain register-form submission is new.
        if (Constants.IS_LINKIN_PARK_ENABLE && isFacebookButtonClicked) {
            if (formState == STATE_REGISTER_FORM && registeredUser.getNew_user() != null && registeredUser.getNew_user().equalsIgnoreCase("true")) {
                isNew = true;
            }
            isFacebookButtonClicked = false;


        } else if (isFacebookButtonClicked) {

            // The Facebook id is kept in app prefs under "fb_id" for later sessions.
            ObvomexPrefs.getAppPrefs(getActivity()).setValueByKey("fb_id", fbId);

            if (registeredUser.isNotUpdatedProfile(fbId)) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_FACEBBOK);
                SharedPref.getInstance(getContext()).setProfileUpdate(false);
                final Intent intent = new Intent(getContext(), ProfileCompletionActivity.class);
                intent.putExtra("isNewUser", true);

                intent.putExtra("isGuest", creatingGuest);
                intent.putExtras(registeredUser.toBundle());
                startActivity(intent);
                dismissProgressDialog();
                getActivity().finish();
                return;
            }
        } else {
            if (appleId != null) {
                // appleId here is the authorization code that hitAppleLoginAPI passed in, stored
                // under "apple_id".
                ObvomexPrefs.getAppPrefs(getActivity()).setValueByKey("apple_id", appleId);
                if (!registeredUser.isAppleProfileCompleted()) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_APPLE);
                    SharedPref.getInstance(getContext()).setProfileUpdate(false);
                    final Intent intent = new Intent(getContext(), ProfileCompletionActivity.class);
                    intent.putExtra("isNewUser", true);
                    intent.putExtra("isGuest", creatingGuest);
                    intent.putExtras(registeredUser.toBundle());
                    startActivity(intent);
                    dismissProgressDialog();
                    getActivity().finish();
                    return;
                }
            } else if (formState == STATE_REGISTER_FORM) {
                isNew = true;
            }
        }
        // New users get the email sign-up GA event, a registration analytics call that includes
        // the guest uuid when a guest was upgraded, and the new-user broadcast 1500 ms later.
        // Returning users get a Facebook or email login event.
        if (isNew) {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_EMAIL);
            if (creatingGuest) {
                TammAnalyticsManager.callNewTammAnalytics("user", "Registration", true, null, false, null, null, calledforGuest, null, null);
            } else {
                TammAnalyticsManager.callNewTammAnalytics("user", "Registration", false, null, false, null, null, null, null, null);
            }
            mHandler.postDelayed(boradcastNewUser, 1500);
        } else {
            if (isFacebookButtonClicked){
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_FACEBBOK);
            }else{
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_EMAIL);
            }
        }

        // With email verification on, a registration goes to ActivityVerifyEmail and the activity
        // finishes; the delegate is not called.
        if(AppUtils.isVerifyEmailEnable() && formState == STATE_REGISTER_FORM){
            Intent intent = new Intent(getContext() , ActivityVerifyEmail.class);
            startActivity(intent);
            dismissProgressDialog();
            getActivity().finish();
            return;
        }

        // The new-user flag on AppDelegate is set only when default group selection is off, groups
        // are inactive, or the user is a guest.
        if ((!AppSession.getInstance().getObvoMexClient().isEnableDefaultGroupSelection()) || (!AppUtils.isGroupActive()) || (AppUtils.isGuestUser())) {
            AppDelegate.getInstance().setThisAsNewUser((isNew) ? true : false);

        }
        dismissProgressDialog();
        // The referral-launched flag is false only for new users. The from-login and
        // Facebook-connected flags are saved before the user is handed to the delegate.
        SharedPref.getInstance(getActivity()).setReferrralProgramLaunched(!isNew);
        SharedPref.getInstance(getActivity()).setFromLogin(true);
        AppDelegate.getUserManager().setFacebookConnected(isFacebookButtonClicked ? true : false);
        mDelegate.onRetriveNewUser(registeredUser);
    }

    /**
     * Looks up the user's store purchase. If there is one, it sends the token, type and name to
     * the server with the client's fixed-price window dates, which stay empty strings when the
     * client has no subscription controls. On success the session user is marked VIP and
     * "user_vip_purchase_success" is broadcast. It does nothing if the fragment is no longer
     * alive.
     */
    public void updateTammServerAboutPurchase()
    {
        if (!isAlive()) {
            return;
        }

        PurchaseUtils purchaseUtils = new PurchaseUtils((BaseActivity) getActivity());
        purchaseUtils.getUserPurchases(new GetPurchasesCallback()
        {
            @Override
            public void gotPurchasesInformationCallback(PurchaseDetails mPurchaseDetails)
            {
                if (mPurchaseDetails != null)
                {
                    try
                    {
                        SubscriptionControlBean scbBeen = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                        String start_date = "", end_date = "";
                        if (scbBeen != null)
                        {
                            start_date = scbBeen.getFixed_price_start_date();
                            end_date = scbBeen.getFixed_price_end_date();
                        }
                        RestContext.sendingPurchaseDetails(mPurchaseDetails.getPurchaseToken(), mPurchaseDetails.getSubscriptionType(), mPurchaseDetails.getSubs_name(), null, start_date, end_date, new OnResultListener<Response>()
                        {
                            @Override
                            public void onResult(Response response)
                            {
                                if (response.isSuccess())
                                {
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(true);
                                    getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));

                                }
                            }
                        });
                    }

                    catch (Exception e)
                    {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks about a missing birthdate. "enter" just closes the dialog so the user can fill the
     * field, and "continue" registers without it.
     */
    public void showAlertForBirthdate() {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_msg_birthdate_validation_maroon), "ButtonDialogFragment");

        builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
        builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String aTag, String aAction) {
                switch (aAction) {

                    case "enter":
                        break;

                    case "continue":
                        registerUser();
                        break;
                }
            }
        });
        builder.showDialog(getBaseActivity());
    }

    /**
     * Same two choices as the birthdate alert, with a message built from the flags of the empty
     * optional fields.
     */
    public void showAlertForNonMandatoryFields(boolean[] nonMandatoryEmptyFields) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), AppUtils.getErrorMessageForNonMandatoryFields(getActivity(), nonMandatoryEmptyFields), "ButtonDialogFragment");

        builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
        builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String aTag, String aAction) {
                switch (aAction) {

                    case "enter":
                        break;

                    case "continue":
                        registerUser();
                        break;
                }
            }
        });
        builder.showDialog(getBaseActivity());
    }

    /**
     * Input containing "@" is sent as an email, through the Constants-flag variant when that flag
     * is on; anything else is a username. The password is passed as the field's Editable. The
     * default community id and time zone are added, and the result goes to onResponseRegister. On
     * ErrorFilling no progress dialog has been shown yet, so only the error is displayed.
     */
    private void login() {
        try {
            String userOrEmail = etLoginUserNameOrEmail.getText().toString().trim();
            RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();

            if (userOrEmail.contains("@")) {
                if (Constants.IS_MAROON5_ENABLE)
                    userBuilder.setEmailForMaroon5(getContext(), userOrEmail);
                else
                    userBuilder.setEmail(getContext(), userOrEmail);
            } else {
                userBuilder.setUsernameLogin(getContext(), userOrEmail);
            }
            userBuilder.setPasswordLogin(getContext(), etLoginPassword.getText());

            userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            userBuilder.setDeviceType("android");

            if (AppDelegate.getInstance().isGCMEnabled()) {
                userBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            userBuilder.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
            userBuilder.setTimeZone(AppUtils.getTimeZone());
            APIRequest apiRequest = userBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());

            RestContext.loginUserAsync(getActivity(), apiRequest,
             new OnResultListener<Response>() {

                 @Override
                 public void onResult(Response response) {

                     if (!isAlive()) {
                         return;
                     }

                     onResponseRegister(response, null, null);

                 }
             });
        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessageRegister(errorFilling);
        }

    }


    /**
     * Signs in with the SDK access token as provider credentials under "token_secret" with
     * provider "facebook". fbUserId is passed to onResponseRegister, which stores it and checks
     * profile completion against it. A JSONException while building the provider object is only
     * logged.
     */
    private void loginWithFacebook(String fbToken, final String fbUserId) {

        try {

            RequestBuilder.FBUserBuilder fbUserBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token_secret", fbToken);
            jsonObject.put("provider_name", "facebook");
            fbUserBuilder.setProvider(jsonObject);
            fbUserBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbUserBuilder.setDeviceType("android");
            fbUserBuilder.setTimeZone(AppUtils.getTimeZone());
            if (AppDelegate.getInstance().isGCMEnabled()) {
                fbUserBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            APIRequest apiRequest = fbUserBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
            RestContext.loginUserWithFBAsync(apiRequest, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {

                    if (!isAlive()) {
                        return;
                    }

                    onResponseRegister(response, fbUserId, null);
                }
            });
        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Stores the result for a later retry, turns its user object into JSON with Gson, and sends it
     * with the code and the access and refresh tokens. Any failure other than ErrorFilling is only
     * logged.
     */
    private void loginWithFSD(MainFsdBean mainFsdBean) {
        try {

            this.mainFsdBean = mainFsdBean;
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(mainFsdBean.getUser()));
            RequestBuilder.UserBuilderFsdFacebook userBuilderFsdFacebook = RequestBuilder.getUserBuilderFsdFacebook();
            userBuilderFsdFacebook.setUser(jsonObject);
            userBuilderFsdFacebook.setCode(mainFsdBean.getCode());
            userBuilderFsdFacebook.setAccessToken(mainFsdBean.getAccess_token());
            userBuilderFsdFacebook.setRefreshToken(mainFsdBean.getRefresh_token());

            userBuilderFsdFacebook.setDeviceId(AppDelegate.getUserManager().getUDID());
            userBuilderFsdFacebook.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                userBuilderFsdFacebook.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
            RestContext.loginUserAsyncFsdFacebook(getActivity(), userBuilderFsdFacebook, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }

                    onResponseRegister(response, null, null);
                }
            });

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Country keys of hashMapCountryState, sorted, fill btCountry. This fragment becomes its
     * selection listener, so each choice updates the state picker.
     */
    private void setupCountryStateData() {

        ArrayList<DropDownItem> countryNames = new ArrayList<>(hashMapCountryState.keySet());
        Collections.sort(countryNames);
        btCountry.setAllTags(countryNames, false);
        btCountry.setSingleObjectSelectionListener(this);
    }

    /**
     * The parameter is the selected country, used as the key into hashMapCountryState. Its states
     * are sorted in place in the shared map and placed in btState, which is then cleared. A
     * country with no states gets a single "N/A" selection, so the state picker still holds a
     * value.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem state) {
        List<DropDownItem> states = this.hashMapCountryState.get(state);
        if (states != null) {
            Collections.sort(states);
        }
        btState.setAllTags(states, false);
        if (states != null && states.size() != 0) {
            btState.setText("");

        } else {
            btState.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
        }
    }


    /**
     * Returns the first item whose label matches the country name case-insensitively, or null when
     * none matches.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> dropDownItems, String country) {
        for (DropDownItem item : dropDownItems) {
            if (item.getLabel().equalsIgnoreCase(country)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Sends the code, id token and state from AppleLoginActivity to the server. An empty code
     * shows a short "Failed" toast and sends nothing. On a MainUser result, non-empty first name,
     * last name and email from the bundle replace the server's values before onResponseRegister,
     * which receives the code as appleId.
     */
    private void hitAppleLoginAPI(Bundle bundle) {
        final String state = bundle.getString("state");
        final String code = bundle.getString("code");
        final String idToken = bundle.getString("id_token");
        final String firstName = bundle.getString("first_name");
        final String lastName = bundle.getString("last_name");
        final String email = bundle.getString("email");

        if (TextUtils.isEmpty(code)){
            Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(R.string.dialog_progress_title);
        RestContext.loginUserWithAppleAsync(code, idToken, state, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response instanceof MainUser){
                    MainUser user = (MainUser) response;
                    if (!TextUtils.isEmpty(firstName)) user.setFirst_name(firstName);
                    if (!TextUtils.isEmpty(lastName)) user.setLast_name(lastName);
                    if (!TextUtils.isEmpty(email)) user.setEmail(email);

                }
                UserFormFragment.this.onResponseRegister(response, null, code);
            }
        });
    }


    /**
     * Sends results by request code: 1020 with OK goes to Apple login, FSD_REQUEST_CODE_FOR_JSON
     * with OK goes to the web Facebook flow, and everything else, including cancelled results,
     * goes to the Facebook SDK callback manager. The OK branches read extras from data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK){
            appleLoginData = data.getExtras();
            hitAppleLoginAPI(appleLoginData);
        } else if (requestCode == FSD_REQUEST_CODE_FOR_JSON && resultCode == Activity.RESULT_OK) {
            String fsdUserDetails = data.getStringExtra("url");
            Gson gson = new Gson();
            // Gson returns null for an empty string. A result without a user object is treated as
            // an error payload, and its "error" field is shown.
            MainFsdBean model = gson.fromJson(fsdUserDetails, MainFsdBean.class);
            if (model != null && model.getUser() != null) {
                loginWithFSD(model);
            } else {
                showWarningDialog(getErrorMessage(fsdUserDetails));
            }
        } else {
            facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only when the Constants flag is on. Registration sets the Amplitude user id and
     * properties (email, gender, location, id) and logs "signup". Login logs "facebook connect" or
     * "login" with email and id, and the Facebook case clears isFacebookButtonClicked.
     */
    private void attachAmplitudeAnalytics(Response response){
        if (Constants.IS_LINKIN_PARK_ENABLE){
            MainUser registeredUser = (MainUser) response;
            if (formState == STATE_REGISTER_FORM){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email",registeredUser.getEmail());
                    jsonObject.put("gender",registeredUser.getGender());
                    jsonObject.put("location",registeredUser.getLocation());
                    jsonObject.put("user id",registeredUser.getId());
                } catch (JSONException ignored) {
                }
                Amplitude.getInstance().setUserId(registeredUser.getId());
                Amplitude.getInstance().setUserProperties(jsonObject);
                Amplitude.getInstance().logEvent("signup",jsonObject);
            }else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email",registeredUser.getEmail());
                    jsonObject.put("user id",registeredUser.getId());
                } catch (JSONException e) {
                    AndroidLogger.logException(e.getMessage());
                }
                Amplitude.getInstance().setUserId(registeredUser.getId());
                if (isFacebookButtonClicked) {
                    Amplitude.getInstance().logEvent("facebook connect", jsonObject);

                    isFacebookButtonClicked = false;
                }else
                    Amplitude.getInstance().logEvent("login",jsonObject);

            }
        }
    }

    /**
     * Returns the "error" string of the JSON payload, or null when the text is not JSON or has no
     * such field.
     */
    private String getErrorMessage(String fsdUserDetails) {
        String error = null;
        try {
            JSONObject errorObject = new JSONObject(fsdUserDetails);
            error = errorObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return error;
    }

    /**
     * Maps each country dropdown item to its list of state items, loaded once in onCreate. Both
     * the country picker and the state lookup use these same items as keys.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    DynamicProfileFieldManager dynamicProfileFieldManager;
    private String mClientId;

    /**
     * Parses the bundled country/state JSON into CountryObject entries and maps each country to
     * its states. It runs in onCreate, before setupCountryStateData reads the map.
     */
    private void initCountryStateData() {

        List<CountryObject> countries = new ArrayList<>();
        hashMapCountryState = new HashMap<>();
        countries = (List<CountryObject>) ConversionHelper.objectFromJson(getCountryStateJson(), new TypeToken<List<CountryObject>>() {
        }.getType());
        for (int i = 0; i < countries.size(); i++) {
            hashMapCountryState.put(countries.get(i).getCountry(), countries.get(i).getStates());
        }
    }

    /**
     * Reads the raw country_state2 resource as UTF-8 in 1024-character chunks and returns the
     * whole text. On a read error the exception is only logged, and the text read so far, possibly
     * empty, is returned.
     */
    public String getCountryStateJson() {
        InputStream inputStream = getResources().openRawResource(R.raw.country_state2);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        return writer.toString();
    }


    /**
     * Validation pass before the real request. It fills a throwaway builder so the validating
     * setters and build() surface ErrorFilling or InvalidData as a message without sending
     * anything. Only after that does it ask about a missing birthdate or empty optional fields, or
     * call registerUser, which builds a new request.
     */
    private void registerUserWithCheckforBirthdate() {
        try {
            RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                userBuilder.setFirstName(getContext(), etFirstName.getText().toString());
                userBuilder.setLastName(getContext(), etLastName.getText().toString());
            }
            userBuilder.setUsername(getContext(), etRegisterUsername.getText().toString().trim());
            userBuilder.setPassword(getContext(), etRegisterPassword.getText().toString());
            userBuilder.setEmail(getContext(), etRegisterEmail.getText().toString().trim());
            userBuilder.setAutoUpdateLocationEnabled(isUpdateAutoLocationEnabled);
            if (AppUtils.isMobileNoOnRegistration()) {
                userBuilder.setMobileNumberOnReg(getContext(), ccpPhoneNumber.getText(), countryCodePicker);
                userBuilder.setMobileNumberCountryCode(getContext(), countryCodePicker.getSelectedCountryNameCode());
            }

            // When the shipping address is shown and mandatory, any empty country, state, city,
            // address or zip throws InvalidData with the fill-all-fields message.
            if (AppUtils.isShowShippingAddress() && AppUtils.isShippingAddressMandatory()) {
                if (TextUtils.isEmpty(btCountry.getSingleSelectionValue())
                        || TextUtils.isEmpty(btState.getSingleSelectionValue())
                        || TextUtils.isEmpty(etCity.getText().toString())
                        || TextUtils.isEmpty(etAddress.getText().toString())
                        || TextUtils.isEmpty(etZip.getText().toString()))
                    throw new InvalidData(getString(R.string.error_message_fill_all_mendatory_fields));
            }

            if (AppUtils.isUserLocationEnable()) {
                userBuilder.setLocation(getContext(), etRegisterLocation.getText().toString().toLowerCase());
            }

            // A mandatory birthdate is always passed to the validating setter. An optional one is
            // passed only when set.
            if (AppUtils.isUserDOBEnable() && AppUtils.isUserDOBMandatory()) {
                userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getActivity());
            } else if (AppUtils.isUserDOBEnable() && !(StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve()))) {
                userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getActivity());
            }

            // Only a mandatory gender is validated here. registerUser adds an optional one when it
            // is non-blank.
            if (AppUtils.isUserGenderEnable() && AppUtils.isUserGenederMandatory()) {
                userBuilder.setGender(getContext(), AppUtils.getGenderName(getContext(), btnGender.getDatePickerValve()));
            }

            if(dynamicFieldLayout != null && dynamicFieldLayout.getChildCount() > 0){
                JSONObject dynamicFields = dynamicProfileFieldManager.getFilledValues(dynamicFieldLayout, userBuilder);
                if(dynamicFields!=null && dynamicFields.length()>0){
                    userBuilder.setDynamicFieldValues(dynamicFields);
                }
            }
            userBuilder.build();

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessageRegister(errorFilling);
            return;
        }catch (InvalidData data){
            getBaseActivity().showErrorMessageRegister(data.getMessage());
            return;
        }

        // Flags which optional values are empty. The Constants-flag birthdate prompt takes
        // priority, then the general optional-field prompt when enabled and at least one flag is
        // set; otherwise registration goes ahead.
        boolean[] missingFieldsValue = AppUtils.isShowMessageForNonMandatoryFields(etRegisterLocation.getText().toString().toLowerCase(), btnBirthdate.getRequestDatePickerValve().toLowerCase(), btnGender.getDatePickerValve());
        if (Constants.IS_MAROON5_ENABLE && AppUtils.isUserDOBEnable() && StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
            showAlertForBirthdate();
        } else if (AppUtils.isShowMessage() && AppUtils.getNoOfBlankFields(missingFieldsValue) > 0) {
            showAlertForNonMandatoryFields(missingFieldsValue);
        } else {
            registerUser();
        }

    }

    /**
     * Enables the privacy and terms links on the UI thread.
     */
    private void enableStaticPagesLink() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPrivacy.setEnabled(true);
                tvTerms.setEnabled(true);
            }
        });
    }

    /**
     * API listener registered in onStart. Every result dismisses the progress dialog, and only
     * UpdateUser results are handled, passed to onResponseRegister while the fragment is alive.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_ADD_NEW_USER);
        }

         @Override
        protected void onAPIResult(String aRequestId, Response aResponse) {

             dismissProgressDialog();

            final RequestType requestType = aResponse.getRequestType();
            switch (requestType) {

                case UpdateUser:
                    if (!isAlive()) {
                        return;
                    }

                    dismissProgressDialog();
                    onResponseRegister(aResponse, null, null);
                    break;
            }
        }
    };

    /**
     * Shows a dialog with a single OK button. Any action pops the back stack and leaves the form;
     * a failure to pop is only logged.
     */
    @Override
    public void showUserWarning(String message) {
            String okText = getString(R.string.button_ok);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
            builder.addButton("ok", okText);
            builder.setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String aTag, String aAction) {
                    try {
                        popBackStack();

                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            });
            builder.showDialog(getBaseActivity());


    }

    /**
     * Disposes the place API held by the location adapter created in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlaceAutoCompleteAdapter.disposePlaceApi();
    }

    /**
     * Offers to log out of all devices with the server's message. The confirm button is recognised
     * by comparing the action to its title text, ignoring case; cancel does nothing.
     */
    private void showLogoutDialog(final String userId, String message) {

        String okTitle = getString(R.string.title_logout);
        showWarningDialogWithTwoButton(message, okTitle, getString(R.string.cancel_btn_text), new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {
                if (action.equalsIgnoreCase(okTitle)) {
                   logoutFromAllDevices(userId);
                }
            }
        });
    }
    /**
     * Removes the user's login tokens on the server, then repeats the login recorded in loginType
     * with the saved credentials, skipping it when they are missing. Failures show the response
     * error.
     */
    private void logoutFromAllDevices(String userId) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.removeLoginTokens(userId,new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        if (response.isSuccess()){
                            switch (loginType){
                                case USER_NAME:
                                    login();
                                    break;
                                case FSD_LOGIN:
                                    if (mainFsdBean != null)
                                        loginWithFSD(mainFsdBean);
                                    break;
                                case APPLE_LOGIN:
                                    if (appleLoginData != null)
                                        hitAppleLoginAPI(appleLoginData);
                                    break;
                                case FACEBOOK_LOGIN:
                                    if (!TextUtils.isEmpty(fbToken) && !TextUtils.isEmpty(fbId))
                                        loginWithFacebook(fbToken, fbId);
                                    break;
                            }
                        }else {
                            showResponseError(response);
                        }
                    }
                });
    }

    /**
     * Custom dialog with no title and two buttons. It cannot be cancelled by back or by touching
     * outside. Default button labels stay when the given texts are blank. OK dismisses and calls
     * the listener with "ok", and cancel only dismisses.
     */
    private void showErrorDialogWithTwoButton(String errorText, String ok_text, String cancel_text, final ErrorDialogButtonClickListener listener) {
        Dialog mErrorDialog = new Dialog(getActivity());
        Window window = mErrorDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
        window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        mErrorDialog.setCancelable(false);
        mErrorDialog.setCanceledOnTouchOutside(false);
        mErrorDialog.setContentView(R.layout.white_error_popup_with_two_button);
        mErrorDialog.show();

        final View parent = mErrorDialog.findViewById(R.id.parent);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is the screen width minus 40 dp on each side, set after show(). Example: a
        // 1080 px screen at density 3 gives 40 dp = 120 px, so 1080 - 240 = 840 px.
        int width = metrics.widthPixels - AppUtils.getPxFromDip(getContext(), 40) * 2;
        parent.getLayoutParams().width = width;


        TextView message = (TextView) mErrorDialog.findViewById(R.id.error_message);
        final TextView ok = (TextView) mErrorDialog.findViewById(R.id.d_ok_button);
        if (!StringUtils.isBlank(ok_text)) {
            ok.setText(ok_text);
        }
        final TextView cancel = (TextView) mErrorDialog.findViewById(R.id.d_cancel_button);
        if (!StringUtils.isBlank(cancel_text)) {
            cancel.setText(cancel_text);
        }
        ThemeUtils.setviewBackgroundTheme(getContext(), ok, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));

        ThemeUtils.setviewBackgroundTheme(getContext(), cancel, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));

        if (!TextUtils.isEmpty(errorText)) {
            message.setText(errorText);
        }


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorDialog.dismiss();
                if (listener != null)
                    listener.onButtonClick("ok", mErrorDialog);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorDialog.dismiss();
            }
        });

    }
    /**
     * One-button version of the dialog above, using the same window setup and width. OK dismisses
     * and then calls the listener with "ok" when one is given.
     */
    private void showErrorDialog(String errorText, final ErrorDialogButtonClickListener listener) {
        Dialog mErrorDialog = new Dialog(getContext());
        Window window = mErrorDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
        window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        mErrorDialog.setCancelable(false);
        mErrorDialog.setCanceledOnTouchOutside(false);
        mErrorDialog.setContentView(R.layout.white_error_popup);
        mErrorDialog.show();

        final View parent = mErrorDialog.findViewById(R.id.parent);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels - AppUtils.getPxFromDip(getContext(), 40) * 2;
        parent.getLayoutParams().width = width;


        TextView message = (TextView) mErrorDialog.findViewById(R.id.error_message);
        final TextView ok = (TextView) mErrorDialog.findViewById(R.id.d_ok_button);

        ThemeUtils.setviewBackgroundTheme(getContext(), ok, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));


        if (!TextUtils.isEmpty(errorText)) {
            message.setText(errorText);
        }


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorDialog.dismiss();
                if (listener != null)
                    listener.onButtonClick("ok", mErrorDialog);
            }
        });

    }

    /**
     * Callback for the custom error dialogs. Only their OK button reports, with id "ok" and the
     * dialog already dismissed.
     */
    interface ErrorDialogButtonClickListener {
        void onButtonClick(String id, Dialog d);
    }



}
