/*
 * Plays short beeps through a ToneGenerator on the music stream, at a volume derived from the ring
 * stream. The constructor sets the volume and creates the generator; each volume-change broadcast
 * recomputes the volume and replaces the generator, so later beeps follow the new level.
 */
package app.ecg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator

class VolumeBeeper(context: Context?) : BroadcastReceiver() {
    val audioManager: AudioManager?
    var volume: Int = 0
    var toneGenerator: ToneGenerator? = null

    init {
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioManager?.let {
            // Tone volume is the ring volume times 14, so ring volume 5 gives 70; with no audio
            // manager it stays 0.
            volume = (audioManager?.getStreamVolume(AudioManager.STREAM_RING)?.times(14)
                ?: volume)
        }
        if (toneGenerator == null)
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, volume)
    }

    /**
     * Each beep lasts 100 ms and is skipped when no generator exists.
     */
    fun playLowBeep() {
        toneGenerator?.startTone(ToneGenerator.TONE_DTMF_0, 100)
    }

    fun playHighBeep() {
        toneGenerator?.startTone(89, 100)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
            audioManager?.let {
                volume = (audioManager?.getStreamVolume(AudioManager.STREAM_RING)?.times(14)
                    ?: volume)
            }
            // A ToneGenerator's volume is fixed when it is built, so the old one is released and a
            // new one is created.
            toneGenerator?.release()
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, volume)
        }
    }
}
