/*
 * Shows portfolio posts as a scrolling list of cards in a RecyclerView. Each card shows the post's
 * media preview, the author's avatar and name, how long ago it was posted, an optional caption and
 * a star count. Posts come from the constructor list and are added by setPortfolios. The
 * RecyclerView calls onCreateViewHolder to inflate a card and onBindViewHolder to fill it for a
 * position. Every color is read from the portfolio settings in AppSession on each bind, and taps
 * on the avatar or name pass the author's user_name to itemOnClickListener.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setCustomTextColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.setBackgroundBorderColor
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DateUtils

import java.util.ArrayList

/**
 * context must be non-null by the time rows are bound, because onBindViewHolder dereferences it
 * with !!.
 */
class PortfolioExplorerAdapter(
    private var portfolio: MutableList<PortfolioPosts.PortfolioPost> = ArrayList<PortfolioPosts.PortfolioPost>(),
    var context: Context?,
    itemOnClickListener: ItemOnClickListener
) : RecyclerView.Adapter<PortfolioExplorerAdapter.ViewHolder>() {

    var itemOnClickListener: ItemOnClickListener? = itemOnClickListener

    /**
     * Appends to the existing list and never clears it, so calling it twice with the same posts
     * shows them twice. It sends no change notification, so the caller must notify the adapter
     * before new rows appear.
     */
    fun setPortfolios(portfolio: List<PortfolioPosts.PortfolioPost>) {
        this.portfolio.addAll(portfolio)
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so later appends are visible
     * through it.
     */
    fun getPortfolios(): List<PortfolioPosts.PortfolioPost> {
        return this.portfolio
    }

    /**
     * Holds the child views found once per inflated card, so rebinding a recycled card does not
     * search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivportfolioimg: ImageView
        var iv_play: ImageView
        var ivUserProfileImg: CircleImageView
        val tvUsername: RobotoMediumTextView
        var tvDate: RobotoMediumTextView
        var tvCaption: RobotoRegularTextView
        var tvStarredCount: RobotoMediumTextView
        var clstarcount: ConstraintLayout
        var tvStarred: RobotoBoldTextView
        var ivStarred: ImageView


        init {
            ivportfolioimg = view.findViewById(R.id.ivportfolioimg)
            iv_play = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_play)
            ivUserProfileImg = view.findViewById(R.id.ivUserProfileImg)
            tvUsername = view.findViewById(R.id.tvUsername)
            tvDate = view.findViewById(R.id.tvDate)
            tvCaption = view.findViewById(R.id.tvCaption)
            tvStarredCount = view.findViewById(R.id.tvStarredCount)
            clstarcount = view.findViewById(R.id.clstarcount)
            tvStarred = view.findViewById(R.id.tvStarred)
            ivStarred = view.findViewById(R.id.ivStarred)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_portfolio_explorer, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This local shadows the field of the same name, so below here portfolio is the single
        // post at this position.
        val portfolio = portfolio[position]

        // Image posts load mediaUrl, and every other media type loads video_thumbnail_url.
        Glide.with(context!!)
            .load(if (portfolio.mediaType == MyPortfolioType.IMAGE.type) portfolio.mediaUrl else portfolio.video_thumbnail_url)
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivportfolioimg)

        // Uses the stub_avatar drawable when the post has no user or the user has no avatar_thumb.
        Glide.with(context!!)
            .load(portfolio.user?.avatar_thumb ?: R.drawable.stub_avatar)
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.ivUserProfileImg)

        holder.tvUsername.text = AppUtils.getUserDisplayName(
            portfolio.user?.user_name,
            portfolio.user?.first_name,
            portfolio.user?.last_name
        )
        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed, so a bad setting fails the whole bind.
        holder.tvUsername.setCustomTextColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getTitleColor()
            )
        )

        // Both branches set visibility, because a recycled card may still carry the state of the
        // post it showed before.
        if (!TextUtils.isEmpty(portfolio.caption)) {
            holder.tvCaption.visibility = View.VISIBLE
            holder.tvCaption.text = portfolio.caption
            holder.tvCaption.setCustomTextColor(
                Color.parseColor(
                    AppSession.getInstance().getObvoMexClient().getPortfolio_setting()
                        .getSubTitleColor()
                )
            )
            // Lets a caption longer than the view scroll inside it.
            holder.tvCaption.movementMethod = ScrollingMovementMethod()
        } else holder.tvCaption.visibility = View.GONE

        // createdAt is parsed to a date and then shown as the time elapsed until now.
        holder.tvDate.text =
            DateUtils.timeDiffBetweenNow(ConversionHelper.parseAffinityDate(portfolio.createdAt), context, false)
        holder.tvDate.setCustomTextColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting()
                    .getSubTitleColor()
            )
        )

        holder.tvStarredCount.text = com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
            .getFormatedNumber(portfolio.totalStar)
        // The theme color tints all four star views: the count container, the Starred label's
        // border and text, and the star icon.
        holder.clstarcount.setTintColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getThemeColor()
            )
        )
        holder.tvStarred.setBackgroundBorderColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getThemeColor()
            )
        )
        holder.tvStarred.setCustomTextColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getThemeColor()
            )
        )
        holder.ivStarred.setTintColor(
            Color.parseColor(
                AppSession.getInstance().getObvoMexClient().getPortfolio_setting().getThemeColor()
            )
        )


        // Set in both directions for recycled cards, so only image posts hide the play icon.
        if (portfolio.mediaType == MyPortfolioType.IMAGE.type) {
            holder.iv_play.visibility = View.GONE
        } else {
            holder.iv_play.visibility = View.VISIBLE
        }

        // Each bind installs a new listener that captures this post. The !! call throws if
        // itemOnClickListener is null, and a tap does nothing when user or user_name is null.
        holder.ivUserProfileImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                portfolio.user?.user_name?.let { itemOnClickListener!!.onClickProfile(it) }
            }
        })

        holder.tvUsername.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                portfolio.user?.user_name?.let { itemOnClickListener!!.onClickProfile(it) }
            }
        })
    }

    /**
     * One card per post in the backing list, so appends show only after the adapter is notified.
     */
    override fun getItemCount(): Int {
        return portfolio.size

    }

}
