/*
 * Shows web content in a WebView, picking one of three sources from the fragment arguments: a
 * remote URL, raw markup loaded as is, or internal HTML prefixed with stylesheet links chosen by
 * the client's colour setting. The WebView is configured in onCreateView. onViewCreated pads the
 * view under a forum tab bar and calls fillData, which onUpdateUI also reruns to reload the
 * content. MyWebViewClient keeps link navigation in the view and toggles a loader while pages
 * load. GeoWebChromeClient answers location prompts, JavaScript alerts and page file-chooser
 * requests. The pending chooser callback uploadMessage is shared between that client and
 * onActivityResult, and it is cleared wherever it is answered so a later request starts fresh.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends BaseFragment {
    public static final String EXTRA_KEY_PAGE_TITLE = "extra_page_title";
    public static final String EXTRA_KEY_URL = "key_url";
    public static final String EXTRA_KEY_BUNDLE = "extra_bundle";
    public static final String EXTRA_KEY_HEADER_KEY = "header_key";
    public static final String EXTRA_KEY_HEADER_VALUE = "header_value";
    public static final String EXTRA_KEY_USER_HEADER_KEY = "user_header_key";
    public static final String EXTRA_KEY_MARKDOWN_CONTENT = "markdown_content";
    /**
     * Link tags with relative hrefs that resolve only against the asset base URL used in fillData;
     * one of these four sheets plus gapcss is prepended to internal HTML.
     */
    private final String mCssString = "<link rel=\"stylesheet\" href=\"css/black_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String mCssString2 = "<link rel=\"stylesheet\" href=\"css/dark_gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString3 = "<link rel=\"stylesheet\" href=\"css/gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    public static final String EXTRA_KEY_BG_COLOR = "extra_bg_color";
    public static final String EXTRA_KEY_FONT_COLOR = "extra_font_color";
    public static final String EXTRA_KEY_CSS_TYPE = "extra_css_type";
    public static final String EXTRA_KEY_CARD_TYPE = "card_type";
    public static final String EXTRA_KEY_INTERNAL_CONTENT = "internal_content";
    public static final String EXTRA_KEY_RESTRICTED_INTERNAL_BROWSER = "is_restricted_internal";
    public static final String EXTRA_KEY_IS_ALTERNATIVE_SUBSCRIPTION = "key_is_alternative_subscription";
    private WebView mWebview;
    private View paddingView;
    private View loaderView;
    /**
     * Read from the arguments in onCreate and published to AppUtils.isAlternateBrowserClosed on
     * every onResume.
     */
    private boolean isFromAlterNativeSubscription = false;
    /**
     * Request code that tells a camera capture result apart from a file chooser result in
     * onActivityResult.
     */
    private static final int RQ_CAMERA = 103;
    private ForumActivity forumActivity;
    /*FILE CHOOSER*/
    private final static int FILE_CHOOSER_RESULT_CODE = 102;
    /**
     * Callback of the page's current file input request; it must be answered with URIs or null,
     * then set to null so the next request is not blocked.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTitle = getArguments().getString(EXTRA_KEY_PAGE_TITLE, null);
        if (getArguments() != null) {

            isFromAlterNativeSubscription = getArguments().getBoolean(EXTRA_KEY_IS_ALTERNATIVE_SUBSCRIPTION, false);
        }
        // For the forgot-password page, onCreateOptionsMenu hides every menu item.
        if (!StringUtils.isBlank(pageTitle) && pageTitle.equals(getString(R.string.forgot_password_title))) {
            setHasOptionsMenu(true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebview = view.findViewById(R.id.webview);
        paddingView = view.findViewById(R.id.paddingview);
        loaderView = view.findViewById(R.id.webviewloaderview);
        AppUtils.setProgressColor(getContext(), view, R.id.progressbar);
        setLayerType();
        setHasOptionsMenu(true);
        // Only the chrome client is set here; MyWebViewClient is attached in fillData for URL
        // content only, so the loader is not toggled for markup or internal HTML.
        mWebview.setWebChromeClient(new GeoWebChromeClient());
        WebSettings settings = mWebview.getSettings();
        mWebview.invalidate();
        // Together with the wide viewport, pages lay out at their declared width and open zoomed
        // out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Mixed content mode exists from API 21; compatibility mode lets secure pages load some
        // insecure resources as the platform decides, and clearCache(false) drops only in-memory
        // cache entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mWebview.clearCache(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return view;
    }

    /**
     * Picks a hardware layer from KitKat on and a software layer on older releases; it runs before
     * any content is loaded.
     */
    private void setLayerType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    /**
     * From API 22, cookies are removed asynchronously with no completion callback and then flushed
     * to storage. Older releases wrap the removal in a CookieSyncManager session and force a sync
     * so the deletion is written out.
     */
    public static void clearCookies(Context context) {

        //Defer to system while clearing cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The padding logic applies only when the host is a ForumActivity that has a tab host
        // fragment; otherwise the padding view keeps its layout state.
        if (getActivity() instanceof ForumActivity) {
            forumActivity = (ForumActivity) getActivity();
        }
        if (forumActivity != null && forumActivity.getTabHostFragment() != null) {
            TabLayout tabLayout = this.forumActivity.getTabHostFragment().tabLayout;
            if (tabLayout != null) {
                final TabLayout finalTabLayout = tabLayout;
                ViewTreeObserver vto = finalTabLayout.getViewTreeObserver();
                if (vto.isAlive()) {
                    // The tab bar has no height until laid out, so the height is read on the first
                    // global layout, and the listener removes itself so it runs once.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            finalTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            //view is now available
                            ViewGroup.LayoutParams params = paddingView.getLayoutParams();
                            // The padding view takes the tab bar's measured height and is made
                            // visible, which reserves that space above the web content.
                            params.height = finalTabLayout.getHeight();
                            paddingView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
        // Content is loaded on every view creation, whether or not a tab bar was found.
        fillData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);

        if (getBaseActivity() != null) {
            ActionBarUtils.setColor(getBaseActivity(), AppUtils.getHeaderBarColor(getActivity()));

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_internal_browser, menu);

        // The forgot-password title hides all items, and any other title tints every item icon
        // with the app colour.
        String title = getArguments().getString(EXTRA_KEY_PAGE_TITLE, null);
        if (title != null && title.equals(getString(R.string.forgot_password_title))) {

            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                AppUtils.changeMenuItemColor(getContext(), item.getIcon());
            }
        }
        // The restricted flag hides the open-in-browser item no matter which title branch ran.
        if (getArguments().getBoolean(EXTRA_KEY_RESTRICTED_INTERNAL_BROWSER, false)) {
            MenuItem item = menu.findItem(R.id.menu_open_browser);
            if (item != null)
                item.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_browser_close:
                finishActivity();
                break;
            case R.id.menu_open_browser:
                // Passes the WebView's current URL, which after in-page navigation can differ from
                // the URL argument.
                ApplicationPager.openLink(getContext(), mWebview.getUrl(), null);
                break;
            default:
                break;

        }
        // Returns true for every item, so items not handled here are still reported as consumed.
        return true;


    }

    /**
     * Steps back through the WebView's history first and closes the activity only when no earlier
     * page remains.
     */
    public void webviewBack() {

        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finishActivity();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.show(getBaseActivity());
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
        // Writes the flag on each resume, so it reflects whichever instance of this fragment
        // resumed last.
        AppUtils.isAlternateBrowserClosed = isFromAlterNativeSubscription;
    }

    /**
     * Sources are tried in order: URL key, then markdown key, then internal content. A present but
     * blank URL loads nothing, and the other sources are not tried.
     */
    private void fillData() {

        if (getArguments().containsKey(EXTRA_KEY_URL)) {

            String url = getArguments().getString(EXTRA_KEY_URL);
            if (!StringUtils.isBlank(url)) {

                mWebview.setWebViewClient(new MyWebViewClient());
                Map<String, String> extraHeaders = new HashMap<>();
                if (getArguments().containsKey(EXTRA_KEY_HEADER_KEY)) {

                    // The header value is taken as stored and may be null when only the key was
                    // supplied.
                    extraHeaders.put(getArguments().getString(EXTRA_KEY_HEADER_KEY), getArguments().getString(EXTRA_KEY_HEADER_VALUE));
                }
                String userHeaderKey = getArguments().getString(EXTRA_KEY_USER_HEADER_KEY);
                String userHeaderValue = "";
                if (userHeaderKey != null) {

                    // The user value is looked up by field name on the session's main user; an
                    // absent or null value becomes an empty string.
                    userHeaderValue = getUserHeaderKeyValue(userHeaderKey);
                }
                if (!userHeaderValue.isEmpty()) {

                    // Despite the key name, this becomes a query parameter. For example, url
                    // "page?a=1", key "uid" and value "4 2" give the suffix "&uid=4%202", so the
                    // final URL is "page?a=1&uid=4%202".
                    userHeaderValue = (url.contains("?") ? "&" : "?") + userHeaderKey + "=" + Uri.encode(userHeaderValue);
                }
                // The access token header is added only for URLs that begin with the app's server
                // URL.
                if (url.startsWith(Constants.SERVER_URL)) {

                    extraHeaders.put("AUTHORIZATION_TOKEN", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                }
                // Deletes disk cache as well and empties the back history, so webviewBack cannot
                // return to pages from an earlier load.
                mWebview.clearCache(true);
                mWebview.clearHistory();
                // The URL with the user parameter is passed through AppUtils.setLocationInUrl
                // before loading with the collected headers.
                mWebview.loadUrl(AppUtils.setLocationInUrl(getActivity(), url + userHeaderValue), extraHeaders);
            }

        }
        else if (getArguments().containsKey(EXTRA_KEY_MARKDOWN_CONTENT)){

            String markdownContent = getArguments().getString(EXTRA_KEY_MARKDOWN_CONTENT);
            // Loaded with no base URL, so the relative stylesheet hrefs used for internal content
            // would not resolve here.
            mWebview.loadDataWithBaseURL(null, markdownContent, "text/html", "UTF-8", null);

        }
        else {
            String htmlContent = null;
            if (getArguments() != null && getArguments().containsKey(EXTRA_KEY_INTERNAL_CONTENT)
                    && !TextUtils.isEmpty(getArguments().getString(EXTRA_KEY_INTERNAL_CONTENT))) {
                htmlContent = getArguments().getString(EXTRA_KEY_INTERNAL_CONTENT);
            }
            if (!TextUtils.isEmpty(htmlContent)) {
                // Colour codes 0 to 3 choose a stylesheet and any other value falls back to the
                // black-background sheet. For example, code 2 yields mCssString2 + gapcss +
                // htmlContent.
                switch (AppSession.getInstance().getObvoMexClient().getInternal_content_color()) {
                    case 0://Black Background White Text
                        htmlContent = mCssString + gapcss + htmlContent;
                        break;
                    case 1://White Background Black Text
                        htmlContent = mCssString1 + gapcss + htmlContent;
                        break;
                    case 2://Dark Gray
                        htmlContent = mCssString2 + gapcss + htmlContent;
                        break;
                    case 3://Gray
                        htmlContent = mCssString3 + gapcss + htmlContent;
                        break;
                    default:
                        htmlContent = mCssString + gapcss + htmlContent;
                        break;
                }
                // The asset base URL makes the relative hrefs such as css/gap.css load from the
                // app's asset folder.
                mWebview.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Mapping null to an empty string lets fillData skip the query parameter through its isEmpty
     * check.
     */
    private String getUserHeaderKeyValue(String key) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        Object value = getValueAmongAllFields(key, MainUser.class, new ArrayList<>(), mainUser);
        return value == null ? "" : value.toString();
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // Reloading through fillData also clears the cache and history again for URL content.
        fillData();
    }

    @Override
    protected CharSequence getTitle() {
        if (getArguments() == null) {
            return getString(R.string.client_name);
        }

        String pageTitle = getArguments().getString(EXTRA_KEY_PAGE_TITLE, null);
        String cardTitle = getArguments().getString(EXTRA_KEY_CARD_TYPE, null);
        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle;
        }
        if (!TextUtils.isEmpty(cardTitle)) {
            return cardTitle;
        }
        if (getArguments().containsKey(EXTRA_KEY_URL)) {
            return AppUtils.getDomainName(getArguments().getString(EXTRA_KEY_URL));
        }
        return getString(R.string.client_name);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView and true is returned, so the default
            // handling that could pass the link to another app does not run.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loader view is null-checked because callbacks can arrive for this view.
            if (loaderView != null)
                loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loaderView != null)
                loaderView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The dialog helper receives the handler, and that handler's proceed or cancel decides
            // whether the page load continues.
            DialogUtils.showWebViewSslHandlerDialog(getBaseActivity(), handler, error);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any result other than OK, for any request code, answers a pending chooser callback with
        // null so the page stops waiting.
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            return;
        }

        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                if (null == uploadMessage)
                    return;
                // parseResult turns the returned intent into the URI array the page's file input
                // expects.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
                        .parseResult(resultCode, intent));
                uploadMessage = null;
                break;

            case RQ_CAMERA:
                // Without an output extra, the camera app returns a small bitmap in the "data"
                // extra, which is saved to a file here.
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                if (bitmap != null) {

                    String fileName = ImagePicker.generateAttachmentFile(getContext()).getPath();
                    // A path starting with "/name/" is moved under external storage. For example,
                    // "/name/x.jpg".substring(5) is "/x.jpg", which is appended to the external
                    // storage path.
                    if (fileName.startsWith("/name/"))
                        fileName = Environment.getExternalStorageDirectory().getPath() + fileName.substring("/name".length());

                    File file1 = new File(fileName);
                    AppUtils.saveBitmapToDevice(bitmap, file1);

                    // The saved file is handed to the page as a file URI.
                    uploadMessage.onReceiveValue(new Uri[]{Uri.fromFile(file1)});

                    uploadMessage = null;

                }
                break;

            default:
                break;
        }
    }


    /**
     * Inner class, so it reads and writes the fragment's uploadMessage and starts activities whose
     * results reach this fragment's onActivityResult.
     */
    public class GeoWebChromeClient extends WebChromeClient {
        /**
         * Reset for each chooser request, and set once an option is tapped, so the dismiss
         * listener can tell a choice from a plain dismissal.
         */
        private boolean isFileChooserOptionSelected = false;

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so one of the two buttons must answer; retain is
            // false in both answers, so the origin is asked again next time.
            new AlertDialog.Builder(getBaseActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(origin + " wants to use your location")
                    .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // A message exactly equal to "451" sends a broadcast with a fixed action instead
                // of showing a dialog.
                if (!StringUtils.isBlank(message) && message.equals("451")) {

                    Context context = view.getContext();
                    Intent intent = new Intent("com.geekchat.intent.action.EMAIL_NOT_VERIFIED");
                    context.sendBroadcast(intent);

                } else {
                    // The dialog is shown without blocking, and result.confirm below releases the
                    // script at once, so the page does not wait for the OK tap.
                    AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                            .setTitle(view.getContext().getString(R.string.app_name))
                            .setMessage(message).setPositiveButton(view.getContext().getString(R.string.button_ok), null).create();
                    dialog.show();
                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (btn != null) {
                        btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(view.getContext()));
                        btn.setAllCaps(false);
                    }
                }
                result.confirm();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
                // On any exception the alert is cancelled so the script is still released;
                // returning true suppresses the WebView's own alert.
                result.cancel();
            }
            return true;
        }


        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // An older unanswered callback is answered with null before it is replaced, because
            // each callback must receive exactly one answer.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;
            isFileChooserOptionSelected = false;
            showChooserDialog();
            return true;
        }

        private void showChooserDialog() {

            // List order defines the indexes in the click switch: 0 is camera and 1 is file.
            List<String> dialogList = new ArrayList();
            dialogList.add(getString(R.string.picker_dialog_select_from_camera));
            dialogList.add("File");


            ArrayAdapter<String> profilePicOption = new ArrayAdapter<>
                    (getBaseActivity(), android.R.layout.select_dialog_item, dialogList);
            AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

            builder.setTitle("Select");

            builder.setAdapter(profilePicOption, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the switch because choosing an item also dismisses the dialog,
                    // and the dismiss listener must then leave the callback to the chosen path.
                    isFileChooserOptionSelected = true;
                    switch (which) {

                        case 0:
                            if (PermissionHelper.getInstance(getActivity()).isPermissionGranted(PermissionHelper.getPermissions())) {
                                openCamera();
                            } else {
                                // Permission is requested, and the current request is answered
                                // with null, so the page is not left waiting; the user has to pick
                                // again once permission is granted.
                                PermissionHelper.getInstance(getActivity()).request(PermissionHelper.getPermissions());
                                if (uploadMessage != null) {
                                    uploadMessage.onReceiveValue(null);
                                    uploadMessage = null;
                                }
                            }
                            break;
                        case 1:
                            selectFile();
                            break;
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissing without a choice, by back press or an outside tap, answers the
                    // page with null.
                    if (!isFileChooserOptionSelected) {
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    }
                }
            });
            builder.show();

        }

        private void openCamera() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture result returns to onActivityResult under RQ_CAMERA, where the thumbnail
            // is saved and sent to the page.
            startActivityForResult(cameraIntent, RQ_CAMERA);
        }

        private void selectFile() {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // The generic type with EXTRA_MIME_TYPES narrows the picker to images and PDFs.
            galleryIntent.setType("*/*");
            String[] mimeTypes = {"image/*", "application/pdf"};
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            try {
                startActivityForResult(galleryIntent, FILE_CHOOSER_RESULT_CODE);
            } catch (ActivityNotFoundException ex) {
                // When no app can handle the intent, the page is answered with null and a toast is
                // shown.
                if (uploadMessage != null)
                    uploadMessage.onReceiveValue(null);
                uploadMessage = null;
                Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();

            }
        }
    }
}
