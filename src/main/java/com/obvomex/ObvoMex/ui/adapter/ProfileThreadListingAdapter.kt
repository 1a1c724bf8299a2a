/*
 * Shows a user's threads in a RecyclerView, with one extra loading row at the end while a further
 * page is being fetched. The isLoad flag is shared by onBindViewHolder, getItemCount,
 * getItemViewType, setLoading and setLoaded, and it decides whether the footer row exists. Binding
 * the last real row sets that flag and calls onLoadMore once; the host then appends items and
 * calls setLoaded. Each thread row fills in its counts, pinned marker, topic label and poll badge,
 * and wires up three buttons. Bookmark changes the look and model first and puts it back if the
 * server call fails. Delete asks for confirmation, removes the row and then calls the server.
 * Share opens the host's card menu and then raises the server share count.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.BookmarkResponse
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.api.model.response.ThreadDeleteResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ProfileThreadActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TopicListActivity
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref

/**
 * totalCount is the server-side total used to decide whether more pages exist. onItemClick
 * receives the tapped position together with the live list. The click handlers cast context to
 * BaseActivity, ParentBaseActivity, ProfileThreadActivity and FragmentActivity, so the host
 * activity has to be each of these types.
 */
class ProfileThreadListingAdapter(
    var otherThreads: ArrayList<OtherThreads>,
    internal val context: Context,
    private val totalCount: Int?,
    private val onLoadMore: () -> Unit,
    private val onItemClick: (Int, List<OtherThreads>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than VIEW_TYPE_OTHER_THREAD builds a loading row.
     */
    private val VIEW_TYPE_OTHER_THREAD = 0
    private val VIEW_TYPE_LOADING = 1
    /**
     * Shared by all rows and overwritten on every bind with the session's main user id.
     */
    private var mainUserId: String? = null
    /**
     * True from the moment a page load starts until setLoaded; while it is true the footer row is
     * counted and given the loading view type.
     */
    private var isLoad = false
    /**
     * Holds the most recent delete response so the result callback can read its status and
     * message.
     */
    private var threadDelete: ThreadDeleteResponse? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_OTHER_THREAD) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_thread_profile, parent, false)
            OtherThreadViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The footer sits at index otherThreads.size, so only thread holders read from the list.
        if (holder is OtherThreadViewHolder) {
            val otherThread = otherThreads[position]
            holder.bind(otherThread)
            // The listener captures the position from bind time and passes it with the current
            // list.
            holder.itemView.setOnClickListener {
                onItemClick(position, otherThreads)
            }
        } else if(holder is LoadingViewHolder){

            // The spinner follows isLoad, but it is hidden once the list already holds totalCount
            // items.
            holder.showLoader(isLoad)
            if(totalCount != null && totalCount == otherThreads.size){
                holder.showLoader(false)
            }
        }
        // Paging trigger. Example: with 20 items and a total of 45, binding position 19 sets
        // isLoad and calls onLoadMore once. Later binds skip the trigger until setLoaded clears
        // the flag. The flag is set before the callback so that repeated binds during a scroll do
        // not start a second load.
        if (position == otherThreads.size - 1 && !isLoad && otherThreads.size < totalCount!!) {
            isLoad = true
            onLoadMore()
        }
    }
    override fun getItemViewType(position: Int): Int {
        // The footer exists only while loading and only at the index just past the last thread.
        return if (isLoad && position == otherThreads.size) VIEW_TYPE_LOADING
        else VIEW_TYPE_OTHER_THREAD
    }

    override fun getItemCount(): Int {
        // Example: 20 items, total 45, loading gives 21 rows; with 45 of 45 items no footer is
        // added.
        return otherThreads.size + if (isLoad &&  otherThreads.size < totalCount!!) 1 else 0
    }

    /**
     * Clears the loading flag and removes the footer row. The posted lambda reads
     * otherThreads.size when it runs on the main thread, not when it is posted.
     */
    fun setLoaded() {
        isLoad = false
        Handler(Looper.getMainLooper()).post {
            notifyItemRemoved(otherThreads.size)
        }
    }
    /**
     * Adds the footer only when more items can exist; a null total always allows it. The insert
     * notification is posted to the main looper, like the removal in setLoaded.
     */
    fun setLoading() {
        if(totalCount == null || totalCount != otherThreads.size){
            isLoad = true
            Handler(Looper.getMainLooper()).post {
                notifyItemInserted(otherThreads.size)
            }
        }
    }

    /**
     * Row for one thread. Its click handlers read state from the view and from the adapter's list
     * at click time, not only from the bound item.
     */
    inner class OtherThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.tv_thread_title)
        private val  imgPinned: ImageView = itemView.findViewById(R.id.img_pinned)
        private val topicLabel: TextView = itemView.findViewById(R.id.tv_usr_name)
        private val createdOn: TextView = itemView.findViewById(R.id.tv_created_on)
        private val viewCnt: TextView = itemView.findViewById(R.id.view_count)
        private val commentCnt: TextView = itemView.findViewById(R.id.comment_count)
        private val likeCnt: TextView = itemView.findViewById(R.id.like_count)
        private val imgAvatar: ImageView = itemView.findViewById(R.id.img_avatar)
        private val imgCardLabel : TextView = itemView.findViewById(R.id.img_card_label)
        private val pollCardLabel : CardView = itemView.findViewById(R.id.card_type_label)
        internal val btnBookmark: TextView = itemView.findViewById(R.id.tv_bookmark)
        private val btnShare: TextView = itemView.findViewById(R.id.tv_share)
        private val btnDelete: TextView = itemView.findViewById(R.id.tv_delete)

        /**
         * Resets every view that can vary, so a recycled row does not keep the previous thread's
         * state.
         */
        @SuppressLint("SetTextI18n")
        fun bind(
            otherThread: OtherThreads
        ) {
            if (otherThread.pinned == true) {
                imgPinned.visibility = View.VISIBLE
            } else {
                imgPinned.visibility = View.GONE
            }
            // The author of a thread gets a delete button in place of the bookmark button; every
            // other user sees only bookmark.
            mainUserId = AppSession.getInstance().getMainUser()._id
            if(mainUserId == otherThread.user?.id){
                btnBookmark.visibility = View.GONE
                btnDelete.visibility = View.VISIBLE
            }else{
                btnBookmark.visibility = View.VISIBLE
                btnDelete.visibility = View.GONE
            }
            titleTextView.text = otherThread.title
            topicLabel.text = otherThread.topic?.title
            // The topic's titleColor must be a string that Color.parseColor accepts, such as
            // "#RRGGBB"; otherwise parseColor throws.
            topicLabel.setTextColor(Color.parseColor(otherThread.topic?.titleColor))
            topicLabel.setOnClickListener {
                // Moves on to the topic list only when the guest check returns true.
                if ((context as BaseActivity).checkGuestUserWithWarning()) {
                    val intent = Intent(context, TopicListActivity::class.java)
                    context.startActivity(intent)
                }
            }
            createdOn.text =  otherThread.createdAt
             // Counts are strings, so the singular word is used only for exactly "0" or "1".
             // Example: "1" becomes "1 View" and "12" becomes "12 Views".
             viewCnt.text =  if(otherThread.viewsCount == "0" ||otherThread.viewsCount == "1"  ) otherThread.viewsCount + " View"  else otherThread.viewsCount + " Views"
             commentCnt.text = if(otherThread.commentsCount == "0" ||otherThread.commentsCount == "1") otherThread.commentsCount + " Comment" else otherThread.commentsCount + " Comments"
             likeCnt.text = if(otherThread.likesCount == "0" ||otherThread.likesCount == "1") otherThread.likesCount + " reaction" else otherThread.likesCount + " reactions"

            /*bookmark code starts*/
            if (otherThread.bookmarked == true) {
                btnBookmark.setTextColor(ContextCompat.getColor(context, R.color.primary_color))
                val icon =
                    ContextCompat.getDrawable(context, R.drawable.ic_bookmark_new)
                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            } else {
                btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                val icon = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            }
            btnBookmark.setOnClickListener {
                if ((context as BaseActivity).checkGuestUserWithWarning()) {
                    // Primary text colour means the thread is currently bookmarked, so this tap
                    // removes the bookmark.
                    if (btnBookmark.currentTextColor == ContextCompat.getColor(
                            context,
                            R.color.primary_color
                        )
                    ) {
                        val threadSlug = otherThread.slug
                        val topicSlug = otherThread.topic?.slug
                        if (threadSlug != null && topicSlug != null) {
                            // Code to handle the case when the colors are the same
                            btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                            val txtUnderline =
                                ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                            btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
                                txtUnderline,
                                null,
                                null,
                                null
                            )

                            // The position is read again at click time; it is NO_POSITION while
                            // the row is being removed or has not been laid out yet.
                            val adapterPosition = adapterPosition
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                // The model flag is changed before notifyItemChanged, so the
                                // rebind draws the new state. setBookmarks receives the topic slug
                                // first and the thread slug second, with "false" to remove the
                                // bookmark.
                                otherThreads[adapterPosition].bookmarked = false
                                notifyItemChanged(adapterPosition)
                                setBookmarks(topicSlug, threadSlug, "false", btnBookmark)
                            }
                        } else {
                            context.showToast(
                                context.getString(R.string.something_went_wrong)
                            )
                        }

                    } else {
                        // Not bookmarked yet: the same steps in reverse, switching to the primary
                        // colour and filled icon and sending "true".
                        val threadSlug = otherThread.slug
                        val topicSlug = otherThread.topic?.slug
                        if (threadSlug != null && topicSlug != null) {
                            btnBookmark.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.primary_color
                                )
                            )            //turn theme color
                            val txtUnderline =
                                ContextCompat.getDrawable(context, R.drawable.ic_bookmark_new)
                            btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
                                txtUnderline,
                                null,
                                null,
                                null
                            )
                            val adapterPosition = adapterPosition
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                // The flag is set to true before the rebind so the new look
                                // survives notifyItemChanged; a failed server call flips it back
                                // in setBookmarks.
                                otherThreads[adapterPosition].bookmarked = true

                                notifyItemChanged(adapterPosition)
                                setBookmarks(topicSlug, threadSlug, "true", btnBookmark)
                            }
                        } else {
                            context.showToast(
                                context.getString(R.string.something_went_wrong)
                            )
                        }

                    }
                }
            }
            /*bookmark code ends*/


            /*delete code starts*/
            btnDelete.setOnClickListener {
                // Delete runs only for a user who passes the guest check, and only when both slugs
                // are present.
                val activity = context as ParentBaseActivity
                if (activity.checkGuestUserWithWarning()) {
                    val topicSlug = otherThread.topic?.slug
                    val threadSlug = otherThread.slug
                    if (topicSlug != null && threadSlug != null) {
                        val adapterPosition = adapterPosition
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            //Ask before removing the item from the list
                            if (adapterPosition >= 0 && adapterPosition < (otherThreads.size)) {
                                // The dialog queues the server delete and removes the row from
                                // the list only for an "ok" answer.
                                showDeleteDialog(topicSlug, threadSlug)
                            }
                        }
                    } else {
                        context.showToast(
                            context.getString(R.string.something_went_wrong)
                        )
                    }
                }
            }
            /*delete code ends*/

            // The share button acts only if the user is not a guest
            btnShare.setOnClickListener {
                // Share also needs a share URL. Without one, the tap does nothing and shows no
                // message.
                if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                    val threadSlug = otherThread.slug
                    if (threadSlug != null) {
                        // Retrieve the thread URL from the otherThread object
                        val thread_url = otherThread.shareUrl
                        if (thread_url != null) {
                            // Save the slug of the thread in SharedPreferences
                            SharedPref.getInstance(context).setThreadSlug(otherThread.slug)

                            // Show the card menu with the retrieved URL
                            (context as ProfileThreadActivity).showCardMenu(
                                thread_url,
                                itemView.rootView,
                                it
                            )
                            // The share count is sent as soon as the menu is shown, whether or not
                            // the user finishes sharing.
                            incShareCount(threadSlug)
                        }


                    }
                }
            }

            // Loads the topic's thread image, showing the placeholder while it loads or when the
            // URL is null.
            Glide.with(context as FragmentActivity)
                .load(
                    otherThread
                        .topic?.threadImageUrl
                )
                .placeholder(R.drawable.ic_img_placeholder)
                .into(imgAvatar)

            //for shared card
            if (otherThread.threadType.equals("poll",true)){
                pollCardLabel.setVisibility(View.VISIBLE)
                imgCardLabel.visibility = View.VISIBLE
                // The badge text, fill and border all use the primary colour returned by AppUtils.
                val color = AppUtils.getObvomexPrimaryColorCms(context)
                imgCardLabel.setTextColor(color)

                val cardBackground = GradientDrawable()
                // The fill is the same colour with its alpha scaled to one tenth, giving a light
                // tint behind the label.
                cardBackground.setColor(applyAlpha(color, 0.1f))
                cardBackground.cornerRadius = 60.0f

                val border = GradientDrawable()
                border.setColor(Color.TRANSPARENT)
                border.setStroke(2, color) //Border width is 2
                border.cornerRadius = 60.0f

                // Two layers: the tinted fill at the bottom and a transparent shape with a
                // coloured stroke on top. A zero inset makes both cover the whole card.
                val layerDrawable = LayerDrawable(arrayOf(cardBackground, border))
                layerDrawable.setLayerInset(1, 0,0,0,0)
                pollCardLabel.background = layerDrawable

            }else {
                imgCardLabel.visibility= View.GONE
                // INVISIBLE keeps the badge's space in the layout, while the text label is removed
                // with GONE.
                pollCardLabel.setVisibility(View.INVISIBLE)
            }
            //end shared card



        }



        /**
         * Only the alpha channel is scaled, and the RGB values are kept. Example: alpha 255 times
         * 0.1 is 25.5, which rounds to 26.
         */
        private fun applyAlpha(color: Int, factor: Float): Int {
            val alpha = Math.round(Color.alpha(color) * factor)
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }



        /**
         * Sends a share-count increment. A successful reply does nothing. A failed reply, or one
         * that is not a ShareCountResponse, shows a toast through the host cast to
         * ProfileThreadActivity.
         */
        fun incShareCount(threadSlug: String) {
            RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response> {
                override fun onResult(obj: Response?) {
                    val shareCountResponse = obj as? ShareCountResponse
                    if (shareCountResponse != null && shareCountResponse.isSuccess) {
                        // API call was successful
                    } else {
                        // API call failed
                        // Handle error or display error message
                        (context as ProfileThreadActivity).showToast(
                            "Something went wrong",
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            })
        }
    }


    /**
     * Sends the bookmark change that the click handler has already shown. slug is the topic slug
     * and title is the thread slug, as passed by bind.
     */
    fun setBookmarks(
        slug: String,
        title: String,
        isBookmark: String,
        btnBookmark: TextView
    ) {
        RestContext.bookmarkThread(slug, title, isBookmark, object :
            OnResultListener<Response> {
            override fun onResult(obj: Response?) {
                // A null reply or one of another type counts as a failure here as well.
                val bookmarkResponse = obj as? BookmarkResponse
                // On failure, the button goes back to the look it had before the tap, and the
                // model flag set in the click handler goes back as well.
                if (bookmarkResponse?.isSuccess != true) {
                    context.showToast("Something went wrong", Toast.LENGTH_SHORT)
                    // Puts back the model flag: a failed "false" request sets bookmarked back to
                    // true, and a failed "true" request sets it to false. The thread is found by
                    // both slugs, not by position.
                    otherThreads.firstOrNull { it.slug == title && it.topic?.slug == slug }?.bookmarked = isBookmark == "false"
                    // Restores the look the button had before the tap, matching the flag that was
                    // just put back.
                    if (isBookmark == "false") {
                        btnBookmark.setTextColor(ContextCompat.getColor(context, R.color.primary_color))            //turn theme color
                        val txtUnderline = ContextCompat.getDrawable(context, R.drawable.ic_bookmark_new)

                        btnBookmark.setCompoundDrawablesWithIntrinsicBounds(txtUnderline, null, null, null)

                    } else {
                        btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                        val txtUnderline = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)

                        btnBookmark.setCompoundDrawablesWithIntrinsicBounds(txtUnderline, null, null, null)

                    }
                }
            }
        })
    }


    /**
     * Asks for confirmation. The answer arrives as the res string of the dialog callback.
     */
    internal fun showDeleteDialog(topicSlug: String, threadSlug: String) {
        (context as BaseActivity).showDialog(context.getString(R.string.delete_thread_dialog_label),
            context.getString(R.string.no),
            context.getString(R.string.yes),
            object : IDialogListener {
                override fun onDialogAction(title: String?, res: String?) {
                    // Only the "ok" result removes the row and triggers the server delete.
                    if (res == "ok") {
                        // The row is looked up by its slugs, because positions can change while
                        // the dialog is open.
                        val index = otherThreads.indexOfFirst { it.slug == threadSlug && it.topic?.slug == topicSlug }
                        if (index >= 0) {
                            otherThreads.removeAt(index) // Remove item from list
                            notifyItemRemoved(index)
                            // notifyDataSetChanged after the removal makes every row rebind, which
                            // also refreshes the click positions captured in onBindViewHolder.
                            notifyDataSetChanged()
                        }
                        // The server delete is sent on "ok" even when the row is no longer in the
                        // list.
                        performDeleteOperation(topicSlug, threadSlug)
                    }
                }
            })
    }

    /**
     * Shows a progress dialog and dismisses it when the reply arrives. On success it shows the
     * server message, or a generic error if the message is null. A 404 reply is reported as a
     * thread that was already deleted. Any other failure goes to showResponseError.
     */
    fun performDeleteOperation(topicSlug: String, threadSlug: String) {
        (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)
        RestContext.deleteThreadApi(topicSlug, threadSlug, object : OnResultListener<Response> {
            override fun onResult(obj: Response?) {
                context.dismissProgressDialog()
                threadDelete = obj as ThreadDeleteResponse
                if (threadDelete!!.isSuccess) {
                    if (threadDelete != null && threadDelete!!.msg != null) {
                        context.showToast(threadDelete!!.msg!!, Toast.LENGTH_SHORT)
                    } else {
                        Utilities.showToast(
                            context,
                            context.getString(R.string.something_went_wrong)
                        )
                    }
                } else {
                    if (threadDelete!!.httpStatusCode == 404) {
                        Utilities.showToast(
                            context,
                            context.getString(R.string.thread_has_already_deleted)
                        )
                    } else context.showResponseError(obj)
                }
            }
        })

    }
    /**
     * Builds a plain-text ACTION_SEND intent holding the URL and wraps it in a chooser. It is
     * started only when context is an Activity, with request code 100.
     */
    fun shareThread(thread_url: String, threadSlug: String) {
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"

        sharingIntent.putExtra(Intent.EXTRA_TEXT, thread_url)
        // Start the intent only if the context is an Activity
        if (context is Activity) {
            context.startActivityForResult(
                Intent.createChooser(sharingIntent, "Share URL"),
                100
            )
        }


    }
    /**
     * Footer row holding the page-loading spinner. The progress bar id comes from the
     * com.obvomex.ObvoMex.Nflpa.R class.
     */
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar)
        /**
         * Shown when loading, removed with GONE otherwise; onBindViewHolder may call this twice in
         * a row, and the second call wins.
         */
        fun showLoader(show: Boolean) {
            if (show) progressBar.visibility = View.VISIBLE else progressBar.visibility = View.GONE
        }
    }
}
