/*
 * Reads and writes named text files, copies picked content to a readable path and empties
 * directories. Every call resolves its file anew, so nothing stays open between calls.
 */
package app.lock

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.obtetec.smartlock.App
import java.io.File

/**
 * Files of the app. A bare file name means a file in the app's external files directory.
 */
object StorageUtils {

    private fun file(name: String) = File(App.appContext.getExternalFilesDir(null), name)

    fun writeLines(name: String, lines: List<String>, append: Boolean) {
        // Every line gets a trailing newline, so ["a", "b"] becomes a, newline, b, newline. An
        // empty list appends nothing, or empties the file when append is false.
        val text = lines.joinToString("") { it + "\n" }
        if (append) file(name).appendText(text) else file(name).writeText(text)
    }

    /** The file's text, or null when there is no such file. */
    fun readText(name: String): String? = file(name).takeIf { it.exists() }?.readText()

    /**
     * A path to read the content behind the uri from: the file itself for a file uri, otherwise a
     * copy in the cache directory. Null without a uri or when it cannot be read.
     */
    fun getPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // Each call makes a new file named by the current time, always ending in .jpg whatever the
        // content is.
        val copy = File(context.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        return copy.path
    }

    fun clean(dir: String) = FileCleaner.clean(dir)

    object FileCleaner {
        /** Deletes everything inside the directory and keeps the directory. */
        fun clean(dir: String) {
            // listFiles is null for a missing path or a plain file, and then nothing is deleted.
            File(dir).listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
