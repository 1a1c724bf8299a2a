package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

/**
 * The VIP discount of a merchandise item: a VIP is told the discount taken off the price, anyone
 * else how much a VIP would save.
 */
public class DiscountCodeUtils {

    /**
     * Shows or hides the discount block for the item at the given price. showInfo also shows the
     * line under it (the regular price a VIP no longer pays, or the VIP price).
     */
    public static void checkIfMerchandiseVipDiscountExist(Activity activity, NewsFeedItem item, float price,
                                                          RelativeLayout discountLayout, TextView discountInfo,
                                                          LinearLayout infoLayout, boolean showInfo) {
        NewsFeedItemContent.VipDiscountInfo discount = item != null && item.getContent() != null ? item.getContent().getVip_discount_info() : null;
        if (discount == null || !discount.isVip_discount_available() || discount.getDiscount_percentage() <= 0 || price == 0) {
            discountLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            return;
        }
        float percentage = discount.getDiscount_percentage();
        float vipPrice = price - price * (percentage / 100.0f);
        MainUser user = AppSession.getInstance().getMainUser();
        String percent = AppUtils.formatPriceWithOutCurrency(percentage);
        discountLayout.setVisibility(View.VISIBLE);
        if (user != null && user.isObvoMexVip()) {
            discountInfo.setText(activity.getString(R.string.vip_discount_applied, percent, AppUtils.formatPrice(price)));
        } else {
            discountInfo.setText(activity.getString(R.string.vip_discount_available, percent, AppUtils.formatPrice(vipPrice)));
        }
        infoLayout.setVisibility(showInfo ? View.VISIBLE : View.GONE);
    }
}
