package dialog

/** The troubleshooting screen's answers to its send-logs confirmation. */
interface TroubleShootListener {
    fun onSendLogs()
    fun onLogsCancelled()
}
