/*
 * The form is built in code: one multi-line EditText and a Save button. When the arguments hold a
 * GROUP bundle, it is turned back into a Group, the text is filled from its name and the title
 * switches to edit mode. Save checks the trimmed text, then builds a group request with that name,
 * the main user as creator and, optionally, one forum group id. The request runs on a new
 * background thread, and its result reaches onSaved, which hands a successful Group to the
 * activity if the activity implements NewDiscussionDelegate.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a forum post, whose text is the post's name: a new post (in the forum group of
 * "extra_selected_group_item" when one is given), or the post of NewDiscussionActivity.GROUP (a
 * Group bundle) edited. Saving creates the post (PUT groups) or saves the edit
 * (RestContext.updateGroup), and hands the post the back end returns to the host's
 * NewDiscussionDelegate; a refusal is shown and the editor stays.
 */
public class NewDiscussionFragment extends BaseFragment {

    /**
     * Key of a GroupItem parcelable argument naming the forum group a new post goes into.
     */
    public static final String EXTRA_SELECTED_GROUP_ITEM = "extra_selected_group_item";

    /** Told of the saved post, or (null, true) when saving failed for good. */
    public interface NewDiscussionDelegate {
        /**
         * Within this fragment it is only called on success, with failed set to false.
         */
        void onRetriveNewGroup(Group group, boolean failed);
    }

    private Group editedGroup;
    private EditText etText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments are treated as empty, which means new-post mode.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.containsKey(NewDiscussionActivity.GROUP)) {
            editedGroup = (Group) ConversionHelper.objectFromBundle(args.getBundle(NewDiscussionActivity.GROUP));
        }
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels; for example, a density of 2.0 gives 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        etText = new EditText(getActivity());
        // Giving the views ids lets Android save and restore the typed text when the fragment is
        // recreated.
        etText.setId(R.id.et_new_discussion_text);
        etText.setHint(R.string.feeds_post_text);
        etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if (editedGroup != null) {
            etText.setText(editedGroup.getName());
        }
        Button save = new Button(getActivity());
        save.setId(R.id.btn_new_discussion_save);
        save.setText(R.string.feeds_save);
        save.setOnClickListener(v -> save());
        form.addView(etText);
        form.addView(save);
        return form;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(editedGroup != null ? R.string.feeds_edit_post : R.string.feeds_new_post);
    }

    private void save() {
        final String text = etText.getText().toString().trim();
        // Text that is empty after trimming shows a warning and sends no request.
        if (TextUtils.isEmpty(text)) {
            showWarning(R.string.error_message_fill_all_mendatory_fields);
            return;
        }
        KeyBoard.hide(getActivity());
        RequestBuilder.GroupBuilder builder = RequestBuilder.getGroupBuilder();
        builder.setName(text);
        builder.setCreatedBy(AppSession.getInstance().getMainUser().getId());
        // The group's id is sent as a one-element string list; for example, id 42 becomes ["42"].
        GroupItem forumGroup = getArguments() != null ? getArguments().getParcelable(EXTRA_SELECTED_GROUP_ITEM) : null;
        if (forumGroup != null) {
            List<String> ids = new ArrayList<>();
            ids.add(String.valueOf(forumGroup.get_id()));
            builder.setForumGroupIds(ids);
        }
        // The dialog is shown before the thread starts and is closed in onSaved.
        showProgressDialog(R.string.dialog_msg_wait);
        if (editedGroup != null) {
            // The path id points the update at the existing post.
            builder.setPathIds(editedGroup.getId());
            // updateGroup is called from this background thread and reports its result to onSaved.
            new Thread(() -> RestContext.updateGroup(builder.build(), this::onSaved)).start();
        } else {
            new Thread(() -> {
                // requestSync blocks, so it runs off the main thread. The result is posted back
                // with runOnUiThread because onSaved touches views.
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.PutGroup, builder.build());
                runOnUiThread(() -> onSaved(response));
            }).start();
        }
    }

    private void onSaved(Response response) {
        // The fragment may have gone away by the time the reply comes; then nothing is done.
        if (!isAlive()) return;
        dismissProgressDialog();
        // Success needs both a Group instance and isSuccess; any other response is shown as an
        // error and the editor stays open.
        if (response instanceof Group && response.isSuccess()) {
            // If the host does not implement the delegate, a successful save shows nothing
            // further.
            if (getActivity() instanceof NewDiscussionDelegate) {
                ((NewDiscussionDelegate) getActivity()).onRetriveNewGroup((Group) response, false);
            }
        } else {
            showResponseError(response);
        }
    }
}
