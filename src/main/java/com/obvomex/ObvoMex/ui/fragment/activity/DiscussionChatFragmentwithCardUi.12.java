/*
 * Styles news feed cards that appear inside a discussion chat fragment: it applies background,
 * shadow, button, text and link colors and fonts, shows the locked-content overlay, and builds
 * gallery page dots. Every theming step looks for a theme in the same order: first the item's own
 * theme, then the fragment-wide mainFeedAsNewsFeedThemeInfo, and finally built-in defaults.
 * cardLayoutView decides the path. NEW_CARD goes through populateThemeInfoForNewCard and
 * setTextColorNewCard, and any other value goes through the inline old-layout branches. Color
 * parse failures are caught and logged, so a bad theme string leaves a card partly styled instead
 * of stopping the binding.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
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
 * Chat fragment typed on DiscussionMessage that also acts as the audio, back-button, downloader,
 * dialog and popup callback target, and themes the feed cards it shows.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener {
    /**
     * Chooses the theming path for every card. The checks only compare against NEW_CARD, so both
     * null and OLD_CARD take the old-layout branches.
     */
    public CardLayout cardLayoutView;
    /**
     * Used by setUiPageViewController to create dot ImageViews and load dot drawables, so it must
     * be non-null before dots are built.
     */
    private Activity mActivity;

    /**
     * Fragment-wide fallback theme, used only when a NewsFeedItem carries no theme of its own.
     * When it is null too, cards get the built-in defaults.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    /**
     * Selects between the two card layouts, and with them the themed styling applied to views and
     * buttons.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * New-layout theming for any number of call-to-action buttons. Single-button cards pass one
     * button, trivia passes two and polls pass three, so one body serves them all. Backgrounds,
     * shadow, header background, button fonts and button colors come from the resolved theme.
     * Without a usable theme, it falls back to white and the app's primary color.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem model, final BaseViewHolder holder, final Button... btn) {
        NewsFeedThemeInfo newsFeedTheme = null;

        // The item's own theme always wins over the fragment fallback, even when the item theme is
        // missing some colors.
        if (model.getThemeInfo() != null) {
            newsFeedTheme = model.getThemeInfo();
        } else if (mainFeedAsNewsFeedThemeInfo != null) {
            newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
        }

        // Only the card background color is checked here. If any later color fails to parse,
        // control jumps to the catch, and the steps already done stay applied while the rest are
        // skipped.
        if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
            try {
                holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                // A blank shadow color falls back to the default_shadow_color resource instead of
                // being parsed.
                if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                    holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                else
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                // In this layout every button takes card_title_color as its call-to-action color
                // and the Roboto-Light font. Null slots in the varargs array are skipped.
                if (btn != null && btn.length > 0)
                    for (Button b : btn) {
                        if (b != null) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", b);
                            ThemeUtils.
                                    setBtnCallToActionTheme(getContext(),
                                            b,
                                            Color.parseColor(newsFeedTheme.getCard_title_color()));
                        }
                    }
                // The header background is set only when the holder has a profile layout and the
                // theme gives a non-blank header color. Otherwise the layout keeps whatever it
                // already had.
                if (holder.userProfileLayout != null) {
                    if (!StringUtils.isBlank(newsFeedTheme.getHeader_background_color()))
                        holder.userProfileLayout.setBackgroundColor(Color.parseColor(newsFeedTheme.getHeader_background_color()));
                }
            } catch (Exception e) {
                // Only the exception message is logged. The card keeps whatever styling was
                // applied before the failure.
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            // With no theme, or a theme with an empty background color, buttons use getThemeColor
            // and the card goes white with the default shadow.
            for (Button b : btn) {
                if (b != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", btn);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), b, getThemeColor());
                }
            }
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }

        // The new layout always hides the shadow after coloring it. The color set above only shows
        // if something makes the shadow visible again.
        if (holder.cardShadow != null)
            holder.cardShadow.setVisibility(View.GONE);

        // Runs after backgrounds and buttons, on both the themed and the default branch.
        setCTALayoutFonts(holder);
    }

    /**
     * Theming entry point for single-button cards. The old layout repeats the theme resolution
     * inline but never changes fonts and never touches the header or the shadow's visibility.
     */
    private void populateThemeInfo(NewsFeedItem model, BaseViewHolder holder, Button btn) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    // A null button is allowed, so cards without a call to action can share this
                    // method.
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                // The fallback uses getThemeColor, which returns gray once the fragment is no
                // longer alive.
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Two-button variant for trivia cards. NEW_CARD forwards both buttons to the varargs method,
     * and the old layout colors each non-null button the same way.
     */
    private void populateThemeInfoTrivia(NewsFeedItem model, BaseViewHolder holder, Button btn, Button btn2) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn, btn2);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    // Both buttons share card_title_color, so a single unparsable title color
                    // skips both of them along with anything after.
                    if (btn2 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                if (btn2 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, getThemeColor());

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Three-button variant for poll cards. Same rules as the trivia version, with a third optional
     * button.
     */
    private void populateThemeInfoPoll(NewsFeedItem model, BaseViewHolder holder, Button btn, Button btn2, Button btn3) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn, btn2, btn3);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    if (btn2 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    // Every button is null-checked on its own, so a poll holder with fewer than
                    // three options can pass nulls.
                    if (btn3 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn3, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                if (btn2 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, getThemeColor());
                if (btn3 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn3, getThemeColor());

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Colors a card's text views and makes links clickable. NEW_CARD goes to setTextColorNewCard.
     * The old layout is gated on card_title_color and uses fixed hex colors when no theme applies.
     */
    private void setTextColor(ArrayList<TextView> views, NewsFeedItem model) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(views, model);
        } else {
            try {
                NewsFeedThemeInfo newsFeedTheme = null;
                if (model.getThemeInfo() != null) {
                    newsFeedTheme = model.getThemeInfo();
                } else if (mainFeedAsNewsFeedThemeInfo != null) {
                    newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
                }
                // In the old layout the gate is the title color, not the background color used by
                // populateThemeInfo, so a card can get themed text on a default background or the
                // other way round.
                if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_title_color())) {
                    for (TextView tv : views) {
                        if (newsFeedTheme.getCard_text_color() != null) {
                            // Caption-type ids take card_text_color and every other view takes
                            // card_title_color. If card_text_color is null, captions fall back to
                            // the title color as well.
                            if (tv.getId() == R.id.tvCaption ||
                                    tv.getId() == R.id.tvVideoCaption ||
                                    tv.getId() == R.id.tvChallengeCaption ||
                                    tv.getId() == R.id.tvDiscussionCaption ||
                                    tv.getId() == R.id.tvQuizCaption ||
                                    tv.getId() == R.id.tvCaptionArticle ||
                                    tv.getId() == R.id.tvCaptionMerchandise ||
                                    tv.getId() == R.id.tvCaptionsocial ||
                                    tv.getId() == R.id.tvGalleryCaption ||
                                    tv.getId() == R.id.tvAlbumName)
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_text_color()));
                            else tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        } else {
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        }
                        // User name and level are left out of link handling, so taps on them are
                        // not captured as link taps.
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            // The link color is applied only when it starts with '#'. Other values
                            // leave the view's existing link color.
                            if (newsFeedTheme.getCard_link_color().startsWith("#"))
                                tv.setLinkTextColor(Color.parseColor(newsFeedTheme.getCard_link_color()));
                        }
                    }

                } else {
                    // No theme: non-caption views get one fixed hex color and the listed caption
                    // ids get another. Link handling is still installed, but no link color is set.
                    for (TextView tv : views) {
                        if (tv.getId() != R.id.tvCaption &&
                                tv.getId() != R.id.tvVideoCaption &&
                                tv.getId() != R.id.tvChallengeCaption &&
                                tv.getId() != R.id.tvDiscussionCaption &&
                                tv.getId() != R.id.tvQuizCaption &&
                                tv.getId() != R.id.tvCaptionArticle &&
                                tv.getId() != R.id.tvCaptionMerchandise &&
                                tv.getId() != R.id.tvCaptionsocial &&
                                tv.getId() != R.id.tvGalleryCaption &&
                                tv.getId() != R.id.tvAlbumName)
                            tv.setTextColor(Color.parseColor("#545454"));
                        else tv.setTextColor(Color.parseColor("#7a787a"));
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * New-layout text styling, gated on header_text_color. When the theme or that color is
     * missing, nothing is changed at all: no default colors, fonts or links. Null entries in the
     * list are skipped.
     */
    private void setTextColorNewCard(ArrayList<TextView> views, NewsFeedItem model) {
        try {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getHeader_text_color())) {
                for (TextView tv : views) {
                    if (tv != null) {
                        // Captions need a non-null card_text_color. Without one, a caption falls
                        // through the later checks and, since it is neither a title nor a header
                        // id, ends up in the final else with the title color.
                        if (newsFeedTheme.getCard_text_color() != null && (tv.getId() == R.id.tvCaption ||
                                tv.getId() == R.id.tvVideoCaption ||
                                tv.getId() == R.id.tvChallengeCaption ||
                                tv.getId() == R.id.tvDiscussionCaption ||
                                tv.getId() == R.id.tvQuizCaption ||
                                tv.getId() == R.id.tvCaptionArticle ||
                                tv.getId() == R.id.tvCaptionMerchandise ||
                                tv.getId() == R.id.tvCaptionsocial ||
                                tv.getId() == R.id.tvAlbumName ||
                                tv.getId() == R.id.tvGalleryCaption)) {
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_text_color()));
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                        } else if (tv.getId() == R.id.tvTitle ||
                                tv.getId() == R.id.tvVideoTitle ||
                                tv.getId() == R.id.tvPollsTitle ||
                                tv.getId() == R.id.tvChallengeTitle ||
                                tv.getId() == R.id.tvDiscussionTitle ||
                                tv.getId() == R.id.tvQuizTitle ||
                                tv.getId() == R.id.tvGIFTitle ||
                                tv.getId() == R.id.tvTitleArticle ||
                                tv.getId() == R.id.tvTitleMerchandise ||
                                tv.getId() == R.id.tvTitlesocial ||
                                tv.getId() == R.id.tvGalleryTitle) {
                            // Titles are the only views set in Roboto-Medium. Everything else set
                            // here uses Roboto-Light.
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", tv);
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        } else if (tv.getId() == R.id.tvUserName || tv.getId() == R.id.tvUserLevel ||
                                tv.getId() == R.id.ivtvTime ||
                                tv.getId() == R.id.tvCoinAmount ||
                                tv.getId() == R.id.tvDivisionView ||
                                tv.getId() == com.obvomex.ObvoMex.Nflpa.R.id.tvLevel) // obvomex header
                        {
                            // Header views (name, level, time, coins, division and the tvLevel id
                            // from the Nflpa R class) take the header text color.
                            if (newsFeedTheme.getHeader_text_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getHeader_text_color()));
                            }
                        } else {
                            // Any id not matched above gets the title color, but only when one is
                            // given. Otherwise the view is left untouched.
                            if (newsFeedTheme.getCard_title_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                            }
                        }
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            // The auto-link mask for web, email and map addresses is set before
                            // the movement method, so plain text with addresses becomes tappable
                            // links.
                            tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            if (newsFeedTheme.getCard_link_color().startsWith("#"))
                                tv.setLinkTextColor(Color.parseColor(newsFeedTheme.getCard_link_color()));
                        }
                    }
                }

            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Returns gray once the fragment is not alive, so getActivity is only used while it is.
     */
    private int getThemeColor() {
        if (!isAlive())
            return Color.GRAY;

        return AppUtils.getObvomexPrimaryColorCms(getActivity());
    }

    /**
     * Only photo, gif and reward items get an overlay, and the type is matched after lowercasing,
     * so "Photo" also counts. Any other type, or an unlock type with no case, changes nothing.
     */
    private void showAccessLevelOverlay(NewsFeedItem model, BaseViewHolder holder) {
        String type = model.getType();
        if (type.toLowerCase().equals("photo") || type.toLowerCase().equals("gif") || type.toLowerCase().equals("reward")) {
            int unlock_type1 = model.getUnlockType1();
            // Every listed unlock value ends in showVipSubscriptionAndName. The cases differ only
            // in the work done before that call.
            switch (unlock_type1) {
                case 4:
                case 5:
                case 7:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
                case 1:
                case 6:
                case 11:
                    // Values 6 and 11 share the case with 1 but return right after the overlay, so
                    // they skip the coin icon and cost lookup.
                    if (unlock_type1 == 6 || unlock_type1 == 11) {
                        String name = model.getSku();
                        showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                        return;
                    }

                    String name, costAsString;
                    // The coin icon is loaded into the overlay icon view only when a ObvoMex client
                    // exists. Either way the icon view is made visible next.
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        String logo = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                        ImageHelper.displayDefaultImage(logo, holder.ivVipIconOverlay);
                        name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    holder.ivVipIconOverlay.setVisibility(View.VISIBLE);

                    // Reward items are priced from the content's point cost, and all other items
                    // from the access coin cost. Both go through formatRelativeNumber.
                    if ("reward".equals(model.getType())) costAsString = StringUtils.formatRelativeNumber(model.getContent().getPointCost());
                    else costAsString = StringUtils.formatRelativeNumber(model.getAccess().getCoinAccessCost());

                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);

                    break;
                case 3:
                case 2:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
            }
        }
    }

    /**
     * Shows the icon, hides the tap-to-join text, and then shows or hides the whole overlay based
     * on the client's subscription controls. It reads getObvoMexClient without a null check, so a
     * client must be present.
     */
    private void showVipSubscriptionAndName(LinearLayout access_level_overlay, TextView vip_only_text, ImageView ivVipIconOverlay, TextView tap_to_join_text) {
        ivVipIconOverlay.setVisibility(View.VISIBLE);
        tap_to_join_text.setVisibility(View.GONE);
        SubscriptionControlBean subscriptionData = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The overlay is hidden only when subscription data exists and both the program name and
        // the icon are blank. If the data is null, the overlay is shown.
        if (subscriptionData != null && StringUtils.isBlank(subscriptionData.getSubscription_program_name()) && StringUtils.isBlank(subscriptionData.getSubscription_icon())) {
            if (access_level_overlay != null)
            access_level_overlay.setVisibility(View.GONE);
        } else {
            if (access_level_overlay != null)
            access_level_overlay.setVisibility(View.VISIBLE);
            // The overlay text is the vip_only_text format string with the VIP name filled in. The
            // large VIP icon then replaces whatever icon was loaded earlier.
            vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext())));
            AppUtils.setVIPIconLarge(ivVipIconOverlay);
        }
    }

    /**
     * Returns the currency symbol for the country of the device's default locale.
     * Currency.getInstance throws IllegalArgumentException when that locale has no country.
     */
    public String getCurrency() {
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getSymbol();
    }


    /*********************************************
     * Builds the page indicator dots for an image gallery
     */
    private ImageView[] setUiPageViewController(LinearLayout layout, final SliderAdapter mAdapter, String number_of_images_background) {
        // The adapter's count decides how many dots are built. Existing children are cleared
        // first, so calling this again rebuilds instead of appending.
        int count = mAdapter.getCount();
        //Remove all dots first and then create them again
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        // Galleries with zero or one image get no dots. The layout is left empty and null is
        // returned, so callers must handle null.
        if (count > 1) {

            ImageView dots[] = new ImageView[count];

            for (int i = 0; i < count; i++) {
                dots[i] = new ImageView(mActivity);

                // Each dot gets the non-selected drawable tinted with number_of_images_background
                // using SRC_OVER. An unparsable color string throws from parseColor.
                Drawable nonSelectedItemDrawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                nonSelectedItemDrawable.setColorFilter(Color.parseColor(number_of_images_background),
                        PorterDuff.Mode.SRC_OVER);

                dots[i].setImageDrawable(nonSelectedItemDrawable);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );


                // The margin is applied to both sides of each dot, so neighbouring dots sit twice
                // the dimension apart. For example, a 4px dimension gives 8px between dots and 4px
                // at each end.
                int margin = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);

                params.setMargins(margin, 0, margin, 0);

                layout.addView(dots[i], params);
            }

            // making the first item selected so the first dot is drawn in the selected color
            Drawable selectedItemDrawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            // The selected dot drawable is recolored through AppUtils before use.
            Drawable wrapDrawable = AppUtils.changeDrawableSolidColor(mActivity, selectedItemDrawable);

            // Only dot 0 is marked selected. The others keep the tinted non-selected drawable
            // until something replaces it.
            dots[0].setImageDrawable(wrapDrawable);

            // The array is returned so its ImageViews can later be swapped between selected and
            // non-selected drawables.
            return dots;
        }
        return null;
    }

}
