/*
 * Picks a background drawable for a lead label from three inputs: where the label's text first
 * appears in AppState.leads, whether the label is selected and whether it is highlighted. Data
 * binding calls bindSelectionState with all three bound values. AppState.leads is read at each
 * call, so the result follows the list's current order.
 */
package app.lead.selection

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import app.R

/**
 * Binding adapters that style lead labels by their position in AppState.leads.
 */
object SelectionBindings {

    @JvmStatic
    @BindingAdapter("bind:setSelection", "bind:isHighLighted", "android:text")
    fun bindSelectionState(
        view: TextView,
        selected: Boolean,
        isHighLighted: Boolean,
        text: String,
    ) {
        // Because this adapter takes over android:text, the text appears only if it is set here.
        view.text = text
        // Matches entries by label, so the first entry whose label equals the text decides the
        // position. With no match, the background is left unchanged.
        val leadNamesList = AppState.leads.filter { it.label == text }

        leadNamesList.takeIf { !it.isNullOrEmpty() }?.let {
            val index = AppState.leads.indexOf(it.first())
            if (index != -1) {
                // Positions 0, 3, 8 and 11 each get their own shape family, and the other
                // positions from 1 to 10 share the section style. Within a family, selected
                // chooses the selected or unselected drawable, then isHighLighted chooses enable
                // or disabled. For example, text matching the fourth entry gives index 3, and with
                // selected true and isHighLighted false the result is
                // independent_text_view_style_selected_disabled. Any index of 12 or more clears
                // the background.
                view.background = when (index) {
                    0 -> {
                        if (selected) ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.rounded_shape_selected_enable
                            else R.drawable.rounded_shape_selected_disabled
                        )
                        else ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.rounded_shape_unselected_enable
                            else R.drawable.rounded_shape_unselected_disabled
                        )
                    }

                    3 -> {
                        if (selected) ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.independent_text_view_style_selected_enable
                            else R.drawable.independent_text_view_style_selected_disabled
                        )
                        else ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.independent_text_view_style_unselected_enable
                            else R.drawable.independent_text_view_style_unselected_disabled
                        )
                    }

                    8 -> {
                        if (selected) ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.rect_shape_selected_enable
                            else R.drawable.rect_shape_selected_disabled
                        )
                        else ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.rect_shape_unselected_enable
                            else R.drawable.rect_shape_unselected_disabled
                        )
                    }

                    11 -> {
                        if (selected) ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.end_text_view_style_selected_enable
                            else R.drawable.end_text_view_style_selected_disabled
                        )
                        else ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.end_text_view_style_unselected_enable
                            else R.drawable.end_text_view_style_unselected_disabled
                        )
                    }

                    1, 2, 4, 5, 6, 7, 9, 10 -> {
                        if (selected) ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.section_text_view_style_selected_enable
                            else R.drawable.section_text_view_style_selected_disabled
                        )
                        else ContextCompat.getDrawable(
                            view.context, if (isHighLighted) R.drawable.section_text_view_style_unselected_enable
                            else R.drawable.section_text_view_style_unselected_disabled
                        )
                    }

                    else -> null
                }
            }
        }
    }
}
