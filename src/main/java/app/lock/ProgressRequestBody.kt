/*
 * Wraps an OkHttp response body so that every read from its stream reports progress through
 * onProgress. source() wraps the inner body's source once and caches the buffered result, so
 * repeated calls share one running byte count. Each read passes the cumulative bytes, the
 * caller-supplied total, and a flag that becomes true when the stream signals its end.
 */
package app.lock

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.Okio

class ProgressRequestBody(
    val responseBody: ResponseBody?,
    val totalLength: Long,
    val onProgress: (current: Long, total: Long, isOk: Boolean) -> Unit
) : ResponseBody() {

    private var cachedSource: BufferedSource? = null
    private fun wrapSource(source: Source?): Source? {
        return if (source == null) null else object : ForwardingSource(source) {

            private var bytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytes = super.read(sink, byteCount)
                // End of stream is signalled by -1, which is kept out of the cumulative count.
                bytesRead += (if (bytes != -1L) bytes else 0L)
                onProgress(bytesRead, totalLength, bytes == -1L)
                return bytes
            }
        }
    }

    override fun source(): BufferedSource {
        return cachedSource ?: Okio.buffer(wrapSource(responseBody?.source())!!).also {
            cachedSource = it
        }
    }

    override fun contentType(): MediaType? {
        return responseBody?.contentType()
    }

    override fun contentLength(): Long {
        return responseBody?.contentLength() ?: 0
    }

}
