/*
 * Turns a share request into a web share link. The intent action picks Twitter or Facebook, the
 * extras supply text, link, file, name and goal, and the link opens in whichever app handles the
 * URL. While the screen is started, a receiver listens for a user-balance broadcast; when one
 * arrives it credits one coin, records a coin interaction and closes. A result that comes back
 * under this screen's request code is passed to the caller unchanged.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.sharing.TwitterAuth;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SocialSharingActivity extends BaseActivity {
    private static final String TAG = "SocialSharingActivity";

    public static final String ACTION_TWITTER   = "com.obvomex.ObvoMex.intent.action.TWITTER";
    public static final String ACTION_FACEBOOK  = "com.obvomex.ObvoMex.intent.action.FACEBOOK";
    public static final String EXTRA_SHARE_GOAL = "share_goal";
    public static final String EXTRA_TEXT   = "text";
    public static final String EXTRA_RESOURCE   = "resource";
    public static final String EXTRA_LINK   = "link";
    public static final String EXTRA_FILE   = "file";
    public static final String EXTRA_NAME   = "name";
    /**
     * Used for every opened link, Facebook included, so onActivityResult matches both.
     */
    private final static int REQUEST_CODE_TWITTER = 10101;
    private String LOG_TAG="FB";
    private String sharingSource;
    private String sharingGoal;

    private String text;
    private String name;
    private String link;
    private String file;

    private boolean sharingFlag = false;

    private TwitterAuth twitterAuth;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * screen is started. Each matching broadcast credits a fixed 1.0, then sends an interaction
     * and finishes.
     */
    private final BroadcastReceiver socialSharingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if("com.obvomex.ObvoMex.intent.action.USER_BALANCE".equals(action)) {

                int onlineBalanceCoinCount = intent.getIntExtra("user_balance", 0);
                String coinId = intent.getStringExtra("coinId");
                CoinManager.incrementUserBalance(1.0, false, -1);

                sendInteraction();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        processIntent();
        // If processIntent found no action it has already called finish, and neither branch
        // matches the null source.
        if (ACTION_TWITTER.equals(sharingSource)) {
            // The encoded text fills the tweet's url parameter; for example, "a b" becomes "a+b".
            String url = String.format("https://twitter.com/intent/tweet?url=%s", urlEncode(text));
            openLink(url);
        } else if (ACTION_FACEBOOK.equals(sharingSource)) {

            String  url = String.format("https://www.facebook.com/sharer/sharer.php?u=%s&t=%s", urlEncode(text), urlEncode(link));
            openLink(url);

            // The Facebook path closes right after launching, while the Twitter path stays open
            // until a result or a balance broadcast arrives.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so processIntent reads its extras; no link is opened here for it.
        setIntent(intent);
        processIntent();
    }

    private void processIntent() {

        // An intent without an action closes the activity. Otherwise every field is reread from
        // the extras, so a missing extra becomes null.
        sharingSource = null;
        sharingSource = getIntent().getAction();
        if(!TextUtils.isEmpty(sharingSource)) {

            text = getIntent().getStringExtra("text");
            file = getIntent().getStringExtra("file");
            name = getIntent().getStringExtra("name");
            link = getIntent().getStringExtra("link");
            sharingGoal = getIntent().getStringExtra(EXTRA_SHARE_GOAL);


        } else {
            finish();
        }
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void openLink(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A non-blank file string is attached as a stream Uri next to the view data.
        if(!StringUtils.isBlank(file)) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(file));
        intent.setData(Uri.parse(url));
        try {
            // If no app can handle the URL, the exception is caught and a toast is shown instead.
            startActivityForResult(intent, REQUEST_CODE_TWITTER);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_message_external_browser_not_found_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses form encoding, so spaces become '+' and reserved characters become %XX escapes; null is
     * returned only when the UTF-8 charset is rejected.
     */
    private String urlEncode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            AndroidLogger.logException(e.getMessage());
        }
        return null;
    }

    /* Override activity lifecycle
     * */
    @Override
    public void onStart() {

        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
                   // From Android O on, registration passes a flag taken from AppUtils; older
                   // versions use the two-argument call.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(socialSharingReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
            } else {
                registerReceiver(socialSharingReceiver, intentFilter);
            }

    }
    @Override
    public void onStop() {

        super.onStop();
        unregisterReceiver(socialSharingReceiver);
    }

    /* Helper methods
     * */
    private boolean canShare() {

        // True when the goal is the coin page and the user manager allows coin-page sharing, or
        // when the goal is a group share and the network chosen by the action (Facebook or
        // Twitter) allows group sharing; && binds tighter than ||.
        return SharingUtils.COIN_PAGE_SHARE_GOAL    .equals(sharingGoal) && AppDelegate.getUserManager().canShareViaCoinsPage() ||
                SharingUtils.GROUP_SHARE_GOAL       .equals(sharingGoal) && (
                        ACTION_FACEBOOK.equals(sharingSource) && AppDelegate.getUserManager().canShareViaGroupFB() ||
                                ACTION_TWITTER .equals(sharingSource) && AppDelegate.getUserManager().canShareViaGroupTwitter()
                );
    }

    private void sendInteraction() {

        AppDelegate.getDataContext().createCoinInteraction();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored; this code returns resultCode and data to the caller and
        // closes.
        if(requestCode == REQUEST_CODE_TWITTER) {
            setResult(resultCode, data);
            finish();

        }
    }
}
