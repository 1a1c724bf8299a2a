/*
 * Shows one card per business in a RecyclerView, each under an optional specialized-category
 * header. A caller fills it through setSpecCategory, which replaces the whole list and redraws
 * every row. Each bind reads its text, card and theme colours from the shared AppSession retail
 * locator settings. Tapping a card passes that row's business to the CategoryClickListener with
 * the tag "Business".
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class ConnectionDirSpecCategoryBusinessAdaptor(
    val context: Context,
    var itemClickListener: CategoryClickListener
) : RecyclerView.Adapter<ConnectionDirSpecCategoryBusinessAdaptor.MainViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setSpecCategory is called.
     */
    var specCategoryList: List<BusinessBySubCategoryModel> = emptyList()
    /**
     * Keeps the given list reference without copying or diffing it, then rebinds every visible
     * row.
     */
    fun setSpecCategory(specCategoryList: List<BusinessBySubCategoryModel>) {
        this.specCategoryList = specCategoryList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rl_business_by_spec_category, parent, false)
        return MainViewHolder(v)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val specCategory = specCategoryList[position]
        // Each row's businesses must be a non-null BusinessAccount, or this cast throws during
        // binding.
        val model = specCategory.businesses as BusinessAccountSubmit.BusinessAccount
        // The header is hidden with GONE when there is no name, so a recycled row does not keep a
        // previous row's header.
        if (!specCategory.specCategoryName.isNullOrEmpty()) {
            holder.tvSpecializedCategory?.visibility = View.VISIBLE
            holder.tvSpecializedCategory?.setText(specCategory.specCategoryName)
            // Color.parseColor throws IllegalArgumentException if the configured colour string
            // cannot be parsed, and this applies to every colour set below.
            holder.tvSpecializedCategory?.setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
                )
            )
        } else {
            holder.tvSpecializedCategory?.visibility = View.GONE
        }

        // Gives Glide either the logo URL or, when there is none, the resource id of the default
        // logo, since load accepts both.
        val link = model.logoImage?.image_url ?: R.drawable.ic_rl_default_logo_business
        Glide.with(context)
            .load(link)
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivBusinessLogo)
        // Only real logos get the rounded background and outline clipping. The else branch clears
        // both because a recycled holder may still carry them from an earlier row.
        if (model.logoImage != null && model.logoImage!!.image_url != null) {
            holder.ivBusinessLogo?.background = getCorneredBack(context)
            holder.ivBusinessLogo?.clipToOutline = true
        } else {
            holder.ivBusinessLogo?.background = null
            holder.ivBusinessLogo?.clipToOutline = false
        }
        holder.tvBusinessName?.text = model.name
        holder.tvBusinessName?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        // The address parts are joined with ", ", so street "12 Main St", state "CA", country "US"
        // and zip "90210" show as "12 Main St, CA, US, 90210".
        holder.tvBusinessAddress?.text =
            model.streetAddress + ", " + model.state + ", " + model.country + ", " + model.zip
        holder.tvBusinessAddress?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        // A count of 5 shows as "5 Reviews".
        holder.tvReviewCount?.text = model.reviews_count.toString() + " Reviews"
        holder.tvReviewCount?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        val reviewRating: Float? = model?.average_rating
        // The theme tint is applied only when there is a rating. A missing rating shows zero
        // stars, which clears any stars left on a recycled holder.
        if (reviewRating != null) {
            val avrgRating = reviewRating.toFloat()
            holder.rbReview?.progressTintList =
                ColorStateList.valueOf(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
            holder.rbReview?.rating = avrgRating
        } else {
            holder.rbReview?.rating = 0f
        }
        // A new listener is attached on every bind, so it always captures this row's specCategory
        // rather than the row the holder showed before.
        holder.clMain?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClickListener.selectedSubCategoryPosition(specCategory.businesses!!, "Business")
            }
        })
    }

    override fun getItemCount(): Int {
        return  specCategoryList.size
    }

    /**
     * Looks up every child view once, when the holder is created, so binding does no further
     * lookups. Each cast throws if the layout lacks an id or uses a different view type.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clMain: LinearLayout? = null
        var tvSpecializedCategory: RobotoBoldTextView? = null
        var tvBusinessName: RobotoBoldTextView? = null
        var tvReviewCount: RobotoBoldTextView? = null
        var tvBusinessAddress: RobotoRegularTextView? = null
        var ivBusinessLogo: AppCompatImageView? = null
        var rbReview: RatingBar? = null

        init {
            clMain = itemView.findViewById<View>(R.id.clMain) as LinearLayout
            tvSpecializedCategory = itemView.findViewById<View>(R.id.tvSpecializedCategory) as RobotoBoldTextView
            tvBusinessName = itemView.findViewById<View>(R.id.tvBusinessName) as RobotoBoldTextView
            tvReviewCount = itemView.findViewById<View>(R.id.tvReviewCount) as RobotoBoldTextView
            tvBusinessAddress = itemView.findViewById<View>(R.id.tvBusinessAddress) as RobotoRegularTextView
            ivBusinessLogo = itemView.findViewById<View>(R.id.ivBusinessLogo) as AppCompatImageView
            rbReview = itemView.findViewById<View>(R.id.rbReview) as RatingBar
        }
    }

}
