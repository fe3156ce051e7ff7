/*
 * View helpers: one lets a view scroll inside a scrolling parent by stopping the parent from
 * taking its touches. The other sends a back press through the activity's dispatcher.
 */
package app.support

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

fun setupScrollableView(view: View) {
    if (view is TextView) {
        val textView = view
        textView.movementMethod = ScrollingMovementMethod()
    }

    view.setOnTouchListener { v, event ->
        handleTouchIntercept(v, event)
    }
}

/**
 * Blocks parent interception on every event and lifts it on ACTION_UP. Returning false leaves the
 * event to the view's own handling.
 */
private fun handleTouchIntercept(view: View, event: MotionEvent): Boolean {
    view.parent.requestDisallowInterceptTouchEvent(true)

    val action = event.action

    if (action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
        view.parent.requestDisallowInterceptTouchEvent(false)
    }

    return false
}

fun Activity.triggerBackPress() {
    // Activities that are not a FragmentActivity get no back press.
    val compatActivity = this as? FragmentActivity
    // Simulate back press
    compatActivity?.onBackPressedDispatcher?.onBackPressed()
}
