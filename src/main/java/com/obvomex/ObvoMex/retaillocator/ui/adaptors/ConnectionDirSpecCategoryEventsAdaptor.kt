/*
 * Renders event cards in a RecyclerView from a list of BusinessBySubCategoryModel entries, each of
 * which carries an EventModel in its businesses field. The list starts empty, and rows appear only
 * after setSpecCategory supplies data and redraws everything. On each bind, onBindViewHolder reads
 * its colors from the retail locator settings in AppSession. A tap on a card goes to the
 * listener's selectedSubCategoryPosition. A tap on the attend button changes the EventModel's join
 * count and joined flag in place, reports "join" or "remove" through selectedCategoryPosition, and
 * then rebinds every row so the new state shows.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.DateUtils

class ConnectionDirSpecCategoryEventsAdaptor (
    val context: Context,
    var itemClickListener: CategoryClickListener) :
    RecyclerView.Adapter<ConnectionDirSpecCategoryEventsAdaptor.MainViewHolder>() {

    /**
     * Until setSpecCategory is called, getItemCount returns 0 and nothing is drawn.
     */
    var specCategoryList: List<BusinessBySubCategoryModel> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setSpecCategory(specCategoryList: List<BusinessBySubCategoryModel>) {
        // The list reference is stored as is, so later attend taps change the EventModel objects
        // the caller handed in.
        this.specCategoryList =  specCategoryList
        // The whole list is replaced with no diff, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_events_by_spec_category, parent, false)
        return MainViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val specCategory = specCategoryList[position]
        // Every entry's businesses must be an EventModel, or this cast throws ClassCastException.
        val businessModel = specCategory.businesses as EventModel

        //Setting specialized category
        if (specCategory.specCategoryName.isNullOrEmpty()){
            // When the name is null or empty, GONE hides the label without leaving a blank gap.
            holder.tvSpecializedCategory?.visibility = View.GONE
        }else{
            holder.tvSpecializedCategory?.visibility = View.VISIBLE
            holder.tvSpecializedCategory?.text = specCategory.specCategoryName
            // Color.parseColor throws IllegalArgumentException on a malformed string, so the
            // colors in the settings must be valid color strings such as "#RRGGBB".
            holder.tvSpecializedCategory?.setTextColor(Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor)
            )
        }


        // Setting Business logo image
        val builder = Glide.with(context)
        // Without a logo URL, the default logo's drawable resource id is loaded instead, since
        // Glide accepts either a URL or a resource id.
        val imageUrl = ( businessModel.logo_image?.image_url
            ?:R.drawable.ic_rl_default_logo_business)
        builder
            .load(imageUrl)
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivBusinessLogo!!)

        // Only a real logo gets the rounded background and clipping. The else branch resets both
        // because holders are recycled, and a previous row's clipping would otherwise carry over.
        if(businessModel.logo_image!=null && businessModel.logo_image?.image_url!=null) {
            holder.ivBusinessLogo?.background = context.getCorneredBack()
            holder.ivBusinessLogo?.clipToOutline = true
        } else {
            holder.ivBusinessLogo?.background = null
            holder.ivBusinessLogo?.clipToOutline = false
        }

        //Setting Event date and time
        holder.tvEventDate?.text = ""
        // A date is shown only when both start_date and start_time are non-empty, and the text is
        // cleared above so a recycled row never shows an old date.
        if (!businessModel.start_date.isNullOrEmpty()){
            if (!businessModel.start_time.isNullOrEmpty()){
                holder.tvEventDate?.text = DateUtils.getFormattedEventDate(businessModel.start_date, businessModel.start_time)
                holder.tvEventDate?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

            }
        }

        // Setting Event Name
        holder.tvEventName?.text = businessModel.name
        holder.tvEventName?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))

        //Setting Event description
        holder.tvEventDesc?.text = businessModel.description.toString()
        holder.tvEventDesc?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))

        // Setting Number of attending counts
        holder.tvAttendingCount?.text = businessModel.join_events_count.toString() + " Attending"
        holder.tvAttendingCount?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))

        // is_joined must be non-null. A joined event gets a filled, tinted button with white text,
        // and any other event gets an outlined button in the button color.
        if (businessModel.is_joined!!){
            holder.tvAttend?.background =ContextCompat.getDrawable(context,R.drawable.bg_rounded_corner_rl)
            holder.tvAttend?.setTintColor(android.graphics.Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor));
            holder.tvAttend?.setTextColor(ContextCompat.getColor(context,R.color.white))
            holder.tvAttend?.text = "Attending"
        }else{
            holder.tvAttend?.background =ContextCompat.getDrawable(context,R.drawable.bg_stroke_rounded_dynamic)
            // The drawable loaded above must be a GradientDrawable for this cast to succeed, and
            // the stroke is then set on it.
            val shape = holder.tvAttend?.background as GradientDrawable
            val width = Utilities.convertDpToPx(2)
            shape.setStroke(width, Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))
            holder.tvAttend?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))
            holder.tvAttend?.text = "Attend"
        }

        // The price color is fixed here and is not taken from the settings. is_free must be
        // non-null.
        holder.tvEventPrice?.setTextColor(Color.parseColor("#4B77D1"))
        if (businessModel.is_free!!){
            holder.tvEventPrice?.text = "FREE"
        }else{
            holder.tvEventPrice?.text = "$ " + businessModel.amount
        }

        // A tap on the card passes the EventModel with the type tag "Event".
        holder.clMain?.setOnClickListener{
            itemClickListener.selectedSubCategoryPosition(businessModel, "Event")
        }

        // Guest users never see the attend button.
        holder.tvAttend?.visibility = if (AppSession.getInstance().mainUser.isGuest){
            View.GONE
        }else{
            View.VISIBLE
        }
        // Toggle attendance locally, then report the action to the listener
        holder.tvAttend?.setOnClickListener {
            // The branch is chosen from the button label, not from is_joined, so the two must stay
            // in step as set above. For example, with count 5 and label "Attend", the count
            // becomes 6, is_joined becomes true and the action is "join". The next tap sees
            // "Attending", so the count goes back to 5 and the action is "remove". A null count
            // stays null.
            val attendAction = if (holder.tvAttend?.text.toString() == "Attend"){
                (specCategory.businesses as EventModel).join_events_count = (specCategory.businesses as EventModel).join_events_count?.plus(1)
                (specCategory.businesses as EventModel).is_joined = true
                "join"
            }else{
                (specCategory.businesses as EventModel).join_events_count = (specCategory.businesses as EventModel).join_events_count?.minus(1)
                (specCategory.businesses as EventModel).is_joined = false
                "remove"
            }
            // The model's id must be non-null, and the listener is told only after the local
            // change has been made.
            itemClickListener.selectedCategoryPosition(
                businessModel.id!!, attendAction)
            // All rows are rebound so that this row shows its new count and button style.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // The row count matches the current list, which is zero before any data is set.
        return specCategoryList.size
    }


    /**
     * Each view is looked up once per holder. Some ids come from com.obvomex.ObvoMex.Nflpa.R, and
     * each cast throws if the layout's view type differs.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clMain: LinearLayout? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.clMain) as LinearLayout
        var tvSpecializedCategory: RobotoBoldTextView? = itemView.findViewById<View>(R.id.tvSpecializedCategory) as RobotoBoldTextView
        var tvEventDate: RobotoMediumTextView ? = itemView.findViewById<View>(R.id.tvEventDate) as RobotoMediumTextView
        var tvAttend: RobotoMediumTextView? = itemView.findViewById<View>(R.id.tvAttend) as RobotoMediumTextView
        var tvEventName: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvEventName) as RobotoBoldTextView
        var tvAttendingCount: RobotoMediumTextView? = itemView.findViewById<View>(R.id.tvAttendingCount) as RobotoMediumTextView
        var tvEventDesc: RobotoRegularTextView? = itemView.findViewById<View>(R.id.tvEventDesc) as RobotoRegularTextView
        var ivBusinessLogo: AppCompatImageView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.ivBusinessLogo) as AppCompatImageView
        var tvEventPrice: RobotoMediumTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvEventPrice) as RobotoMediumTextView
    }
    
}
