package logging

import android.util.Log

/** Debug logging of the graph views. */
object AppLogger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
