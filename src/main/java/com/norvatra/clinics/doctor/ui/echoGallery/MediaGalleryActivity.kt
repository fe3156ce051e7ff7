/*
 * Shows a gallery of echo media, images and MP4 videos, passed in through the launching intent,
 * with a horizontal thumbnail strip for picking items. onCreate reads the list, start index and
 * echo id, builds the player and strip, then shows the start item through onMediaSelected, which
 * loads either an image with Picasso or a looping video with ExoPlayer. The share button shares a
 * locally stored file or downloads it first through ShareFileCallback. In landscape a background
 * thread counts secondsUntilHide down and slides the strip away, while touches and scrolls reset
 * the count and slide it back.
 */
package com.norvatra.clinics.doctor.ui.echoGallery

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ecg3.SessionAwareActivity
import app.gallery.MediaThumbnailAdapter
import app.prefs.SessionPrefs
import app.resources.ViewIds
import app.support.ThemeApplier
import app.support.triggerBackPress
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.application.BelraVexApplication
import com.norvatra.clinics.doctor.bean.EchoMediaData
import com.norvatra.clinics.doctor.bean.EchoMediaType
import com.norvatra.clinics.doctor.bean.ShareEcgData
import com.norvatra.clinics.doctor.network.CallBack
import com.norvatra.clinics.doctor.network.NetworkClient
import com.norvatra.clinics.doctor.utils.Utils
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream

class MediaGalleryActivity : SessionAwareActivity(), MediaThumbnailAdapter.OnMediaSelectedListener {

    /**
     * Created in setupPlayer and released and nulled in onDestroy; every use goes through a null
     * check, so calls made after release do nothing.
     */
    private var player: ExoPlayer? = null


    private var echoId: String? = null
    /**
     * True while a hide-timer thread is counting; revealThumbnails checks it so that a new timer
     * thread is started only when none is marked running.
     */
    @Volatile
    private var timerRunning: Boolean = false
    private var mediaList: ArrayList<EchoMediaData>? = null
    private var adapter: MediaThumbnailAdapter? = null
    /**
     * Index into mediaList of the item on screen; the share button uses it to pick what to share.
     */
    private var currentPosition = 0

    @Volatile
    private var secondsUntilHide = 2
    /**
     * Scrolling the strip restarts the countdown, so the strip stays up while the user browses it.
     */
    private var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            secondsUntilHide = 2
        }
    }

    /**
     * Touches on the image, the player view or the root bring the strip back; returning true
     * consumes the touch.
     */
    private fun setupListeners() {
        findViewById<RecyclerView>(ViewIds.mediaThumbnails).addOnScrollListener(scrollListener)
        findViewById<ImageView>(ViewIds.mediaImage).setOnTouchListener { _, _ ->
            revealThumbnails()
            true
        }
        findViewById<PlayerView>(ViewIds.mediaPlayerView).setOnTouchListener { _, _ ->
            revealThumbnails()
            true
        }
        findViewById<ConstraintLayout>(ViewIds.galleryRoot).setOnTouchListener { _, _ ->
            revealThumbnails()
            true
        }
    }

    /**
     * Auto-hide and touch-to-reveal are set up only in landscape; in portrait the strip simply
     * stays shown.
     */
    private fun applyOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startHideTimer()
            setupListeners()
        }
    }

    /**
     * The string parameter is the remote URL. If a local copy exists it is shared at once;
     * otherwise the same local file from Utils.getEchoFile is handed to ShareFileCallback as the
     * download target. The share button is swapped for a spinner first, and each outcome path
     * restores it.
     */
    private fun loadMedia(string: String?, echoMediaType: EchoMediaType, pos: Int) {
        showDownloadProgress()
        val shareableAbsolutePath: String?
        val file = Utils.echoFileExists(pos, echoMediaType, this, echoId)
        if (file) {
            val echoFile = Utils.getEchoFile(echoMediaType, pos, this, echoId)
            shareableAbsolutePath = echoFile?.absolutePath
            showDownloadButton()
            Utils.shareFile(shareableAbsolutePath, this)
            // Set once the share has been started; onResume clears it again.
            BelraVexApplication.setDownloading(true)

        } else {
            val echoFile = Utils.getEchoFile(echoMediaType, pos, this, echoId)
            NetworkClient.getMethod(this, ShareFileCallback(echoFile, this), string, SessionPrefs.instance.getUser(), String::class.java)
        }
    }

    /**
     * Holds the target file and the activity. On success the response is taken as ShareEcgData and
     * its bytes are written to the file before sharing; a failure response or a write exception
     * restores the share button and shows a toast.
     */
    class ShareFileCallback : CallBack {

        private val file: File?
        private val activity: MediaGalleryActivity

        constructor(file: File?, activity: MediaGalleryActivity) {
            this.file = file
            this.activity = activity
        }

        override fun failureResponse(jsonResponse: String, errorCode: Int, requestType: Int) {
            activity.showDownloadButton()
            Toast.makeText(activity, "Something went wrong while sharing content", Toast.LENGTH_SHORT).show()
        }

        override fun <T : Any> successResponse(res: T?, statusCode: Int, requestType: Int) {
            val ecgData = res as ShareEcgData
            try {
                // use closes the stream even if write throws; FileOutputStream replaces any
                // existing content of the file.
                FileOutputStream(file).use { outputStream ->
                    outputStream.write(ecgData.data)
                }

                val shareableAbsolutePath = file?.absolutePath
                activity.showDownloadButton()
                Utils.shareFile(shareableAbsolutePath, activity)
                BelraVexApplication.setDownloading(true)

            } catch (e: Exception) {
                Log.d("Error", "" + e.localizedMessage)
                activity.showDownloadButton()
                Toast.makeText(activity, "Something went wrong while sharing content", Toast.LENGTH_SHORT).show()

            }


        }

    }

    /**
     * The MIME type is set to MP4 explicitly, so the player does not have to infer the container
     * from the URL; REPEAT_MODE_ONE loops the clip.
     */
    private fun playVideo(url: String) {
        val videoUri = Uri.parse(url)
        val mediaItem: MediaItem = MediaItem.Builder()
            .setUri(videoUri)
            .setMimeType(MimeTypes.APPLICATION_MP4)
            .build()
        player?.setMediaItem(mediaItem)
        player?.repeatMode = Player.REPEAT_MODE_ONE
        startPlayback()
    }


    private fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
        }
    }

    /**
     * Rewinds to position 0 of the first window before prepare, so each newly selected video
     * starts from its beginning.
     */
    private fun startPlayback() {
        if (player != null) {
            player!!.playWhenReady = true
            player!!.seekTo(0, 0L)
            player!!.prepare()
        }
    }

    /**
     * The strip is highlighted and scrolled only for positions above 0; position 0 leaves it at
     * its initial scroll. The item is then shown by calling onMediaSelected directly, as a
     * thumbnail tap would.
     */
    private fun showItem(position: Int) {
        if (position > 0) {
            adapter?.selectPosition(position)
            findViewById<RecyclerView>(ViewIds.mediaThumbnails)?.scrollToPosition(position)
        }
        val echoMedia = mediaList?.get(position)
        if (echoMedia != null) {
            onMediaSelected(position, echoMedia)
        }
    }

    // Counts secondsUntilHide down in the background, then slides the thumbnail strip away.
    private fun startHideTimer() {
        timerRunning = true
        Thread {
            try {
                // Each sleep uses the current count: from 2 it sleeps 2 s and drops to 1, then
                // sleeps 1 s and drops to 0, 3 s in all. A reset to 2 during a sleep makes the
                // loop run again, extending the time.
                while (secondsUntilHide > 0) {
                    Thread.sleep((secondsUntilHide * 1000).toLong())
                    secondsUntilHide--
                }
            } catch (e: InterruptedException) {
                // An interrupt ends the countdown early; the strip is still hidden afterwards.
                timerRunning = false
            }
            timerRunning = false
            // Views and animations are touched only on the UI thread. The strip is visible during
            // the slide-down and set INVISIBLE when it ends, which keeps its layout space.
            runOnUiThread {
                val bottomDown =
                    AnimationUtils.loadAnimation(this@MediaGalleryActivity, R.anim.bottom_down)
                if (findViewById<RecyclerView>(ViewIds.mediaThumbnails) != null) findViewById<RecyclerView>(ViewIds.mediaThumbnails).startAnimation(
                    bottomDown
                )
                if (findViewById<RecyclerView>(ViewIds.mediaThumbnails) != null) findViewById<RecyclerView>(ViewIds.mediaThumbnails).visibility =
                    View.VISIBLE
                bottomDown.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<RecyclerView>(ViewIds.mediaThumbnails).visibility = View.INVISIBLE
                        timerRunning = false
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }.start()
    }

    /**
     * Taps in the adapter come back through onMediaSelected; applying the orientation last starts
     * the hide timer in landscape once the strip exists.
     */
    private fun setupRecycler() {
        findViewById<RecyclerView>(ViewIds.mediaThumbnails).layoutManager =
            LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        adapter = MediaThumbnailAdapter(this, mediaList)
        findViewById<RecyclerView>(ViewIds.mediaThumbnails).setAdapter(adapter)
        adapter?.setOnMediaSelectedListener(this)
        applyOrientation(resources.configuration.orientation)
    }

    /**
     * The controller is turned off so that touches on the player view reach the reveal listener;
     * the player listener shows the videoLoader spinner only while buffering.
     */
    @OptIn(UnstableApi::class)
    private fun setupPlayer() {
        player = ExoPlayer.Builder(this).build()
        val playerView: PlayerView = findViewById(ViewIds.mediaPlayerView)
        playerView.setControllerAutoShow(false)
        playerView.useController = false
        playerView.player = player!!
        player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                val progressBar = findViewById<ProgressBar>(ViewIds.videoLoader)
                when (playbackState) {
                    Player.STATE_BUFFERING -> progressBar.visibility = View.VISIBLE
                    else -> progressBar.visibility = View.INVISIBLE
                }
            }

        })
    }

    /**
     * Animates only when the strip is not already visible: it stays INVISIBLE during the slide-up
     * and is made VISIBLE when the animation ends. The countdown is then reset, and a timer
     * started if none is running.
     */
    private fun revealThumbnails() {
        if (findViewById<RecyclerView>(ViewIds.mediaThumbnails).visibility != View.VISIBLE) {
            val bottomUp =
                AnimationUtils.loadAnimation(this@MediaGalleryActivity, R.anim.bottom_up)
            if (findViewById<RecyclerView>(ViewIds.mediaThumbnails) != null) findViewById<RecyclerView>(ViewIds.mediaThumbnails).startAnimation(
                bottomUp
            )
            if (findViewById<RecyclerView>(ViewIds.mediaThumbnails) != null) findViewById<RecyclerView>(ViewIds.mediaThumbnails).visibility =
                View.INVISIBLE
            bottomUp.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<RecyclerView>(ViewIds.mediaThumbnails).visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        secondsUntilHide = 2
        if (!timerRunning) {
            startHideTimer()
        }
    }

    /**
     * The spinner replaces the button only when the button is visible; hiding the button also
     * blocks further share taps until showDownloadButton runs.
     */
    private fun showDownloadProgress() {
        val createNewDir = findViewById<ImageButton>(ViewIds.shareButton)
        if (createNewDir.visibility == View.VISIBLE) {
            createNewDir.visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.shareProgress).visibility = View.VISIBLE
        }
    }

    /**
     * Public so ShareFileCallback can restore the button from its response paths.
     */
    fun showDownloadButton() {
        findViewById<ImageButton>(ViewIds.shareButton).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.shareProgress).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The start index defaults to 0; echoId is passed to the Utils file calls to locate the
        // local copy. A missing or empty list shows a toast and finishes before any layout is set.
        mediaList = intent.getParcelableArrayListExtra<EchoMediaData>("KEY_ECHO_MEDIA")
        currentPosition = intent.getIntExtra("media_pager_pos", 0)
        echoId = intent.getStringExtra("echo_id");

        if (mediaList.isNullOrEmpty()) {
            Utils.showToast(getString(R.string.text_no_echo_media))
            finish()
            return
        }

        ThemeApplier.applyTheme(this)

        setContentView(R.layout.activity_media_gallery)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))


        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            this@MediaGalleryActivity.triggerBackPress()
        }

        findViewById<ImageButton>(ViewIds.shareButton).setOnClickListener {
            val echoMediaData = mediaList?.get(currentPosition)
            // The media type is matched exactly against "Video" and "Image"; any other value makes
            // the tap do nothing.
            when (echoMediaData?.mediaType) {
                "Video" -> loadMedia(string = echoMediaData?.videoUrl, echoMediaType = EchoMediaType.MP4, pos = currentPosition)
                "Image" -> loadMedia(echoMediaData?.imageUrl, echoMediaType = EchoMediaType.PNG, currentPosition)
            }

        }
        // The player must exist before showItem, because playVideo calls it through a null check
        // and would otherwise silently not play; the adapter must exist for selectPosition.
        setupPlayer()
        setupRecycler()

        showItem(currentPosition)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        // Released before super.onDestroy and set to null, so any later player call is skipped.
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag set when sharing began, once the activity is back in front.
        BelraVexApplication.setDownloading(false)

    }

    /**
     * Both views and the spinner are hidden first, then only the one matching the item is shown. A
     * video with an empty URL falls through to the image check, which also fails, leaving nothing
     * visible.
     */
    override fun onMediaSelected(position: Int, data: EchoMediaData?) {
        pausePlayer()
        currentPosition = position
        findViewById<ImageView>(ViewIds.mediaImage).visibility = View.INVISIBLE
        val playerView = findViewById<PlayerView>(ViewIds.mediaPlayerView)
        playerView.visibility = View.INVISIBLE
        findViewById<ProgressBar>(ViewIds.videoLoader).visibility = View.INVISIBLE
        if (data != null) {
            findViewById<TextView>(ViewIds.mediaFileName).text = data.fileName
            // Case-sensitive comparison: "video" would not match.
            if (data.mediaType.equals("Video", ignoreCase = false)) {
                if (!data.videoUrl.isNullOrEmpty()) {
                    data.videoUrl?.let { playVideo(it) }
                    playerView.visibility = View.VISIBLE
                    secondsUntilHide = 2
                    return
                }
            }

            if (data.mediaType.equals("Image", ignoreCase = false)) {
                if (!data.imageUrl.isNullOrEmpty()) {
                    Picasso.with(this)
                        .load(data.imageUrl)
                        .into(findViewById<ImageView>(ViewIds.mediaImage))
                    findViewById<ImageView>(ViewIds.mediaImage).visibility = View.VISIBLE;
                }
            }
        }

        // Reached for images and for items that could not be shown; the video path returns early
        // after its own reset.
        secondsUntilHide = 2
    }

}
