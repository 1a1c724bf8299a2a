package com.obvomex.ObvoMex.imagepicker.activity

import android.content.Context
import com.obvomex.ObvoMex.utils.FFmpegExecutor
import java.io.File

/**
 * Re-encodes a picked video smaller (H.264 at 720p height, AAC) into outputFile; when that works,
 * the attachment list screen's video is the compressed file.
 */
fun CompressVideoFromGalleryBlock(context: Context, sourceVideoUri: String, outputFile: File) {
    val cmd = arrayOf(
        "-y", "-i", sourceVideoUri, "-vf", "scale=-2:720", "-c:v", "libx264", "-preset", "veryfast",
        "-crf", "28", "-c:a", "aac", outputFile.absolutePath
    )
    FFmpegExecutor.execute(cmd, object : FFmpegExecutor.FFmpegResponseHandler {
        override fun onSuccess() {
            (context as? ImageListActivity)?.updateEditedVideoURI(outputFile.absolutePath)
        }

        override fun onFailed() {
            outputFile.delete()
        }
    })
}
