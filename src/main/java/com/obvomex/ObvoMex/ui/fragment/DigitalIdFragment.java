/*
 * Fills the digital ID layout once, when its view is created. The data comes from the signed-in
 * user held by the user manager and from the client's subscription controls in the app session,
 * and the avatar is handed to ImageHelper. The screen title comes from getTitle.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The member's digital ID card (app action 128, the own profile's menu, for a VIP where the client
 * has digital IDs): the community's name, the member's photo, name, username and member number,
 * and the VIP programme.
 */
public class DigitalIdFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_id, container, false);
        // The fields below read this user directly, so a signed-in user must exist before the
        // screen opens.
        MainUser user = AppDelegate.getUserManager().getUser();
        ((TextView) view.findViewById(R.id.tv_digital_id_client)).setText(R.string.client_name);
        ((TextView) view.findViewById(R.id.tv_digital_id_name)).setText(user.getDisplayName());
        ((TextView) view.findViewById(R.id.tv_digital_id_username)).setText("@" + user.getUsername());
        ((TextView) view.findViewById(R.id.tv_digital_id_number)).setText(getString(R.string.text_member_number, user.getId()));
        // The subscription controls may be absent for a client; in that case no programme name is
        // read.
        SubscriptionControlBean controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // A null or blank programme name falls back to the label "VIP" on the next line.
        String programme = controls != null ? controls.getSubscription_program_name() : null;
        ((TextView) view.findViewById(R.id.tv_digital_id_programme)).setText(StringUtils.isBlank(programme) ? "VIP" : programme);
        ImageHelper.displayAvatarImage(user.getImgUrl(), (ImageView) view.findViewById(R.id.iv_digital_id_avatar));
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_digital_id);
    }
}
