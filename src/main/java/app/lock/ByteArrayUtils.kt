package app.lock

import java.nio.charset.Charset

class ByteArrayUtils {

    companion object {
        fun decodeNullTerminated(byteArray: ByteArray?): String? {
            if (byteArray == null) {
                return null
            }
            val size = byteArray.size
            var endStringPoint = size
            // Stops at the first zero byte, else takes the whole array. The bytes before it are
            // decoded as UTF-8.
            for (i in 0 until size) {
                if (byteArray[i] == 0.toByte()) {
                    endStringPoint = i
                    break
                }
            }
            return String(byteArray, 0, endStringPoint, Charset.forName("UTF-8"))
        }
    }
}
