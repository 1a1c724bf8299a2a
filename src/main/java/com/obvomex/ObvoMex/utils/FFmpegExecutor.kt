package com.obvomex.ObvoMex.utils

import com.arthenica.mobileffmpeg.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs FFmpeg commands off the main thread (executeFFmpegCommand) and tells the handler on the main
 * thread whether the run succeeded.
 */
class FFmpegExecutor {

    interface FFmpegResponseHandler {
        fun onSuccess()

        fun onFailed()
    }

    companion object {
        @JvmStatic
        fun execute(cmd: Array<String>, responseHandler: FFmpegResponseHandler) {
            GlobalScope.launch(Dispatchers.Main) {
                executeFFmpegCommand(cmd, responseHandler)
                if (Config.getLastReturnCode() == Config.RETURN_CODE_SUCCESS) responseHandler.onSuccess()
                else responseHandler.onFailed()
            }
        }
    }
}
