package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.util.Patterns;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;

/**
 * Checks of user input, and string lookup for code without a context at hand.
 */
public class Validator {

    private Validator() {
    }

    public static String getString(int resId) {
        return AppDelegate.getAppContext().getString(resId);
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * Throws IllegalArgumentException, with a message for the user, when the address is not an
     * e-mail address.
     */
    public static void validateEmail(Context context, String email) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new IllegalArgumentException(context.getString(R.string.error_invalid_email));
        }
    }
}
