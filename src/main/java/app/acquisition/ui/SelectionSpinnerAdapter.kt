/*
 * Builds spinner drop-down rows in which the row matching the selected position of the fragment's
 * menuSpinnerFirst is drawn with a dimmed list-selector background. Every other row is left with
 * no background.
 */
package app.acquisition.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.norvatra.vcardiasdk.ui.acquisition.AcquisitionFragment

class SelectionSpinnerAdapter constructor(
    val ctx: Context,
    val fragment: AcquisitionFragment,
    resource: Int,
    textViewResourceId: Int,
    objects: ArrayList<Any>
) :
    ArrayAdapter<Any>(ctx, resource, textViewResourceId, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        if (position == fragment.binding.menuSpinnerFirst.selectedItemPosition) {
            view.background = ContextCompat.getDrawable(ctx, com.norvatra.vcardiasdk.R.drawable.abc_list_selector_disabled_holo_dark)
        } else {
            // Clearing matters because ArrayAdapter reuses a passed convertView, which may keep
            // the highlight it got at an earlier position.
            view.background = null
        }
        return view
    }
}
