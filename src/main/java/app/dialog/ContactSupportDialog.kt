package app.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.prefs.SessionPrefs
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.profile.MyProfileActivity

/**
 * Shows the given title and description, and passes actionType into the support message text.
 * All three are kept in the arguments, so a dialog the system recreates shows them again.
 */
class ContactSupportDialog() : DialogFragment() {
    private val title: String get() = requireArguments().getString("title", "")
    private val description: String get() = requireArguments().getString("description", "")
    private val actionType: String get() = requireArguments().getString("actionType", "")
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    constructor(title: String, description: String, actionType: String) : this() {
        arguments = Bundle().apply {
            putString("title", title)
            putString("description", description)
            putString("actionType", actionType)
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up in the dialog's layout once and caches it by id
    fun findCachedViewById(id: Int): View? {
        // A failed lookup is not cached, so a miss is retried on the next call instead of being
        // remembered as null.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_contact_support, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed layout so a recreated view is never served stale
        // references.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(ViewIds.textTitle) as TextView).setText(title)
        (findCachedViewById(ViewIds.textDescription) as TextView).setText(description)

        (findCachedViewById(ViewIds.buttonCall) as Button)
            .setOnClickListener { v: View? ->
                var activityContext: Activity? = activity
                // Call and message only act when the host is MyProfileActivity; any other host
                // just dismisses.
                if (activityContext is MyProfileActivity) {
                    activityContext.callSupport()
                }
                dismiss()
            }

        (findCachedViewById(ViewIds.buttonMessage) as Button)
            .setOnClickListener { v: View? ->
                val user = SessionPrefs.user
                var activityContext: Activity? = activity
                if (activityContext is MyProfileActivity) {
                    // A missing user makes both fields appear as "null" in the text, for example
                    // "Help from -  null, Contact: null - belraVex".
                    activityContext.sendSupportMessage(actionType + " from -  " + user?.centerName
                                + ", Contact: " + user?.mobile + " - belraVex")
                }
                dismiss()
            }

        (findCachedViewById(ViewIds.imageClose) as ImageView)
            .setOnClickListener { v: View? -> dismiss() }
    }
}
