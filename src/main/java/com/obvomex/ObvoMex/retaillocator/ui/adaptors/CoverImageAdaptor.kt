/*
 * Binds ImageModel entries to cover-image tiles in a RecyclerView: index 0 is drawn as an
 * add-image tile tinted with the session theme color, and every later index as a thumbnail with a
 * remove button. Callers replace the whole list through setCoverImages, which rebinds every row.
 * Taps go out through CoverImageClickListener: the remove button reports its entry, and a
 * container tap requests a new image only on the first tile.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CoverImageClickListener

import java.io.File

class CoverImageAdaptor(
    val context: Context,
    var coverImageClickListener: CoverImageClickListener
) : RecyclerView.Adapter<CoverImageAdaptor.MainViewHolder>() {
    /**
     * Index 0 is the add-image slot, so that entry's image fields are never displayed.
     */
    var imageList: List<ImageModel> = emptyList()

    /**
     * Each cast fails if the row layout lacks the id or the view has another type.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: AppCompatImageView? = null
        var ivCancel: AppCompatImageView? = null
        var ivImageUpload: AppCompatImageView? = null
        var clMain: ConstraintLayout? = null

        init {
            ivImage = itemView.findViewById<View>(R.id.ivImage) as AppCompatImageView
            ivCancel = itemView.findViewById<View>(R.id.ivCancel) as AppCompatImageView
            ivImageUpload = itemView.findViewById<View>(R.id.ivImageUpload) as AppCompatImageView
            clMain = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.clMain) as ConstraintLayout
        }
    }

    /**
     * Keeps the caller's list reference and redraws all rows, since no per-item change is
     * reported.
     */
    fun setCoverImages(imageList: List<ImageModel>) {
        this.imageList = imageList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MainViewHolder(inflater.inflate(R.layout.item_rl_cover_image, parent, false))
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val imageModel: ImageModel = imageList[position]
        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state. Color.parseColor throws IllegalArgumentException if the theme color string is not
        // a valid color.
        if (position == 0) {
            holder.ivImage?.visibility = View.GONE
            holder.ivCancel?.visibility = View.GONE
            holder.ivImageUpload?.let {
                it.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
            }
            holder.ivImageUpload?.visibility = View.VISIBLE
        } else {
            // When image_url is null or empty, image_file_path must be non-null or the !! below
            // throws.
            holder.ivImage?.visibility = View.VISIBLE
            holder.ivCancel?.visibility = View.VISIBLE
            holder.ivImageUpload?.visibility = View.GONE
            // Local file for images not yet uploaded, remote URL otherwise
            Glide.with(context).load(
                if (imageModel.image_url.isNullOrEmpty()) Uri.fromFile(File(imageModel.image_file_path!!)) else imageModel.image_url
            ).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivImage)
        }
        // The entry is looked up by the position captured when this row was bound.
        holder.ivCancel?.setOnClickListener {
            coverImageClickListener.removedImage(imageList[position])
        }
        holder.clMain?.setOnClickListener {
            if (position == 0)
                coverImageClickListener.insertImage()
        }
    }


    override fun getItemCount(): Int {
        return imageList.size
    }
}
