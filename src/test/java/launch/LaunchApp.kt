package launch

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.support.AppUpdateHelper
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.norvatra.clinics.doctor.activities.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Stub

/**
 * The README's start: builds the launcher activity of the manifest under BelraVexApplication, with the
 * clinic API stand-in running (Play's update service stood in by its fake), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        Stub.fresh()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launcher)
        val activity = controller.get()
        val helper = AppUpdateHelper(activity)
        AppUpdateHelper::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true; set(helper, FakeAppUpdateManager(activity)) }
        // Both fields are set after get() and before setup(), so the creation steps that setup()
        // runs already find the fake.
        SplashActivity::class.java.getDeclaredField("updateManager").apply { isAccessible = true; set(activity, helper) }
        controller.setup()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = ArrayList<String>()
        fun walk(v: View) {
            // isShown is false when the view or any ancestor is hidden, so a hidden subtree is
            // skipped whole.
            if (!v.isShown) return
            // Button is tested first because it is a TextView too.
            if (v is Button) shown += "[${v.text}]" else if (v is TextView && v.text.isNotBlank()) shown += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("${activity.javaClass.simpleName} (${app.javaClass.simpleName}) shows:")
        shown.forEach { println("  $it") }
        assertTrue(shown.isNotEmpty())
    }
}
