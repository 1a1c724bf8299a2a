/*
 * Fills the form from the user held by the user manager and builds the client's dynamic profile
 * fields through DynamicProfileFieldManager. Save gathers names, location, bio, dynamic values and
 * time zone into a user request, sends UpdateUser under TAG_UPDATE_USER and shows progress. The
 * reply arrives through mApiListaner, registered only between onStart and onStop; a successful
 * MainUser reply goes to onSaved and any other reply to onFailure. ProfileEditCompletionFragment
 * changes the flow by overriding isCompletion, the progress and error hooks, onFailure and
 * onSaved.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.activity.ChangePasswordActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;

import org.json.JSONObject;

import java.util.List;

/**
 * Edits the signed-in user's profile (from the profile's edit button, app action 115): names,
 * location, bio and the client's own profile fields (those in readOnlyKeys are shown but not
 * sent). Saving sends UpdateUser; the user the back end answers becomes the app's user and the
 * editor closes. From here the password can be changed too.
 */
public class ProfileEditFragment extends BaseFragment implements View.OnClickListener {

    /** the dynamic fields the editor may not change, as the profile last showed them */
    public static List<String> readOnlyKeys;

    /**
     * The listener subscribes to this tag to receive the reply to save's request.
     */
    private static final String TAG_UPDATE_USER = "profile_edit_update_user";

    /**
     * Read from the user manager when the view is made. save uses its id as the update's path id,
     * so save needs it non-null.
     */
    protected MainUser user;
    protected EditText etFirstName;
    protected EditText etLastName;
    protected EditText etLocation;
    protected EditText etBio;
    protected LinearLayout dynamicFieldsLayout;
    protected DynamicProfileFieldManager dynamicProfileFieldManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        user = AppDelegate.getUserManager().getUser();
        etFirstName = view.findViewById(R.id.et_profile_first_name);
        etLastName = view.findViewById(R.id.et_profile_last_name);
        etLocation = view.findViewById(R.id.et_profile_location);
        etBio = view.findViewById(R.id.et_profile_bio);
        dynamicFieldsLayout = view.findViewById(R.id.ll_profile_dynamic_fields);
        TextView save = view.findViewById(R.id.btn_profile_save);
        save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        save.setOnClickListener(this);
        TextView changePassword = view.findViewById(R.id.tv_change_password);
        changePassword.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        changePassword.setOnClickListener(this);
        // When location is disabled the field is hidden, and save skips it too.
        etLocation.setVisibility(AppUtils.isUserLocationEnable() ? View.VISIBLE : View.GONE);
        if (user != null) {
            etFirstName.setText(user.getFirst_name());
            etLastName.setText(user.getLast_name());
            etLocation.setText(user.getLocation());
            etBio.setText(user.getBio());
        }
        // Built after the user's values are set, so the dynamic fields are given the same user and
        // the completion flag.
        dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldsLayout, user, getContext(), false, isCompletion());
        dynamicProfileFieldManager.setUI();
        return view;
    }

    /** The completion form asks every field, the read-only ones included. */
    protected boolean isCompletion() {
        return false;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_edit_profile);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the listener is registered only while the fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_password) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        } else if (v.getId() == R.id.btn_profile_save) {
            save();
        }
    }

    private void save() {
        try {
            RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
            builder.setPathIds(user.getId());
            // Required names go through the setters that take a context. Optional names are
            // trimmed and passed without one.
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                builder.setFirstName(getContext(), etFirstName.getText().toString());
                builder.setLastName(getContext(), etLastName.getText().toString());
            } else {
                builder.setFirstNameAsOptional(etFirstName.getText().toString().trim());
                builder.setLastNameAsOptional(etLastName.getText().toString().trim());
            }
            String location = etLocation.getText().toString().trim();
            // Location is sent only when it is enabled and either mandatory or non-empty. Enabled,
            // optional and left blank sends none.
            if (AppUtils.isUserLocationEnable() && (AppUtils.isUserLocationMandatory() || !location.isEmpty())) {
                builder.setLocation(getContext(), location);
            }
            builder.setBio(getContext(), etBio.getText().toString());
            // The manager reads the filled dynamic views and is also given the builder.
            JSONObject dynamicFields = dynamicProfileFieldManager.getFilledValues(dynamicFieldsLayout, builder);
            // The normal editor removes read-only keys so that their shown values are not sent.
            // The completion form keeps them.
            if (readOnlyKeys != null && !isCompletion()) {
                for (String key : readOnlyKeys) {
                    dynamicFields.remove(key);
                }
            }
            // An empty object is not sent at all, for example when every filled field was
            // read-only.
            if (dynamicFields.length() > 0) {
                builder.setDynamicFieldValues(dynamicFields);
            }
            builder.setTimeZone(AppUtils.getTimeZone());
            KeyBoard.hide(getActivity());
            // The request is asynchronous. The progress dialog opens after sending and is closed
            // in onAPIResult.
            AppDelegate.getAPIClient().request(RequestType.UpdateUser, builder.build(), TAG_UPDATE_USER);
            showProgress();
        } catch (ErrorFilling errorFilling) {
            showError(errorFilling.getMessage());
        }
    }

    /**
     * This and the next three hooks are overridden by ProfileEditCompletionFragment to use its
     * host's dialog, a button dialog and a server message.
     */
    protected void showProgress() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    protected void showError(String message) {
        showWarningDialog(message);
    }

    protected void onFailure(Response response) {
        showResponseError(response);
    }

    /** The saved user is the app's user from now on. */
    protected void onSaved(MainUser saved) {
        AppDelegate.getUserManager().setUser(saved);
        AppSession.getInstance().setMainUser(saved);
        // Closes the editor by popping back to the screen that opened it.
        popBackStack();
    }

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_UPDATE_USER);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // A reply arriving after the fragment is gone is ignored before any UI is touched.
            if (!isAlive()) {
                return;
            }
            hideProgress();
            // A success whose body is not a MainUser is handled as a failure.
            if (response.isSuccess() && response instanceof MainUser) {
                onSaved((MainUser) response);
            } else {
                onFailure(response);
            }
        }
    };
}
