package app.timeout

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import java.util.logging.Logger
import okio.AsyncTimeout

/**
 * Async timeout that closes the given socket when it fires, so that a blocked
 * read or write on it fails.
 */
internal class SocketAsyncTimeout(private val socket: Socket) : AsyncTimeout() {
    private val logger = Logger.getLogger("okio.Okio")

    /**
     * Any underlying cause is kept, so callers always get a SocketTimeoutException that still
     * carries the original error.
     */
    override fun newTimeoutException(e: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (e != null) {
            ioe.initCause(e)
        }
        return ioe
    }

    /**
     * Closing the socket makes the blocked read or write throw. Close failures are logged, and
     * only an AssertionError that is not isAndroidGetsocknameError is rethrown.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e)
        } catch (e: AssertionError) {
            // Android's getsockname failure (a known platform bug) is only logged.
            if (e.cause == null || e.message?.contains("getsockname failed") != true) throw e
            logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e)
        }
    }
}
