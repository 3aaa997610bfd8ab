/*
 * Logs Glide load results through LogUtils: a successful load is written as two debug lines with
 * the model, data source and first-resource flag, and a failure as one error line with the
 * exception attached. Both callbacks return false, so Glide still applies the resource or error to
 * the target itself.
 */
package app.image.listener

import app.util.LogUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.Locale

class GlideLoggingListener<R : Any> : RequestListener<R> {
    override fun onResourceReady(resource: R,
            model: Any,
            target: Target<R>,
            dataSource: DataSource,
            isFirstResource: Boolean,
    ): Boolean {
        LogUtils.debug("Glide", String.format(Locale.ROOT, "onResourceReady(%s)", model))
        LogUtils.debug("Glide", String.format(Locale.ROOT,
                "onResourceReady(%s, %s)", dataSource, isFirstResource))
        return false
    }

    override fun onLoadFailed(e: GlideException?,
            model: Any?,
            target: Target<R>,
            isFirstResource: Boolean,
    ): Boolean {

        // The exception appears in the formatted message and is also passed separately as the last
        // argument.
        LogUtils.error("Glide", String.format(Locale.ROOT,
                "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e)
        return false
    }
}
