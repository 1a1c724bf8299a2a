package com.obvomex.ObvoMex.imagepicker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.picker.ImagePicker
import com.obvomex.ObvoMex.utils.ImageUtils
import com.obvomex.ObvoMex.utils.getRotatedImage
import java.io.File

/**
 * Edits one picture ("image_url"): the user turns it a quarter at a time; done saves it as a new
 * file and answers its path ("image_url", with the "selected_position" it was given). From the
 * attachment list (which gives a position) the answer is RESULT_OK, otherwise RESULT_FIRST_USER.
 */
class ImageEditActivity : AppCompatActivity() {

    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_edit)
        val path = intent.getStringExtra("image_url")
        bitmap = path?.takeIf { File(it).exists() }?.let { getRotatedImage(it) }
        val image = findViewById<ImageView>(R.id.iv_image)
        image.setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<ImageView>(R.id.iv_rotate).setOnClickListener {
            bitmap = bitmap?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(90f) }, true) }
            image.setImageBitmap(bitmap)
        }
        findViewById<ImageView>(R.id.iv_done).setOnClickListener { done() }
    }

    private fun done() {
        val edited = bitmap ?: return finish()
        val file = ImageUtils.getCompressBitmap(edited, File(ImagePicker.directory(this), "edited_" + System.currentTimeMillis() + ".jpg"), 90)
        val data = Intent().putExtra("image_url", file.absolutePath)
        val fromList = intent.hasExtra("selected_position")
        if (fromList) data.putExtra("selected_position", intent.getIntExtra("selected_position", 0))
        setResult(if (fromList) Activity.RESULT_OK else Activity.RESULT_FIRST_USER, data)
        finish()
    }
}
