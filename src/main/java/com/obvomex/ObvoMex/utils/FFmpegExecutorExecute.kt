/*
 * Runs an FFmpeg argument array on the Default dispatcher, suspending the caller until
 * FFmpeg.execute returns.
 */
package com.obvomex.ObvoMex.utils

import com.arthenica.mobileffmpeg.FFmpeg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun executeFFmpegCommand(
    cmd: Array<String>, responseHandler: FFmpegExecutor.FFmpegResponseHandler
) {
    withContext(Dispatchers.Default) {
        FFmpeg.execute(cmd)
    }
}
