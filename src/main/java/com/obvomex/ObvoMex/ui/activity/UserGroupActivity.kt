/*
 * Shows the groups of one user profile, using a list passed in by the launching Intent, and lets
 * the viewer open, join, leave or inspect each group. onCreate reads the extras into
 * UserGroupsViewModel, starts loading, and builds the toolbar and the list. It then observes three
 * LiveData streams, whose handlers hide the loader and either redraw the list or show an error.
 * Row clicks, and join or leave events broadcast locally elsewhere in the app, are both forwarded
 * to the view model. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.obvomex.ObvoMex.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.adapter.GroupsAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener
import com.obvomex.ObvoMex.ui.viewmodel.UserGroupsViewModel
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible
import kotlinx.android.synthetic.main.activity_user_group.*

class UserGroupActivity : BaseActivity(), OnSubItemClickListener<GroupItem> {

    // Intent extra keys that callers must use when starting this screen.
    companion object {
        const val EXTRA_GROUP_LIST = "extra_group_list"
        const val EXTRA_IS_MAIN_USER_PROFILE = "extra_is_main_user_profile"
        const val EXTRA_DISPLAY_NAME = "extra_display_name"
    }

    private lateinit var viewModel: UserGroupsViewModel
    private lateinit var adapter: GroupsAdapter

    // Forwards group events from local broadcasts to the view model. Each branch does nothing
    // unless the Intent carries a GroupItem under "key_group". Because viewModel is lateinit, this
    // only works because registration happens after viewModel is assigned.
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.obvomex.ObvoMex.intent.action.GROUP_JOINED" -> {
                    if (intent!!.hasExtra("key_group")) {
                        intent?.getParcelableExtra<GroupItem>("key_group")?.let {
                            viewModel.onGroupJoined(it)
                        }
                    }
                }
                "com.obvomex.ObvoMex.intent.action.GROUP_LEFT" -> {
                    if (intent!!.hasExtra("key_group")) {
                        intent?.getParcelableExtra<GroupItem>("key_group")?.let {
                            viewModel.onGroupLeft(it)
                        }
                    }
                }
                "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED" -> {
                    if (intent!!.hasExtra("key_group")) {
                        intent?.getParcelableExtra<GroupItem>("key_group")?.let {
                            viewModel.onJoinRequested(it)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_group)
        // Must be assigned before the receiver is registered and before the apply block below,
        // since both use viewModel.
        viewModel = ViewModelProvider(this).get(UserGroupsViewModel::class.java)

        // Going through LocalBroadcastManager means only broadcasts sent through that manager in
        // this process arrive here. This registration is paired with unregisterReceiver in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter().apply {
            addAction("com.obvomex.ObvoMex.intent.action.GROUP_JOINED")
            addAction("com.obvomex.ObvoMex.intent.action.GROUP_LEFT")
            addAction("com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED")
        })

        viewModel.apply {
            // Defaults to false when the extra is absent, which makes the title use the display
            // name instead.
            isMainUser = intent.getBooleanExtra(EXTRA_IS_MAIN_USER_PROFILE, false)
            // The loader is shown only when a list extra exists. If the extra is missing, the
            // loader stays hidden and getUserGroupItems is not called.
            intent.getParcelableArrayListExtra<GroupItem>(EXTRA_GROUP_LIST)?.let {
                loaderview.visible()
                getUserGroupItems(it)
            }
        }

        // setUpToolBar reads viewModel.isMainUser, so it must run after the apply block has set
        // it.
        setUpToolBar()
        setUpRecyclerView()

        // Every handler hides the loader, so whichever result arrives ends the spinner started by
        // a load, a join or a leave.
        observe(this, viewModel.userGroupsListLiveData, ::onGroupItemListDataChanged)
        observe(this, viewModel.responseErrorLiveData, ::onResponseError)
        observe(this, viewModel.errorLiveData, ::onError)

        iv_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setUpToolBar() {
        setSupportActionBar(user_group_toolbar)
        supportActionBar?.let {
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // color it can parse.
            val color = AppSession.getInstance().obvoMexClient.main_feed_header_theme_color
            it.setBackgroundDrawable(ColorDrawable(Color.parseColor(color)))
        }
        AppUtils.changeHeaderImageViewTintColor(this@UserGroupActivity, iv_back)
        AppUtils.changeHeaderTextColorFromApi(this@UserGroupActivity, tv_title)

        if (viewModel.isMainUser) {
            tv_title.text = getString(R.string.my_groups)
        } else {
            // For another user's profile, the title is formatted with EXTRA_DISPLAY_NAME, which is
            // null if that extra was not supplied.
            tv_title.text = getString(R.string.text_user_groups, intent.getStringExtra(EXTRA_DISPLAY_NAME))
        }
    }

    private fun setUpRecyclerView() {
        adapter = GroupsAdapter(this@UserGroupActivity)
        rv_user_groups.layoutManager = LinearLayoutManager(this@UserGroupActivity)
        rv_user_groups.adapter = adapter
        adapter.setOnSubItemClickListener(this@UserGroupActivity)
    }

    // Replaces the adapter contents wholesale instead of diffing them. An empty list shows
    // tv_message instead of rows.
    private fun onGroupItemListDataChanged(list: ArrayList<GroupItem>) {
        loaderview.gone()
        adapter.clearData()
        if (list.isEmpty()) {
            tv_message.visible()
        } else {
            tv_message.gone()
            adapter.addAll(list)
        }
    }

    private fun onResponseError(response: Response) {
        loaderview.gone()
        showResponseError(response)
    }

    private fun onError(message: String) {
        loaderview.gone()
        showWarningDialog(message)
    }

    // Dispatches on which view inside the row was clicked. Join starts at once with the loader
    // shown, while leave first asks for confirmation.
    override fun onClick(view: View, item: GroupItem, position: Int) {
        when (view.id) {
            com.obvomex.ObvoMex.Nflpa.R.id.ll_root -> ApplicationPager.openSelectedGroupDiscussionsActivity(this@UserGroupActivity, item)
            com.obvomex.ObvoMex.Nflpa.R.id.item_group_btn_join -> {
                loaderview.visible()
                viewModel.joinGroup(item)
            }
            com.obvomex.ObvoMex.Nflpa.R.id.item_group_btn_leave -> showGroupLeaveConformation(item)
            com.obvomex.ObvoMex.Nflpa.R.id.iv_group_info -> {
                DialogUtils.showToolTip(this@UserGroupActivity, view, findViewById<LinearLayout>(R.id.ll_root), item.description)
            }
        }
    }

    private fun showGroupLeaveConformation(groupItem: GroupItem) {
        DialogUtils.showForumGroupLeaveConformation(this@UserGroupActivity, object : IDialogListener {
            override fun onDialogAction(dialogTag: String?, action: String?) {
                // Only the "ok" action proceeds. Any other action, or a null one, leaves the group
                // untouched and the loader hidden.
                if (action == "ok") {
                    loaderview.visible()
                    viewModel.leaveGroup(groupItem)
                }
            }
        })
    }

    // Unregistering here balances the registration in onCreate, so the manager no longer holds
    // this activity's receiver.
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }
}
