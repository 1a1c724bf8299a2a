/*
 * Supplies the forum-group flavour of the new-user picker. It provides the title, loads every
 * forum group, labels each by title, and joins the ticked groups for the user through RestContext.
 */
package com.obvomex.ObvoMex.ui.activity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * After registration, where the client has default group selection and forum groups: the forum
 * groups to tick, joined for the new user.
 */
public class NewUserGroupSelectActivity extends NewUserSelectActivity<GroupItem> {

    @Override
    protected int getTitleRes() {
        return R.string.title_choose_groups;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<GroupItem> load() {
        Response response = RestContext.getAllForumGroups();
        // Only a successful ResponseList is copied into a new list; a failed or other response
        // gives an empty list.
        return response instanceof ResponseList && response.isSuccess() ? new ArrayList<>((ResponseList<GroupItem>) response) : new ArrayList<>();
    }

    @Override
    protected String labelOf(GroupItem group) {
        return group.getTitle();
    }

    @Override
    protected Response save(List<GroupItem> chosen) {
        ArrayList<Long> ids = new ArrayList<>();
        for (GroupItem group : chosen) {
            // Each group id is converted to long, the element type joinForumGroups takes.
            ids.add((long) group.get_id());
        }
        return RestContext.joinForumGroups(ids);
    }
}
