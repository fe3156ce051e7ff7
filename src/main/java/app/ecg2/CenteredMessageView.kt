/*
 * Builds a text view set up from resource lookups: it fills a RelativeLayout parent, sets its text
 * size, colour, message text and font, and centres the text.
 */
package app.ecg2

import android.content.Context
import android.util.TypedValue
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.belravex.ColorResources
import app.belravex.DimenResources
import app.belravex.FontResources
import app.belravex.StringRes

class CenteredMessageView(context: Context) : AppCompatTextView(context) {
    init {
        // These params only take effect when the parent is a RelativeLayout.
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The dimension is already in pixels, so COMPLEX_UNIT_PX avoids a second density scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenResources.messageTextSize))
        setTextColor(ContextCompat.getColor(context, ColorResources.messageText))
        text = context.getString(StringRes.message)
        typeface = ResourcesCompat.getFont(context, FontResources.messageFont)

        gravity = android.view.Gravity.CENTER // Ensure text is centered
    }
}
