/*
 * Shows one image page for an EchoMediaData. The media is read from the fragment arguments that
 * the factory sets. onViewCreated gives its imageUrl to Picasso, which loads it into the view
 * found by ViewIds.mediaImage.
 */
package echo.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.EchoMediaData

class ImageMediaFragment : Fragment() {

    /**
     * The getter reads the arguments on every access, and nothing is cached.
     */
    private val mediaData: EchoMediaData? get() = arguments?.getParcelable("mediaData")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_image_media, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per view creation, so a recreated view loads the image again.
        Picasso.with(activity).load(mediaData?.imageUrl).into(requireView().findViewById<ImageView>(ViewIds.mediaImage))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The data goes into the arguments, so a fragment only has media when it is created
         * through this factory, and keeps it when the system recreates it.
         */
        fun newInstance(echoMediaData: EchoMediaData): ImageMediaFragment {
            val fragment = ImageMediaFragment()
            fragment.arguments = Bundle().apply { putParcelable("mediaData", echoMediaData) }
            return fragment
        }
    }
}
