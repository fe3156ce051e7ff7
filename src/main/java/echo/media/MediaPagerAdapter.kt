/*
 * Supplies a ViewPager2 with one fragment per EchoMediaData. setMediaItems stores the list, counts
 * "Video" and "Image" entries for getCountSummary and refreshes every page. Entries of any other
 * type count as neither and get an empty Fragment. Before setMediaItems runs, the adapter has zero
 * items and the summary reads "null images, null videos".
 */
package echo.media

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norvatra.clinics.doctor.bean.EchoMediaData

class MediaPagerAdapter(fm: AppCompatActivity) : FragmentStateAdapter(fm) {
    private var mediaList: List<EchoMediaData>? = null
    private var videoCount: Int? = null
    private var imageCount: Int? = null

    fun setMediaItems(data: List<EchoMediaData>) {
        mediaList = data
        var videos = 0
        var images = 0
        for (media in data) {
            // Matching is exact and case-sensitive.
            if (media.mediaType == "Video") {
                videos += 1
            } else if (media.mediaType == "Image") {
                images += 1
            }
        }
        videoCount = videos
        imageCount = images
        notifyDataSetChanged()
    }

    fun getCountSummary() : String {
        // With 3 images and 1 video this gives "3 images, 1 videos".
        return "$imageCount images, $videoCount videos"
    }

    override fun createFragment(position: Int): Fragment {
        val media = mediaList?.get(position)
        // A fresh fragment is built on each call, and the media reaches it through its arguments.
        return when (media?.mediaType) {
            "Video" -> VideoMediaFragment.newInstance(media)
            "Image" -> ImageMediaFragment.newInstance(media)
            else -> Fragment()
        }
    }

    override fun getItemCount(): Int {
        return if (null != mediaList) mediaList!!.size else 0
    }
}
