/*
 * Binds a list of review models to RecyclerView rows: each row shows the author's avatar and name,
 * a relative date, the comment text, a star rating and, only for the signed-in user's own reviews,
 * edit and delete controls. Colours come from the retail locator settings of the session client,
 * read on every bind. setReviews only swaps the list reference, and getItemCount and
 * onBindViewHolder read whichever list is current. Taps on edit or delete pass the bound position
 * to the ReviewClickListener.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.ReviewClickListener
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DateUtils

class ReviewAdaptor(val context: Context, var reviewClickListener:ReviewClickListener) : RecyclerView.Adapter<ReviewAdaptor.MainViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setReviews supplies a list.
     */
    var reviewList: MutableList<ReviewModel> = ArrayList()

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list are seen here.
     */
    fun setReviews(reviewList: MutableList<ReviewModel>) {
        this.reviewList = reviewList
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
     * the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewAdaptor.MainViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_review_list, parent, false)
        return ReviewAdaptor.MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReviewAdaptor.MainViewHolder, position: Int) {

        // position must be within reviewList, which is the list getItemCount reported.
        val reviews = reviewList[position]

        (holder.clMainReviewList?.background as GradientDrawable).setStroke(
            Utilities.convertDpToPx(2),
            ContextCompat.getColor(context, R.color.et_stroke_color))

        // The thumbnail is loaded when a URL is present, otherwise the stub avatar. DiskCacheStrategy.ALL caches
        // both the source and the decoded image, and dontTransform stops Glide from reshaping it
        // before it reaches the circular view.
        if(!reviews.created_by?.avatar_thumb.isNullOrEmpty()) {
            Glide.with(context).load(
                reviews.created_by?.avatar_thumb ?: R.drawable.stub_avatar)
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivReviewUserProfileImg)
        } else {
            Glide.with(context).load(R.drawable.stub_avatar)
                .dontTransform().into(holder.ivReviewUserProfileImg)
        }
        // Any of username, first name or last name may be null here when created_by is null.
        holder.tvReviewUsername?.text=
            AppUtils.getUserDisplayName(reviews.created_by?.username, reviews.created_by?.first_name, reviews.created_by?.last_name)


        // Color.parseColor throws IllegalArgumentException if the settings string is not a colour
        // it can parse.
        holder.tvReviewUsername?.setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
            )
        )

        // created_at is parsed first and then shown as a difference from the current time.
        holder.tvReviewDate?.text = DateUtils.timeDiffBetweenNow(ConversionHelper.parseAffinityDate(reviews.created_at), context, false)
        holder.tvReviewDate?.setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
            )
        )

        holder.tvReviewDesc?.text=reviews.comment
        holder.tvReviewDesc?.setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
            )
        )

        // Collapse long reviews to two lines once the text has been laid out
        holder.tvReviewDesc?.post(Runnable {
            // Before layout lineCount can still be 0, which is why this check runs inside post.
            // For example, a five-line comment is cut to two lines ending in "Show More" in the
            // theme colour, while one of two lines or fewer is left alone.
            if (holder.tvReviewDesc?.lineCount!! > 2) {
                Utils(context).makeTextViewResizable(
                    holder.tvReviewDesc!!,
                    2,
                    "Show More",
                    true,
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                )
            }
        })


        // The tint and value are set only when the review has a rating; otherwise the value is
        // reset to zero. It is converted to float for the RatingBar.
        holder.rbReview?.rating = 0f
        // The zero set just above matters because holders are recycled: without it a review with
        // no rating would show the previous row's stars.
        reviews.rating?.let {
            it.let {
                holder.rbReview?.progressTintList =
                    ColorStateList.valueOf(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
                holder.rbReview?.rating = it.toFloat()
            }
        }

        // TextUtils.equals also returns true when both ids are null.
        if(TextUtils.equals(reviews.created_by?.id, AppDelegate.getUserManager().user._id)){
            holder?.tvEditReview?.visibility=View.VISIBLE
            holder?.tvDeleteReview?.visibility=View.VISIBLE

            // The listener gets the position captured at bind time.
            holder?.tvEditReview?.setOnClickListener {
                reviewClickListener.editPosition(position)
            }

            holder?.tvDeleteReview?.setOnClickListener {
                reviewClickListener.deletePosition(position)
            }
        }else{
            // GONE removes the controls from the layout. Both branches set visibility because a
            // recycled holder may still show controls from another user's review.
            holder?.tvEditReview?.visibility=View.GONE
            holder?.tvDeleteReview?.visibility=View.GONE
        }

    }

    override fun getItemCount(): Int {
        return reviewList.size
    }

    /**
     * Each child view is looked up once per holder. The casts throw if a view is missing or has
     * another type.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rbReview : RatingBar? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rbReview) as RatingBar
        var ivReviewUserProfileImg : CircleImageView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivReviewUserProfileImg) as CircleImageView
        var tvReviewUsername : RobotoMediumTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvReviewUsername) as RobotoMediumTextView
        var tvReviewDate : RobotoMediumTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvReviewDate) as RobotoMediumTextView
        var tvEditReview : RobotoBoldTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvEditReview) as RobotoBoldTextView
        var tvDeleteReview : RobotoBoldTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDeleteReview) as RobotoBoldTextView
        var tvReviewDesc : RobotoRegularTextView? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvReviewDesc) as RobotoRegularTextView
        var clMainReviewList : ConstraintLayout? = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.clMainReviewList) as ConstraintLayout
    }
}
