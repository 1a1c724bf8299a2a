/*
 * Lists the communities a new user may join and joins the chosen ones on the back end. load builds
 * the list from the session, labelOf gives each row its community's name, and save sends one
 * AddUserCommunity request per chosen community, one after another.
 */
package com.obvomex.ObvoMex.ui.activity;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.AppDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * In the umbrella app, a new user who follows no community yet: the communities to join (the
 * app's community and those the user already follows), joined on Done.
 */
public class BrowseCommunitiesActivity extends NewUserSelectActivity<Community> {

    @Override
    protected int getTitleRes() {
        return R.string.title_browse_communities;
    }

    @Override
    protected List<Community> load() {
        // Order matters: the app's own community goes in first, so a subscription equal to it (by
        // Community's equals) is skipped by the contains check below.
        List<Community> communities = new ArrayList<>();
        if (AppSession.getInstance().getCommunity() != null) {
            communities.add(AppSession.getInstance().getCommunity());
        }
        // The main user or the subscription list may be absent; the list then holds only the app
        // community, or is empty when that is missing too.
        if (AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().getCommunitySubscriptions() != null) {
            for (Community community : AppSession.getInstance().getMainUser().getCommunitySubscriptions()) {
                if (!communities.contains(community)) {
                    communities.add(community);
                }
            }
        }
        return communities;
    }

    @Override
    protected String labelOf(Community community) {
        return community.getName();
    }

    @Override
    protected Response save(List<Community> chosen) {
        // last stays null when chosen is empty, so no request is sent and null is returned.
        Response last = null;
        for (Community community : chosen) {
            APIRequest request = new APIRequest();
            request.setPathIds(AppSession.getInstance().getMainUser().getId(), community.getId());
            last = AppDelegate.getAPIClient().requestSync(RequestType.AddUserCommunity, request);
            // Stops at the first refused join and returns that response: communities after it in
            // chosen are not sent, while the joins made before it stay made.
            if (!last.isSuccess()) {
                return last;
            }
        }
        return last;
    }
}
