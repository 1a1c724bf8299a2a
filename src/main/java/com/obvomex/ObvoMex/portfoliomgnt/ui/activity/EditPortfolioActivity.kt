/*
 * Screen for a new portfolio post, or for editing the caption of an existing one, chosen by the
 * from_edit extra. In edit mode the post arrives as JSON and is decoded into portfolio; otherwise
 * the picked attachments arrive as a serializable list. The post button calls
 * viewModel.editPortfolio or viewModel.postPortfolios, and the view model's LiveData drive the
 * progress overlay, the error toasts and the result. The REQUEST_* constants are sent back as
 * result codes, not request codes.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.viewmodel.EditPortfolioViewModel

/**
 * Posts the picked files ("image_list", of "content_type") with one caption, or, with "from_edit",
 * changes the caption of a post ("edit_portfolio"). A new post answers REQUEST_PORTFOLIO_ADDED, an
 * edit REQUEST_EDIT with the post ("Portfolio") and its row ("Position").
 */
class EditPortfolioActivity : PortfolioBaseActivity() {

    private lateinit var viewModel: EditPortfolioViewModel
    /**
     * Non-null only in edit mode; the post button checks it to choose between editing and posting.
     */
    private var portfolio: PortfolioPosts.PortfolioPost? = null
    private var attachments: ArrayList<AttachmentModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_portfolio)
        setToolbar(false)
        viewModel = ViewModelProvider(this).get(EditPortfolioViewModel::class.java)
        val caption = findViewById<EditText>(R.id.etCaption)
        val preview = findViewById<ImageView>(R.id.ivPreview)
        // Falls back to the image type when the extra is missing; only the document type changes
        // the preview.
        val contentType = intent.getStringExtra("content_type") ?: MyPortfolioType.IMAGE.type
        if (intent.getBooleanExtra("from_edit", false)) {
            setScreenTitle(getString(R.string.portfolio_edit_post))
            portfolio = Gson().fromJson(intent.getStringExtra("edit_portfolio"), PortfolioPosts.PortfolioPost::class.java)
            caption.setText(portfolio?.caption)
            // Uses the medium image, or the video thumbnail for a post that has none.
            Glide.with(this).load(portfolio?.mediaMediumUrl ?: portfolio?.video_thumbnail_url).into(preview)
        } else {
            setScreenTitle(getString(R.string.portfolio_new_post))
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            attachments = (intent.getSerializableExtra("image_list") as? ArrayList<AttachmentModel>) ?: ArrayList()
            if (contentType != MyPortfolioType.DOC.type) Glide.with(this).load(attachments.firstOrNull()?.imageUrl).into(preview)
            else preview.setImageResource(R.drawable.ic_pf_doc)
        }
        // The count is at least 1: in edit mode attachments is empty but one post is being
        // changed, so both the plural form and the number use maxOf(1, size).
        findViewById<TextView>(R.id.tvCount).text = resources.getQuantityString(R.plurals.portfolio_files, maxOf(1, attachments.size), maxOf(1, attachments.size))
        findViewById<TextView>(R.id.tvPost).setOnClickListener {
            val text = caption.text.toString().trim()
            // Copied to a local val so the non-null check holds for the call. With no post and no
            // attachments, a tap does nothing.
            val post = portfolio
            if (post != null) viewModel.editPortfolio(post, text)
            else if (attachments.isNotEmpty()) viewModel.postPortfolios(attachments, contentType, text)
        }
        viewModel.loading.observe(this) { if (it) showProgressDialog() else dismissProgressDialog1() }
        viewModel.errorMessage.observe(this) { showToast(it) }
        viewModel.postedMessage.observe(this) {
            showToast(it)
            setResult(MyPortfolioDetailActivity.REQUEST_PORTFOLIO_ADDED, Intent())
            finish()
        }
        // Returns the Position it was started with (0 if absent), so the caller can find the row
        // of the changed post.
        viewModel.editedPortfolio.observe(this) {
            setResult(
                MyPortfolioDetailActivity.REQUEST_EDIT, Intent()
                    .putExtra("Portfolio", Gson().toJson(it))
                    .putExtra("Position", intent.getIntExtra("Position", 0))
            )
            finish()
        }
    }
}
