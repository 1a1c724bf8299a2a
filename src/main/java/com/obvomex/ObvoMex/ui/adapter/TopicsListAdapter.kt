/*
 * Shows a paged list of topics in a RecyclerView and adds one trailing loading row while the next
 * page is fetched. Binding the last data row sets the shared isLoading flag, posts a full refresh
 * so the extra row is counted, and calls onLoadMore. The flag stays set until setLoaded clears it,
 * so only one request goes out per page. Item clicks report the bound position together with the
 * adapter's own dataList.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.TopicList
import com.obvomex.ObvoMex.utils.AppUtils

/**
 * If totalCount is null, the loader is never hidden by count; otherwise it is hidden once dataList
 * holds exactly that many topics.
 */
class TopicsListAdapter(
    private val context: Context,
    private val totalCount: Int?,
    public var dataList: MutableList<TopicList>,
    private val onLoadMore: () -> Unit,
    private val onItemClick: (position: Int, List<TopicList>) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    /**
     * While true, getItemCount adds one row and the last-row check in onBindViewHolder skips
     * calling onLoadMore again; only setLoaded clears it.
     */
    private var isLoading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_topics, parent, false)
            ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val item = dataList[position]
            holder.bind(item)
            holder.itemView.setOnClickListener {
                // The position is the one captured at bind time, and dataList is passed as a
                // reference, so the callback sees any items appended later.
                onItemClick.invoke(position, dataList)
            }
        } else if (holder is LoadingViewHolder) {
            // Example: with totalCount 20 and 20 topics loaded, the progress bar is hidden because
            // no page is left.
            if (totalCount != null && totalCount == dataList.size) {
                holder.showLoader(false)
            }
        }

        // With 10 topics, binding position 9 fires this once. With an empty list, size - 1 is -1,
        // so no position matches and binding never requests a page.
        if (position == dataList.size - 1 && !isLoading) {
            isLoading = true
            // The loading row now counts. The change is posted, as RecyclerView throws if told of
            // one while it binds, and told whole, as a layout before it may already show the row.
            Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
            onLoadMore.invoke()
        }
    }

    override fun getItemCount(): Int {
        // Example: 10 topics while loading gives 11 rows, and row 10 is the loading row.
        return dataList.size + if (isLoading) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of dataList is treated as the loading row.
        return if (position < dataList.size) VIEW_TYPE_ITEM else VIEW_TYPE_LOADING
    }

    /**
     * Clearing the flag lets the next bind of the last row ask again. Nothing is notified here, so
     * the loading row stays counted until the adapter is next refreshed.
     */
    fun setLoaded() {
        isLoading = false
    }

    /**
     * This marks a page as pending without calling onLoadMore or notifying the view.
     */
    fun setLoading() {
        isLoading = true
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Initialize views in the ViewHolder
        private val topicTitle: TextView = itemView.findViewById(R.id.tv_topic_title)
        private val tvPremium: TextView = itemView.findViewById(R.id.devicePremium)
        private val topicDetail: TextView = itemView.findViewById(R.id.tv_topic_detail)
        private val lastActivity: TextView = itemView.findViewById(R.id.tv_last_activity)
        private val threadCount: TextView = itemView.findViewById(R.id.tv_thread_count)
        private val commentCnt: TextView = itemView.findViewById(R.id.tv_comment_count)
        private val TopicImg: ImageView = itemView.findViewById(R.id.topic_img)

        fun bind(item: TopicList) {

            topicTitle.setText(item.title)
            tvPremium.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
            // A null topicSettings or premium value counts as not premium and hides the badge.
            if(item.topicSettings?.premium == true){
                tvPremium.setVisibility(View.VISIBLE)
            }else{
                tvPremium.setVisibility(View.GONE)
            }
            topicDetail.setText(item.description)

            val lastActivityText = context.getString(R.string.last_activity)

            // The label text is followed directly by the raw value, with no separator added.
            val value = lastActivityText + item.lastActivityAt

            lastActivity.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
            lastActivity.text = value
            // A null or empty count falls back to the zero-threads resource string.
            val threadText = "${if (item.threadCountText.isNullOrEmpty()) (context.getString(R.string._0_threads)) else item.threadCountText}"
            val boldthreadText: SpannableString =
                SpannableString(threadText)
            // The bold span covers the whole count text, so only the number part is bold.
            boldthreadText.setSpan(StyleSpan(Typeface.BOLD), 0, boldthreadText.length, 0)

            val text: String
            val threadLabel: SpannableString

            // The singular label is used only when the text is exactly "1", so null or "01" gets
            // the plural label.
            if(item.threadCountText != "1"){
                text = context.getString(R.string.threads)
                threadLabel =
                    SpannableString(text)
            }
            else{
                text = context.getString(R.string.thread)
                threadLabel =
                    SpannableString(text)
            }
            val spaceText = " "
            val space: SpannableString = SpannableString(spaceText)


            val combineThread : SpannableStringBuilder = SpannableStringBuilder()
            // Example: "5", then " ", then the plural label gives a bold 5 followed by a plain
            // label.
            combineThread.append(boldthreadText).append(space).append(threadLabel)
            threadCount.text = combineThread

            val commentText = "${if (item.msgCountText.isNullOrEmpty()) (context.getString(R.string._0_comments)) else item.msgCountText}"
            val boldcommentText: SpannableString =
                SpannableString(commentText)
            boldcommentText.setSpan(StyleSpan(Typeface.BOLD), 0, boldcommentText.length, 0)

            val commentText2: String
            val commentLabel: SpannableString

            // The comment label follows the same rule: only the exact text "1" gets the singular
            // form.
            if(item.msgCountText != "1"){
                commentText2 = context.getString(R.string.comments)
                commentLabel =
                    SpannableString(commentText2)
            }
            else{
                commentText2 = context.getString(R.string.comment)
                commentLabel =
                    SpannableString(commentText2)
            }

            val combineComment : SpannableStringBuilder = SpannableStringBuilder()
            combineComment.append(boldcommentText).append(space).append(commentLabel)
            commentCnt.text = combineComment

            // Glide shows the placeholder drawable until the hero image loads into the view.
            Glide.with(context).load(item.heroImageUrl)
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_img_placeholder))
                .into(TopicImg)
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar = itemView.findViewById<ProgressBar>(com.obvomex.ObvoMex.Nflpa.R.id.progressBar)

        fun showLoader(show: Boolean) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE)
            } else {
                // GONE also removes the bar's space from the loading row's layout.
                progressBar.setVisibility(View.GONE)
            }
        }
    }
}
