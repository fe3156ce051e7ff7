/*
 * Keeps the media pager's arrows in step with the selected page. Each selected position is written
 * into the IntRef that setupMediaPager's arrow handlers step from.
 */
package com.norvatra.clinics.doctor.ui.echo

import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.resources.ViewIds
import kotlin.jvm.internal.Ref

class EchoMediaPageChangeListener(
    private val currentItemPosition: Ref.IntRef,
    private val activity: EchoDetailsActivity,
    private val mediaCount: Int
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        currentItemPosition.element = position;
        with(activity.findViewCached(ViewIds.layoutMedia)) {
            // With mediaCount 3, page 0 hides previous, page 2 hides next and page 1 shows both;
            // INVISIBLE keeps their layout space.
            findViewById<ImageView>(ViewIds.ivPrevious).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            findViewById<ImageView>(ViewIds.ivNext).visibility = if (position < mediaCount - 1) View.VISIBLE else View.INVISIBLE
        }
    }
}
