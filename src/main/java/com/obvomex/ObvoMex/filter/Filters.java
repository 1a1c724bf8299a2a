package com.obvomex.ObvoMex.filter;

import android.location.Location;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenderBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

/**
 * The audience filters the screens apply on top of the server's answer, for the signed-in user.
 */
public class Filters {

    /** The user's gender in lower case, or null for a guest or a user who gave none. */
    private static String userGender() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest() || StringUtils.isBlank(user.getGender())) {
            return null;
        }
        return user.getGender().toLowerCase();
    }

    /** The user's age in whole years as the feed requests send it, or null. */
    private static String userAge() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest() || StringUtils.isBlank(user.getBirthDate())) {
            return null;
        }
        DateTime birth = DateTime.parse(DateUtils.formatBirthDate(user.getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
        return "" + Years.yearsBetween(birth, DateTime.now()).getYears();
    }

    /**
     * Whether a card may be shown now: the feed rules of RestContext.shouldAddThisCard (groups,
     * availability, place, age, device, gender, countries, dates) at the given server time.
     */
    public class CardFilters {

        public boolean shouldAddThisCard(NewsFeedItem item, String currentServerTime) {
            String latitude = null;
            String longitude = null;
            Location location = AppDelegate.getInstance().getCurrentLocation();
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }
            long currentTime = ConversionHelper.parseObvomexDateServerTime(currentServerTime).getTime();
            return RestContext.shouldAddThisCard(item, latitude, longitude, userAge(), userGender(), currentTime);
        }
    }

    /**
     * The client's gender firewall: with it on, a button restricted by gender is closed to a user
     * whose gender it does not name (a user of unknown gender included).
     */
    public class GenderFireWallFilter {

        public boolean isCardRestrictedByGenderFirewall(CTAButtonBean ctaButtonBean) {
            if (ctaButtonBean == null || AppSession.getInstance().getObvoMexClient() == null
                    || !AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
                return false;
            }
            GenderBean gender = ctaButtonBean.getGender();
            if (gender == null || !gender.isRestrictedByGender()) {
                return false;
            }
            String userGender = userGender();
            if ("male".equals(userGender)) {
                return !gender.isMale();
            }
            if ("female".equals(userGender)) {
                return !gender.isFemale();
            }
            if ("other".equals(userGender)) {
                return !gender.isOther();
            }
            return true;
        }
    }
}
