/*
 * Runs a countdown that reports the remaining time as text to a RiskReportListener and passes the
 * fixed displayMode with every update. Each tick sends minutes and seconds, and onFinish sends
 * "Submitting..." instead.
 */
package com.norvatra.clinics.doctor.widget

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit
import listeners.RiskReportListener

/**
 * Provides countdown timer using CountDownTimer

 */
class CountdownTextTimer(
    private val timerTextListener: RiskReportListener,
    millisInFuture: Long,
    countDownInterval: Long,
    private val displayMode: Int
) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        timerTextListener.onTimerTextUpdate("Submitting...", displayMode)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Hours are removed from the minutes and minutes from the seconds. For example, 3,725,000
        // ms (1 h 2 min 5 s) gives 62 - 60 = 2 and 3725 - 3720 = 5, so the text is "02:05" and the
        // hour is never shown.
        val timeText = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
            ),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
            )
        )
        timerTextListener.onTimerTextUpdate(timeText, displayMode)
    }

}
