/*
 * Data binding adapters that turn nullable plan and ECG values into TextView text, color and
 * visibility. The generated binding code calls each static method when the attribute in its
 * annotation changes. Each method handles null with a placeholder, a hidden view or no change.
 */
package app.clinic.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.norvatra.clinics.doctor.R
import kotlin.math.abs

object BindingAdapters {
    @JvmStatic
    @BindingAdapter("setLeftEcgQuota")
    fun bindLeftEcgQuota(textView: TextView, expiry: String?) {
        textView.text = expiry?.let { "Expiry: ${it}" } ?: "Expiry: -- "
    }

    @JvmStatic
    @BindingAdapter("setLeftEcgsText")
    fun bindLeftEcgsText(textView: TextView, left: Int?) {
        // The let block yields Unit, not null, so the fallback runs only when left is null.
        left?.let {
            textView.text = "${it} ECGs left"
        } ?: kotlin.run {
            textView.text =  "-"
        }

    }

    @JvmStatic
    @BindingAdapter(
        "bind:showExpiresSoon",
        "bind:daysLeft",
        "bind:isSuspended",
        "bind:isPlanExpired",
        requireAll = false
    )
    fun bindPlanStatus(
        textView: TextView,
        showExpiresSoon: Boolean?,
        daysLeft: Int?,
        isSuspended: Boolean?,
        isPlanExpired: Boolean?
    ) {
        // Reset first, since a recycled view may still be GONE from an earlier bind where no
        // branch applied.
        textView.visibility = View.VISIBLE
        var text: CharSequence? = ""
        // Needs isSuspended to be exactly false; null falls through to the later branches. A null
        // daysLeft here leaves the view visible with empty text.
        if (showExpiresSoon != null && showExpiresSoon && isSuspended == false) {
            if (daysLeft != null) {
                // abs makes -3 read as 3 days, so the plural form for 3 is picked; 0 gets the
                // expires-today string instead.
                text = when (daysLeft) {
                    0 -> textView.context.resources.getString(R.string.text_your_plan_expires_today)
                    else -> textView.context.resources.getQuantityString(
                        R.plurals.text_days_left, abs(daysLeft),
                        abs(daysLeft)
                    )
                }
            }
        } else if (isSuspended == true || isPlanExpired == true) {
            text = textView.context.getText(R.string.you_plan_expired)
        } else if (daysLeft != null && daysLeft < 0) {
            textView.text = textView.context.getText(R.string.you_plan_expired)
            return
        } else {
            // No flag is set and daysLeft is null or not negative, so the label is hidden.
            textView.visibility = View.GONE
            return
        }
        textView.text = text
    }

    @JvmStatic
    @BindingAdapter("setTextColor")
    fun bindTextColor(view: TextView?, processed: Int?) {
        // Values of 100 or more use the abnormal color and lower ones black; a null view or value
        // changes nothing.
        view?.let { view ->
            processed?.let { processed ->
                if (processed >= 100) view.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorAbnormal
                    )
                ) else view.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        android.R.color.black
                    )
                )
            }
        }
    }

    @JvmStatic
    @BindingAdapter("setTotalEcg")
    fun bindTotalEcg(view: TextView?, total: Int?) {
        total?.let {
            if (view != null) {
                // A total of 12 gives the out-of string, then " 12 ", then the ECGs string; a null
                // total leaves the old text.
                view.text = StringBuilder().append(view.context?.getString(R.string.text_out_of))
                    .append(" $total ").append(view.context?.getString(R.string.text_ecgs)).toString()
            }
        }
    }
}
