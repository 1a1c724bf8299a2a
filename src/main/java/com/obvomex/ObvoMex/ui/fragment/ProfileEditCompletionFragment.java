package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.ChangePasswordActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.SharedPref;

/**
 * The profile editor inside ProfileCompletionActivity, for a user who signed up through an outside
 * service and whose profile still lacks what the client asks for: every profile field is asked.
 * Once the back end takes it, the profile counts as complete and the app starts again from the
 * launcher.
 */
public class ProfileEditCompletionFragment extends ProfileEditFragment {

    @Override
    protected boolean isCompletion() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_complete_profile);
    }

    private ProfileCompletionActivity host() {
        return (ProfileCompletionActivity) getActivity();
    }

    @Override
    protected void showProgress() {
        host().showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    protected void hideProgress() {
        host().dismissProgressDialog();
    }

    @Override
    protected void showError(String message) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .showDialog(getActivity());
    }

    @Override
    protected void onFailure(Response response) {
        showError(ChangePasswordActivity.serverMessage(getActivity(), response));
    }

    @Override
    protected void onSaved(MainUser saved) {
        AppDelegate.getUserManager().setUser(saved);
        AppSession.getInstance().setMainUser(saved);
        SharedPref.getInstance(getActivity()).setProfileUpdate(true);
        if (getActivity().isTaskRoot()) {
            startActivity(new Intent(getActivity(), AppLauncherActivity.class));
        }
        getActivity().finish();
    }
}
