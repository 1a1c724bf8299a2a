/*
 * Renders a news feed article above a discussion chat. onViewCreated inflates the article layout
 * and hands it, with the root view and the item's content id, to getParticularNewsFeed.
 * inflateviewinitialize binds a feed item into that layout (suggestions, banner, background,
 * footer, one inflated row per custom article row) and ends by calling afterViewCreated.
 * afterViewCreated settles message ordering, user flags, live chat state and mentions, then
 * attaches the article as a card or, in live chat mode, adds a full-height loader header. The
 * newsFeedItem field drives per-row colours and layout choices, llArticleContent collects the
 * rows, and IS_LIVE_CHAT_ENABLED switches ordering, hint text and header.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CustomArticleRows;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.ui.widget.RobotoLightTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Chat fragment typed on DiscussionMessage through BaseChatFragment. It is also the activity's
 * back-button listener, registered in afterViewCreated, and the callback target for audio,
 * download, dialog and popup events.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener {


    FrameLayout container;
    private UserDiscussionGroup mGroup;
    private View viewBack;
    /**
     * isVerified and isValidated are true only when the local user's matching string field equals
     * "true" ignoring case. chatEnabled mirrors the "status" argument when the item has a live
     * chat.
     */
    private boolean isVerified,chatEnabled,isValidated;
    /**
     * Tinted in afterViewCreated only when non-null; while they stay null the tints are skipped.
     */
    private ImageView  chron, upvote;
    private RecyclerView rvRelatedVideos;
    private RobotoMediumTextView tvSuggestedText;
    private ConstraintLayout clSuggestedText;

    /**
     * Source group read by fromRestObject, either from the arguments bundle or from JSON stored in
     * SharedPref.
     */
    private Group forumPostCard;
    private Activity mActivity;
    private MutableLiveData<Object> connectSocketLiveData;
    /**
     * When true, messages are forced into chronological order, unverified users get the live chat
     * hint, and a loader header replaces the article card.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    /**
     * Set to true when a live chat exists but the status argument is false, right after the chat
     * layout is removed.
     */
    private boolean tempStatus = false;
    /**
     * Defaults to chronological and may be replaced by the community's comment_ordering value
     * unless live chat is on.
     */
    private String messageOrderType = "chronological";
    /**
     * Fallback source of the mention link colour when the feed item's own theme has none.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    /**
     * Receives the article rows; assigned in inflateviewinitialize and required by
     * setArticleRowData, which appends to it.
     */
    private LinearLayout llArticleContent;
    /**
     * Loader header added to the chat list in live chat mode, sized to the full display height.
     */
    private LinearLayout layout_to_hide;
    /**
     * Supplies the content id requested in onViewCreated and the layout_type and colours used by
     * every article row, so it must be set before the view is created.
     */
    private NewsFeedItem newsFeedItem;
    /**
     * Binds a feed item into the inflated article layout theView, then calls afterViewCreated with
     * both views so that chat setup runs after the content is in place. Only the suggestion title
     * colour parse is wrapped in a try block: a malformed value there is logged and the default
     * colour kept.
     */
    @SuppressLint("ResourceAsColor")

    public void inflateviewinitialize(NewsFeedItem mNewsFeedItem, View view, View theView) {

        rvRelatedVideos = theView.findViewById(R.id.rvRelatedVideos);
        tvSuggestedText = theView.findViewById(R.id.tvSuggestedText);
        clSuggestedText = theView.findViewById(R.id.clSuggestedText);
        viewBack = theView.findViewById(R.id.viewBack);


        // The suggestions list and its header become visible only when there is at least one
        // suggestion; otherwise they keep their layout visibility.
        if (mNewsFeedItem.getContent().getSuggestions().size() > 0) {
            try {
                tvSuggestedText.setTextColor(Color.parseColor(mNewsFeedItem.getContent().getTitle_color()));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            // The strip behind the suggestions uses the app theme colour, not the item's title
            // colour.
            viewBack.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()));
            rvRelatedVideos.setVisibility(View.VISIBLE);
            clSuggestedText.setVisibility(View.VISIBLE);
            SuggestedItemAdapter mediaRelatedImageAdapter = new
                    SuggestedItemAdapter(mNewsFeedItem.getContent().getSuggestions(), mNewsFeedItem.getContent().getTitle_color());
            rvRelatedVideos.setAdapter(mediaRelatedImageAdapter);

        }

        // TextUtils.isEmpty covers both null and empty, so with no banner URL only the image is
        // hidden and the banner title views keep whatever text the layout gives them.
        if (!TextUtils.isEmpty(mNewsFeedItem.getContent().getBanner_image())) {
            if (mNewsFeedItem.getContent().getBanner_image() != null){
                Glide.with(requireActivity()).load(mNewsFeedItem.getContent().getBanner_image()).into((ImageView)theView.findViewById(R.id.banner_image));
            }
            ((RobotoMediumTextView)theView.findViewById(R.id.banner_title)).setText(mNewsFeedItem.getContent().getBanner_title());
            if (mNewsFeedItem.getContent().getBanner_title_color() != null){
                ((RobotoMediumTextView) theView.findViewById(R.id.banner_title)).setTextColor(android.graphics.Color.parseColor(mNewsFeedItem.getContent().getBanner_title_color()));
            }
            ((RobotoMediumTextView)theView.findViewById(R.id.banner_sub_title)).setText(mNewsFeedItem.getContent().getBanner_sub_title());
            if (mNewsFeedItem.getContent().getBanner_sub_title_color() != null){
                ((RobotoMediumTextView) theView.findViewById(R.id.banner_sub_title)).setTextColor(android.graphics.Color.parseColor(mNewsFeedItem.getContent().getBanner_sub_title_color()));
            }
        } else {
            theView.findViewById(R.id.banner_image).setVisibility(View.GONE);
        }

        //set content background color
        if(mNewsFeedItem.getContent().getCustom_template_bg_color() != null) {
            // Colour strings go through Color.parseColor, which accepts forms such as "#RRGGBB" or
            // "#AARRGGBB".
            theView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor(mNewsFeedItem.getContent().getCustom_template_bg_color()));
        }
        // The footer container and its divider line, tinted with the CMS primary colour, show only
        // when footer text exists. The next block applies the same test to the footer text view
        // itself.
        if(mNewsFeedItem.getContent().getFooter() != null){
            theView.findViewById(R.id.footerlayout).setVisibility(View.VISIBLE);
            ((View)theView.findViewById(R.id.footerline)).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        } else{
            theView.findViewById(R.id.footerlayout).setVisibility(View.GONE);
        }

        //set footer text and color
        if(mNewsFeedItem.getContent().getFooter() != null) {
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setText(mNewsFeedItem.getContent().getFooter());
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setVisibility(View.VISIBLE);
        }else{
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setVisibility(View.GONE);
        }

        // The footer text colour is applied on its own test, independent of whether footer text
        // exists.
        if(mNewsFeedItem.getContent().getFooter_color() != null) {
            ((RobotoLightTextView) theView.findViewById(R.id.footer)).setTextColor(Color.parseColor(mNewsFeedItem.getContent().getFooter_color()));
        }

        // Existing rows are removed first so that binding again does not duplicate them. Each row
        // is then inflated and appended in list order.
        if (mNewsFeedItem.getCustom_article_rows() != null) {
            llArticleContent = theView.findViewById(R.id.llArticleContent);
            llArticleContent.removeAllViews();
            for (CustomArticleRows summaryItem : mNewsFeedItem.getCustom_article_rows()) {
                setArticleRowData(summaryItem);
            }
        }
        afterViewCreated(view,theView);

    }

    /**
     * Inflates one article row, hides every part, then reveals only the parts whose value is
     * non-null. Colours and layout choices come from the newsFeedItem field rather than from the
     * row, so all rows of one item share them. The finished row is appended to llArticleContent.
     */
    private void setArticleRowData(CustomArticleRows articleRows) {
        View articleRowLayout = getLayoutInflater().inflate(R.layout.contentrecycleadapterrow, null);
        RobotoRegularTextView heading = articleRowLayout.findViewById(R.id.heading);
        heading.setVisibility(View.GONE);
        RobotoLightTextView subHeading = articleRowLayout.findViewById(R.id.sub_heading);
        subHeading.setVisibility(View.GONE);
        ImageView imageView = articleRowLayout.findViewById(R.id.content_image);
        imageView.setVisibility(View.GONE);
        RobotoRegularTextView title = articleRowLayout.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        RobotoRegularTextView sub_title = articleRowLayout.findViewById(R.id.sub_title);
        sub_title.setVisibility(View.GONE);

        WebView wvShortDescription = articleRowLayout.findViewById(R.id.wvshortdescription);
        wvShortDescription.setVisibility(View.GONE);
        WebView wvDescription = articleRowLayout.findViewById(R.id.wvdescription);
        wvDescription.setVisibility(View.GONE);


        ImageView content_image_bottom = articleRowLayout.findViewById(R.id.content_image_bottom);
        content_image_bottom.setVisibility(View.GONE);

        // Text is parsed as HTML in compact mode, so tags such as <b> render as text styles.
        if (articleRows.getTitle() != null) {
            title.setText(HtmlCompat.fromHtml(articleRows.getTitle(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            title.setVisibility(View.VISIBLE);

            if (newsFeedItem.getContent().getLayout_type() == 4) {
                title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
            if (newsFeedItem.getContent().getTitle_color() != null) {
                title.setTextColor(Color.parseColor(newsFeedItem.getContent().getTitle_color()));
            }
            // Layout type 4 bolds the title and always aligns it to the start. For other layouts
            // Title_Position 1 centres it; for example, position 1 centres with layout 2 but
            // aligns to the start with layout 4.
            if (articleRows.getTitle_Position() == 1 && newsFeedItem.getContent().getLayout_type() != 4) {
                title.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                title.setGravity(Gravity.START);
            }
        }
        if (articleRows.getSub_title() != null) {
            sub_title.setText(HtmlCompat.fromHtml(articleRows.getSub_title(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            sub_title.setVisibility(View.VISIBLE);
            // Unlike the title, the subtitle centres on Title_Position 1 for every layout type,
            // including 4.
            if (articleRows.getTitle_Position() == 1) {
                sub_title.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                sub_title.setGravity(Gravity.START);
            }
            if (newsFeedItem.getContent().getSub_title_color() != null) {
                sub_title.setTextColor(Color.parseColor(newsFeedItem.getContent().getSub_title_color()));
            }
        }

        if (articleRows.getHeading() != null) {
            heading.setText(HtmlCompat.fromHtml(articleRows.getHeading(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            heading.setVisibility(View.VISIBLE);
            // Headings are always centred, whatever Title_Position says.
            heading.setGravity(Gravity.CENTER_HORIZONTAL);

            if (newsFeedItem.getContent().getHeading_color() != null) {
                heading.setTextColor(Color.parseColor(newsFeedItem.getContent().getHeading_color()));
            }
        }
        if (articleRows.getSub_heading() != null) {
            subHeading.setText(HtmlCompat.fromHtml(articleRows.getSub_heading(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            subHeading.setVisibility(View.VISIBLE);

            if (newsFeedItem.getContent().getSub_heading_color() != null) {
                subHeading.setTextColor(Color.parseColor(newsFeedItem.getContent().getSub_heading_color()));
            }
        }

        // The description is shown as HTML in a WebView with scripts enabled and file and content
        // access off. Links are routed through HelloWebViewClient.
        if (articleRows.getDescription() != null) {
            wvDescription.setVisibility(View.VISIBLE);
            // enable javascript
            WebSettings webSettings = wvDescription.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Mixed content mode exists from Lollipop on. clearCache(false) drops the in-memory
            // cache but keeps disk files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wvDescription.clearCache(false);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            wvDescription.setWebViewClient(new HelloWebViewClient());
            wvDescription.setWebChromeClient(new GeoWebChromeClient());

            // Geolocation requests from page scripts go to the GeoWebChromeClient set above.
            webSettings.setGeolocationEnabled(true);

            // Matching the WebView background to the template colour keeps the row in the same
            // colour as the layout behind it.
            if(newsFeedItem.getContent().getCustom_template_bg_color() != null) {
                wvDescription.setBackgroundColor(Color.parseColor(newsFeedItem.getContent().getCustom_template_bg_color()));
            }
            String webviewDescription = articleRows.getDescription();
            String webviewText  = webviewDescription;
            // With a description colour the HTML is wrapped by getStyledFont; otherwise it is
            // loaded unchanged. A null base URL makes the page load as about:blank.
            if (newsFeedItem.getContent().getDescription_color() != null) {
                wvDescription.loadDataWithBaseURL(null, getStyledFont(webviewDescription, newsFeedItem.getContent().getDescription_color()), "text/html; charset=UTF-8", null, null);
            }else{
                wvDescription.loadDataWithBaseURL(null, webviewText, "text/html; charset=UTF-8", null, null);
            }
        }
        // Repeats the description setup on its own WebView, using the short description colour.
        if (articleRows.getShort_description() != null) {

            wvShortDescription.setVisibility(View.VISIBLE);
            // enable javascript
            WebSettings webSettings = wvShortDescription.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wvShortDescription.clearCache(false);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            wvShortDescription.setWebViewClient(new HelloWebViewClient());
            wvShortDescription.setWebChromeClient(new GeoWebChromeClient());

            webSettings.setGeolocationEnabled(true);

            if(newsFeedItem.getContent().getCustom_template_bg_color() != null) {
                wvShortDescription.setBackgroundColor(Color.parseColor(newsFeedItem.getContent().getCustom_template_bg_color()));
            }

            String webviewDescription = articleRows.getShort_description();
            String webviewText  = webviewDescription;
            if (newsFeedItem.getContent().getShort_description_color() != null) {
                wvShortDescription.loadDataWithBaseURL(null, getStyledFont(webviewDescription, newsFeedItem.getContent().getShort_description_color()), "text/html; charset=UTF-8", null, null);
            }else{
                wvShortDescription.loadDataWithBaseURL(null, webviewText, "text/html; charset=UTF-8", null, null);
            }
        }

        if (articleRows.getImage() != null) {
            // Layout type picks the image slot: 1, 3 and 4 use content_image_bottom, and 0 and 2
            // use content_image. Any other value leaves both hidden.
            switch (newsFeedItem.getContent().getLayout_type()) {
                case 1:
                case 3:
                case 4:
                    content_image_bottom.setVisibility(View.VISIBLE);

                    Glide.with(getActivity()).load(articleRows.getImage()).into(content_image_bottom);
                    break;
                case 0:
                case 2:
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(articleRows.getImage()).into(imageView);
                    break;
            }
        }


        // The row was inflated with a null parent, so its root XML layout attributes are dropped
        // and the LinearLayout supplies default params here.
        llArticleContent.addView(articleRowLayout);

    }

    /**
     * Wraps body HTML in a page that sets the text colour and loads Roboto from Google Fonts at
     * 16px with a 1.65em line height. For bodyText "<p>Hi</p>" and colour "#333333", the result
     * starts with a style block setting the body colour to #333333, followed by the head with the
     * font link, and ends with a body tag holding <p>Hi</p>. The colour code is inserted exactly
     * as given.
     */
    public String getStyledFont (String bodyText, String font_color_code) {
        String font32_open = "<style type=\"text/css\">body {color: " + font_color_code + ";}" + "</style>";
        String font32_bodytext = font32_open +
                "<html><head>" +
                "<link href=\"https://fonts.googleapis.com/css2?family=Roboto:wght@300;400;500;700&display=swap\" rel=\"stylesheet\">" +
                "</head>"+
                "<body style=\"line-height:1.65em;font-size:16px;font-weight:300;text-align:left;font-family:Roboto\">" + bodyText + "</body>";
        return font32_bodytext;
    }

    // Opens links from the article web views outside the web view
    class HelloWebViewClient extends WebViewClient {
        /**
         * Returning true stops the WebView from navigating, so the article HTML stays loaded while
         * AppUtils.openUrl handles the link with the application context.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.openUrl(AppDelegate.getAppContext(), url, true, true, null);
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The article layout is inflated without a parent. It is passed, with the root view, to
        // getParticularNewsFeed, keyed by the content id of newsFeedItem, which must be non-null
        // here.
        View inflateviewNewArticleLAyout = getLayoutInflater().inflate(R.layout.fragment_layout_one, null);
        container = view.findViewById(R.id.container);


        getParticularNewsFeed(String.valueOf(newsFeedItem.getContent().get_id()),view, inflateviewNewArticleLAyout);

    }

    /**
     * Runs after the article is bound. It settles message ordering and the user flags, removes the
     * chat layout when a created live chat is switched off, and registers the back listener. It
     * then either attaches the article card or, in live chat mode, a full-height loader header.
     */
    public void afterViewCreated(View view, View inflateviewNewArticleLAyout) {

        messageOrderType = "chronological";
        if (AppSession.getInstance().getCommunity() != null && !StringUtils.isBlank(AppSession.getInstance().getCommunity().getComment_ordering())) {
            messageOrderType = AppSession.getInstance().getCommunity().getComment_ordering();
        }

        // Live chat overrides any community ordering, so the final order is chronological whenever
        // IS_LIVE_CHAT_ENABLED is true.
        if (IS_LIVE_CHAT_ENABLED) {
            messageOrderType = "chronological";
        }

        // A blank or missing flag counts as not verified; any casing of "true", such as "TRUE",
        // counts as verified.
        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");

        }else{
            isVerified = false;
        }

        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())){
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");

        }else{
            isValidated = false;
        }

        // The status argument is read only for an item whose live chat was created. A false status
        // removes the chat layout and is recorded in tempStatus.
        if (newsFeedItem !=null && newsFeedItem.getContent().isLive_chat_created()) {
            chatEnabled = getArguments().getBoolean("status");
            if (!chatEnabled ) {
                removeChatLayout();
                tempStatus = true;
            }
        }

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setBackButtonListener(this);
        }

        if (chron != null) {
            chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
        }

        if (upvote != null) {
            upvote.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        }

        hideOrShowActionIcon();

        if(!IS_LIVE_CHAT_ENABLED){
            addCardUi(view, inflateviewNewArticleLAyout);
        }else{
            // The header height equals the display height in pixels, for example 1920 on a
            // 1080x1920 screen, so the loader fills the whole list area.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

            if (mActivity != null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View loaderView = inflater.inflate(R.layout.discussion_chat_loader_view, getmListView(), false);
                layout_to_hide = loaderView.findViewById(R.id.layout_to_hide);
                // The progress bar id comes from the Nflpa R class; AppUtils sets its
                // indeterminate colour.
                ProgressBar progressBar = loaderView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
                AppUtils.changeIndeterminateProgressColor(mActivity, progressBar);

                layout_to_hide.setLayoutParams(layoutParams);

                ((OverScrollListView) mListView).addHeaderView(layout_to_hide);
            }
        }

        // Downloader setup runs only when Constants.IS_AAP_ENABLED is set.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        // The mention colour prefers the item's theme link colour, then the main feed theme's.
        // With no feed item, the CMS primary colour is used. If the item exists but neither theme
        // has a link colour, setMentionColor is not called.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()){
            setMentionEnabled();
            if (newsFeedItem != null){
                if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_link_color()));
                }else{
                    if (mainFeedAsNewsFeedThemeInfo != null && mainFeedAsNewsFeedThemeInfo.getCard_link_color() != null) {
                        setMentionColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_link_color()));
                    }
                }
            }else{
                setMentionColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        }
    }

    /**
     * Verified users always get the standard hint, even in live chat. Others get the live chat
     * hint only when IS_LIVE_CHAT_ENABLED is true.
     */
    @Override
    protected int getHintID() {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
            if(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                return R.string.message_hint;
            }
        }
        if (IS_LIVE_CHAT_ENABLED) {
            return R.string.live_chat_message_hint;
        } else {
            return R.string.message_hint;
        }
    }

    //from rest object construction
    @SuppressWarnings("deprecation")
    @Deprecated
    private void fromRestObject() {
        // Prefers a group bundle from the arguments and otherwise falls back to JSON stored in
        // SharedPref under group_key.
        if (getArguments().getBundle("group") != null) {
            forumPostCard = (Group) ConversionHelper.objectFromBundle(getArguments().getBundle("group"));
        } else {
            forumPostCard = new Gson().fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class);
        }

            // Copies the creation date, name, id, creator id and commenting flag into a new
            // UserDiscussionGroup held in mGroup.
            mGroup = new UserDiscussionGroup();
            mGroup.setCreatedDate(forumPostCard.getCreateDate());
            mGroup.setName(forumPostCard.getName());
            mGroup.setObjectId(forumPostCard.getId());
            mGroup.setCreatedBy(forumPostCard.getCreatedBy().getId());
            mGroup.setCommentingEnabled(forumPostCard.isCommentingOn());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API listener is registered each time the fragment starts.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

        // Covers report, message add, edit, delete, reply, user removal, message count, comment
        // disabled and network change broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED");

        // The receiver is registered with the not-exported flag, and only on Android 8.0 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getActivity().registerReceiver(mNotificationReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // Setting a new value notifies the active observers of connectSocketLiveData. setValue
        // must run on the main thread, which is where onStart is called.
        connectSocketLiveData.setValue(new Object());
    }

}
