/*
 * Confirms a completed subscription purchase and decides what happens next. On creation it marks
 * the cached session user as VIP, broadcasts that inside the app, and refreshes the user from the
 * server in the background. It then shows the bought plan's title and its after-purchase HTML
 * description. The Continue button closes the screen, or first opens ShippingInfoActivity with the
 * same purchase extras when the chosen subscription type needs merchandise fulfillment.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;

public class CongratulationsActivity extends BaseActivity implements View.OnClickListener {
    private PackagePlan packagePlan;
    /**
     * These values are copied from the launching intent and forwarded unchanged to the shipping
     * screen.
     */
    private int purchaseType;
    /**
     * Values 0 to 3 select monthly, annual, season pass or fixed period. The default of -1 matches
     * no case, so Continue then does nothing.
     */
    private int subscriptionType;
    private boolean isTrial;
    private long subscriptionId;

    /**
     * These link tags are prepended to the description HTML. Their relative hrefs resolve against
     * the asset base URL passed to loadDataWithBaseURL.
     */
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";

    /**
     * Appending hashCode gives each instance its own tag string.
     */
    private final String TAG_API_LISTENER = CongratulationsActivity.class.getSimpleName() + hashCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);
        // The cached user is flagged VIP at once, before the server refresh, so listeners see the
        // change immediately. setPackage limits the broadcast to this app.
        AppSession.getInstance().getMainUser().setIs_obvomex_vip(true);
        Intent vipPurchaseIntent = new Intent("user_vip_purchase_success");
        vipPurchaseIntent.setPackage(getPackageName());
        getApplicationContext().sendBroadcast(vipPurchaseIntent);

        // Intent data must be read before initViews, because the views depend on packagePlan and
        // subscriptionType.
        getIntentData();
        initViews();
        updateMainUser();
    }

    /**
     * The user fetch runs on a new thread so the network call stays off the main thread. Only a
     * successful response replaces the session user. A failure keeps the locally set VIP flag.
     */
    private void updateMainUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                if (response.isSuccess()) {
                    // This cast relies on a successful getUser response being a MainUser.
                    MainUser mainUser = (MainUser) response;
                    AppSession.getInstance().setMainUser(mainUser);
                }
            }
        }).start();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("package_plans")) {
            packagePlan = intent.getParcelableExtra("package_plans");
        } else {
            // finish only schedules the close, so the remaining extras are still read. packagePlan
            // stays null, and the null checks further down handle that.
            this.finish();
        }
        purchaseType = intent.getIntExtra("purchase_type", 0);
        subscriptionType = intent.getIntExtra("subscription_type", -1);
        isTrial = intent.getBooleanExtra("is_trial", false);
        subscriptionId = intent.getLongExtra("subscriptionId", 0);
    }

    private void initViews() {
        TextView button_continue = findViewById(R.id.tvContinue);
        TextView tv_congratulation_text = findViewById(R.id.tv_congratulation_text);
        String product = "";
        switch (subscriptionType) {
            case 0:
                product = Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey();
                break;
            case 1:
                product = Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey();
                break;
            case 2:
                product = Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey();
                break;
            case 3:
                product = Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey();
                break;
        }
        // The trimmed title fills the format string. Without a title, the layout's default text
        // stays.
        if (packagePlan != null && !TextUtils.isEmpty(packagePlan.getTitle())) {
            tv_congratulation_text.setText(getString(R.string.successfully_purchased, packagePlan.getTitle().trim()));
        }
        ((LinearLayout) findViewById(R.id.ll_top_layout)).getBackground().setTint(AppUtils.getObvomexPrimaryColorCms(CongratulationsActivity.this));
        button_continue.setOnClickListener(this);
        setUpWebViewForPkgDetails();
    }

    private void setUpWebViewForPkgDetails() {
        WebView view = findViewById(R.id.webview_description);

        AppUtils.setProgressColor(getBaseContext(), CongratulationsActivity.this, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard. clearCache(false)
        // leaves disk files in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.clearCache(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        view.setWebChromeClient(new GeoWebChromeClient());
        // With no plan or no description, an empty page loads. Otherwise the three CSS links come
        // before the plan's HTML, and the asset base URL lets the relative css paths load from the
        // app assets.
        view.loadDataWithBaseURL("file:///android_asset/", ((packagePlan == null || packagePlan.getDescription_after_purchase() == null) ? "" : mCssString1 + gapcss + datecss + packagePlan.getDescription_after_purchase()), "text/html", "UTF-8", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvContinue:
                // Each subscription type reads its own fulfillment flag. For example, type 1 with
                // an annual fulfillment flag of true leads to the shipping screen, while false
                // just closes.
                switch (subscriptionType) {
                    case 0:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isMonthly_merchandise_fulfillment());
                        }
                        break;
                    case 1:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isAnnually_merchandise_fulfillment());
                        }
                        break;
                    case 2:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isSeason_pass_merchandise_fulfillment());
                        }
                        break;
                    case 3:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isFixed_period_merchandise_fulfillment());
                        }
                        break;
                }
                break;
        }
    }

    /**
     * On the fulfillment path this activity finishes after starting shipping, so Back does not
     * return here. is_trial is not forwarded.
     */
    private void onContinueClicked(boolean isFulfillment) {
        if (isFulfillment) {
            Intent intent = new Intent(this, ShippingInfoActivity.class);
            intent.putExtra("package_plans", packagePlan);
            intent.putExtra("purchase_type", purchaseType);
            intent.putExtra("subscription_type", subscriptionType);
            intent.putExtra("subscriptionId", subscriptionId);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
