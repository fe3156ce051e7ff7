/*
 * Supplies the three tab pages of an echo case. The titles array sets the page count, and its
 * order must match the positions in getItem.
 */
package pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norvatra.clinics.doctor.R
import echo.vitals.EchoVitalsFragment
import measurements.MeasurementsFragment
import observations.ObservationsFragment

/** The three tabs of an echo case: details and vitals, measurements, observations. */
class EchoDetailsPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = intArrayOf(R.string.tab_echo_details, R.string.tab_echo_measurements, R.string.tab_echo_observations)

    override fun getCount(): Int = titles.size

    /**
     * Any position other than 0 or 1 gives the observations page.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> EchoVitalsFragment()
        1 -> MeasurementsFragment()
        else -> ObservationsFragment()
    }

    /**
     * Looks up the string resource at the same position, so a position outside 0 to 2 throws.
     */
    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])
}
