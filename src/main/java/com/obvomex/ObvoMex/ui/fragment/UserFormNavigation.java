package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * What the screens hosting UserFormFragment (the home screen, the guest sign-in) do when the form
 * asks, as its UserFormDelegate: the other form, or the back end's forgot-password page (the
 * client's forgot_password_url; a relative one is on Constants.SERVER_URL) in the in-app browser.
 */
public final class UserFormNavigation {

    private UserFormNavigation() {
    }

    public static void showForm(BaseActivity host, int formState) {
        Bundle args = new Bundle();
        args.putInt(UserFormFragment.EXTRA_STATE, formState);
        host.getSegueBuilderTo(UserFormFragment.class).withArgs(args).addToBackStack().segueTo();
    }

    public static void showForgotPassword(BaseActivity host) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        String url = client == null ? null : client.getForgot_password_url();
        if (StringUtils.isBlank(url)) {
            host.showWarningDialog(R.string.warning_msg_undefined_error);
            return;
        }
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_KEY_URL, url.contains("://") ? url : Constants.SERVER_URL + url);
        args.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, host.getString(R.string.forgot_password_title));
        host.getSegueBuilderTo(WebViewFragment.class).withArgs(args).addToBackStack().segueTo();
    }
}
