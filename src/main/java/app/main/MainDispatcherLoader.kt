/*
 * Builds the main-thread coroutine dispatcher on an asynchronous Handler for the main looper. It
 * picks how to create that handler by API level. If building it throws, mainDispatcher is null
 * instead of the failure escaping.
 */
package app.main

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

// Dispatcher on the main looper's async handler, or null if it could not be created
@JvmField
internal val mainDispatcher: MainDispatcherBase? = runCatching {
    MainHandlerDispatcher(createMainHandler(Looper.getMainLooper(), true))
}.getOrElse {
    null
}

@Volatile
private var choreographer: Choreographer? = null

@VisibleForTesting
fun createMainHandler(looper: Looper, isAsync: Boolean): Handler {
    return if (isAsync) {
        // From API 28 the public Handler.createAsync factory exists, and it is called here by
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            // Below API 28 it uses the constructor that takes an async flag, and falls back to an
            // ordinary synchronous handler if that constructor is absent.
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Fallback to sync handler
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    } else {
        Handler(looper)
    }
}
