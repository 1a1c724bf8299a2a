/*
 * Decides whether the current user may open a news feed, genre or schedule item, and when not,
 * shows the prompt that lets them unlock it. The public userHasAccess overloads pull the id,
 * unlock type, coin cost, SKU and flags out of the item and pass them to one private method, which
 * branches on the numeric unlock type. Depending on the type, that method opens a VIP or
 * coin/status-level dialog through DialogActivity.Builder with an AccessControlBean stored under
 * "access_control_bean", shows a start-date alert, hands the SKU to the caller's
 * IapUnlockCallback, or grants access. addToUnlockContent records an unlocked id on the session
 * user and sends an UnlockContent request, while addUserStatusLevels and addWebPurchase append
 * purchase options to a list the caller owns.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.CoinAndStatusLevelVipFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

public class ContentAccessUtil {
    /**
     * Used only by unlock type 6: the private userHasAccess passes the item's SKU here so the
     * caller can run the in-app purchase itself.
     */
    public interface IapUnlockCallback {
        void onIapUnlock(CustomSku sku);
    }

    /**
     * A null feed yields false without any prompt. When the feed has no access block, the cost
     * passed on is 0.0 and the trial-user flag is false.
     */
    public static boolean userHasAccess(ParentBaseActivity activity, NewsFeedItem feed, IapUnlockCallback callback) {
        if (feed == null) {
            return false;
        }

        return userHasAccess(
                activity,
                feed,
                feed.getId(),
                feed.getUnlockType(),
                feed.getAccess() != null ? feed.getAccess().getCoinAccessCost() : 0.0,
                feed.getSku(),
                feed.getAccess() != null && feed.getAccess().isLockedForTrialUser(),
                feed.isRestrictedByAgeOrGender(),
                callback);

    }

    /**
     * Same flow as the feed overload, except that the numeric genre id is turned into a string, so
     * id 42 is passed as "42".
     */
    public static boolean userHasAccess(ParentBaseActivity activity, GenreItem genreItem, IapUnlockCallback callback) {
        if (genreItem == null) {
            return false;
        }

        return userHasAccess(
                activity,
                genreItem,
                String.valueOf(genreItem.getId()),
                genreItem.getUnlockType(),
                genreItem.getAccess() != null ? genreItem.getAccess().getCoinAccessCost() : 0.0,
                genreItem.getSku(),
                genreItem.getAccess() != null && genreItem.getAccess().isLockedForTrialUser(),
                genreItem.isRestrictedByAgeOrGender(),
                callback);

    }
    /**
     * True means the caller may open the item. A guest blocked by age or gender gets whatever
     * checkGuestUserWithWarning returns. Unlock types 4, 7, 2, 8, 9, 1, 3 and 6 show a prompt or
     * fire the callback and always return false, even once the prompt is shown. Any other value
     * grants access; for example, unlockType 5 returns true with no dialog.
     */
    private static boolean userHasAccess(ParentBaseActivity activity, Response item, String id, int unlockType, double cost, CustomSku productSku, boolean isLockedForTrialUser, boolean isRestrictedByAgeOrGender, IapUnlockCallback callback) {
        boolean isGuest = AppSession.getInstance().getMainUser().isGuest();
        if (isGuest && isRestrictedByAgeOrGender) {
            return activity.checkGuestUserWithWarning();
        } else if (unlockType == 4 || unlockType == 7) {
            // VIP pop-up carrying the item's access details
            if (activity.checkGuestUserWithWarning()) {
                // When the item's concrete type is known, the bean is built from the item itself.
                // Any other Response subclass gets a bean filled from the loose arguments instead.
                AccessControlBean accessControlBean;
                if (item instanceof NewsFeedItem) {
                    accessControlBean = AccessControlBean.from((NewsFeedItem) item);
                } else if (item instanceof FeaturedFeeds) {
                    accessControlBean = AccessControlBean.from((FeaturedFeeds) item);
                } else if (item instanceof GenreItem) {
                    accessControlBean = AccessControlBean.from((GenreItem) item);
                } else {
                    accessControlBean = new AccessControlBean();
                    accessControlBean.setItemId(id);
                    accessControlBean.setCoinCost(cost);
                    accessControlBean.setProductSku(productSku);
                    accessControlBean.setCoinCost(unlockType);
                }

                // Every dialog helper in this class stores the bean under this same key.
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", accessControlBean);
                // The current VIP membership flag chooses the pop-up variant, so the same item can
                // show different pop-ups to VIP and non-VIP users.
                new DialogActivity.Builder(activity)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(bundle)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 2 || unlockType == 8) {
            // plain VIP pop-up without item details
            if (activity.checkGuestUserWithWarning()) {
                // No extras are attached, so this pop-up carries no details about the item.
                new DialogActivity.Builder(activity)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
            return false;
        } else if (unlockType == 9) {
            if (activity.checkGuestUserWithWarning()) {
                // The start date is inserted into the message exactly as the session's
                // subscription controls return it.
                SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                String message = "Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date();

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();

                // The dialog must be shown first, because an AlertDialog creates its buttons only
                // when shown; before that, getButton returns null.
                dialog.show();

                Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (button != null) {
                    // Tints the OK button with the primary colour from the CMS.
                    button.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                }
            }
            return false;
        } else if (unlockType == 1) {
            // coin card
            if (activity.checkGuestUserWithWarning()) {
                AccessControlBean accessControlBean;
                if (item instanceof NewsFeedItem) {
                    accessControlBean = AccessControlBean.from((NewsFeedItem) item);
                } else if (item instanceof FeaturedFeeds) {
                    accessControlBean = AccessControlBean.from((FeaturedFeeds) item);
                } else if (item instanceof GenreItem) {
                    accessControlBean = AccessControlBean.from((GenreItem) item);
                } else {
                    accessControlBean = new AccessControlBean();
                    accessControlBean.setItemId(id);
                    accessControlBean.setCoinCost(cost);
                    accessControlBean.setProductSku(productSku);
                    accessControlBean.setCoinCost(unlockType);
                }
                // Opens CoinAndStatusLevelVipFragment with the bean; the bean, not the method,
                // carries what is being unlocked.
                unlockCoinCard(activity, accessControlBean);
            }
            return false;
        } else if (unlockType == 3) {
            // user status level card
            if (activity.checkGuestUserWithWarning()) {
                AccessControlBean accessControlBean;
                if (item instanceof NewsFeedItem) {
                    accessControlBean = AccessControlBean.from((NewsFeedItem) item);
                } else if (item instanceof FeaturedFeeds) {
                    accessControlBean = AccessControlBean.from((FeaturedFeeds) item);
                } else if (item instanceof GenreItem) {
                    accessControlBean = AccessControlBean.from((GenreItem) item);
                } else {
                    accessControlBean = new AccessControlBean();
                    accessControlBean.setItemId(id);
                    accessControlBean.setCoinCost(cost);
                    accessControlBean.setProductSku(productSku);
                    accessControlBean.setCoinCost(unlockType);
                }
                // Opens the same fragment as the coin card; only the bean's contents differ.
                unlockUserLevelCard(activity, accessControlBean);
            }
            return false;
        } else if (unlockType == 6) {
            // in-app purchase handled by the caller
            if (activity.checkGuestUserWithWarning()) {
                // With no callback, nothing happens, yet the method still reports no access.
                if (callback != null) {
                    callback.onIapUnlock(productSku);
                }
            }

            return false;
        }
        return true;
    }

    /**
     * A user who fails the guest check gets false. An item that is locked by a digital purchase
     * and not yet bought opens the in-app purchase pop-up and returns false. Any other item
     * returns true.
     */
    public static boolean userHasAccess(BaseActivity activity, ScheduleItemModel item) {
        if (activity.checkGuestUserWithWarning()) {
            if (item.isLockedByDigitalPurchase() && !item.isPurchased()) {
                openVipPopUpForInAppPurchase(activity, AccessControlBean.from(item));
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Hosts CoinAndStatusLevelVipFragment in a dimmed dialog that has a close button, with the
     * bean as its only extra.
     */
    public static void unlockCoinCard(Context context, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        new DialogActivity.Builder(context)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true)
                .show();
    }

    /**
     * Builds exactly the same dialog as unlockCoinCard.
     */
    public static void unlockUserLevelCard(Context context, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        new DialogActivity.Builder(context)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true)
                .show();
    }

    /**
     * Same dialog as unlockCoinCard, used by the schedule-item access check.
     */
    public static void openVipPopUpForInAppPurchase(Context context, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        new DialogActivity.Builder(context)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true)
                .show();
    }

    /**
     * The caller's extras are merged after the bean, so Bundle.putAll would overwrite the bean if
     * the caller's bundle also holds "access_control_bean".
     */
    public static void openVipPopUpForInAppPurchase(Context context, AccessControlBean accessControlBean, Bundle bundle) {
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("access_control_bean", accessControlBean);
        bundle1.putAll(bundle);
        new DialogActivity.Builder(context)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle1)
                .enableCloseButton(true)
                .show();
    }

    /**
     * Shows a wait dialog while the coin cost is deducted asynchronously. The dialog is dismissed
     * on both outcomes. On failure the error is shown and nothing is recorded; on success the id
     * is recorded as unlocked.
     */
    private static void requestUnlockCard(final ParentBaseActivity activity, final String id, double cost) {
        activity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                activity.dismissProgressDialog();
                if (!result.isSuccess()) {
                    activity.showResponseError(result);
                    return;
                }
                addToUnlockContent(id);
            }
        });
    }

    /**
     * A null id is ignored. The session user's unlocked list is updated before the request is
     * sent, and no reply listener is attached here.
     */
    public static void addToUnlockContent(String id) {
        if (id == null) {
            return;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        user.addUnlockedContent(id);

        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
        // The path ids are the user id followed by the content id.
        requestBuilder.setPathIds(user.getId(), id);
        AppDelegate.getAPIClient().request(RequestType.UnlockContent, requestBuilder.build());
    }

    public static void addToUnlockContent(String id, AccessControlBean accessControlBean) {
        if (id == null) {
            return;
        }

        MainUser user = AppSession.getInstance().getMainUser();
        user.addUnlockedContent(id);

        // Unlike the plain builder above, this builder carries purchase details such as package
        // and purchase type.
        RequestBuilder.UnlockContentRequestBuilder requestBuilder = RequestBuilder.getUnlockRequestBuilder();
        requestBuilder.setPathIds(user.getId(), id);
        // With a null bean, the request carries only the path ids.
        if (accessControlBean != null) {
            // A non-empty package plan id marks the request as a package purchase. Otherwise the
            // package flag is false and the package id is an empty string.
            if (accessControlBean.getDigitalPurchase() != null && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {
                requestBuilder.setPackageId(accessControlBean.getDigitalPurchase().getPackage_plan_id());
                requestBuilder.setPackageOpt(true);
            } else {
                requestBuilder.setPackageOpt(false);
                requestBuilder.setPackageId("");
            }
            // The purchase id is the unlocked content id, and the feed id comes from the bean's
            // item id.
            requestBuilder.setPurchaseId(id);
            requestBuilder.setDeviceType("android");
            requestBuilder.setFeedId(accessControlBean.getItemId());
            requestBuilder.setPurchaseType("IAP Digital Purchase");
        }
        AppDelegate.getAPIClient().request(RequestType.UnlockContent, requestBuilder.build());
    }

    /**
     * Each access tier maps to a position in the client's supporter levels: bronze 0, silver 1,
     * gold 2, platinum 3. The first matching tier adds one "user_level_status" entry naming that
     * level. If no tier matches, the list is left unchanged.
     */
    public static void addUserStatusLevels(Context context, AccessControlBean feedItem, List<CustomSku> customSkuList) {
        if (feedItem.isBronzeAccess()) {
            customSkuList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName())));
        } else if (feedItem.isSilverAccess()) {
            customSkuList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName())));
        } else if (feedItem.isGoldAccess()) {
            customSkuList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName())));
        } else if (feedItem.isPlatinumAccess()) {
            customSkuList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName())));
        }
    }

    /**
     * Adds one "web_purchase" option, and only when all three arguments are non-null and the
     * digital purchase has a non-empty web product id.
     */
    public static void addWebPurchase(Context context, AccessControlBean feedItem, List<CustomSku> customSkuList) {
        if (feedItem != null && customSkuList != null && context != null) {
            if (feedItem.getDigitalPurchase() != null) {
                if (!TextUtils.isEmpty(feedItem.getDigitalPurchase().getWeb_product_id())) {
                    new CustomSku();

                    DigitalPurchase purchase = feedItem.getDigitalPurchase();
                    // The cost is read as text and then tried as a whole number. Text that is not
                    // a whole number, such as "4.99", fails Long.parseLong, is logged, and stays
                    // unformatted.
                    String formattedCost = String.valueOf(purchase.getCost());
                    try {
                        formattedCost = StringUtils.formatRelativeNumber(Long.parseLong(formattedCost));
                    } catch (Exception ex) {
                        AndroidLogger.logException(ex.getMessage());
                    }

                    String priceString;
                    // Non-empty call-to-action text, trimmed, takes precedence over the formatted
                    // price.
                    if (!TextUtils.isEmpty(feedItem.getDigitalPurchase().getCta_text())) {
                        priceString = feedItem.getDigitalPurchase().getCta_text().trim();
                    } else {
                        priceString = context.getString(R.string.or_purchase, AppUtils.formatPrice(Float.parseFloat(formattedCost)));
                    }

                    customSkuList.add(new CustomSku("web_purchase", priceString, purchase, purchase.getPurchase_name()));
                }
            }
        }
    }
}
