// Stand-in for the image-loading library the app wraps as imageloader.ImageLoader (a Picasso-like
// loader, not served by the registry): loads a file or a URL into an ImageView.
package imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.File
import java.net.URL

enum class DiskCacheStrategy { NO_CACHE, NO_STORE }

interface RequestCallback {
    fun onSuccess()
    fun onError()
}

class ImageLoader private constructor(private val context: Context) {

    class Request internal constructor(private val file: File?, private val url: String?) {
        private var placeholder: Drawable? = null

        fun placeholder(drawable: Drawable?): Request = apply { placeholder = drawable }

        /** Nothing is cached here, so the policy changes nothing. */
        fun memoryPolicy(vararg policies: DiskCacheStrategy): Request = this

        fun into(view: ImageView) = intoWithCallback(view, null)

        fun intoWithCallback(view: ImageView, callback: RequestCallback?) {
            placeholder?.let { view.setImageDrawable(it) }
            val main = Handler(Looper.getMainLooper())
            Thread {
                val bitmap: Bitmap? = try {
                    if (file != null) BitmapFactory.decodeFile(file.absolutePath)
                    else URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    null
                }
                main.post {
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap)
                        callback?.onSuccess()
                    } else {
                        callback?.onError()
                    }
                }
            }.start()
        }
    }

    fun loadFile(file: File) = Request(file, null)

    fun loadUrl(url: String?) = Request(null, url)

    companion object {
        fun with(context: Context) = ImageLoader(context)
    }
}
