/*
 * A spinner adapter whose dropdown rows highlight the entry the fragment's binding.spinner has
 * selected. It compares positions each time a row is built.
 */
package app.preview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import app.belravex.AppResources
import com.norvatra.vcardiasdk.ui.preview.PreviewFragment

class HighlightingSpinnerAdapter(@JvmField val context: Context, val fragment: PreviewFragment,
                                 resource: Int,
                                 textViewResourceId: Int,
                                 objects: Array<out String>
) : ArrayAdapter<Any>(context, resource, textViewResourceId, objects) {
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The superclass fills in the text for this position, and only the background is changed
        // here.
        val view = super.getDropDownView(position, convertView, parent)
        // Highlight the entry that is currently selected in the spinner
        view.background = if (position == fragment.binding.spinner.selectedItemPosition) {
            ContextCompat.getDrawable(context, AppResources.selectedItemBackground)
        } else {
            // The background has to be cleared because convertView rows are reused, and a row
            // highlighted earlier would otherwise keep the drawable.
            null
        }
        return view
    }
}
