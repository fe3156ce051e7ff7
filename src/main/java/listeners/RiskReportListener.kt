package listeners

/** Receives the countdown text of a CountdownTextTimer. */
interface RiskReportListener {
    fun onTimerTextUpdate(text: String, position: Int)
}
