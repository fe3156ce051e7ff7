/*
 * Plays one MP4 video from EchoMediaData on a loop, with no on-screen controls. onViewCreated
 * builds an ExoPlayer, attaches it to the PlayerView and prepares the item. onResume then starts
 * playback from the beginning and onPause stops it, so the video restarts each time the page comes
 * back. The fragment lifecycle runs onViewCreated before onResume, so the player exists when
 * playback first starts. A player listener shows the buffering spinner only while buffering, and
 * onDestroy releases the player.
 */
package echo.media

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.OptIn
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.EchoMediaData

class VideoMediaFragment : Fragment() {

    /**
     * Stays null when there is no video URL or no activity, and then pausing and resuming do
     * nothing.
     */
    private var player: ExoPlayer? = null
    // Read from the arguments, so a page that the system recreates still has its media.
    private val mediaData: EchoMediaData? get() = arguments?.getParcelable("mediaData")
    private fun pausePlayback() {
        player?.playWhenReady = false
    }

    private fun resumePlayback() {
        player?.let {
            it.playWhenReady = true
            // Seeks to item 0 at position 0, so playback restarts rather than continuing.
            it.seekTo(0, 0)
        }
    }

    @OptIn(UnstableApi::class)
    private fun preparePlayer() {
        // Returns before building a player when no video URL is present.
        val url = mediaData?.videoUrl ?: return
        player = activity?.let { ExoPlayer.Builder(it.baseContext).build() }
        val uri = Uri.parse(url)
        val mediaItem =
                MediaItem.Builder()
                        .setUri(uri)
                        .setMimeType(MimeTypes.APPLICATION_MP4)
                        .build()

        val playerView = requireView().findViewById<PlayerView>(ViewIds.mediaPlayerView)
        playerView.player = player
        playerView.controllerAutoShow = false
        // Controls are turned off, so playback is driven only by onResume and onPause.
        playerView.useController = false
        player?.let {
            // REPEAT_MODE_ONE loops the single item without end.
            it.repeatMode = Player.REPEAT_MODE_ONE
            it.setMediaItem(mediaItem)
            it.prepare()

            it.addListener(object : Player.Listener {

                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    val loader = requireView().findViewById<ProgressBar>(ViewIds.bufferingProgress)
                    // INVISIBLE keeps the spinner's space in the layout, so nothing shifts when it
                    // hides.
                    loader.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.INVISIBLE
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_video_media, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preparePlayer()
    }
    // Free resources
    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(echoMediaData: EchoMediaData): VideoMediaFragment {
            val fragment = VideoMediaFragment()
            fragment.arguments = Bundle().apply { putParcelable("mediaData", echoMediaData) }
            return fragment
        }
    }
}
