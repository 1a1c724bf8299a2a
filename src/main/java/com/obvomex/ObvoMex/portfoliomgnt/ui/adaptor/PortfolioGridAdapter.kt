/*
 * RecyclerView adapter that binds each post of the given list to an item_portfolio cell. It picks
 * the picture source by mediaType and passes taps to the ItemOnClickListener with the post and its
 * position. The list is read on each bind and held as given, so a caller that changes it must
 * notify the adapter. The border colour is read from the portfolio settings on every bind.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.adaptor

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setBackgroundBorder
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.ui.listener.ItemOnClickListener
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils

/**
 * Posts of any type as grid cells: a photo's picture, a video's thumbnail with a play sign, or a
 * document sign, each with its star count when it has stars. A tap goes to the listener.
 */
class PortfolioGridAdapter(
    private val context: Context,
    private val posts: List<PortfolioPosts.PortfolioPost>,
    private val listener: ItemOnClickListener
) : RecyclerView.Adapter<PortfolioGridAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cvMain: CardView = view.findViewById(R.id.cvMain)
        val image: ImageView = view.findViewById(R.id.ivMyPortfolio)
        val play: ImageView = view.findViewById(R.id.iv_play)
        val starCount: LinearLayout = view.findViewById(R.id.llStarCount)
        val tvStarredCount: TextView = view.findViewById(R.id.tvStarredCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_portfolio, parent, false)
        // The duration label is hidden once for each created cell; this grid never shows a video's
        // length.
        view.findViewById<View>(R.id.tvDuration).visibility = View.GONE
        return Holder(view)
    }

    override fun getItemCount() = posts.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val post = posts[position]
        val setting = AppSession.getInstance().obvoMexClient.portfolio_setting
        holder.cvMain.setBackgroundBorder(ContextCompat.getColor(context, R.color.c_e7e7e7), Color.parseColor(setting.getBorderColor()))
        // A null or unknown mediaType falls to the else branch and loads as a photo.
        when (post.mediaType) {
            MyPortfolioType.DOC.type -> holder.image.setImageResource(R.drawable.ic_pf_doc)
            // Prefers the medium thumbnail and falls back to the full one; photos likewise try
            // mediaMediumUrl before mediaUrl.
            MyPortfolioType.VIDEO.type -> Glide.with(context).load(post.video_thumbnail_medium_url ?: post.video_thumbnail_url).into(holder.image)
            else -> Glide.with(context).load(post.mediaMediumUrl ?: post.mediaUrl).into(holder.image)
        }
        holder.play.visibility = if (post.mediaType == MyPortfolioType.VIDEO.type) View.VISIBLE else View.GONE
        // A null totalStar counts as 0, which hides the star badge. The text is still set, so a
        // recycled cell never keeps an earlier post's count.
        val stars = post.totalStar ?: 0
        holder.starCount.visibility = if (stars > 0) View.VISIBLE else View.GONE
        holder.tvStarredCount.text = Utils.getFormatedNumber(stars)
        // The position is taken at bind time and passed to the listener as the row index.
        holder.itemView.setOnClickListener { listener.onClickPortfolio(post, position) }
    }
}
