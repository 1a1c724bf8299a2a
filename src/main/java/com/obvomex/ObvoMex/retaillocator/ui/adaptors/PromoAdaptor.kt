/*
 * Binds an editable list of promotion deals into RecyclerView rows and writes every edit to the
 * URL and description fields straight back into the DealsModel objects in dealsList. Each bind
 * first detaches the TextWatcher it stored in the view's tag earlier, then sets the text and
 * attaches a new watcher. The cover image switches between a Glide-loaded preview and a tinted
 * placeholder. Picking an image and removing a deal are passed to PromoEventClickListener. The
 * adapter is also the URL field's focus listener, so typing is enabled only while that field has
 * focus.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.PromoEventClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularEditText

import java.io.File

class PromoAdaptor(val context: Context, var promoEventClickListener: PromoEventClickListener) : RecyclerView.Adapter<PromoAdaptor.MainViewHolder>(), View.OnFocusChangeListener {

    /**
     * Held by reference, so edits made in the rows change these model objects in place and the
     * caller sees the typed text and image state.
     */
    var dealsList: List<DealsModel> = arrayListOf()

    /**
     * Only swaps the list; the adapter must be notified separately before rows show the new data.
     */
    fun setPromos(dealsList: List<DealsModel>) {
        this.dealsList = dealsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): MainViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_new_promo, parent, false)

        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {

        val item = dealsList[position]

        // With one deal left its remove action is hidden, so the list can't be emptied from a row;
        // with two or more deals every row shows it.
        if (dealsList.size == 1 && position == 0) {
            holder.tvRemove?.visibility = View.GONE
        } else {
            holder.tvRemove?.visibility = View.VISIBLE
        }

        // A null key listener keeps the field from taking typed input until onFocusChange installs
        // one on focus.
        holder.etPromoUrl?.keyListener = null
        holder.etPromoUrl?.onFocusChangeListener = this

        (holder.etPromoUrl?.getTag(R.id.etPromoUrl) as? TextWatcher)?.let { holder.etPromoUrl?.removeTextChangedListener(it) }
        // The previous watcher is removed before setText; otherwise setText would run the watcher
        // of the deal this recycled view last showed and overwrite that deal's URL.
        holder.etPromoUrl?.setText(item.promotion_url)

        val urlWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                dealsList[position].promotion_url = p0.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        holder.etPromoUrl?.addTextChangedListener(urlWatcher)
        // Stored in the view's tag under the field's id so the next bind of this view can find and
        // detach it.
        holder.etPromoUrl?.setTag(R.id.etPromoUrl, urlWatcher)

        (holder.etPromoDesc?.getTag(R.id.etPromoDesc) as? TextWatcher)?.let { holder.etPromoDesc?.removeTextChangedListener(it) }
        holder.etPromoDesc?.setText(item.description)

        // Lets the description field scroll on its own inside the list
        holder.etPromoDesc?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (v.id == R.id.etPromoDesc) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    // ACTION_MASK strips the pointer-index bits, so only a real ACTION_UP hands
                    // touch interception back to the parent.
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false lets the EditText still handle the touch itself.
                return false
            }
        })

        // Assumes a 500-character limit; a 120-character description shows "380 Characters left".
        holder.tvCharCount?.text = "${500 - holder.etPromoDesc?.text.toString().length} Characters left"

        val descWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Every change updates the model and the counter together.
                dealsList[position].description = p0.toString()
                holder.tvCharCount?.text = "${500 - p0.toString().length} Characters left"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        holder.etPromoDesc?.addTextChangedListener(descWatcher)
        holder.etPromoDesc?.setTag(R.id.etPromoDesc, descWatcher)

        // A null cover_image lands in the placeholder branch: `null != true` passes, but both
        // isNullOrEmpty checks are true, so the second part fails.
        if (item.cover_image?._destroy != true && (!item.cover_image?.image_url.isNullOrEmpty() || !item.cover_image?.image_file_path.isNullOrEmpty())) {
            holder.llLogoImage?.visibility = View.GONE
            holder.ivPromoLogo?.visibility = View.VISIBLE
            holder.ivCancel?.visibility = View.VISIBLE
            Glide.with(context)
                    .load(if (item.cover_image!!.image_url.isNullOrEmpty()) {
                        Uri.fromFile(File(item.cover_image!!.image_file_path!!))
                    } else {
                        item.cover_image!!.image_url
                    })
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivPromoLogo)
        } else {
            // Color.parseColor throws IllegalArgumentException if themeColor isn't a colour string
            // it understands.
            holder.ivLogoIcon?.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
            holder.llLogoImage?.visibility = View.VISIBLE
            holder.ivPromoLogo?.visibility = View.GONE
            holder.ivCancel?.visibility = View.GONE
        }

        holder.ivCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                holder.llLogoImage?.visibility = View.VISIBLE
                holder.ivPromoLogo?.visibility = View.GONE
                holder.ivPromoLogo?.setImageBitmap(null)
                holder.ivCancel?.visibility = View.GONE
                // Marking _destroy and clearing both sources makes a later bind of this deal take
                // the placeholder branch.
                dealsList[position].cover_image?._destroy = true
                dealsList[position].cover_image?.image_url = null
                dealsList[position].cover_image?.image_file_path = null
            }
        })

        holder.llLogoImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener gets the row position so it knows which deal receives the picked
                // image.
                promoEventClickListener.addPromoImage(position)
            }
        })

        holder.tvRemove?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        holder.tvRemove?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removal is left to the listener; this adapter never edits dealsList itself.
                promoEventClickListener.removedDeal(dealsList[position])
            }
        })
    }

    override fun getItemCount(): Int {
        return dealsList.size
    }

    /**
     * Each `as` cast throws if its id is missing from item_rl_new_promo, so these fields are
     * non-null after construction despite their nullable types.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvCharCount: RobotoItalicTextView? = itemView.findViewById<View>(R.id.tvCharCount) as RobotoItalicTextView
        var tvRemove: RobotoMediumTextView? = itemView.findViewById<View>(R.id.tvRemove) as RobotoMediumTextView
        var etPromoUrl: RobotoRegularEditText? = itemView.findViewById<View>(R.id.etPromoUrl) as RobotoRegularEditText
        var etPromoDesc: RobotoRegularEditText? = itemView.findViewById<View>(R.id.etPromoDesc) as RobotoRegularEditText
        var ivPromoLogo: AppCompatImageView? = itemView.findViewById<View>(R.id.ivPromoLogo) as AppCompatImageView
        var ivCancel: AppCompatImageView? = itemView.findViewById<View>(R.id.ivCancel) as AppCompatImageView
        var ivLogoIcon: AppCompatImageView? = itemView.findViewById<View>(R.id.ivLogoIcon) as AppCompatImageView
        var clPromoLogo: ConstraintLayout? = itemView.findViewById<View>(R.id.clPromoLogo) as ConstraintLayout
        var llLogoImage: LinearLayout? = itemView.findViewById<View>(R.id.llLogoImage) as LinearLayout
    }

    /**
     * Registered only on the URL field, so the EditText cast holds. On focus it removes the
     * ellipsis and allows typing with no auto-capitalisation or auto-text; on blur it returns to
     * read-only and ends long URLs with an ellipsis.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            (v as EditText).ellipsize = null
            v.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false);
        } else {
            (v as EditText).keyListener = null
            v.ellipsize = TextUtils.TruncateAt.END
        }
    }
}
