package com.obvomex.ObvoMex;

import android.content.Context;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * The signed-in user and this install's device id. The user itself is persisted by AppSession:
 * getUser falls back to the stored user, and save writes the current one back. The token the
 * server issued at sign-in is kept as SharedPref's access token, which the API host's requests
 * carry, until the user signs out.
 */
public class UserManager {
    private static final String KEY_UDID = "udid";
    private static final String KEY_NOTIFICATIONS_LAST_SYNC = "notifications_last_sync_date";
    private static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";

    private final Context context;
    private MainUser user;

    public UserManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public MainUser getUser() {
        if (user == null) {
            user = AppSession.getInstance().getMainUser();
        }
        return user;
    }

    /** Called by AppSession.setMainUser, which persists the user; null signs out. */
    public void setUser(MainUser user) {
        this.user = user;
        if (user == null) {
            SharedPref.getInstance(context).setAccessToken(null);
        } else if (!StringUtils.isBlank(user.getAuthentication_token())) {
            SharedPref.getInstance(context).setAccessToken(user.getAuthentication_token());
        }
    }

    /** Persists changes made to the user returned by getUser. */
    public void save() {
        if (getUser() != null) {
            AppSession.getInstance().setMainUser(user);
        }
    }

    /** A random id made on first use and kept for the life of the install. */
    public String getUDID() {
        SharedPref prefs = SharedPref.getInstance(context);
        String udid = prefs.getValueByKey(KEY_UDID, null);
        if (StringUtils.isBlank(udid)) {
            udid = UUID.randomUUID().toString();
            prefs.setValueByKey(KEY_UDID, udid);
        }
        return udid;
    }

    /** 0 makes the next notification sync fetch everything again. */
    public void setNotificationsLastSyncDate(long time) {
        SharedPref.getInstance(context).setValueByKey(KEY_NOTIFICATIONS_LAST_SYNC, String.valueOf(time));
    }

    public void setFacebookConnected(boolean connected) {
        SharedPref.getInstance(context).setValueByKey(KEY_FACEBOOK_CONNECTED, String.valueOf(connected));
    }

    private boolean isSignedIn() {
        return getUser() != null && !getUser().isGuest();
    }

    public boolean canShareViaCoinsPage() {
        return isSignedIn();
    }

    public boolean canShareViaGroupFB() {
        return isSignedIn() && Boolean.parseBoolean(SharedPref.getInstance(context).getValueByKey(KEY_FACEBOOK_CONNECTED, "false"));
    }

    public boolean canShareViaGroupTwitter() {
        return isSignedIn();
    }

    /** "guest" and 16 random hex digits, usable in an e-mail address. */
    public static String generateGuestUsername(Context context) {
        return "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** The profile the analytics service keeps for a signed-in user. */
    public static HashMap<String, Object> getUserProfileProperty(MainUser user) {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Identity", user.getId());
        profile.put("Name", user.getUsername());
        profile.put("Email", user.getEmail());
        profile.put("Gender", user.getGender());
        return profile;
    }
}
