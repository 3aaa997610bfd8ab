/*
 * Extension that passes a drawable through DrawableCompat.wrap and tints the result with the given
 * color.
 */
package app.ui.drawable

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.wrapAndTint(@ColorInt color: Int): Drawable {
    return DrawableCompat.wrap(this).apply { DrawableCompat.setTint(this, color) }
}
