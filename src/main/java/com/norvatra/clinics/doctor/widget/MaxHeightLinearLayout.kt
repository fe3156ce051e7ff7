/*
 * Caps the height of a LinearLayout at a limit given in dp, read from XML or set in code.
 * onMeasure converts that limit to pixels and replaces the parent's height spec with an AT_MOST
 * spec of that size, so the children are measured within the cap.
 */
package com.norvatra.clinics.doctor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.resources.StyleableIds
import com.norvatra.clinics.doctor.utils.Utils

class MaxHeightLinearLayout: LinearLayout {

    private var maxHeightDp = 0

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableIds.MaxHeightLinearLayout, 0, 0)
        try {
            maxHeightDp = typedArray.getInteger(0, 0)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * invalidate only redraws the view, so the new cap takes effect on the next measure pass.
     */
    fun setMaxHeightDp(maxHeightDp: Int) {
        this.maxHeightDp = maxHeightDp
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is discarded entirely, so with the default limit of 0 the spec
        // is AT_MOST 0.
        val maxHeightSpec = MeasureSpec.makeMeasureSpec(Utils.dpToPx(maxHeightDp.toFloat()).toInt(), MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, maxHeightSpec)
    }
}
