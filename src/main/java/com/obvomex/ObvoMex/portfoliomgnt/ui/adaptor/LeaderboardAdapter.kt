/*
 * Renders the leaderboard posts below the top three as RecyclerView rows showing rank, media
 * thumbnail, author name and star count. The owner pushes data through setLeaderboardPortfolios,
 * which swaps in the list and rebinds every row. Each row forwards taps to the ItemOnClickListener
 * with its post and adapter position.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.utils.AppUtils

class LeaderboardAdapter(
    private var portfolio: List<PortfolioPosts.PortfolioPost> = emptyList(),
    context: Context, listener: ItemOnClickListener
) :
    RecyclerView.Adapter<LeaderboardAdapter.ViewHolder>() {

    var context: Context? = context
    var listener: ItemOnClickListener? = listener

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row, since no diff is
     * computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setLeaderboardPortfolios(portfolio: List<PortfolioPosts.PortfolioPost>) {
        this.portfolio = portfolio
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_portfolio_leaderboard, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = portfolio.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Adapter position 0 is labelled rank 4, and position 6 is labelled 10.
        val model = portfolio[position]
        // The first three places are shown outside this list
        holder.tvRank.text = (position+4).toString()

        // Image posts load their medium image URL and any other media type loads its video
        // thumbnail, while dontTransform stops Glide from cropping or fitting the bitmap.
        Glide.with(context)
            .load(if(model.mediaType == MyPortfolioType.IMAGE.type) model.mediaMediumUrl else model.video_thumbnail_url)
            .dontTransform().diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).into(holder.ivUserProfileImg1)

        // Both branches set visibility because recycled holders keep the previous row's state.
        if(model.mediaType == MyPortfolioType.VIDEO.type)
            holder.iv_play.visibility = View.VISIBLE
        else
            holder.iv_play.visibility = View.GONE

        // A null user passes three nulls to the name helper.
        holder.tvusername.text = AppUtils.getUserDisplayName(model.user?.user_name,model.user?.first_name,model.user?.last_name)

        holder.tvStarredCount.text = Utils.getFormatedNumber(model.leaderboard_star_count)

        // The lambda captures model and position as of this bind.
        holder.itemView.setOnClickListener{
            listener?.onClickPortfolio(model,position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvRank: RobotoBoldTextView = view.findViewById(R.id.tvRank)
        var ivUserProfileImg1: CircleImageView = view.findViewById(R.id.ivUserProfileImg1)
        var tvusername: RobotoBoldTextView = view.findViewById(R.id.tvusername)
        var tvStarredCount: RobotoBoldTextView = view.findViewById(R.id.tvStarredCount)
        var iv_play: ImageView = view.findViewById(R.id.iv_play)
    }


}
