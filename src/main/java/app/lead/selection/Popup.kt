/*
 * Shows a focusable drop-down popup with info text, anchored to the receiving view, at the given
 * width and content height. It returns the window so the caller can dismiss it.
 */
package app.lead.selection

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.ui.binding.PopupInfoBinding

fun View.showInfoPopup(width: Int, info: String): PopupWindow{
val window = PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT)
val view = PopupInfoBinding.inflate(LayoutInflater.from(context))
view.info = info
window.contentView = view.root
window.isFocusable = true
window.showAsDropDown(this, 50, -20, Gravity.CENTER)
return window
}
