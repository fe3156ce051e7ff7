/*
 * Supplies two settings tabs to a ViewPager: position 0 is ConnectivityFragment titled
 * Connectivity, and 1 is PrinterSettingsFragment titled Printer Settings.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import connectivity.ConnectivityFragment
import connectivity.PrinterSettingsFragment

class SettingsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount() = pages.size

    /**
     * The !! throws for any position other than 0 or 1; getCount keeps the pager within them.
     */
    override fun getItem(position: Int) = pages[position]!!.fragment

    override fun getPageTitle(position: Int) = pages[position]!!.title

    data class FragmentDetail(val fragment: Fragment, val title: String)

    private val pages = mapOf(
        0 to FragmentDetail(
            ConnectivityFragment.newInstance(),
            "Connectivity"
        ),
        1 to FragmentDetail(
            PrinterSettingsFragment.newInstance(),
            "Printer Settings"
        )
    )
}
