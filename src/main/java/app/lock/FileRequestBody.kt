/*
 * Streams a file as a multipart/form-data request body in 1024-byte chunks and reports upload
 * progress to an optional listener. writeTo copies the file into the sink chunk by chunk. After
 * each chunk it reports a whole-number percentage of the length taken at construction, or
 * onComplete once the bytes written reach that length. An empty file never enters the loop, so no
 * division by zero happens and no callback fires. Any exception reports onFailure and is then
 * rethrown to the caller.
 */
package app.lock

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import android.os.Handler
import android.os.Looper

internal class FileRequestBody(private val mFile: File, val listener: ProgressListener?) :
    RequestBody() {
    private var totalLength: Long = mFile.length()
    private val handler: Handler

    init {
        handler = Handler(Looper.getMainLooper())
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("multipart/form-data")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(BUFFER_SIZE)
        val `in` = FileInputStream(mFile)
        var len: Int
        var sum: Long = 0
        try {
            while (`in`.read(buffer).also { len = it } != -1) {
                sink.write(buffer, 0, len)
                sum += len.toLong()
                if (sum < totalLength) {
                    // Integer percentage, rounded down: for a 2500-byte file, the first chunk
                    // gives sum 1024 and 102400 / 2500 = 40.
                    val progress = (100 * sum / totalLength).toInt()
                    if (listener != null) {
                        listener!!.onProgress(progress)
                    }
                } else {
                    if (listener != null) {
                        listener!!.onComplete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (listener != null) listener!!.onFailure()
            // Rethrown so the HTTP call itself fails rather than sending a truncated body.
            throw e
        } finally {
            `in`.close()
        }
    }

    inner class ProgressRunnable(private val offset: Long) : Runnable {
        override fun run() {
            if (offset < totalLength) {
                //长度未达到总长度，继续刷新
                val progress = (100 * offset / totalLength).toInt()
                if (listener != null) {
                    listener!!.onProgress(progress)
                }
            } else {
                if (listener != null) {
                    listener!!.onComplete()
                }
            }
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
        fun onComplete()
        fun onFailure()
    }

    companion object {
        const val BUFFER_SIZE = 1024
    }
}
