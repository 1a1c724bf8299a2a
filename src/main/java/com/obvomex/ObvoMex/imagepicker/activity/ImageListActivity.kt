/*
 * Shows the attachments passed in by the caller in a drag-to-reorder list, where the user can
 * remove items, edit images and preview any item. The result is the final list, or a cancel.
 * attachmentList and the adapter's items are kept as parallel lists: every remove, edit and move
 * changes both at the same position. If a video is passed in, compression starts when the activity
 * is created. On done, the video can first be sent to a trimming screen, whose result replaces the
 * video path. isVideoSelected is a companion variable, so every instance shares it, and back and
 * done reset it.
 */
package com.obvomex.ObvoMex.imagepicker.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum
import com.obvomex.ObvoMex.imagepicker.adapters.ImageEditListAdapter
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel
import com.obvomex.ObvoMex.ui.activity.FullScreenImageActivity
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.ItemMoveCallback
import com.obvomex.ObvoMex.utils.OnReOrderListener
import com.obvomex.ObvoMex.utils.checkFileSizeExceed
import com.obvomex.ObvoMex.utils.getFileSize
import com.obvomex.ObvoMex.videotrimmer.VideoTrimActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_image_list.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageListActivity : AppCompatActivity(), OnReOrderListener {
    /**
     * Assigned only in getIntentData. It must stay index-aligned with adapter.allItems, because
     * edits and moves use one position for both.
     */
    private lateinit var attachmentList: ArrayList<AttachmentModel>
    private val REQUEST_TRIM_VIDEO = 1003
    private val adapter = ImageEditListAdapter(this)
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var videoAttachment: AttachmentModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_list)
        // Must come before adapter.addAll, because it assigns attachmentList.
        getIntentData()
        setUpRecyclerView()
        adapter.addAll(attachmentList)
        iv_back.setOnClickListener {
            onBackClicked()
        }
        iv_done.setOnClickListener {
            onDoneClicked()
        }

        // Only the first element of the VIDEO extra is used.
        videoAttachment?.let {
            compressVideoFromGallery(it.videoUrl!!)
        }
    }

    private fun getIntentData() {
        if (intent.hasExtra(IMAGE_LIST)) {
            intent.getParcelableArrayListExtra<AttachmentModel>(IMAGE_LIST)?.let {
                attachmentList = it
            }
            // The VIDEO extra is read only when IMAGE_LIST is present.
            intent.getParcelableArrayListExtra<AttachmentModel>(VIDEO)?.let {
                videoAttachment = it[0]
            }
        } else {
            finish()
        }
    }

    private fun compressVideoFromGallery(videoUrl: String){
        // The millisecond timestamp makes the name unique, for example "video_<millis>.mp4" in the
        // app's movies directory.
        val timestamp = System.currentTimeMillis()
        val outputFile: File = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video_$timestamp.mp4")

        // GlobalScope is not tied to this activity's lifecycle, so compression keeps running after
        // the activity finishes.
        GlobalScope.launch {
            CompressVideoFromGalleryBlock(
                context = this@ImageListActivity,
                sourceVideoUri = videoUrl,
                outputFile = outputFile
            )
        }
    }

    fun openVideoTrimActivity(url: String){
        startActivityForResult(Intent(this, VideoTrimActivity::class.java).apply {
            // The trimmer's result returns through onActivityResult under REQUEST_TRIM_VIDEO.
            putExtra("MAIN_OBJ", Uri.parse(url))
        }, REQUEST_TRIM_VIDEO)
    }

    private fun setUpRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_view.adapter = adapter
        // This activity is passed as the OnReOrderListener, so drag moves arrive in onReOrder.
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(adapter, this)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(recycler_view)
        adapter.setOnSubItemClickListener(object : OnSubItemClickListener<AttachmentModel> {
            @SuppressLint("RestrictedApi")
            override fun onClick(view: View, parentItem: AttachmentModel, childPosition: Int) {
                // childPosition is the row position, and removeItem and openEditActivity use it
                // for both lists.
                when (view.id) {
                    com.obvomex.ObvoMex.Nflpa.R.id.iv_remove -> removeItem(parentItem, childPosition)
                    com.obvomex.ObvoMex.Nflpa.R.id.tv_edit -> openEditActivity(parentItem.imageUrl, childPosition)
                    com.obvomex.ObvoMex.Nflpa.R.id.fl_root -> openAttachment(parentItem)
                }

            }
        })
    }


    private fun removeItem(item: AttachmentModel, position: Int) {
        AlertDialog.Builder(this)
            .setTitle(
                if (item.attachmentType == AttachmentTypeEnum.VIDEO) {
                    "Remove Video"
                } else {
                    "Remove Image"
                }
            )
            .setMessage(
                getString(
                    if (item.attachmentType == AttachmentTypeEnum.VIDEO) {
                        R.string.message_want_to_remove_video
                    } else {
                        R.string.message_want_to_remove_image
                    }
                )
            )
            .setPositiveButton(getString(R.string.button_yes)) { _, _ ->
                attachmentList.remove(item)
                // The list removes by object and the adapter removes by position, which keeps both
                // aligned.
                adapter.remove(position)
            }
            .setNegativeButton(getString(R.string.button_no), null)
            .create()
            .show()
    }

    private fun openAttachment(item: AttachmentModel) {
        if (item.attachmentType == AttachmentTypeEnum.VIDEO) {
            startActivity(Intent(this, InternalVideoPlayer::class.java).apply {
                putExtra("url", item.videoUrl)
                putExtra("card_content_id", "12345")
            })
        } else {
            startActivity(Intent(this, FullScreenImageActivity::class.java).apply {
                putExtra("image_link", item.imageUrl)
            })
        }
    }

    private fun openEditActivity(path: String?, selectedPosition: Int) {
        startActivityForResult(Intent(this, ImageEditActivity::class.java).apply {
            // The position goes out and comes back, so getEditedData knows which row to update.
            putExtra("image_url", path)
            putExtra("selected_position", selectedPosition)
        }, RQ_EDIT_IMAGE)
    }

    private fun onBackClicked() {
        isVideoSelected = false
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    private fun onDoneClicked() {
        if (isVideoSelected) {
            // Only the first video is checked. When checkFileSizeExceed(true) returns false, the
            // trimmer opens and the activity stays open, so done must be pressed again after
            // trimming. Otherwise, or when there is no video, the list is returned as it is.
            attachmentList.firstOrNull { it.attachmentType == AttachmentTypeEnum.VIDEO }
                ?.let { item ->
                    if (!item.videoUrl!!.checkFileSizeExceed(true)) {
                        openVideoTrimActivity(item.videoUrl!!)
                        return
                    }
                }
        }
        isVideoSelected = false
        setResult(Activity.RESULT_OK, Intent().apply {
            // This key matches IMAGE_LIST.
            putExtra("image_list", attachmentList)
        })
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultcode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultcode, data)
        // Canceled results and unknown request codes are ignored.
        if (resultcode == Activity.RESULT_OK && requestCode == RQ_EDIT_IMAGE) {
            data?.let { getEditedData(it) }
        } else if (resultcode == Activity.RESULT_OK && requestCode == REQUEST_TRIM_VIDEO) {
            data?.let {
                val uri = it.data
                // The path of the trimmer's data URI becomes the video's new path. A missing URI
                // or path throws here.
                updateEditedVideoURI(uri!!.path!!)
            }
        }
    }

    private fun getEditedData(data: Intent) {
        if (data.hasExtra("selected_position")) {
            // The default 0 is never used, because hasExtra was checked above.
            val selectedPosition = data.getIntExtra("selected_position", 0)
            data.getStringExtra("image_url")?.let {
                (adapter.allItems[selectedPosition] as AttachmentModel).imageUrl = it
                attachmentList[selectedPosition].imageUrl = it
                val fileSize = it.getFileSize()
                (adapter.allItems[selectedPosition] as AttachmentModel).filesize = fileSize
                attachmentList[selectedPosition].filesize = fileSize
                adapter.notifyItemChanged(selectedPosition)
            }
        }
    }

    companion object {
        const val RQ_EDIT_IMAGE = 101
        const val IMAGE_LIST = "image_list"
        /**
         * Shared by all instances for the life of the process, so it outlives any one screen.
         */
        var isVideoSelected = false
        const val VIDEO = "video"
    }

    override fun onReOrder(fromPosition: Int, toPosition: Int) {
        // Moves are ignored while layout is being computed or the list is scrolling, and then
        // neither list changes.
        if (!recycler_view.isComputingLayout && recycler_view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Items are read by index before removal because they are removed by object. Moving 0
            // to 2 turns [A,B,C] into [B,C] and then [B,C,A].
            val imgAttachment = attachmentList[fromPosition]
            val adapterAttachment = adapter.allItems[fromPosition] as AttachmentModel
            attachmentList.remove(imgAttachment)
            attachmentList.add(toPosition, imgAttachment)
            adapter.allItems.remove(adapterAttachment)
            adapter.allItems.add(toPosition, adapterAttachment)
            adapter.notifyItemMoved(fromPosition, toPosition)
            recycler_view.scrollToPosition(toPosition)
        }
    }

    fun updateEditedVideoURI(url: String){
        // Only the first video attachment is updated.
        attachmentList.firstOrNull { it.attachmentType == AttachmentTypeEnum.VIDEO }?.let {
            it.videoUrl = url
        }
    }

    fun showMsg(message: String?) {
        // Shows a dialog titled with the client name, with a single ok button.
        ButtonDialogFragment.Builder(getString(R.string.client_name), message)
            .addButton("ok", getString(R.string.button_ok))
            .setListener(ShowMsgDialogListener)
            .showDialog(this)
    }

    fun showWarningDialog(msg: String?) {
        // A null msg throws here.
        DialogUtils.showDescriptionDialog(this, msg!!)
    }
}
