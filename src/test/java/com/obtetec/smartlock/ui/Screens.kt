/*
 * Kotlin helpers for screen tests that need time to pass. waitFor advances the main looper's clock
 * each round, so delayed work fires. list, row and shows read RecyclerView rows and visibility.
 */
package com.obtetec.smartlock.ui

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * What the screen tests need beyond TestHost: waiting while the main looper's clock moves on (the
 * lock jobs, the presenters' delays and the list layout run on it), and a list's rows.
 */
object Screens {

    /** Runs the main looper, its clock 10 ms a round, until until gives a non-null, non-false value; fails after 20 s. */
    fun <T> waitFor(stepMs: Long = 10, until: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // Advancing by stepMs runs everything due within it. For example, a post delayed 500
            // ms fires after 50 rounds at the default step, or after 500 rounds with waitFor(1).
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            val value = until()
            if (value != null && value != false) return value
            Thread.sleep(2)
        }
        throw AssertionError("timed out")
    }

    /** Waits for a toast with this text. */
    fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    fun Activity.list(id: Int): RecyclerView = findViewById(id)

    /**
     * findViewHolderForAdapterPosition gives null until that position has been laid out, so this
     * waits rather than failing at once.
     */
    fun RecyclerView.row(position: Int): View = waitFor { findViewHolderForAdapterPosition(position) }.itemView

    /**
     * Only the view's own flag is checked, so a visible view inside a gone parent still counts as
     * shown.
     */
    fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
}
