package jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Small look-ups on the screens of the login, registration and contacts flows (test side only). */
object LoginScreens {

    /** Runs what is due on the main looper, frames (data-binding rebinds) included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun views(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Texts of the snackbars now shown anywhere in the activity. */
    fun snackbars(activity: Activity): List<String> =
        views(activity.window.decorView)
            .filter { it.id == com.google.android.material.R.id.snackbar_text }
            .map { (it as TextView).text.toString() }

    fun navHost(activity: FragmentActivity, hostId: Int): NavHostFragment =
        activity.supportFragmentManager.findFragmentById(hostId) as NavHostFragment

    fun destination(activity: FragmentActivity, hostId: Int): Int? =
        navHost(activity, hostId).navController.currentDestination?.id

    /** The fragment of the current destination. */
    fun current(activity: FragmentActivity, hostId: Int): Fragment =
        navHost(activity, hostId).childFragmentManager.fragments.last()

    /** Lays the list out so that its rows exist as views. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST)
        )
        list.layout(0, 0, 1080, list.measuredHeight.coerceAtLeast(4000))
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().map { it.text.toString() }
}
