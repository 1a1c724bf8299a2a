/*
 * Shows video portfolio posts as a three-column grid of square thumbnails carrying a duration, a
 * play icon and, when nonzero, a star count. Border and star colours are parsed on every bind from
 * the portfolio settings of AppSession's obvoMexClient. setMyPortfolios swaps in a new list and
 * rebinds all cells, and taps reach the ItemOnClickListener with the post and its position.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.setBackgroundBorder
import com.obvomex.ObvoMex.ecourse.util.setCustomTextColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class MyPortfolioVideoAdapter(
    private var portfolio: List<PortfolioPosts.PortfolioPost> = emptyList(),
    context: Context, listener: ItemOnClickListener
) :
    RecyclerView.Adapter<MyPortfolioVideoAdapter.ViewHolder>() {

    var context: Context? = context
    var listener: ItemOnClickListener? = listener

    /**
     * Stores the caller's list reference rather than a copy and redraws every cell.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setMyPortfolios(portfolio: List<PortfolioPosts.PortfolioPost>) {
        this.portfolio = portfolio
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_portfolio, parent, false)
        // Square cells, three per row
        val layoutParams = view.layoutParams
        // This is integer maths on the parent's measured width, which must already be known: a
        // 1080 px parent gives 1080 / 3 - 15 = 345 px per side, leaving 15 px per column for
        // spacing.
        val newItemSize = parent.measuredWidth / 3 - 15
        layoutParams.width = newItemSize
        layoutParams.height = newItemSize
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun getItemCount() = portfolio.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = portfolio[position]
        // context must be non-null here or the !! throws, and Color.parseColor throws
        // IllegalArgumentException if the configured borderColor string is malformed.
        holder.cvMain.setBackgroundBorder(ContextCompat.getColor(context!!, R.color.c_e7e7e7),
            Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.borderColor))

        holder.ivMyPortfolio.visibility = VISIBLE

        Glide.with(context).load(model.video_thumbnail_medium_url)
            .dontTransform().diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).into(holder.ivMyPortfolio)

        // A null totalStar throws at the !!, and zero hides the star block; both branches are set
        // so recycled cells do not keep a stale count.
        if(model.totalStar!! > 0) {
            holder.llStarCount.visibility = VISIBLE
            holder.tvStarredCount.text = Utils.getFormatedNumber(model.totalStar)
            holder.tvStarredCount.setCustomTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor))
            holder.ivStar.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor))
        }
        else
            holder.llStarCount.visibility = View.GONE

        // Duration and play icon are shown for every item with no media-type check. The conversion
        // below turns a video_duration of 75 into 75000 ms for stringForTime, and a null duration
        // throws at the !!.
        holder.tvDuration.visibility = VISIBLE
        holder.iv_play.visibility = VISIBLE

        // Duration is given in seconds
        holder.tvDuration.text = Utilities.stringForTime((model.video_duration?.toLong()!! * 1000))

        // Taps report the model and position captured at this bind.
        holder.itemView.setOnClickListener{
            listener?.onClickPortfolio(model,position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMyPortfolio: ImageView = view.findViewById(R.id.ivMyPortfolio)
        var tvDuration: RobotoRegularTextView = view.findViewById(R.id.tvDuration)
        var iv_play: ImageView = view.findViewById(R.id.iv_play)
        var llStarCount: LinearLayout = view.findViewById(R.id.llStarCount)
        var tvStarredCount: RobotoBoldTextView = view.findViewById(R.id.tvStarredCount)
        var cvMain: CardView = view.findViewById(R.id.cvMain)
        var ivStar: ImageView = view.findViewById(R.id.ivStar)
    }


}
