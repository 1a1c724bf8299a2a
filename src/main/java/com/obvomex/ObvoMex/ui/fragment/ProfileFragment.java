/*
 * Shows a user profile as the header of a paged list of that user's discussion posts. It runs in
 * one of two modes: the signed-in user's own profile, with an editable avatar, cover and bio,
 * coins, subscription and a self-publish button, or another user's profile, with follow, message,
 * gift, ignore and report. onCreate picks the mode from the arguments and builds the header once.
 * onStart registers mApiListaner and mNotificationReceiver and calls requestUser; its GetUser
 * result reaches userResponse, which replaces mCurrentUser and repaints the header through
 * fillUserInfo. Picked images are cropped and uploaded to S3, and on the upload-complete broadcast
 * their URLs are sent to the server and copied into the cached user objects. Post cards get like,
 * favorite, translate, edit, delete and report handling through the adapter callbacks.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.GuestUser.FriendStatus;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ThreadResponse;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.ProfileBackgroundImagePicker;
import com.obvomex.ObvoMex.picker.ProfileThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.MyPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.StarredPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomClickableSpan;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.RichTextUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAftyS3Util;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;
import com.obvomex.VizbeeProxy;

import java.util.List;
import java.util.Objects;

/**
 * List fragment whose rows are Response items, cast to Group when a card is tapped, with
 * headerView as the list header. The one instance serves as the click listener for header views,
 * the image-loading listener for the avatar and cover downloads, and the card, long-click and
 * popup listener for the adapter.
 */
public class ProfileFragment extends BaseAPIListFragment<Response> implements View.OnClickListener,
        ImageLoadingListener, OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>,
        Popup.DefaultPopupClickListener {

    /**
     * Bundle key that carries a group id as request metadata from requestFavoriteGroup and
     * requestUnFavoriteGroup to onAPIResult, where favoriteGroup and removeFavoriteGroup use it to
     * find the matching card.
     */
    private static final String KEY_GROUP_ID = "group_id";
    /**
     * Each request tag ends in this instance's hashCode, so two live profile fragments send and
     * subscribe to different tags; mApiListaner subscribes to exactly these tags plus
     * "edit_user_form" in its init.
     */
    private final String TAG_API_LISTENER = "profile_fragment" + hashCode();
    private final String TAG_GET_USER_DISCUSSIONS = "profile_fragment_get_user_discussions" + hashCode();
    private final String TAG_LIKE_GROUP = "profile_fragment_like_group" + hashCode();
    private final String TAG_FAVORITE_GROUP = "profile_fragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "profile_fragment_unfevorite_group" + hashCode();
    /**
     * Argument key for the username to open, also reused as an intent extra when onResume restarts
     * ProfileActivity and when the store icon opens SectionListActivity.
     */
    public static final String USERNAME = "username";
    /**
     * Empty until onCreate; afterwards it holds the requested username, or the shown user's
     * username once a user object is known, and is the fallback path id in requestUser and the key
     * for getPOIInfo.
     */
    private String mUserName = "";
    private String mDisplayUserName = "";
    /**
     * Set in onCreate when a username argument is given; it switches getRequestBuilder to use the
     * username, makes the store icon finish the activity, and skips the verified-label rewrite in
     * fillUserInfo.
     */
    private boolean isOpenFromVisitMobile = false;
    /**
     * Replaced each time a permission check starts in isPermissionGranted or animateFAB;
     * onActivityResult and onRequestPermissionsResult forward to whichever helper was created
     * last.
     */
    private PermissionHelper permissionHelper;

    // image kinds passed to updateUserProfile
    private final int THUMBNAIL_IMAGE = 1;
    private final int ORIGNAL_IMAGE = 2;
    private final int BACKGROUND_IMAGE = 3;

    /**
     * Container of the cover image; createView sets its height to the computed cover height.
     */
    RelativeLayout profileBackgroundLaout;
    private RelativeLayout userProfileLayout;
    private RelativeLayout userNameLayout;

    /**
     * The options menu is enabled here and again in onCreate and onViewCreated, so the menu is
     * requested whichever entry point runs first.
     */
    public ProfileFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        thumbImagePicker = new ProfileThumbImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
        backgroundImagePicker = new ProfileBackgroundImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
        setFromForunFragment(false);
    }

    @Override
    protected BaseListAdapter<Response> createAdapter() {
        DiscussionAdapter adapter = new DiscussionAdapter(getActivity(), true);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);
        adapter.setUser(mCurrentUser);
        FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse();
        if (featuredFeedsMain != null && featuredFeedsMain.getMain_feed() != null) {
            adapter.setThemeObject(featuredFeedsMain.getMain_feed());
        }
        return adapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        if (isOpenFromVisitMobile)
            builder.setPathIds(mUserName);
        else
            builder.setPathIds(mCurrentUser.getId());
        return builder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetOwnUserGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        mUserName = arguments.getString(USERNAME, "");
        mDisplayUserName = arguments.getString("firstname", "");
        isItCalledFromLiveVideo = arguments.getBoolean("isItCalledFromLiveVideo", false);
        GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(arguments);
        MainUser mainUser = AppDelegate.getUserManager().getUser();
        // A username argument takes priority over any GuestUser in the bundle; the comparison with
        // the signed-in username is case-sensitive.
        if (mUserName != null && mUserName.length() > 0) {
            mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
            isOpenFromVisitMobile = true;
        } else {
            // With no username the mode comes from the bundled GuestUser: absent, or the same id
            // as the signed-in user, means own profile.
            mIsMainUserProfileMode = user == null || user.getId().equals(mainUser.getId());
        }
        if (mIsMainUserProfileMode) {
            mCurrentUser = mainUser;
            mUserName = mCurrentUser.getUsername();
            mDisplayUserName = mCurrentUser.getDisplayName();
        } else if (!isOpenFromVisitMobile) {
            mCurrentUser = user;
            mUserName = mCurrentUser.getUsername();
            mDisplayUserName = mCurrentUser.getDisplayName();
        }
        super.onCreate(savedInstanceState);
        createView();
        // Registered with the local broadcast manager here and unregistered in onDestroy, so a
        // group deletion refreshes the list for the whole lifetime of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("action_group_delete"));
    }

    /**
     * Menu items assigned in onCreateOptionsMenu; they are null until the menu is built, which is
     * why every use checks for null.
     */
    private MenuItem digitalID;
    /**
     * The profile being shown. It starts as the signed-in user or the bundled GuestUser and is
     * replaced by every successful GetUser or UpdateUser response in userResponse; several places
     * cast it to MainUser.
     */
    private GuestUser mCurrentUser;
    private TextView nameView;
    private RobotoRegularTextView addBioIV;
    private ImageView editBioIV;
    private ImageView fab;
    private MenuItem menuItemDM;
    private MenuItem cartMenuItem;

    private TextView profile_location;
    private TextView profile_followers_count;
    private TextView profile_friends_count;
    private TextView profileGroupCount;
    private TextView profile_coins;
    private TextView profile_text_user_level;
    private ImageView iVipIcon;
    private LinearLayout llCoinLayout;
    private ImageView mThumbImageView;
    private ImageView mCoinsImageView;
    private TextView mCoinsTxt;
    private ImageView mBGImageView;
    private TextView buyMoreCoin;
    private LinearLayout profileButtonsLayout;
    private LinearLayout editProfileButtonsLayout;
    private LinearLayout dynamicFieldsLayout;
    private LinearLayout dynamicFieldsLayoutParent;
    private Button btnEditProfile;
    private CheckableButton mFollowButton;
    private TextView mFollowText;
    private Button mMessageButton;
    private Button mGiveGiftButton;
    private Button mMyGiftsButton;
    private Button mMySubscription;
    private TextView tvSubscriptionAgeText;
    private ImageView mStoreIcon;
    private View mStarFriendImg;
    private ImageView mStarImage;
    /**
     * True while the store lookup or store icon download is in progress; onAPIResult reads it
     * before dismissing the progress dialog, and it is cleared when the lookup fails or the icon
     * is set.
     */
    private boolean isPOIImageLoading = false;

    private TextView threadCount;

    private ProfileThumbImagePicker thumbImagePicker;
    private ProfileBackgroundImagePicker backgroundImagePicker;

    private ProgressBar progressbarProfileThumb;
    private ProgressBar progressbarProfileBG;
    private LinearLayout profile_followers_layout;
    private LinearLayout profile_friends_layout;
    private TextView viewMoreButton;
    private RelativeLayout viewMoreButtonParent;
    /**
     * Filled from DynamicProfileFieldManager in fillUserInfo and handed to ProfileEditFragment in
     * showEditorUserPage; it is null until the header has been filled once.
     */
    private List<String> readOnlyValueKeys;
    private StorePOIInfo mPoiInfo;
    /**
     * True when the shown profile is the signed-in user's own; chosen in onCreate and possibly
     * switched in onResume for username-opened screens.
     */
    private boolean mIsMainUserProfileMode;
    /**
     * Tracks whether the self-publish button is in its opened state; animateFAB flips it and
     * showSelfPublishDialog resets it when the email is unverified.
     */
    private boolean isFabOpen;
    private RobotoRegularTextView profile_text_portfolio;
    private boolean isItCalledFromLiveVideo;

    /**
     * Set when the shown user is in the signed-in user's ignored list (onResume, onDataUpdated) or
     * when the shown user ignores the signed-in user (updateUiForIgnoredUser).
     */
    private boolean isIgnoredUser = false;

    /**
     * Both getters return null before onAttach and after onDetach.
     */
    public ProfileBackgroundImagePicker getBackgroundImagePicker() {
        return backgroundImagePicker;
    }
    public ProfileThumbImagePicker getThumbImagePicker() {
        return thumbImagePicker;
    }
    private View headerView;
    /**
     * Builds the list header once, from onCreate, and wires its views to this fragment;
     * getHeaderView hands the same view back to the list. Cover height is the screen width divided
     * by 2.6, e.g. 1080 px wide gives 415 px; with a 200 px avatar its top margin becomes 415 −
     * 100 = 315 px.
     */
    private void createView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile_1, null, false);
        int profileImageBGHeight = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.6);
        int profile_image_width_height = (int) getResources().getDimension(R.dimen.thumb_size_small_screen);

        userNameLayout = (RelativeLayout) headerView.findViewById(R.id.relUserName);
        threadCount = (TextView) headerView.findViewById(R.id.profile_thread_count);
        // Runs after threadCount is looked up because the callback writes into it; when the screen
        // was opened by username mCurrentUser is still null here, so the thread count is not
        // fetched on this path.
        if (mCurrentUser != null)
            callThreadListApi(mCurrentUser.getDisplayName());
        RelativeLayout.LayoutParams userNameRL = (RelativeLayout.LayoutParams) userNameLayout.getLayoutParams();
        userProfileLayout = (RelativeLayout) headerView.findViewById(R.id.user_profile_layout);
        RelativeLayout.LayoutParams proflieParams = (RelativeLayout.LayoutParams) userProfileLayout.getLayoutParams();
        // the avatar is centred on the bottom edge of the cover image
        proflieParams.setMargins(proflieParams.leftMargin, profileImageBGHeight - profile_image_width_height / 2, proflieParams.rightMargin, proflieParams.bottomMargin);
        nameView = (TextView) headerView.findViewById(R.id.profile_text_name);
        profileBackgroundLaout = (RelativeLayout) headerView.findViewById(R.id.profile_image_profile_container);
        addBioIV = (RobotoRegularTextView) headerView.findViewById(R.id.profile_text_add_bio);
        addBioIV.setOnClickListener(this);
        profile_text_portfolio = (RobotoRegularTextView) headerView.findViewById(R.id.profile_text_portfolio);

        // The portfolio link is shown only when the portfolio feature is on and a user is known.
        // For someone else's profile with the verified-only setting, it is hidden unless the
        // user's verified value is "true" or "1", compared case-insensitively.
        if (mCurrentUser != null && AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isPortfolioEnabled()) {
            profile_text_portfolio.setText((AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getPortfolio_name()));
            profile_text_portfolio.setVisibility(View.VISIBLE);

            if (!TextUtils.equals(mCurrentUser.get_id(), AppSession.getInstance().getMainUser().get_id())) {
                if (AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isAllowedForVerifiedUser()) {
                    if (mCurrentUser.getVerified() == null ||
                            (!mCurrentUser.getVerified().equalsIgnoreCase("true")
                                    && !mCurrentUser.getVerified().equalsIgnoreCase("1"))) {
                        profile_text_portfolio.setVisibility(View.GONE);
                    }
                }
            }
            // Stores the target user id, whose-portfolio label and leaderboard flag in PrefManager
            // before starting the portfolio screen, which reads them. Own profile: label "My", and
            // with the verified-only setting an unverified user gets the starred list without a
            // leaderboard. Other profile: label is the shown name plus "'s", e.g. "Anna's".
            profile_text_portfolio.setOnClickListener(v -> {
                PrefManager.INSTANCE.setUserId(mCurrentUser.get_id());
                if (TextUtils.equals(mCurrentUser.get_id(), AppSession.getInstance().getMainUser().get_id())) {
                    PrefManager.INSTANCE.setFromMyPortfolio(getActivity(), true);
                    PrefManager.INSTANCE.setUserName("My");

                    if (AppSession.getInstance().getObvoMexClient().getPortfolio_setting().isAllowedForVerifiedUser()) {
                        if (mCurrentUser.getVerified() == null ||
                                (!mCurrentUser.getVerified().equalsIgnoreCase("true")
                                        && !mCurrentUser.getVerified().equalsIgnoreCase("1"))) {
                            PrefManager.INSTANCE.setLeaderBoardShow(getActivity(), false);
                            startActivity(new Intent(getActivity(), StarredPortfolioActivity.class));
                        } else {
                            PrefManager.INSTANCE.setLeaderBoardShow(getActivity(), true);
                            startActivity(new Intent(getActivity(), MyPortfolioActivity.class));
                        }
                    } else {
                        PrefManager.INSTANCE.setLeaderBoardShow(getActivity(), true);
                        startActivity(new Intent(getActivity(), MyPortfolioActivity.class));
                    }
                } else {
                    PrefManager.INSTANCE.setFromMyPortfolio(getActivity(), false);
                    PrefManager.INSTANCE.setLeaderBoardShow(getActivity(), true);
                    PrefManager.INSTANCE.setUserName(nameView.getText().toString() + "'s");
                    startActivity(new Intent(getActivity(), MyPortfolioActivity.class));
                }
            });
        } else {
            profile_text_portfolio.setVisibility(View.GONE);
        }

        editBioIV = (ImageView) headerView.findViewById(R.id.iv_edit_bio);
        AppUtils.changeImageViewTintColor(getContext(), editBioIV, AppUtils.getObvomexPrimaryColorCms(getContext()));
        editBioIV.setOnClickListener(this);

        // The username block sits 5 dp plus half the avatar height below its anchor, so the text
        // clears the avatar hanging over the cover; with a 200 px avatar at density 3 that is 15 +
        // 100 = 115 px.
        userNameRL.setMargins(userNameRL.leftMargin, AppUtils.getPxFromDip(getActivity(), 5) + profile_image_width_height / 2, userNameRL.rightMargin, userNameRL.bottomMargin);

        profileBackgroundLaout.getLayoutParams().height = profileImageBGHeight;
        profileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.profileButtonsLayout);
        editProfileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.editProfileButtonsLayout);
        mThumbImageView = (ImageView) headerView.findViewById(R.id.profile_image_thumb);
        setOnClickListener(mThumbImageView, this);
        dynamicFieldsLayout = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout);
        dynamicFieldsLayoutParent = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout_parent);
        viewMoreButton = (TextView) headerView.findViewById(R.id.viewMoreButton);
        viewMoreButton.setOnClickListener(this);
        viewMoreButtonParent = (RelativeLayout) headerView.findViewById(R.id.viewMoreButtonParent);
        progressbarProfileThumb = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_thumb);
        mBGImageView = (ImageView) headerView.findViewById(R.id.profile_image_bg);
        progressbarProfileBG = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_bg);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressbarProfileThumb);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressbarProfileBG);

        profile_location = (TextView) headerView.findViewById(R.id.profile_location);
        btnEditProfile = (Button) headerView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        // The follow listener is set here and again in onViewCreated, because onDestroyView
        // removes it while the header view outlives the fragment view.
        mFollowButton = (CheckableButton) headerView.findViewById(R.id.profile_button_follow);
        mFollowButton.setOnClickListener(this);
        mFollowText = (TextView) headerView.findViewById(R.id.profile_text_follow);

        mStarFriendImg = headerView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.star_imageview);

        mStarImage = (ImageView) headerView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.mStarImage);
        AppUtils.changeImageViewTintColor(getContext(), mStarImage);
        mMessageButton = (Button) headerView.findViewById(R.id.profile_button_message);
        mMessageButton.setOnClickListener(this);
        mGiveGiftButton = (Button) headerView.findViewById(R.id.btnGiveGift);

        // With gifts disabled the give-gift button stays hidden and never gets a click listener.
        if (AppSession.getInstance().getObvoMexClient().isGiftsDisabled()) {
            mGiveGiftButton.setVisibility(View.GONE);
        } else {
            mGiveGiftButton.setVisibility(View.VISIBLE);
            mGiveGiftButton.setOnClickListener(this);
        }

        mMyGiftsButton = (Button) headerView.findViewById(R.id.btnMyGifts);
        mMyGiftsButton.setOnClickListener(this);
        mMySubscription = headerView.findViewById(R.id.btnMySubscription);
        tvSubscriptionAgeText = headerView.findViewById(R.id.tvSubscriptionAgeText);
        tvSubscriptionAgeText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        mStoreIcon = (ImageView) headerView.findViewById(R.id.ivStore);
        mStoreIcon.setOnClickListener(this);
        profile_coins = (TextView) headerView.findViewById(R.id.profile_coins);
        profileGroupCount = (TextView) headerView.findViewById(R.id.profile_groups_count);
        // The friends count view may be absent from the layout; in that case profile_friends_count
        // stays null.
        try {
            profile_followers_count = (TextView) headerView.findViewById(R.id.profile_followers_count);
            if (headerView.findViewById(R.id.profile_friends_count) != null) {
                profile_friends_count = (TextView) headerView.findViewById(R.id.profile_friends_count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Own profile hides the follow and message row. The edit button is hidden when the
        // community marks profiles as non-editable, and the subscription button shows when the new
        // subscription flow is enabled for Android and the user is VIP, or when the user's own
        // flag asks for it. The MainUser cast holds here because own-profile mode assigned the
        // signed-in MainUser.
        if (mIsMainUserProfileMode) {
            profileButtonsLayout.setVisibility(View.GONE);
            if (AppSession.getInstance().getCommunity().isNon_editable_profile_feature()) {
                btnEditProfile.setVisibility(View.GONE);
            } else {
                btnEditProfile.setVisibility(View.VISIBLE);
            }
            if (AppSession.getInstance().getObvoMexClient().isGiftsDisabled()) {
                mMyGiftsButton.setVisibility(View.GONE);
            } else {
                mMyGiftsButton.setVisibility(View.VISIBLE);
            }

            if ((AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip())
                    || (((MainUser)mCurrentUser).isDisplay_manage_subscription_button())) {
                mMySubscription.setVisibility(View.VISIBLE);
            } else {
                mMySubscription.setVisibility(View.GONE);
            }
        } else {
            // Another user's profile shows the interaction row and hides the edit row entirely.
            profileButtonsLayout.setVisibility(View.VISIBLE);
            editProfileButtonsLayout.setVisibility(View.GONE);
        }

        profile_followers_layout = (LinearLayout) headerView.findViewById(R.id.profile_followers_layout);
        profile_followers_layout.setOnClickListener(this);

        View profileGroupLayout = headerView.findViewById(R.id.profile_groups_layout);
        profileGroupLayout.setOnClickListener(this);

        View profileThreadLayout = headerView.findViewById(R.id.profile_thread_layout);
        profileThreadLayout.setOnClickListener(this);

        profile_friends_layout = (LinearLayout) headerView.findViewById(R.id.profile_friends_layout);
        profile_friends_layout.setOnClickListener(this);

        llCoinLayout = (LinearLayout) headerView.findViewById(R.id.profile_coins_layout);
        View coinSeperator = headerView.findViewById(R.id.seperator_coin);
        // With coins disabled both the coin row and its separator disappear; otherwise only the
        // owner's coin row is clickable, which leads to buying coins.
        if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            llCoinLayout.setVisibility(View.GONE);
            coinSeperator.setVisibility(View.GONE);
        } else {
            coinSeperator.setVisibility(View.VISIBLE);
            if (mIsMainUserProfileMode)
                llCoinLayout.setOnClickListener(this);
        }

        profile_text_user_level = (TextView) headerView.findViewById(R.id.profile_text_user_level);
        profile_text_user_level.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        iVipIcon = headerView.findViewById(R.id.ivVipIcon);
        mCoinsImageView = (ImageView) headerView.findViewById(R.id.coins_image);
        mCoinsTxt = (TextView) headerView.findViewById(R.id.coinstxt);
        buyMoreCoin = (TextView) headerView.findViewById(R.id.buy_more_coin);
        buyMoreCoin.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        // The buy-more link shows only on the owner's profile and only when the client allows coin
        // purchases.
        if (mIsMainUserProfileMode && AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
            buyMoreCoin.setVisibility(View.VISIBLE);
        else
            buyMoreCoin.setVisibility(View.GONE);

        // Builds the coin label from the configured coin name, falling back to "coins", with the
        // first letter upper-cased and the rest lower-cased. Example: "gEMS" becomes "Gems"
        // followed by the localized "available" string.
        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), mCoinsImageView);
            String coinName = "coins";
            if (AppSession.getInstance().getObvoMexClient() != null) {
                if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
            }
            if (!StringUtils.isBlank(coinName)) {
                mCoinsTxt.setText(coinName.substring(0, 1).toUpperCase() + coinName.substring(1).toLowerCase() + " " + getString(R.string.available));
            }
        }

        // The store lookup uses mUserName, so it relies on onCreate having set the username for
        // both modes.
        if (AppSession.getInstance().getObvoMexClient().isStore_enabled()) {
            getPOIInfo();
        }
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Profile Screen");

        // When the bool resource is false the friends count text is blanked here; fillUserInfo
        // later writes the following count into the same view.
        if (!getResources().getBoolean(R.bool.IS_AFTY_SERVER_ENABLED)) {
            profile_friends_count.setText("");
        }
    }

    /**
     * Tints every non-null compound drawable (left, top, right, bottom) with SRC_IN, which keeps
     * each drawable's shape and alpha but replaces its colour.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);

        if (mFollowButton != null)
            mFollowButton.setOnClickListener(this);
        fab = (ImageView) view.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());
        if (mIsMainUserProfileMode)
            requestVerifiedSelfPublishDetail();
    }

    /**
     * Fetches page 1 of the threads for the given display name and writes the total into the
     * header. Example: no pinned and no other threads shows "0"; otherwise getTotalCount is shown.
     * A null or failed response goes to showResponseError, and the cover spinner is hidden in
     * every case.
     */
    public void callThreadListApi(String userName) {
        RestContext.ProfileThreadListApi(userName, 1, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if(response!=null){
                    dismissProgressDialog();
                }
                if (progressbarProfileBG != null) {
                    progressbarProfileBG.setVisibility(View.GONE);
                }
                if (response != null && response.isSuccess()) {
                    ThreadResponse threadResponse = (ThreadResponse) response;
                    if (threadResponse.getOtherThreads().isEmpty() && threadResponse.getPinnedThreads().isEmpty()) {
                        threadCount.setText("0");
                    } else
                        threadCount.setText(String.valueOf(threadResponse.getTotalCount()));
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    @Override
    protected CharSequence getTitle() {
        if (mIsMainUserProfileMode)
            return getString(R.string.title_myprofile);
        else
            return mDisplayUserName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.vizbee_menu_cast_button, menu);
        if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
            VizbeeProxy.setCastButtonVisibility(menu, true);
        } else {
            VizbeeProxy.setCastButtonVisibility(menu, false);
        }

        digitalID =  menu.findItem(R.id.action_digital_id);
        menuItemDM = menu.findItem(R.id.action_dm);
        cartMenuItem = menu.findItem(R.id.action_cart);
        View actionView = new View(getActivity());
        cartMenuItem.setActionView(actionView);
        actionView.setPadding(0, 0, 10, 0);
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null
                && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
            MenuUtils.setCartBadgeView(getActivity(), cartMenuItem);
            MenuUtils.setVisibilityOfCartBadge(cartMenuItem);
            cartMenuItem.setVisible(true);
        } else {
            cartMenuItem.setVisible(false);
        }

        // The ignore and report menu appears only for another user's profile not opened from a
        // live video, and only when that user is not verified ("true" or "1").
        if (!isItCalledFromLiveVideo && !mIsMainUserProfileMode) {
            if (mCurrentUser == null || mCurrentUser.getVerified() == null ||
                    !(mCurrentUser.getVerified().equalsIgnoreCase("true") ||
                            mCurrentUser.getVerified().equalsIgnoreCase("1"))) {
                inflater.inflate(R.menu.profile, menu);
                if (mCurrentUser != null) {
                    if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
                        // user is currently being ignored, change menu item title to reflect this.
                        MenuItem item = menu.findItem(R.id.menu_ignore_user);
                        item.setTitle(R.string.menu_stop_ignore_user);
                    } else {
                        MenuItem item = menu.findItem(R.id.menu_ignore_user);
                        item.setTitle(R.string.menu_ignore_user);
                    }
                }
            }
        }
        // The digital ID item shows only on the owner's profile for a VIP user when the client
        // config enables digital ID; userResponse repeats this check once fresh user data arrives.
        if (mIsMainUserProfileMode && mCurrentUser != null && mCurrentUser.isObvoMexVip() && isDigitalIDAvailable()) {
            if (digitalID != null) {
                digitalID.setVisible(true);
                AppUtils.changeMenuItemColor(getContext(), digitalID.getIcon());
            }
        }

        // The DM item gets its badge and tint only when DMs are enabled, but its visibility is
        // always handed to AppUtils.setVisibilityOfDMIcon.
        if (mIsMainUserProfileMode) {
            if (menuItemDM != null) {
                if (AppUtils.isDMEnable()) {
                    MenuUtils.setDMBadgeView(getActivity(), menuItemDM);
                    AppUtils.changeMenuItemColor(getContext(), menuItemDM.getIcon());
                }
                AppUtils.setVisibilityOfDMIcon(menuItemDM);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Redraws the cart badge on resume; it does nothing until onCreateOptionsMenu has assigned
     * cartMenuItem or when the cart is disabled.
     */
    private void updateCardCount() {
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null
                && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
            if (cartMenuItem != null) {
                MenuUtils.setCartBadgeView(getActivity(), cartMenuItem);
                MenuUtils.setVisibilityOfCartBadge(cartMenuItem);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mCurrentUser == null)
            return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case R.id.action_cart:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    Intent cartIntent = new Intent(getActivity(), ShoppingCartActivity.class);
                    cartIntent.putExtra("productBundle", new Bundle());
                    startActivityForResult(cartIntent, 5);
                }
                return true;
            case R.id.action_digital_id:
                getAppNavigator().onShowAppAction(128, mCurrentUser.toBundle());
                return true;
            case R.id.menu_edit_user:
                showEditorUserPage();
                return true;
            // The ignore item toggles: if the shown user is already in the ignored list the
            // stop-ignore request is sent at once, otherwise a confirmation dialog asks first.
            case R.id.menu_ignore_user:
                if (getBaseActivity().checkGuestUserWithWarning())
                    if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
                        requestStopIgnoreUser();
                    } else {
                        showIgnoreUserDialog();
                    }
                return true;
            case R.id.menu_report_user:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showReportUserConfermationDialog();
                return true;
            case R.id.action_dm:
                ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.title_messages));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mNotificationReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }
        requestUser();

        if (mIsMainUserProfileMode && !AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            // Refreshes the owner's coin balance; isAlive stops the update once the fragment is
            // gone, a negative balance is shown as 0, and the number is formatted by
            // StringUtils.formatRelativeNumber with 1000000 and 2 as its limits.
            CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive())
                        return;

                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                        return;
                    }

                    double balance = CoinManager.getUserBalanceFromResponse(response);
                    if (balance < 0.0)
                        balance = 0.0;

                    profile_coins.setText(StringUtils.formatRelativeNumber(balance, 1000000L, 2));
                }
            });
        }

    }

    @Override
    public void onResume() {
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        super.onResume();
        updateCardCount();

        if (isOpenFromVisitMobile) {
            // open profile with main user profile mode
            MainUser mainUser = AppDelegate.getUserManager().getUser();
            //check if the current opening user is main user
            boolean oldProfileModeState = mIsMainUserProfileMode;
            if (mUserName != null && mUserName.length() > 0)
                mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());

            // For a username-opened screen, if the requested username now matches the signed-in
            // user while the screen was in guest mode, ProfileActivity is restarted with a cleared
            // task so the profile reopens in owner mode. Example: mode false before, usernames now
            // equal, so the restart fires; equal before and after, so nothing happens.
            if (mIsMainUserProfileMode && (!oldProfileModeState)) {
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra(USERNAME, mUserName);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(profileIntent);
            }
        }

        if (mIsMainUserProfileMode) {
            AppUtils.setVisibilityOfDMIcon(menuItemDM);
        }

        // Refreshes the cards' like and comment counts; any exception is logged so the rest of
        // onResume still runs.
        if (getAdapter() != null) {
            try {
                ((DiscussionAdapter) getAdapter()).updateLikeAndComment();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        requireActivity().invalidateOptionsMenu();

        // When the shown user is in the ignored list the post list is emptied and the follow area
        // switches to the "you are ignoring" text; this needs the list view to exist.
        if (mCurrentUser != null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            isIgnoredUser = true;
            if (getListView() != null) {
                getAdapter().clear();
                getAdapter().notifyDataSetChanged();
                updateFollowButton(FriendStatus.FriendStatusNone);
            }
        }
    }

    @Override
    protected void onDataUpdated() {
        if (mCurrentUser != null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            isIgnoredUser = true;
        } else {
            isIgnoredUser = false;
        }
        if (isIgnoredUser) {
            getAdapter().clear();
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (thumbImagePicker != null) {
            Bundle state = new Bundle();
            thumbImagePicker.getImagePicker().saveState(state);
            outState.putBundle("thumbImagePicker_state", state);
        }
        if (backgroundImagePicker != null) {
            Bundle state = new Bundle();
            backgroundImagePicker.getImagePicker().saveState(state);
            outState.putBundle("backgroundImagePicker_state", state);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (thumbImagePicker != null)
                thumbImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("thumbImagePicker_state"));
            if (backgroundImagePicker != null)
                backgroundImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("backgroundImagePicker_state"));
        }
    }

    @Override
    protected final void onUpdateUI() {
        super.onUpdateUI();
        View profile = getView();
        if (mIsMainUserProfileMode)
            updateMainProfile(profile);
        else
            updateGuestProfile(profile);
    }

    /**
     * Replaces the edited group's card in place; only a DiscussionAdapter supports that.
     */
    private void onGroupUpdated(Group group) {
        if (getAdapter() instanceof DiscussionAdapter) {
            ((DiscussionAdapter) getAdapter()).updateItem(group);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
                Group group = (Group) ConversionHelper.objectFromBundle(bundle);
                if (group != null) {
                    onGroupUpdated(group);
                }
            }
            return;
        }
        thumbImagePicker.onActivityResult(requestCode, resultCode, data);
        backgroundImagePicker.onActivityResult(requestCode, resultCode, data);

        if (permissionHelper != null)
            permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    @Override
    public final void onClick(View v) {

        if(!isPermissionGranted(v)){
            return;
        }

        if (mCurrentUser == null)
            return;

        switch (v.getId()) {
            case R.id.profile_button_follow:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    followUser();
                }
                break;
            case R.id.profile_button_message:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showConversation();
                break;
            case R.id.btnEditProfile:
                showEditorUserPage();
                break;
            case R.id.btnGiveGift:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    getAppNavigator().onShowAppAction(117, mCurrentUser.toBundle());
                }
                break;
            case R.id.btnMyGifts:
                getAppNavigator().onShowAppAction(116, mCurrentUser.toBundle());
                break;
            case R.id.btnMySubscription:
                getAppNavigator().onShowAppAction(127, mCurrentUser.toBundle());
                break;
            case R.id.ivStore:
                if (!isOpenFromVisitMobile) {
                    if (mPoiInfo != null) {
                        Intent intent = new Intent(getActivity(), SectionListActivity.class);
                        intent.putExtra("cityId", mPoiInfo.getList_section_id());
                        intent.putExtra("filterId", 0);
                        intent.putExtra("poiId", mPoiInfo.getList_section_entry_id());
                        intent.putExtra(USERNAME, mUserName);
                        startActivity(intent);
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.profile_followers_layout:
                getAppNavigator().onShowAppAction(119, mCurrentUser.toBundle());
                break;
            case R.id.profile_friends_layout:
                getAppNavigator().onShowAppAction(120, mCurrentUser.toBundle());
                break;

            case R.id.profile_groups_layout:
                // Opens the user's groups with the first word of the display name, e.g. "Anna Lee"
                // becomes "Anna"; the display name must be non-null.
                ApplicationPager.openUserGroupActivity(getBaseActivity(), mCurrentUser.getForum_groups(), mIsMainUserProfileMode, mCurrentUser.getDisplayName().split(" ")[0]);
                break;
            case R.id.profile_thread_layout:
                ApplicationPager.openUserThreadActivity(getBaseActivity(), mCurrentUser.getDisplayName());
                break;
            case R.id.profile_coins_layout:
                if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                    try {
                        getAppNavigator().onShowAppAction(118, null);
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
                break;
            case R.id.profile_text_add_bio:
                showEditorUserPage();
                break;
            // The button text follows the section state: visible fields collapse and the label
            // returns to "view more"; hidden fields expand and it becomes "view less".
            case R.id.viewMoreButton:
                String viewMoreButtonText = getString(R.string.text_view_more_profile);
                String viewLessButtonText = getString(R.string.text_view_less_profile);
                if (dynamicFieldsLayout.getVisibility() == View.VISIBLE) {
                    collapse(dynamicFieldsLayout);
                    this.viewMoreButton.setText(viewMoreButtonText);
                } else {
                    expand(dynamicFieldsLayout);
                    this.viewMoreButton.setText(viewLessButtonText);
                }
                break;
        }

        // Avatar and cover taps are handled after the switch. In owner mode, before one picker
        // starts, the other picker's stored image URIs are reset so only one picker holds pending
        // state. A guest avatar tap opens the full image instead. The cover tap only reaches here
        // while updateMainProfile has set its listener.
        if (v.getId() == R.id.profile_image_thumb) {
            if (mIsMainUserProfileMode) {
                backgroundImagePicker.setImageUri(null);
                backgroundImagePicker.setProfileImageUri(null);
                backgroundImagePicker.setImageUriGallery();
                backgroundImagePicker.setCroppedImageUriGallery(null);

                thumbImagePicker.pick();
            } else
                openFullImage(mCurrentUser.getImgUrl());
        } else if (v.getId() == R.id.profile_image_bg) {
            thumbImagePicker.setImageUri(null);
            thumbImagePicker.setProfileImageUri(null);
            thumbImagePicker.setImageUriGallery();
            thumbImagePicker.setCroppedImageUriGallery(null);

            backgroundImagePicker.pick();
        }

    }

    /**
     * A null URL opens nothing; a blank URL shows the stub avatar through a resource URI; anything
     * else is parsed as the image URI for ImageViewActivity.
     */
    public void openFullImage(String imgurl) {
        Uri uri = null;
        if (imgurl != null) {
            if (imgurl.trim().equals(""))
                uri = getUriToDrawable(getContext(), R.drawable.stub_avatar);
            else {
                uri = Uri.parse(imgurl);
            }

            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public static final Uri getUriToDrawable(@NonNull Context context,
                                             @AnyRes int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }
    /**
     * Returns true at once for every view except the avatar and cover. For those it makes a new
     * helper whose granted callback replays the click. hasAskedFor belongs to that helper, so the
     * explanation dialog appears at most once per tap, and false is returned while the request is
     * pending.
     */
    private boolean isPermissionGranted(View v) {
        int id = v.getId();
        if (id == R.id.profile_image_thumb || id == R.id.profile_image_bg) {

            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissions) {
                    onClick(v);
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissions) {
                    if (!hasAskedFor) {
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permission) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permission);
                }
            });
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
                return false;
            } else
                return true;
        }
        return true;
    }
    /**
     * Opens the chat with a User built from the shown GuestUser, plus that user's id.
     */
    private void showConversation() {
        User user = User.fromGuestUser(mCurrentUser);
        ApplicationPager.openConversationChat(getActivity(), user.toBundle(), mCurrentUser.getId());
    }

    /**
     * Receives the cropped file from either picker. ImagePicker tells from the path whether it is
     * the cover or the avatar. The image view is tagged local before the bitmap is set, so
     * fillUserInfo will not overwrite the preview with the old server URL while the upload runs. A
     * file that cannot be decoded is dropped silently.
     */
    private final OnPickCroppedImageHandler  mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickImageFile(String filePath) {
        }

        @Override
        public void onPickError(String message) {
            showWarning(message);
        }

        @Override
        public void onPickCroppedImageFile(String filePath) {
            ImageHelper.clear();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null)
                return;

            if (ImagePicker.isProfileBackground(filePath)) {
                setTag(mBGImageView, null, true);
                mBGImageView.setImageBitmap(bitmap);
                progressbarProfileBG.setVisibility(View.VISIBLE);
                // The cover is uploaded at full size; the spinner stays visible until the upload
                // broadcast completes or fails.
                AWSImageManager.uploadImageFullForId(filePath, TammAftyS3Util.getUserId(mCurrentUser.getId()), AWSImageManager.imageType.PROFILE_BG);
            } else if (ImagePicker.isProfileThumb(filePath)) {
                setTag(mThumbImageView, null, true);
                mThumbImageView.setImageBitmap(bitmap);
                progressbarProfileThumb.setVisibility(View.VISIBLE);

                // The avatar is written as two scaled copies, 500×500 for the original and 100×100
                // for the thumbnail, each uploaded separately. If a scaled file cannot be written,
                // the remaining steps stop and the spinner stays on.
                String filePathCropped = ImageUtils.scaleBitmapToFile(getActivity(), bitmap, "avatar_org", 500, 500);
                if (StringUtils.isBlank(filePathCropped))
                    return;
                AWSImageManager.uploadImageForId(filePathCropped, TammAftyS3Util.getUserId(mCurrentUser.getId()), false, AWSImageManager.imageType.PROFILE_ORIGINAL);

                filePathCropped = ImageUtils.scaleBitmapToFile(getActivity(), bitmap, "avatar_thumb", 100, 100);
                if (StringUtils.isBlank(filePathCropped))
                    return;
                AWSImageManager.uploadImageThumbForId(filePathCropped, TammAftyS3Util.getUserId(mCurrentUser.getId()), AWSImageManager.imageType.PROFILE_THUMB);

            }

        }
    };

    /**
     * Kept in an image view's tag to record which URL was last requested for it and whether it
     * currently shows a local, not yet uploaded, picture; doLoadUrl reads it.
     */
    private class ImageViewTag {
        public String url;
        public boolean isLocal;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        getActivity().unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        setOnClickListener(mBGImageView, null);
        setOnClickListener(mFollowButton, null);
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        if (thumbImagePicker != null)
            thumbImagePicker.clear();

        if (backgroundImagePicker != null)
            backgroundImagePicker.clear();

        thumbImagePicker = null;
        backgroundImagePicker = null;
    }

    @SuppressLint("VisibleForTests")
    private void showEditorUserPage() {
        ProfileEditFragment.readOnlyKeys = readOnlyValueKeys;
        getAppNavigator().onShowAppAction(115, mCurrentUser.toBundle());
    }

    /**
     * The popup starts with the current bio, and its save action sends the edited text through
     * attemptUpdateUser.
     */
    private void showAddBioPopup(String title, String positiveButtonText) {
        AppUtils.showEditTextPopup(getActivity(), mCurrentUser.getBio(), title, positiveButtonText).setPopupSaveClickListener((String bio) -> {
            attemptUpdateUser(bio);
        });
    }

    /**
     * Fetches the advertising ID in the background first; if that fails the update is still sent,
     * just without an ad id.
     */
    private void attemptUpdateUser(String bio) {
        new GCMUtils.GetAdvertisingIDTask(getActivity(), new GCMUtils.GetAdvirtisingIDListener() {
            @Override
            public void onAdvirtisingIDReceived(String advertisingID) {
                requestAttemptUpdateuser(advertisingID, bio);
            }

            @Override
            public void onAdvirtisingIDError(Exception e) {
                requestAttemptUpdateuser(null, bio);
            }
        }).execute();
    }

    /**
     * Always targets the signed-in user's id, which matches the shown profile because fillUserInfo
     * shows the bio buttons only for one's own id. The response comes back under the
     * "edit_user_form" tag to receiveUser. ErrorFilling from the builder closes the dialog and
     * shows the registration error.
     */
    private void requestAttemptUpdateuser(String adId, String bio) {
        try {
            MainUser user = AppDelegate.getUserManager().getUser();
            RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
            builder.setPathIds(user.getId());
            if (!StringUtils.isBlank(adId))
                builder.setAdId(adId);

            builder.setBio(getContext(), bio);
            AppDelegate.getAPIClient().request(RequestType.UpdateUser, builder.build(), "edit_user_form");
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
        } catch (ErrorFilling filling) {
            dismissProgressDialog();
            getBaseActivity().showErrorMessageRegister(filling);
        }
    }


    /**
     * Guest mode removes the cover click, so a visitor cannot open the cover picker, and shows the
     * follow button.
     */
    private void updateGuestProfile(View profileLayout) {
        if (mBGImageView != null)
            mBGImageView.setOnClickListener(null);
        if (mFollowButton != null)
            mFollowButton.setVisibility(View.VISIBLE);

        requestDirecMessages();
    }

    private void updateProfile(View layout) {
        fillUserInfo(layout);
    }

    /**
     * Owner mode restores the avatar and cover clicks that onDestroyView removed and hides the
     * follow button.
     */
    private void updateMainProfile(View profileLayout) {
        if (mThumbImageView != null)
            setOnClickListener(mThumbImageView, this);
        if (mBGImageView != null)
            setOnClickListener(mBGImageView, this);
        if (mFollowButton != null)
            mFollowButton.setVisibility(View.GONE);
    }

    /**
     * Null-safe so callers can pass views that were never found.
     */
    private void setOnClickListener(View view, View.OnClickListener listener) {
        if (view == null)
            return;
        view.setOnClickListener(listener);
    }

    /**
     * Reuses an existing tag object and only updates its fields; any existing tag is assumed to be
     * an ImageViewTag.
     */
    private void setTag(ImageView imageView, String url, boolean isLocal) {
        ImageViewTag tag = null;
        if (imageView.getTag() == null)
            tag = new ImageViewTag();
        else
            tag = (ImageViewTag) imageView.getTag();
        tag.isLocal = isLocal;
        tag.url = url;
        imageView.setTag(tag);
    }

    /**
     * Decides whether fillUserInfo should start a download. A null view or URL gives false, no tag
     * gives true, and a tag from elsewhere gives true. A local tag gives false, which keeps a
     * just-picked image on screen. For a remote tag, the same URL gives false (no reload) and a
     * different URL gives true.
     */
    private boolean doLoadUrl(ImageView imageView, String url) {
        if (imageView == null || url == null) {
            return false;
        }

        if (imageView.getTag() == null) {
            return true;
        } else if (imageView.getTag() instanceof ImageViewTag) {
            ImageViewTag tag = (ImageViewTag) imageView.getTag();
            if (tag.isLocal) {
                return false;
            } else if (!tag.url.equals(url)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Repaints the whole header from mCurrentUser on every GetUser or UpdateUser response. Images
     * load only when doLoadUrl allows it, and the tag is set before loading so a repeat call with
     * the same URL does nothing.
     */
    private void fillUserInfo(View profileLayout) {
        if (doLoadUrl(mThumbImageView, mCurrentUser.getImgUrl())) {
            setTag(mThumbImageView, mCurrentUser.getImgUrl(), false);
            ImageHelper.displayAvatarImage(mCurrentUser.getImgUrl(), mThumbImageView, this);
        }

        if (doLoadUrl(mBGImageView, mCurrentUser.getImgFullUrl())) {
            setTag(mBGImageView, mCurrentUser.getImgFullUrl(), false);
            ImageHelper.displayProfileDefaultImage(mCurrentUser.getImgFullUrl(), mBGImageView, ProfileFragment.this);
        }

        TextView name = (TextView) profileLayout.findViewById(R.id.profile_text_name);
        TextView bio = (TextView) profileLayout.findViewById(R.id.profile_text_bio);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        Drawable drawable_people = getResources().getDrawable(R.drawable.ic_tab_people_selected);
        drawable_people.setBounds(0, 0, (int) ((float) size * 1.2777f), size);
        Drawable drawable_explore = getResources().getDrawable(R.drawable.ic_tab_explore_selected);
        drawable_explore.setBounds(0, 0, (int) ((float) size * 1.2777f), size);
        Drawable drawable_badget = getResources().getDrawable(R.drawable.ic_tab_badget_selected);
        drawable_badget.setBounds(0, 0, (int) ((float) size * 1.2777f), size);

        name.setText(mCurrentUser.getDisplayName());

        // Location shows only when the app enables user location and the value is non-blank.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(mCurrentUser.getLocation())) {
            profile_location.setVisibility(View.VISIBLE);
            profile_location.setText(mCurrentUser.getLocation());
        } else {
            profile_location.setVisibility(View.GONE);
        }
        // The subscription-age line needs a VIP user with the age flag on and a non-blank
        // inception date, plus a program name from the client's subscription controls or else the
        // user's package name; the controls' name wins when both exist. It casts mCurrentUser to
        // MainUser, so the shown user object must be a MainUser.
        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        if (mCurrentUser != null && mCurrentUser.isObvoMexVip() && ((MainUser)mCurrentUser).isEnable_subscription_age() &&
                !StringUtils.isBlank(((MainUser)mCurrentUser).getInception_date()) &&
                ((subscriptionControlBean != null && !StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) ||
                        (!StringUtils.isBlank(((MainUser) mCurrentUser).getPackage_name()))
                )
        ) {
            tvSubscriptionAgeText.setVisibility(View.VISIBLE);
            String subscription_program_name = "";
            if (subscriptionControlBean != null && !StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                subscription_program_name = subscriptionControlBean.getSubscription_program_name();
            } else {
                subscription_program_name = ((MainUser) mCurrentUser).getPackage_name();
            }
            if (mIsMainUserProfileMode) {
                tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age,
                        subscription_program_name, ((MainUser) mCurrentUser).getInception_date()));
            } else {
                tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age,
                        subscription_program_name, ((MainUser) mCurrentUser).getInception_date()));
            }
        } else {
            tvSubscriptionAgeText.setVisibility(View.GONE);
        }

        profile_followers_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowersCount()));
        profile_friends_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowing_count()));

        // The group count is the size of the user's forum group list, and 0 when it is absent.
        int count = mCurrentUser.getForum_groups() != null ? mCurrentUser.getForum_groups().size() : 0;

        profileGroupCount.setText(String.valueOf(count));
        // A negative coin balance is shown as 0, using the same formatting as the balance refresh
        // in onStart.
        double ammount = mCurrentUser.getCoinBalance();
        if (ammount < 0.0)
            ammount = 0.0;

        profile_coins.setText(StringUtils.formatRelativeNumber(ammount, 1000000L, 2));

        if (!StringUtils.isBlank(mCurrentUser.getBio())) {
            bio.setVisibility(View.VISIBLE);
            bio.setText(mCurrentUser.getBio());
        } else
            bio.setVisibility(View.GONE);

        // Bio buttons appear only on one's own profile: the edit icon when a bio exists, the add
        // link when it is blank.
        if (TextUtils.equals(mCurrentUser.get_id(), AppSession.getInstance().getMainUser().get_id())) {
            if (!StringUtils.isBlank(mCurrentUser.getBio())) {
                editBioIV.setVisibility(View.VISIBLE);
                addBioIV.setVisibility(View.GONE);
            } else {
                editBioIV.setVisibility(View.GONE);
                addBioIV.setVisibility(View.VISIBLE);
            }
        } else {
            addBioIV.setVisibility(View.GONE);
            editBioIV.setVisibility(View.GONE);
        }
        addBioIV.setOnClickListener(v -> showAddBioPopup(getContext().getString(R.string.add_profile_bio), getContext().getString(R.string.text_save)));
        editBioIV.setOnClickListener(v -> showAddBioPopup(getContext().getString(R.string.edit_profile_bio), getContext().getString(R.string.new_update)));
        // Linkify first turns web addresses into URLSpans; RichTextUtils then swaps each for a
        // CustomClickableSpan so that taps go through AppUtils.openUrl instead of the default link
        // handling.
        Linkify.addLinks(bio, Linkify.WEB_URLS);
        bio.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        bio.setLinksClickable(true);
        bio.setText(RichTextUtils.replaceAll(bio.getText(), URLSpan.class, new RichTextUtils.URLSpanConverter(),
        new CustomClickableSpan.OnClickListener() {
            @Override
            public void onClick(String url) {
                if (!StringUtils.isBlank(url))
                    AppUtils.openUrl(getContext(), url, true, true, null);
            }
        }));

        updateFollowButton(mCurrentUser.getFriendStatus());

        // The level label appears only when the user has a level; its text is built from the
        // subscription program name, the loyalty level display and the lifetime coin score.
        if (StringUtils.isBlank(mCurrentUser.getLevel()))
            profile_text_user_level.setVisibility(View.GONE);
        else
            profile_text_user_level.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(mCurrentUser.getLevel())) {
            String loyalityLevel = mCurrentUser.getLevel().toLowerCase();
            String showLevelText = AppUtils.getSupporterLevelDisplay(loyalityLevel, mCurrentUser.getDisplayLevel());
            SubscriptionControlBean controlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            String subscription_program_name = "";

            // VIP users get the configured program name, and "VIP" when it is blank; non-VIP users
            // get an empty program name.
            if (mCurrentUser.isObvoMexVip()) {
                subscription_program_name = controlBean != null ? controlBean.getSubscription_program_name() : "";
                if (StringUtils.isBlank(subscription_program_name))  //set default VIP
                    subscription_program_name = "VIP";
            }

            // With coins disabled only the program name is shown. Otherwise, for platinum, gold,
            // silver or bronze, the program name is prefixed. Example: non-VIP gold gives "" + " -
            // " + "Gold", and the " - " is then stripped to "Gold"; VIP gold gives "VIP - Gold".
            if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
                showLevelText = subscription_program_name;
            } else {
                if (loyalityLevel.equals("platinum") || loyalityLevel.equals("gold") || loyalityLevel.equals("silver") || loyalityLevel.equals("bronze")) {
                    if (StringUtils.isBlank(showLevelText)) {
                        showLevelText = subscription_program_name;
                    } else {
                        showLevelText = subscription_program_name + " - " + showLevelText;
                    }
                }

                if (!StringUtils.isBlank(showLevelText) && showLevelText.startsWith(" - "))
                    showLevelText = showLevelText.substring(3);// removing " - " extra

                String coinsLabel = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                        coinsLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                }
                if (!StringUtils.isBlank(coinsLabel)) {
                    coinsLabel = coinsLabel.substring(0, 1).toUpperCase() + coinsLabel.substring(1).toLowerCase();
                } else {
                    coinsLabel = "";
                }
                double lifetimeCoins = mCurrentUser.getScore();
                if (lifetimeCoins < 0.0) {
                    lifetimeCoins = 0.0;
                }
                // The lifetime score, with negatives shown as 0, is appended after " - " together
                // with the localized "lifetime" word and the capitalised coin label, e.g. "VIP -
                // Gold - <score> lifetime Coins".
                showLevelText = showLevelText + " - " + StringUtils.formatRelativeNumber(lifetimeCoins, 1000000L, 2) + " " + getString(R.string.liftime) + " " + coinsLabel;
            }
            profile_text_user_level.setText(showLevelText);
            // The VIP icon is shown only when there is a program name and a small subscription
            // icon is configured; with no program name it is hidden.
            if (!StringUtils.isBlank(subscription_program_name)) {
                if (controlBean != null && !StringUtils.isBlank(controlBean.getSubscription_small_icon())) {
                    iVipIcon.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(controlBean.getSubscription_small_icon(), iVipIcon);
                }
            } else
                iVipIcon.setVisibility(View.GONE);
        }

        // Verified, tagged or validated users get the verified icon tinted next to their name.
        // Verified and tagged users also get the label replaced by their verified label plus the
        // last "-" segment of the current text. Example: "VIP - Gold - 12 lifetime Coins" keeps
        // "12 lifetime Coins". Only validated users keep the VIP icon.
        if (!isOpenFromVisitMobile && (mCurrentUser.isVarifieduser() || mCurrentUser.isTaggedUser() || mCurrentUser.isValidatedUser())) {
            if (!mCurrentUser.isValidatedUser()) {
                iVipIcon.setVisibility(View.GONE);
            }
            String userText = profile_text_user_level.getText().toString();
            String userValue = mCurrentUser.getVerified_user_label(getContext());
            if (!StringUtils.isBlank(userText) && userText.contains("-")) {
                String[] userLevelSplitArray = userText.split("-");
                if (userLevelSplitArray.length > 0 && !StringUtils.isBlank(userLevelSplitArray[userLevelSplitArray.length - 1])) {
                    userValue = userValue + " - " + userLevelSplitArray[userLevelSplitArray.length - 1].trim();
                }
            }
            if (mCurrentUser.isVarifieduser() || mCurrentUser.isTaggedUser()) {
                profile_text_user_level.setText(userValue);
            }

            AppUtils.setVerifiedDrawable(getContext(), mCurrentUser.getVerified_user_icon(), name);
            setTextViewDrawableColor(name, AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // The dynamic fields are rendered and then hidden, so the profile starts collapsed and the
        // view-more button expands them; the read-only keys collected here feed the profile
        // editor.
        DynamicProfileFieldManager dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldsLayout, mCurrentUser, getActivity(), false, false);

        dynamicProfileFieldManager.showDynamicFieldsOnProfile(mIsMainUserProfileMode, viewMoreButtonParent);
        dynamicFieldsLayout.setVisibility(View.GONE);
        readOnlyValueKeys = dynamicProfileFieldManager.getReadOnlyValueKeys();
        // Re-applies the subscription button rule from createView against fresh user data; the
        // click listener is attached in both branches.
        if (mIsMainUserProfileMode && ((AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip())
                || (((MainUser)mCurrentUser).isDisplay_manage_subscription_button()))) {
            mMySubscription.setVisibility(View.VISIBLE);
            mMySubscription.setOnClickListener(this);
        } else {
            mMySubscription.setVisibility(View.GONE);
            mMySubscription.setOnClickListener(this);
        }

        // Writes the fresh user back into the session only when it is the owner's profile and its
        // id matches the app's stored main user.
        if (mIsMainUserProfileMode && mCurrentUser != null && isCurrentAppUser()) {
            AppSession.getInstance().setMainUser((MainUser) mCurrentUser);
        }
    }

    /**
     * True only when both the shown user and the app's main user exist and their ids are equal.
     */
    private boolean isCurrentAppUser() {
        boolean isRespUser = false;
        if (mCurrentUser != null) {
            if (AppDelegate.getInstance().getMainUser() != null && AppDelegate.getInstance().getMainUser().getId().equals(mCurrentUser.getId())) {
                isRespUser = true;
            }
        }
        return isRespUser;
    }

    /**
     * Any open progress dialog is closed before a new one opens, so repeated calls do not stack
     * dialogs. The path id is the user id when known, otherwise the lower-cased username,
     * otherwise an empty string; the result arrives in mApiListaner under TAG_API_LISTENER.
     */
    private void requestUser() {
        dismissProgressDialog();
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        if (mCurrentUser != null && mCurrentUser.getId() != null && mCurrentUser.getId().length() > 0) {
            builder.setPathIds(mCurrentUser.getId());
        } else {
            if (mUserName != null) {
                builder.setPathIds(mUserName.toLowerCase());
            } else {
                builder.setPathIds("");
            }
        }
        builder.setTimeZone(AppUtils.getTimeZone());
        AppDelegate.getAPIClient().request(RequestType.GetUser, builder.build(), TAG_API_LISTENER);
    }

    /**
     * The result comes back as IgnoreUser in onAPIResult, which updates the stored ignored list.
     */
    private void requestIgnoreUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mCurrentUser.getId());
        AppDelegate.getAPIClient().request(RequestType.IgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    private void requestStopIgnoreUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mCurrentUser.getId());
        AppDelegate.getAPIClient().request(RequestType.StopIgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    /**
     * The progress dialog stays up until the USER_REPORTED broadcast reaches
     * mNotificationReceiver, which dismisses it and shows the confirmation.
     */
    private void requestReportUser(String cause) {

        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.reportUser(mCurrentUser.getId(), cause);
    }

    private void requestDirecMessages() {
        RestContext.getDirectMessages();
    }

    /**
     * The counts were already lowered locally before this call; on failure they are raised back
     * for the same like type and the list redraws.
     */
    private void unlikeGroupAsync(Group group) {
        RestContext.unlikeGroupAsync(group.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    group.getLikeFrequency().increaseLikeCount(group.getLikeType().getTypeName());
                    group.increaseLikeCount();
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs the like request synchronously on a background thread. On success a first like (not a
     * type change) awards coins when coin earning is configured and logs an analytics event. On
     * failure the optimistic change is undone on the UI thread: a type change from LOVE to LIKE
     * sets LOVE back, adds one to LOVE and takes one from LIKE; a new like lowers the total and
     * its type count.
     */
    private void requestLikeGroup(final Group group, boolean isAlreadyLiked, final LikeType prevlikeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Response response = RestContext.likeGroupImprovised(group.getId(), group.getLikeType().getTypeName());

                if (response.isSuccess()) {
                    if (!isAlreadyLiked) {
                        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.awardCoinOnLike(group.getId());
                        }

                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null, null);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LikeType currentLikeType = group.getLikeType();
                            if (isAlreadyLiked) {
                                group.setLikeType(prevlikeType);
                                group.getLikeFrequency().increaseLikeCount(prevlikeType.getTypeName());
                            } else {
                                group.decreaseLikeCount();
                            }
                            group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                            getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The group id travels as the group_uuid query parameter and as request metadata, so the
     * response handler knows which card to mark; the access token and device id go in headers.
     */
    private void requestFavoriteGroup(String token, String avatar) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", token);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", avatar);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GROUP_ID, avatar);
        builder.setMetadata(bundle);
        AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
    }

    /**
     * Unfavorite sends the group id as a path id instead of a query parameter, with the same
     * metadata for the response handler.
     */
    private void requestUnFavoriteGroup(String token, String avatar) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", token);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setPathIds(avatar);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GROUP_ID, avatar);
        builder.setMetadata(bundle);
        AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);
    }

    /**
     * Following or being friends means the tap unfollows; any other status sends a follow. Both
     * results trigger requestUser, which reloads the real status.
     */
    private void followUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder;
        FriendStatus friendStatus = mCurrentUser.getFriendStatus();
        if (friendStatus == FriendStatus.FriendStatusFriends || friendStatus == FriendStatus.FriendStatusIFollow) {
            builder = RequestBuilder.getBuilder();
            builder.setPathIds(mCurrentUser.getId());
            AppDelegate.getAPIClient().request(RequestType.UnfollowUser, builder.build(), TAG_API_LISTENER);
        } else {
            builder = RequestBuilder.getBuilder();
            builder.setPathIds(mCurrentUser.getId());
            AppDelegate.getAPIClient().request(RequestType.FollowUser, builder.build(), TAG_API_LISTENER);
        }
    }

    /**
     * If the shown user is ignored, the button is hidden and only the ignoring text shows.
     * Otherwise the server status is reconciled with the local one: local TheyFollow with remote
     * IFollow becomes Friends and records a friend interaction; local IFollow or Friends with
     * remote None becomes TheyFollow. The button is checked only for IFollow and Friends.
     */
    protected void updateFollowButton(FriendStatus friendStatusRemote) {

        if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            mFollowButton.setVisibility(View.INVISIBLE);
            mFollowText.setVisibility(View.VISIBLE);
            mFollowText.setText(String.format(getString(R.string.you_are_ignoring), mCurrentUser.getDisplayName()));
            mStarFriendImg.setVisibility(View.GONE);
            return;
        }
        mFollowButton.setVisibility(View.VISIBLE);
        mFollowText.setVisibility(View.GONE);

        FriendStatus friendStatus = mCurrentUser.getFriendStatus();
        if (friendStatus != friendStatusRemote) {
            if (friendStatus == FriendStatus.FriendStatusTheyFollow
                    && friendStatusRemote == FriendStatus.FriendStatusIFollow) {
                friendStatusRemote = FriendStatus.FriendStatusFriends;
                sendInteractionFrieds();
            } else if ((friendStatus == FriendStatus.FriendStatusIFollow || friendStatus == FriendStatus.FriendStatusFriends)
                    && friendStatusRemote == FriendStatus.FriendStatusNone) {
                friendStatusRemote = FriendStatus.FriendStatusTheyFollow;
            }
        }
        mCurrentUser.setFriendStatus(friendStatusRemote);

        mStarFriendImg.setVisibility(View.GONE);
        String text = null;
        if(friendStatusRemote==FriendStatus.FriendStatusIFollow){
            text = String.format(getString(R.string.you_are_following), mCurrentUser.getDisplayName());

        }else if(friendStatusRemote==FriendStatus.FriendStatusTheyFollow){
            text=String.format(getString(R.string.text_friend_following_back), mCurrentUser.getDisplayName());

        }else if(friendStatusRemote==FriendStatus.FriendStatusFriends){
            text = getString(R.string.text_friend);
            mStarFriendImg.setVisibility(View.VISIBLE);
        }

        if (text != null) {
            mFollowText.setVisibility(View.VISIBLE);
            mFollowText.setText(text);
        } else {
            mFollowText.setVisibility(View.GONE);
        }

        if (friendStatusRemote == FriendStatus.FriendStatusNone || friendStatusRemote == FriendStatus.FriendStatusTheyFollow)
            mFollowButton.setChecked(false);
        else
            mFollowButton.setChecked(true);

    }

    /**
     * Marks every Group card whose id matches; non-group rows are skipped.
     */
    private void favoriteGroup(String id) {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItem(i) instanceof Group) {
                Group group = (Group) getAdapter().getItem(i);
                if (group.getId().equals(id)) {
                    group.setIs_favorite(true);
                }
            }

        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Clears the favorite mark on every Group card with the given id, then redraws the list.
     */
    private void removeFavoriteGroup(String id) {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItem(i) instanceof Group) {
                Group group = (Group) getAdapter().getItem(i);
                if (group.getId().equals(id)) {
                    group.setIs_favorite(false);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Any group deletion broadcast in the app reloads this list.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("action_group_delete")){
                refresh();
            }
        }
    };


    private void sendInteractionFrieds() {
        AppDelegate.getDataContext().createFriendInteraction(mCurrentUser);
    }

    private void showImage(Group group) {
        String url = group.getImgFullUrl();
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Upload outcomes and user reports have their own handlers; every other action, such as the
     * direct-message changes and the balance action, only refreshes the DM icon on the owner's
     * profile.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(intent.getAction())) {
                dismissProgressDialog();
                PopupUtils.showPopup(getActivity(), R.string.user_reported);
            } else if("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED".equals(intent.getAction())) {
                uploadUserImageOnObvomexServer(intent);
            } else if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED".equals(intent.getAction())){
                onS3UploadFailed(intent);
            } else if (intent.getAction() != null && intent.getAction().equals("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE")) {
                if (mIsMainUserProfileMode) {
                    AppUtils.setVisibilityOfDMIcon(menuItemDM);
                }
            } else if (mIsMainUserProfileMode) {
                AppUtils.setVisibilityOfDMIcon(menuItemDM);
            }
        }
    };

    /**
     * The image type arrives as an enum ordinal, defaulting to OTHERS, and must be a valid
     * ordinal. Cover and original-avatar failures warn and stop their spinner; thumbnail and other
     * types produce no message.
     */
    private void onS3UploadFailed(Intent intent) {
        AWSImageManager.imageType imageType = AWSImageManager.imageType.values()[intent.getIntExtra("imageType", AWSImageManager.imageType.OTHERS.ordinal())];
        switch (imageType) {
            case PROFILE_THUMB:
                break;
            case PROFILE_BG:
                showWarning(R.string.err_message_fail_to_upload_cover_image);
                progressbarProfileBG.setVisibility(View.GONE);
                break;
            case PROFILE_ORIGINAL:
                showWarning(R.string.err_message_fail_to_upload_profile_image);
                progressbarProfileThumb.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * After S3 reports a finished upload, the S3 URL is sent to the profile endpoint for its type,
     * and on error code 0 the cached users get tempUrl, the same URL with the public base for
     * false replaced by the one for true. The thumb and original callbacks both hide the avatar
     * spinner.
     */
    private void uploadUserImageOnObvomexServer(Intent intent) {
        String url = intent.getStringExtra("imageUrl");
        if (url==null)
            return;

        AWSImageManager.imageType imageType = AWSImageManager.imageType.values()[intent.getIntExtra("imageType", AWSImageManager.imageType.OTHERS.ordinal())];
        final String tempUrl = url.replace(AppUtils.getS3PublicURL(false), AppUtils.getS3PublicURL(true));
        switch (imageType) {
            case PROFILE_THUMB:
                TammAftyS3Util.updateUserProfileThumbImage(url,getActivity(),new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int errorCode) {
                        progressbarProfileThumb.setVisibility(View.GONE);
                        if (errorCode == 0)
                            updateUserProfile(tempUrl, THUMBNAIL_IMAGE);
                    }
                });

                break;
            case PROFILE_BG:
                TammAftyS3Util.updateUserProfileBG(url,getActivity(),new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int errorCode) {
                        progressbarProfileBG.setVisibility(View.GONE);
                        if (errorCode == 0)
                            updateUserProfile(tempUrl, BACKGROUND_IMAGE);
                    }
                });

                break;
            case PROFILE_ORIGINAL:
                TammAftyS3Util.updateUserProfileImage(url,getActivity(),new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int errorCode) {
                        progressbarProfileThumb.setVisibility(View.GONE);
                        if (errorCode == 0)
                            updateUserProfile(tempUrl, ORIGNAL_IMAGE);
                    }
                });
                break;
        }
    }
    /**
     * Writes the new URL into the three cached copies of the signed-in user; only the user manager
     * copy is null-checked, so the session and delegate copies must exist. Only a thumbnail change
     * redraws the cards.
     */
    private void updateUserProfile(String url,int type) {
        if(AppDelegate.getUserManager()!=null && AppDelegate.getUserManager().getUser()!=null){
            switch (type){
                case THUMBNAIL_IMAGE:
                    AppDelegate.getUserManager().getUser().setAvatar_thumb(url);
                    AppSession.getInstance().getMainUser().setAvatar_thumb(url);
                    AppDelegate.getInstance().getMainUser().setAvatar_thumb(url);
                    if (getAdapter() != null)
                        getAdapter().notifyDataSetChanged();
                    break;
                case ORIGNAL_IMAGE:
                    AppDelegate.getUserManager().getUser().setAvatar_org(url);
                    AppSession.getInstance().getMainUser().setAvatar_org(url);
                    AppDelegate.getInstance().getMainUser().setAvatar_org(url);

                    break;
                case BACKGROUND_IMAGE:
                    AppDelegate.getUserManager().getUser().setBackground(url);
                    AppSession.getInstance().getMainUser().setBackground(url);
                    AppDelegate.getInstance().getMainUser().setBackground(url);

                    break;
            }

        }

    }

    /**
     * Subscribes to this fragment's own tags plus the shared "edit_user_form" tag used by bio
     * updates, and routes each response by its request type.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_API_LISTENER);
            addSubscription(TAG_GET_USER_DISCUSSIONS);
            addSubscription(TAG_LIKE_GROUP);
            addSubscription(TAG_FAVORITE_GROUP);
            addSubscription(TAG_UN_FAVORITE_GROUP);
            addSubscription("edit_user_form");

        }

        @Override
        protected void onAPIResult(String requestTag, Response response) {

            // The progress dialog closes on every response unless the store icon is still loading
            // and no dialog is showing.
            if (!isPOIImageLoading || isShowingProgress()) {
                dismissProgressDialog();
            }

            RequestType requestType = response.getRequestType();
            switch (requestType) {
                case GetUser:
                    userResponse(response);
                    break;

                // Follow changes are not applied locally; a fresh GetUser brings the new friend
                // status into updateFollowButton.
                case FollowUser:
                case UnfollowUser:
                    if (response.isSuccess()) {
                        requestUser();
                    }
                    break;
                // On success the id is saved to the ignored list, the follow area switches to the
                // ignoring text and the menu title flips. An existing follow is undone through
                // followUser, and the posts plus locally stored discussion and direct messages
                // from this user are removed.
                case IgnoreUser:
                    if (response.isSuccess()) {
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(mCurrentUser.getId());
                        AppDelegate.getUserManager().save();
                        updateFollowButton(FriendStatus.FriendStatusNone);
                        getActivity().invalidateOptionsMenu();
                        getListView();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

                        if (mCurrentUser.getFriendStatus() == FriendStatus.FriendStatusIFollow || mCurrentUser.getFriendStatus() == FriendStatus.FriendStatusFriends)
                            followUser();
                        if (getAdapter() != null) {
                            getAdapter().clear();
                            getAdapter().notifyDataSetChanged();
                        }
                        AppDelegate.getDataContext().removeDiscussionMessageByUserId(mCurrentUser.getId());
                        AppDelegate.getDataContext().removeDirectMessageByUserId(mCurrentUser.getId());
                        showAlert(getString(R.string.message_user_has_been_ignored));
                    }
                    break;

                // On success the id leaves the ignored list, the follow area returns to the
                // current status, the list is shown and reloaded, and the user's direct messages
                // are retained again.
                case StopIgnoreUser:
                    if (response.isSuccess()) {
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(mCurrentUser.getId());
                        AppDelegate.getUserManager().save();
                        updateFollowButton(mCurrentUser.getFriendStatus());
                        getActivity().invalidateOptionsMenu();
                        if (getListView() != null)
                            getListView().setVisibility(View.VISIBLE);
                        refresh();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        AppDelegate.getDataContext().retainDirectMessageByUserId(mCurrentUser.getId());
                    }
                    break;
                case UpdateUser:
                    receiveUser((MainUser) response);
                    break;
                // On success the card is marked and the user's favorite count goes up; without
                // metadata nothing changes locally.
                case FavoritePost:
                    if (response.isSuccess()) {
                        if (response.getRequstMetadata() != null) {
                            String id = response.getRequstMetadata().getString(KEY_GROUP_ID);
                            favoriteGroup(id);
                            AppUtils.increaseFavoriteCountOfUser();
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                // On success the card ends up unmarked and the user's favorite count goes down.
                case UnFavoritePost:
                    if (response.isSuccess()) {
                        if (response.getRequstMetadata() != null) {
                            String id = response.getRequstMetadata().getString(KEY_GROUP_ID);
                            favoriteGroup(id);
                            removeFavoriteGroup(id);
                            AppUtils.decreaseFavoriteCountOfUser();
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean pullDownRefreshEnabled() {
        return false;
    }

    /**
     * Only on someone else's profile: if the shown user's ignored list contains the signed-in
     * user's id the flag is set; it is never cleared here.
     */
    private void updateUiForIgnoredUser(MainUser user) {
        if (!mIsMainUserProfileMode) {
            MainUser currentUser = AppDelegate.getUserManager().getUser();

            if (user.getIgnoredUsers() != null && user.getIgnoredUsers().contains(currentUser.getId())) {
                isIgnoredUser = true;
            }
        }
    }

    /**
     * Failed bio updates only close the dialog and warn that the change did not take effect.
     */
    protected void receiveUser(MainUser result) {
        if (result.isSuccess()) {
            userResponse(result);
        } else {
            dismissProgressDialog();
            showWarningDialog(R.string.warning_msg_change_not_effected);
        }
    }

    /**
     * Replaces mCurrentUser with the response and applies access rules before repainting. With the
     * gender firewall on, another user whose gender differs from the signed-in user's gets a dark
     * overlay on the list and an alert that closes the screen on dismiss. Both genders must be
     * non-null for this rule to apply.
     */
    private void userResponse(Response result) {
        if (result.isSuccess()) {
            mCurrentUser = (GuestUser) result;
            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (AppSession.getInstance().getObvoMexClient().isGender_firewall() && !mainUser.getUsername().equalsIgnoreCase(mCurrentUser.getUsername())) {
                String gender_OfOtherUser = mCurrentUser.getGender();
                String genderOfmainUser = mainUser.getGender();
                if (gender_OfOtherUser != null && genderOfmainUser != null
                        && !gender_OfOtherUser.equalsIgnoreCase(genderOfmainUser)) {
                    if (getView() != null) {
                        FrameLayout listRootLayout = (FrameLayout) getView().findViewById(R.id.listRootLayout);
                        listRootLayout.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.black_carousal));
                    }
                    showAlert(
                            getString(R.string.do_not_have_access),
                            -1, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishActivity();
                                }
                            });
                }
            } else if (AppSession.getInstance().getFromCommunityGroup()) {
                String genderOfUser = mCurrentUser.getGender();
                if (!TextUtils.isEmpty(genderOfUser)) {
                    if (genderOfUser.equalsIgnoreCase("male")) {
                        if (!AppSession.getInstance().getForMale())
                            showAlert(
                                    getString(R.string.do_not_have_access),
                                    -1, new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finishActivity();
                                        }
                                    });
                    } else if (genderOfUser.equalsIgnoreCase("female")) {
                        if (!AppSession.getInstance().getForFemale())
                            showAlert(
                                    getString(R.string.do_not_have_access),
                                    -1, new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finishActivity();
                                        }
                                    });
                    } else if (genderOfUser.equalsIgnoreCase("other")) {
                        if (!AppSession.getInstance().getForOther())
                            showAlert(
                                    getString(R.string.do_not_have_access),
                                    -1, new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finishActivity();
                                        }
                                    });
                    } else {
                        showAlert(
                                getString(R.string.do_not_have_access),
                                -1, new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finishActivity();
                                    }
                                });
                    }
                } else {
                    if (!(AppSession.getInstance().getForMale() && AppSession.getInstance().getForFemale() && AppSession.getInstance().getForOther())) {
                        showAlert(
                                getString(R.string.do_not_have_access),
                                -1, new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finishActivity();
                                    }
                                });
                    }
                }
            }

            // The profile is still painted after a blocking alert; the alert only ends the
            // activity once dismissed.
            setVisibilityOfDigitalID(mIsMainUserProfileMode && mCurrentUser.isObvoMexVip() && isDigitalIDAvailable());

            updateProfile(getView());
            updateUiForIgnoredUser((MainUser) result);
            if (getAdapter() instanceof DiscussionAdapter) {
                ((DiscussionAdapter) getAdapter()).setUser(mCurrentUser);
                getAdapter().notifyDataSetChanged();
            }
        } else {
            // Error handling order: the "User Not Found" status message gets a dialog that closes
            // the screen, HTTP 422 shows the server error, an invalid token logs out to the login
            // screen, and anything else shows the generic response error.
            if (result != null && result.getHttpStatusMsg() != null && result.getHttpStatusMsg().equalsIgnoreCase("User Not Found")) {
                showInvalidUserDialog(result.getHttpStatusMsg());
            } else if (result.getHttpStatusCode() == 422) {
                getBaseActivity().showResponseError(result);
            } else if (AppAuthTokenValidator.isTokenInValid(result)) {
                ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
            } else {
                getBaseActivity().showResponseError(result);
            }
        }
    }

    /**
     * Safe before the menu exists, in which case the later onCreateOptionsMenu applies the same
     * rule.
     */
    private void setVisibilityOfDigitalID(boolean visible) {
        if (digitalID != null) {
            digitalID.setVisible(visible);
        }
    }

    /**
     * True only when the client config exists, has a digital ID section and that section is
     * enabled.
     */
    private boolean isDigitalIDAvailable() {
        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        return (client != null && client.getDigital_id() != null && client.getDigital_id().isDigital_enabled()) ? true : false;
    }

    /**
     * Measures the view's full height, starts it at 1 px and grows it with the interpolated time;
     * at the end the height is set to WRAP_CONTENT so later content changes still resize it.
     * Duration is 2 ms per dp: 300 px at density 2 is 150 dp, so 300 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }
    /**
     * Shrinks from the current measured height to 0 and marks the view GONE at the end; the fixed
     * height left behind is reset by the next expand. Same duration rule: 300 px at density 2
     * gives 300 ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }

    /**
     * Downloads the configured store image; on failure or a null bitmap the bundled bag icon is
     * used instead. Both outcomes clear the store loading flag and close the progress dialog,
     * while start and cancel do nothing.
     */
    private void getPurchaseStoreIcon(String url){

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
                mStoreIcon.setImageBitmap(getScaledBitmap(src));
                isPOIImageLoading = false;
                dismissProgressDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if (loadedImage != null) {
                    mStoreIcon.setImageBitmap(getScaledBitmap(loadedImage));
                } else {
                    Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
                    mStoreIcon.setImageBitmap(getScaledBitmap(src));
                }
                isPOIImageLoading = false;
                dismissProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The store icon side is the forum action icon's intrinsic height minus twice the heart
     * padding, e.g. 72 − 2×8 = 56 px square; the result must stay positive, so the padding has to
     * be under half that height.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        int height = getResources().getDrawable(R.drawable.ic_action_forum).getIntrinsicHeight();
        int padding = (int) getResources().getDimension(R.dimen.heart_padding);
        int reducedHeightWidth = height - 2 * padding;
        return Bitmap.createScaledBitmap(bitmap, reducedHeightWidth, reducedHeightWidth, true);
    }


    /**
     * The store icon becomes visible once the lookup returns store info. The configured image, or
     * the bag icon when none is set, is used only when both the section id and the entry id are
     * positive; otherwise the icon keeps its layout image and the loading flag is cleared.
     */
    private void getPOIInfo(){
        isPOIImageLoading = true;
        RestContext.getPOIInfoAsync(mUserName, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if(response.isSuccess()){
                    if(response instanceof StorePOIInfo){
                        mPoiInfo = (StorePOIInfo) response;
                        mStoreIcon.setVisibility(View.VISIBLE);
                        if (mPoiInfo.getList_section_entry_id() > 0 && mPoiInfo.getList_section_id() > 0) {
                            if (AppSession.getInstance().getObvoMexClient().getStore_image() != null && AppSession.getInstance().getObvoMexClient().getStore_image().length() > 0) {
                                getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_image());
                            } else {
                                isPOIImageLoading = false;
                                dismissProgressDialog();
                                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
                                mStoreIcon.setImageBitmap(getScaledBitmap(src));
                            }
                        } else {
                            isPOIImageLoading = false;
                        }
                    }
                }else{
                    isPOIImageLoading = false;
                }
            }
        });
    }

    /**
     * Pressing OK finishes the host activity, since there is no profile to show.
     */
    private void showInvalidUserDialog(String message) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String buttonId, String dialogTag) {
                        getActivity().finish();
                    }
                }).showDialog(getActivity());
    }

    /**
     * The positive button re-requests the same permissions through the current helper; the button
     * is styled only after show because AlertDialog creates its buttons then.
     */
    private void showAlertDialog(String title, String message, String[] permissions) {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permissions);
                    }
                })
                .create();

        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
    }

    /**
     * Confirming sends the ignore request; the result arrives as IgnoreUser in onAPIResult.
     */
    private void showIgnoreUserDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, mCurrentUser.getDisplayName()));

        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    /**
     * Plain OK alert with the client name as title; the button colour is applied after show for
     * the same reason as in showAlertDialog.
     */
    private void showAlert(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }

    }

    /**
     * The confirm action sits on the neutral button: it removes the card at once, sends the delete
     * request and drops locally stored interactions for that group, without waiting for the
     * server.
     */
    private void deleteDiscussionPost(Group group) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.alert_msg_for_delete_post)).setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getAdapter().remove(group);
                deleteGroupRequest(group);
                AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
            }
        }).setNegativeButton(R.string.button_no, null).create();

        alertDialog.show();
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
        Button rightButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (rightButton != null) {
            rightButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            rightButton.setAllCaps(false);
        }
    }

    private void deleteGroupRequest(Group group) {
        RestContext.deleteSelfForumGroup(group.getId());
    }

    private void reportGroupRequest(Group group) {
        RestContext.reportGroup(group.getId());
    }

    /**
     * Full-screen, transparent and not cancellable, so the user must choose cancel or report. A
     * blank cause only shows a warning and keeps the dialog open; a non-blank one closes it and
     * sends the report.
     */
    public void showReportUserConfermationDialog() {

        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_report_user_confermation);

        dialog.show();

        final EditText moveCause = (EditText) dialog.findViewById(R.id.d_report_cause);

        final int obvomexPrimaryColor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        AppUtils.changeEditTextCursor(getContext(), moveCause);

        int defaultColor = Color.parseColor("#E6E8EA");

        // Five colour layers with insets leave only a 10 px primary-coloured strip on the left
        // edge: layers 1 to 4 in the fixed default colour all start 10 px in from the left and
        // together cover the rest.
        Drawable drawables[] = new Drawable[5];

        drawables[0] = new ColorDrawable(obvomexPrimaryColor);
        drawables[1] = new ColorDrawable(defaultColor);
        drawables[2] = new ColorDrawable(defaultColor);

        drawables[3] = new ColorDrawable(defaultColor);
        drawables[4] = new ColorDrawable(defaultColor);

        LayerDrawable mm = new LayerDrawable(drawables);
        mm.setLayerInset(0, 0, 0, 4, 0);
        mm.setLayerInset(1, 10, 0, 0, 10);
        mm.setLayerInset(2, 10, 10, 0, 0);
        mm.setLayerInset(3, 10, 10, 10, 0);
        mm.setLayerInset(4, 10, 10, 10, 10);

        moveCause.setBackground(mm);
        moveCause.setPadding(20, 15, 15, 15);

        final TextView cancelButton = (TextView) dialog.findViewById(R.id.d_cancel_button);
        final TextView reportButton = (TextView) dialog.findViewById(R.id.d_report_button);

        cancelButton.setBackgroundColor(obvomexPrimaryColor);
        cancelButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        AppUtils.setProgressColor(getContext(),dialog,com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        // The cast relies on the rounded-corner button resource being a shape drawable, whose fill
        // is then set to the primary colour.
        GradientDrawable background = (GradientDrawable) cancelButton.getBackground();
        background.setColor(obvomexPrimaryColor);

        reportButton.setBackgroundColor(obvomexPrimaryColor);
        reportButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        GradientDrawable background1 = (GradientDrawable) reportButton.getBackground();
        background1.setColor(obvomexPrimaryColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cause = moveCause.getText().toString();
                if (!StringUtils.isBlank(cause)) {
                    dialog.dismiss();
                    requestReportUser(cause);
                } else
                    showWarning(R.string.warning_please_mention_reprting_cause);
            }
        });
    }

    /**
     * Compares the popup position with PopupId ordinals: report sends a group report, delete asks
     * for confirmation, and copy-link puts the share URL on the clipboard.
     */
    @Override
    public void onDefaultPopupClick(int position, Object userData) {
        Group group = (Group) userData;
        if (position == Constants.PopupId.MENU_REPORT.ordinal()) {
            reportGroupRequest(group);
        } else if (position == Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal()) {
            deleteDiscussionPost(group);
        } else if (position == Constants.PopupId.COPYLINK.ordinal()) {
            AppUtils.copyStringToClipboard(getActivity(), AppUtils.getShareUrl(false, group.getId(), false));
        }
    }

    /**
     * Handles taps inside a post card; every row reaching here is treated as a Group.
     */
    @Override
    public void onClick(View v, Response result, int position) {
        Group postInfo = (Group) result;
        switch (v.getId()) {

            // Opening a post's comments logs engagement first. If comment viewing is limited to
            // VIP members and the signed-in user is not VIP, the subscription popup opens instead.
            case R.id.tv_comment:
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tvDiscussionTitle:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), postInfo, null);
                AppUtils.sendEngagedevent(getActivity(), postInfo, null);
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                        AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() &&
                        mainUser != null && !mainUser.isObvoMexVip()) {
                    //open Vip popup
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                    break;
                }
                if (getBaseActivity().checkGuestUserWithWarning()) {

                    // The tracker is reset to just this post's like, comment, liked and favorite
                    // values before the detail screen opens, which lets onResume's
                    // updateLikeAndComment pick up changes made there.
                    LikeAndCommentTracker commentTracker = LikeAndCommentTracker.getInstance();
                    commentTracker.clearTrackerArrayList();
                    int myLikes = postInfo.getLikes_count();
                    commentTracker.addItem(postInfo.getId(), myLikes, postInfo.getMessagesCount(), postInfo.isLikedBy() ? 1 : 0, postInfo.isIs_favorite());
                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), postInfo);
                }
                break;

            case R.id.ivDiscussionImage:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), postInfo, null);
                AppUtils.sendEngagedevent(getActivity(), postInfo, null);
                // Video posts open the internal player with the video URL and card id; others open
                // the full image when one exists.
                if (postInfo.hasVideo()) {
                    Intent intent = new Intent(getActivity(), InternalVideoPlayer.class);
                    intent.putExtra("url", postInfo.getVideoFullUrl());
                    intent.putExtra("card_content_id", postInfo.getId());
                    startActivity(intent);
                } else
                    showImage(postInfo);
                break;

            case R.id.ivFavorite:
                // When checkGuestUserWithWarning passes and the post is the user's own or already
                // liked, the favorite tap does nothing. A missing access token stops it, and
                // adding a favorite also stops when the maximum is reached.
                if (getBaseActivity().checkGuestUserWithWarning()
                        && (postInfo.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()) || postInfo.isLikedBy()))
                    break;
                OAuthAccessToken oAuth = ObvoMexOAuthManager.getAccessToken();
                if (oAuth == null)
                    break;
                if (!postInfo.isIs_favorite()) {
                    if (AppUtils.showWarningIfMaxFavoriteReached(getActivity()))
                        break;
                    requestFavoriteGroup(oAuth.getAccessToken(), postInfo.getId());
                    AppUtils.sendFavoriteEvent(getActivity(), postInfo, null);
                } else {
                    requestUnFavoriteGroup(oAuth.getAccessToken(), postInfo.getId());
                }

                break;

            // Own posts cannot be liked. Otherwise the counts change on the card first and the
            // request follows: unliking removes the current type and total, and liking adds one
            // LIKE and one to the total.
            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (!postInfo.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {

                        if (postInfo.isLikedBy()) {
                            postInfo.getLikeFrequency().reduceLikeCount(postInfo.getLikeType().getTypeName());
                            postInfo.decreaseLikeCount();
                            unlikeGroupAsync(postInfo);
                        } else {
                            AppUtils.sendLikedevent(getActivity(), postInfo, null);
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), postInfo, null);

                            postInfo.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                            postInfo.increaseLikeCount();
                            requestLikeGroup(postInfo, false, LikeType.LIKE);
                        }
                        getAdapter().notifyDataSetChanged();
                    }
                }

                break;

            case R.id.like_count_bar_layout:
                ApplicationPager.openLikeDetailScreen(getContext(), postInfo.getId(), postInfo.getLikeFrequency(), false);
                break;
            case R.id.iv_more_options: {
                showMoreOptionsPopup(v, postInfo);
                break;
            }
            case R.id.ivCardActionMenu: {
                getBaseActivity().showCardMenu(postInfo, getListView(), v, this);
                break;
            }
            // A cached translation is only toggled on or off; ML Kit runs only when no translated
            // text exists yet.
            case R.id.tv_translate: {
                if (postInfo.isTranslated()) {
                    postInfo.setTranslated(false);
                    getAdapter().notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(postInfo.getTranslatedText())) {
                    postInfo.setTranslated(true);
                    getAdapter().notifyDataSetChanged();
                } else {
                    translateGrouptextLanguage(postInfo);
                }
                break;
            }

        }
    }

    @Override
    public boolean onLongClick(View v, Response result, int position) {
        if (!(result instanceof Group)) {
            return false;
        }

        Group group = (Group) result;
        switch (v.getId()) {
            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                        return false;
                    } else {
                        showLikePopup(v, group);
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Picking the same reaction again does nothing. Switching type moves one count from the old
     * type to the new one, e.g. LOVE to LIKE; a first reaction raises the total and the chosen
     * type. The request runs afterwards and undoes these changes if it fails.
     */
    private void showLikePopup(View view, Group group) {
        if (getActivity() == null || getActivity().isDestroyed()) return;

        AppUtils.showLikePopup(getActivity(), view, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType likeType) {
                boolean isAlreadyLiked = group.isLikedBy();
                if (!isAlreadyLiked) {
                    AppUtils.sendLikedevent(getActivity(), group, null);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
                }
                LikeType prevlikeType = group.getLikeType();

                if (isAlreadyLiked && prevlikeType == likeType) {
                    return;
                }

                if (isAlreadyLiked) {
                    group.getLikeFrequency().reduceLikeCount(prevlikeType.getTypeName());
                } else {
                    group.increaseLikeCount();
                }
                group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                group.setLikeType(likeType);
                getAdapter().notifyDataSetChanged();

                requestLikeGroup(group, isAlreadyLiked, prevlikeType);
            }
        });
    }

    /**
     * Menu rules: own posts lose report, other users' posts lose edit and delete, and posts by
     * verified authors ("true" or "1") also lose report. The chosen position is mapped back
     * through CardOptionsPopUp values.
     */
    private void showMoreOptionsPopup(View view, Group group) {
        List<PopupItem> popupItemList = AppUtils.getCardMenuPopupList(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
            } else {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }
            if (group.getCreatedBy() != null && !StringUtils.isBlank(group.getCreatedBy().getVerified()) &&
                    (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
            }
        }

        AppUtils.showPopup(getActivity(), getListView(), view, group, popupItemList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object userData, Popup.DefaultPopupClickListener popClickListener) {
                switch (Constants.CardOptionsPopUp.values()[position]) {
                    case MENU_EDIT:
                        editUserDiscussion(group);
                        break;
                    case MENU_DELETE:
                        deleteDiscussionPost(group);
                        break;
                    case MENU_REPORT:
                        reportGroupRequest(group);
                        break;
                }
            }
        });
    }

    /**
     * The edited group returns through onActivityResult under REQUEST_CODE_EDIT and replaces its
     * card.
     */
    private void editUserDiscussion(Group group) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, group.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.VISIBLE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);
        }
    }

    /**
     * Only verified users qualify. The self-publish detail is fetched once and cached on the app
     * delegate, so later profile openings reuse it.
     */
    private void requestVerifiedSelfPublishDetail() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && mainUser.isVarifieduser()) {
            if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
                RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if(response!=null){
                            if (response.isSuccess()) {
                                AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) response);
                                setVisiblityOfSelfPublishButton();
                            }
                        }
                    }
                });
            } else {
                setVisiblityOfSelfPublishButton();
            }
        }
    }

    /**
     * The button is set up only when the user may publish and the live button is configured for
     * the profile or for both places. With a custom button image, Glide loads it and it is shown
     * as a 100 dp circle.
     */
    private void setVisiblityOfSelfPublishButton() {
        final VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
        if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()
                && (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.PROFILE
                || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH)) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON
                    && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                final int size = AppUtils.dpToPx(getContext(), 100);
                fab.setPadding(0, 0, 0, 0);
                try {
                    if (getContext() != null) {
                        Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if(resource==null){
                                    return;
                                }
                                fab.getLayoutParams().height = size;
                                fab.getLayoutParams().width = size;
                                Bitmap bitmap = AppUtils.createCircleBitmap(resource);
                                fab.setImageBitmap(bitmap);
                                fab.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
                    } else {
                        fab.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every tap toggles through animateFAB.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFAB();
                }
            });

        }
    }

    /**
     * Closing resets the default icon; opening needs the helper's permissions first, then switches
     * to the minus icon and shows the publish dialog. That dialog's dismiss calls animateFAB
     * again, which closes it.
     */
    private void animateFAB() {
        if (isFabOpen) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            isFabOpen = false;
        } else {
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;
                @Override
                public void onPermissionGranted(String[] permissions) {
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                        fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }
                @Override
                public void onPermissionDeclined(String[] permissions) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text),getString(R.string.permission_desc_msg),permissions);
                }
                @Override
                public void onPermissionNeedExplanation(String[] permissions) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                                getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }
                @Override
                public void onPermissionPermanentlyDeclined(String permission) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permission);

                }
            });
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
            } else{
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                    fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }
        }
    }
    /**
     * An unverified email closes the button state, restores the add icon and opens the email
     * reminder instead of the dialog.
     */
    private void showSelfPublishDialog() {
        if(!AppSession.getInstance().getMainUser().isEmailVerified()){
            isFabOpen = false;
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            return;
        }
        SelfPublishTypeDialog selfPublishTypeDialog = new SelfPublishTypeDialog(getActivity());
        selfPublishTypeDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogFragment dialog) {
                animateFAB();
            }
        });

        selfPublishTypeDialog.show(getActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
    }


    /**
     * Scrolling further into the list hides the button and scrolling back shows it, based on the
     * previous first visible row the base class stores.
     */
    @Override
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLastFirstVisibleItem < firstVisibleItem) {
            hideFab();
        }
        if (mLastFirstVisibleItem > firstVisibleItem) {
            showFab();
        }

    }

    /**
     * Moves the button down by its own height plus the bottom margin, so it ends fully below the
     * screen edge.
     */
    public void hideFab() {
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void translateGrouptextLanguage(Group group) {

        // The source language comes from the post's language tag and must be one ML Kit supports,
        // since requireNonNull throws otherwise; the target is the app's default language.
        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                        .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                        .build();
        final Translator translator =
                Translation.getClient(options);
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();
        // The downloading flag is set before the model download, so the card can show progress. It
        // is cleared after translation completes, whether or not it succeeds, or when the model
        // download fails.
        group.setTranslationModelDownloading(true);
        getAdapter().notifyDataSetChanged();
            String text = group.getName();
            // mentions are encoded before translation and restored afterwards
            if (group.getName().contains("@") && group.getName().contains("{") && group.getName().contains("}")) {
                text = AppUtils.converToEncodeString(group.getName());
            }
            final String textToTranslate = text;
            // The model download must finish before translating; every success, failure or
            // download error path clears the downloading flag, redraws and closes the translator.
            translator.downloadModelIfNeeded(conditions)
                    .addOnSuccessListener(
                            v -> {
                                translator.translate(textToTranslate)
                                        .addOnCompleteListener((Task<String> task) -> {
                                                    if (task.isSuccessful()){
                                                        String tranlsedText = task.getResult();
                                                        // For posts with encoded mentions, the translated
                                                        // text is mapped back against the original name so
                                                        // the mentions come out as they were before
                                                        // encoding.
                                                        if (group.getName().contains("@") && group.getName().contains("{") && group.getName().contains("}")) {
                                                             tranlsedText = AppUtils.converToOriginalString(task.getResult(),group.getName());
                                                        }
                                                        group.setTranslatedText(tranlsedText);
                                                        group.setTranslated(true);
                                                    } else {
                                                        Log.e("Language translation", task.getException().toString());
                                                    }
                                                    group.setTranslationModelDownloading(false);
                                                    getAdapter().notifyDataSetChanged();
                                                    translator.close();
                                                }
                                        );
                            })
                    .addOnFailureListener(
                            e -> {
                                Log.e("Language download", "Failed");
                                group.setTranslationModelDownloading(false);
                                getAdapter().notifyDataSetChanged();
                                translator.close();
                            });
        }

}
