/*
 * Applies per-card theme colors and fonts to news-feed card views shown in a chat fragment, and
 * builds access-lock overlays and pager indicator dots for those cards. Each theming entry point
 * checks cardLayoutView and either hands off to a new-layout routine or does the old-layout
 * painting itself. The theme comes from the item's own theme info or, failing that, from
 * mainFeedAsNewsFeedThemeInfo, so both fields must be set before cards are bound. Color strings
 * from the theme are parsed with Color.parseColor inside try blocks, so a bad value is logged
 * rather than crashing the bind. setUiPageViewController also depends on mActivity being set.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Chat fragment over DiscussionMessage items that also serves as an audio player callback,
 * back-button listener, downloader listener, dialog listener and popup click listener. Its theming
 * helpers take the layout choice from the cardLayoutView field rather than from an argument.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Compared with == against NEW_CARD by every theming helper; OLD_CARD and null both take the
     * old-layout path.
     */
    public CardLayout cardLayoutView;

    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    /**
     * Used by setUiPageViewController to create dot ImageViews and load drawables, so it must be
     * non-null before indicators are built.
     */
    private Activity mActivity;
    /**
     * Fallback theme used whenever a NewsFeedItem has no theme of its own; when both are null, the
     * default white card and CMS primary button color apply.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;


    /**
     * Shared new-layout painter for single, trivia and poll cards: it picks the theme, paints the
     * card background, the shadow, the header strip and any number of call-to-action buttons, then
     * hides the shadow and sets CTA fonts. Null buttons in the varargs are skipped.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button... viewsToPaint) {

        NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

        if (mNewsFeedThemeInfo == null) {
            mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
        }

        // The default branch is chosen by the card background color alone, so a theme that has
        // title or shadow colors but an empty background color still gets the white default card.
        if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {
            for (Button btnCallToAction : viewsToPaint) {
                if (btnCallToAction != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", viewsToPaint);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
                }
            }


            // Default look: white card, shadow from R.color.default_shadow_color, and buttons
            // tinted with getThemeColor(), which is gray when the fragment is not alive.
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

        } else {
            // Color.parseColor throws IllegalArgumentException on an unparsable string; the catch
            // only logs it, so views painted before the failing step keep their new colors and
            // later ones keep their old colors.
            try {


                //background of card
                holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                    holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                } else {
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                }

                //Background color for call to action button.
                if (viewsToPaint != null) {
                    for (Button btnCallToAction : viewsToPaint) {
                        if (btnCallToAction != null) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", btnCallToAction);
                            // Buttons are filled with the card title color, not the background
                            // color, so they contrast with the card they sit on.
                            ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        }
                    }
                }

                // The header strip is painted only when the holder has a userProfileLayout and the
                // theme gives a non-blank header color; otherwise it is left as it was.
                if (holder.userProfileLayout != null &&
                        (!StringUtils.isBlank(mNewsFeedThemeInfo.getHeader_background_color()))) {
                    holder.userProfileLayout.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getHeader_background_color()));
                }


            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        // The shadow view ends up hidden for every new-layout card, whatever color was set above.
        if (holder.cardShadow != null) {
            holder.cardShadow.setVisibility(View.GONE);
        }

        // Runs after both branches, so the CTA layout fonts are applied whether or not a theme was
        // found.
        setCTALayoutFonts(holder);
    }


    /**
     * Entry point for cards with one call-to-action button; NEW_CARD goes to the shared painter,
     * any other value paints the old layout inline.
     */
    private void populateThemeInfo(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            // Same rule as the new layout: a missing theme or an empty background color selects
            // the defaults.
            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
                }

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    //Background color for call to action button.
                    if (btnCallToAction != null) {
                        // A title color that is null or malformed throws here after the background
                        // and shadow are already painted; the catch logs and stops.
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Two-button variant for trivia cards; both buttons get identical coloring, and either may be
     * null.
     */
    private void populateThemeInfoTrivia(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction1, Button btnCallToAction2) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction1, btnCallToAction2);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            // Example: theme with background "#FFFFFF" and title "#112233" gives a white card and
            // both buttons tinted "#112233"; with an empty background, both buttons get
            // getThemeColor() instead.
            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction1 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, getThemeColor());
                }

                if (btnCallToAction2 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, getThemeColor());
                }

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    if (btnCallToAction1 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction2 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Three-button variant for poll cards, following the same rules as the trivia version.
     */
    private void populateThemeInfoPoll(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction1, Button btnCallToAction2, Button btnCallToAction3) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction1, btnCallToAction2, btnCallToAction3);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction1 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, getThemeColor());
                }

                if (btnCallToAction2 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, getThemeColor());
                }

                if (btnCallToAction3 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction3, getThemeColor());
                }
                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    if (btnCallToAction1 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction2 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction3 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction3, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Colors the text views of a card. NEW_CARD is handed off; for the old layout the title color
     * decides between defaults and themed colors.
     */
    private void setTextColor(ArrayList<TextView> tvViewArr, NewsFeedItem mNewsFeedItem) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(tvViewArr, mNewsFeedItem);
        } else {

            try {
                NewsFeedThemeInfo mNewsFeedThemeInfo = mNewsFeedItem.getThemeInfo();

                if (mNewsFeedThemeInfo == null) {
                    mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
                }

                // Unlike the background painters, this branch is keyed on the title color being
                // empty, so a theme with a background color but no title color still gets default
                // text colors.
                if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_title_color())) {

                    for (TextView tvView : tvViewArr) {
                        // Caption-type views get the lighter gray; every other view in the list
                        // gets the darker gray.
                        if ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvGalleryCaption) || (tvView.getId() == R.id.tvAlbumName)) {
                            tvView.setTextColor(Color.parseColor("#7a787a"));
                        } else {
                            tvView.setTextColor(Color.parseColor("#545454"));
                        }

                        // User name and level are excluded from link handling; every other view
                        // gets a SensibleLinkMovementMethod so links in it can be tapped.
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {
                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                } else {
                    for (TextView tvView : tvViewArr) {
                        // Caption views use the card text color when it is non-null; all other
                        // views, and captions when the text color is null, use the title color.
                        if (mNewsFeedThemeInfo != null && (mNewsFeedThemeInfo.getCard_text_color() != null) && ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvGalleryCaption) || (tvView.getId() == R.id.tvAlbumName))) {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_text_color()));
                        } else {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        }
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {


                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                            // Only values beginning with '#' are applied as link color; any other
                            // value leaves the link color unchanged.
                            if (mNewsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                tvView.setLinkTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_link_color()));
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // The try wraps the whole loop, so one failing view leaves all views after it
                // untouched.
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * New-layout text painter. Nothing is changed unless a theme exists and its header text color
     * is non-empty; there is no default-color branch here, so views keep their layout colors.
     */
    private void setTextColorNewCard(ArrayList<TextView> tvViewArr, NewsFeedItem mNewsFeedItem) {
        try {
            NewsFeedThemeInfo mNewsFeedThemeInfo = mNewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            if (mNewsFeedThemeInfo != null && !TextUtils.isEmpty(mNewsFeedThemeInfo.getHeader_text_color())) {
                for (TextView tvView : tvViewArr) {
                    if (tvView != null) {
                        // Captions: card text color with the light font. Titles fall to the next
                        // branch, header views such as user name, level, time and coin amount to
                        // the one after, and anything else to the last.
                        if (mNewsFeedThemeInfo.getCard_text_color() != null && ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvAlbumName) ||
                                (tvView.getId() == R.id.tvGalleryCaption))) {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_text_color()));
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                        } else if ((tvView.getId() == R.id.tvTitle) || (tvView.getId() == R.id.tvVideoTitle) || (tvView.getId() == R.id.tvPollsTitle) || (tvView.getId() == R.id.tvChallengeTitle) || (tvView.getId() == R.id.tvDiscussionTitle) || (tvView.getId() == R.id.tvQuizTitle) ||
                                (tvView.getId() == R.id.tvGIFTitle) || (tvView.getId() == R.id.tvTitleArticle) || (tvView.getId() == R.id.tvTitleMerchandise) || (tvView.getId() == R.id.tvTitlesocial) || (tvView.getId() == R.id.tvGalleryTitle)) {
                            // Titles use the medium font and the card title color.
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", tvView);
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        } else if (tvView.getId() == R.id.tvUserName || tvView.getId() == R.id.tvUserLevel || (tvView.getId() == R.id.ivtvTime) || tvView.getId() == R.id.tvCoinAmount || (tvView.getId() == R.id.tvDivisionView) || (tvView.getId() == com.obvomex.ObvoMex.Nflpa.R.id.tvLevel)) {
                            if (mNewsFeedThemeInfo.getHeader_text_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                                tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getHeader_text_color()));
                            }
                        } else {
                            // Any view not matched above gets the light font and the title color,
                            // but only when a title color exists; otherwise it is left untouched.
                            if (mNewsFeedThemeInfo.getCard_title_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                                tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                            }
                        }
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {


                            // Auto-linking is turned on for web URLs, emails and map addresses so
                            // that the movement method set next has spans to act on.
                            tvView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                            if (mNewsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                tvView.setLinkTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_link_color()));
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Falls back to Color.GRAY when the fragment is not alive, since the CMS color lookup needs
     * the activity.
     */
    private int getThemeColor() {
        int color = Color.GRAY;
        if (!isAlive()) return color;
        color = AppUtils.getObvomexPrimaryColorCms(getActivity());
        return color;
    }

    /**
     * Only photo, gif and reward items, compared case-insensitively, can get an overlay; other
     * types return without touching the overlay views.
     */
    private void showAccessLevelOverlay(NewsFeedItem _NewsFeedItem, BaseViewHolder holder) {
        if (_NewsFeedItem.getType().toLowerCase().equals("photo") || _NewsFeedItem.getType().toLowerCase().equals("gif") || _NewsFeedItem.getType().toLowerCase().equals("reward")) {
            // Unlock types not listed here show no overlay
            switch (_NewsFeedItem.getUnlockType1()) {
                // Every listed unlock type ends in showVipSubscriptionAndName, so the overlay's
                // visibility and text are decided there rather than by the case.
                case 2:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 4:
                case 5:
                case 7:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                // For unlock type 1 the coin icon is loaded first, but showVipSubscriptionAndName
                // then replaces it with the large VIP icon unless it hides the overlay, in which
                // case the coin icon stays.
                case 1:
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivVipIconOverlay);
                        AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    holder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    if ("reward".equals(_NewsFeedItem.getType())) {
                        StringUtils.formatRelativeNumber(_NewsFeedItem.getContent().getPointCost());
                    } else {
                        StringUtils.formatRelativeNumber(_NewsFeedItem.getAccess().getCoinAccessCost());
                    }
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 6:
                case 11:
                    _NewsFeedItem.getSku();
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 3:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
            }


        }


    }

    /**
     * Makes the icon visible and the tap-to-join text gone in all cases, then shows or hides the
     * overlay from the client's subscription controls.
     */
    private void showVipSubscriptionAndName(LinearLayout access_level_overlay, TextView vip_only_text, ImageView ivVipIconOverlay, TextView tap_to_join_text) {
        ivVipIconOverlay.setVisibility(View.VISIBLE);
        tap_to_join_text.setVisibility(View.GONE);
        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The overlay is hidden only when controls exist and both the program name and the icon
        // are blank. Example: controls with name "" and icon "" hide it; null controls, or a
        // non-blank name, show it with the VIP text and icon.
        if (subscriptionControlBean != null
                && StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())
                && StringUtils.isBlank(subscriptionControlBean.getSubscription_icon())) {
            if (access_level_overlay != null) {
                access_level_overlay.setVisibility(View.GONE);
            }
        } else {
            if (access_level_overlay != null) {
                access_level_overlay.setVisibility(View.VISIBLE);
            }
            // The vip_only_text resource is a format string whose single argument is the VIP name
            // from AppUtils.
            vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext())));
            AppUtils.setVIPIconLarge(ivVipIconOverlay);
        }
    }


    /**
     * Returns the currency symbol for the device's default locale, e.g. "$" for Locale.US.
     * Currency.getInstance throws IllegalArgumentException when that locale's country has no ISO
     * 4217 currency.
     */
    public String getCurrency() {

        Currency currentCurrency = Currency.getInstance(Locale.getDefault());

        return currentCurrency.getSymbol();

    }


    // Builds one indicator dot per page; returns null when there is at most one page
    private ImageView[] setUiPageViewController(LinearLayout pager_indicator, SliderAdapter sliderAdapter, String activeColor) {

        // Example: an adapter with 3 pages gives 3 dots, the first drawn as selected; with 1 or 0
        // pages the indicator is left empty and null is returned.
        int dotsCount = sliderAdapter.getCount();
        // Old dots are cleared first so repeated binds on the same indicator do not pile up dots.
        if (pager_indicator.getChildCount() > 0) {
            pager_indicator.removeAllViews();
        }
        if (dotsCount > 1) {

            ImageView dots[] = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(mActivity);
                Drawable mDrawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                // activeColor must be a string parseColor accepts; otherwise the call throws and
                // no array is returned.
                mDrawable.setColorFilter(Color.parseColor(activeColor), PorterDuff.Mode.SRC_OVER);
                dots[i].setImageDrawable(mDrawable);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each dot gets equal left and right margins from the dimension resource, so
                // neighbouring dots are spaced by twice that value.
                int space_between_viewpager_dots = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);
                params.setMargins(space_between_viewpager_dots, 0, space_between_viewpager_dots, 0);

                pager_indicator.addView(dots[i], params);
            }

            // Only index 0 is marked as selected here; keeping the highlight in step with the
            // current page is left to whoever holds the returned array.
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            drawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
            dots[0].setImageDrawable(drawable);

            return dots;
        } else {
            return null;
        }


    }


}
