/*
 * Helpers that the key screen tests share. until is the wait that the others build on. It steps
 * the main looper and its clock and stops only when the value is present and LockUtils has no job
 * running, so nothing is read while a lock command is still in flight. Screens are started from
 * the intents that earlier screens recorded on their shadows; next takes the recorded intent and
 * builds the activity. rows lays a list out at a fixed size so that its row views exist to read
 * and tap.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.lock.LockUtils
import app.lock.adapter.LockFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obtetec.smartlock.R
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.Screens.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * What the key screen tests share: starting the screens as the app does, running the main looper
 * with its clock while a lock job runs, and reading and tapping what a screen shows.
 */
object KeyScreens {

    /** The user manager as the home screen's lock card ("用户管理") starts it; the user has that one lock. */
    fun userManager(): UserManagerActivity {
        // Builds a fresh home screen every time, so each call shows the server's locks as they are
        // now.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cards = home.supportFragmentManager.fragments.filterIsInstance<LockFragment>().single()
                .requireView().findViewById<RecyclerView>(R.id.lock_recycler_view)
        // Waits until the home list shows exactly one card. singleOrNull returns null while there
        // are none or several, so it keeps waiting.
        until { rows(cards).singleOrNull() }.click(R.id.home_ll_user_manager)
        // The card starts the user manager from the application context, so the intent is read
        // from the Application's shadow.
        return next(RuntimeEnvironment.getApplication(), UserManagerActivity::class.java)
    }

    /** Starts the screen an activity (or the app context) asked for, as Android would. */
    fun <A : Activity> next(from: Context, type: Class<A>): A {
        // Reads the queue of the Activity or Application shadow, depending on what from is, and
        // waits until an intent has been recorded.
        val intent = TestHost.waitFor { if (from is Activity) shadowOf(from).nextStartedActivity else shadowOf(from as Application).nextStartedActivity }
        // If the wrong screen was started, fails with the component that was actually started.
        check(intent.component!!.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The result an activity finished with, handed to the one that asked for it. */
    fun returnResult(from: Activity, to: Activity) {
        // Waits until from has finished and no lock job is running, so its result is final.
        until { from.isFinishing }
        // Pops the request that to started for a result. The result is then delivered against that
        // request's intent.
        val started = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /** Runs the main looper, its clock stepMs a round, until the value is non-null and not false and LockUtils is idle. */
    fun <T> until(stepMs: Long = 5, value: () -> T?): T =
        waitFor(stepMs) { value()?.takeIf { it != false && !LockUtils.getInstance().isActive } }

    /**
     * showedToast returns false until that exact text has been shown, so until keeps waiting.
     */
    fun toast(text: String) = until { ShadowToast.showedToast(text) }

    fun showing(view: View) = TestHost.texts(view)

    /** The fragment on a tab of the user manager, shown. */
    fun <F : Fragment> tab(activity: UserManagerActivity, position: Int, type: Class<F>): F {
        activity.findViewById<ViewPager>(R.id.user_manager_view_pager).currentItem = position
        // Waits until the tab's fragment of this type is resumed, since the pager creates it only
        // after the tab changes.
        return until { activity.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull()?.takeIf { it.isResumed } }
    }

    /** The rows a list shows, laid out. */
    fun rows(list: RecyclerView): List<View> {
        // Measures the list at exactly 1080 by 1920 so it creates row views. Only the rows that
        // fit are returned, not every item in the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // These are the attached child views, in screen order.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun rows(root: View, listId: Int) = rows(root.findViewById(listId))

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Confirms the dialog on screen. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** Picks an item of the action-bar menu. */
    fun menu(activity: Activity, text: String) {
        activity.click(R.id.iv_actionbar_right)
        // The menu opens as the application's latest popup window, and its items sit under
        // popup_menu_parent.
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
                .findViewById<ViewGroup>(R.id.popup_menu_parent)
        (0 until items.childCount).map { items.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.popup_menu_tv).text == text }.performClick()
    }
}
