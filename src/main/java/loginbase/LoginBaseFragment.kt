/*
 * Provides a shared login screen frame that subclasses fill with their own content. onCreateView
 * inflates the layout, caches its views in nullable fields and wires the click handlers;
 * onViewCreated then adds the view from createContentView into the container frame. A support
 * panel slides up from the sign-in hint and slides down from its close button or a tap on the
 * panel itself, with its background colour changed around each animation. Subclasses call the
 * protected helpers to store login or OTP results in SessionPrefs, open the ECG list, and show
 * messages, dialogs or header text.
 */
package loginbase

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.telvodex.EcgListCache
import app.prefs.SessionPrefs
import app.support.AnalyticsTracker
import app.support.ThemeApplier
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.bean.VerifyOTPResponse
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity
import com.norvatra.clinics.doctor.utils.Utils

abstract class LoginBaseFragment : Fragment() {

    private var backImage: ImageView? = null
    private var containerFrame: FrameLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var lightText: TextView? = null
    private var boldText: TextView? = null
    private var supportCallText: TextView? = null

    private var supportLayout: ConstraintLayout? = null
    private var closeSupportButton: ImageView? = null

    private var signInHintButton: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_login_base, container, false)
        backImage = root.findViewById(R.id.back)
        containerFrame = root.findViewById(R.id.container_frag)
        coordinatorLayout = root.findViewById(R.id.coordinator_layout_login)
        lightText = root.findViewById(R.id.text_light)
        boldText = root.findViewById(R.id.text_bold)

        supportCallText = root.findViewById(R.id.callNorvatraSupport)
        supportLayout = root.findViewById(R.id.norvatraSupportLl)

        closeSupportButton = root.findViewById(R.id.closeNorvatraSupport)
        signInHintButton = root.findViewById(R.id.signInHintButton)

        signInHintButton?.setOnClickListener { v: View -> onSupportLoginClick(v) }

        closeSupportButton?.setOnClickListener { v: View -> onCloseSupportClick(v) }



        supportCallText?.setOnClickListener { v: View -> dialSupport(v) }

        backImage?.setOnClickListener { v: View -> onBackClick(v) }

        supportLayout?.setOnClickListener { v: View -> onSupportLayoutClick(v) }

        return root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so containerFrame is already bound; if the layout has no
        // container_frag, the content is not added.
        containerFrame?.addView(createContentView())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ---- Support Panel Animations ----

    private fun showSupportPanel() {
        activity?.let { Utils.hideKeyboard(it, view) }
        // The panel is made visible in the same pass as the animation starts, so the slide-up is
        // what the user sees first.
        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
        supportLayout?.startAnimation(animation)
        supportLayout?.visibility = View.VISIBLE

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            // The light-gray background is applied only after the slide-up finishes;
            // hideSupportPanel sets it back to transparent.
            override fun onAnimationEnd(p0: Animation?) {
                resolveColorResource(R.color.dialogLightGray)?.let { color ->
                    supportLayout?.setBackgroundColor(color)
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
    }

    private fun hideSupportPanel() {

        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down)

        supportLayout?.startAnimation(animation)

        // The background is cleared when the slide-down starts, not when it ends.
        resolveColorResource(android.R.color.transparent)?.let {
            supportLayout?.setBackgroundColor(it)
        }

        animation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // GONE is set only at the end, so the panel stays on screen for the whole
                // slide-down.
                supportLayout?.visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    /**
     * Returns null when the fragment has no context (detached), so callers either skip the colour
     * change or use a fallback.
     */
    private fun resolveColorResource(@ColorRes colorRes: Int): Int? {
        return context?.let { ContextCompat.getColor(it, colorRes) }
    }

    // ---- Navigation to ECG List ----

    private fun openEcgList() {
        // The theme is applied to the current activity before the list opens. The login activity
        // is then finished, so Back does not return to it.
        activity?.let { ThemeApplier.apply(it) }
        val intent = Intent(context, EcgListActivity::class.java)
        intent.putExtra("doResumeUsbReader", true)
        intent.putExtra("doUploadPendingECGs", true)
        startActivity(intent)
        activity?.finish()
    }

    // ---- UI Helpers ----

    protected fun handleLoginSuccess(userBean: UserBean?) {
        // A null userBean throws NullPointerException here, before anything is stored or deleted.
        // Otherwise the steps run in order: the user is saved, the ECG list cache is cleared, and
        // the list opens.
        SessionPrefs.setUser(userBean!!)
        EcgListCache.executeDelete()
        openEcgList()
    }

    protected fun handleOtpVerified(response: VerifyOTPResponse) {
        // Token and phone are always written. Email is written only when present, so an older
        // userEmail value stays when the response has none.
        SessionPrefs.putString("userToken", response.token)
        SessionPrefs.putString("userPhone", response.mobile)
        val email = response.email
        if (email != null) {
            SessionPrefs.putString("userEmail", email)
        }
        // Unlike handleLoginSuccess, this does not navigate; the caller decides what happens next.
        AnalyticsTracker.getInstance().logEvent(getString(R.string.login_success_event))
    }

    fun hideBackButton() {
        backImage?.visibility = View.GONE
    }

    fun changeBoldText(text: String) {
        boldText?.text = text
    }

    protected fun showInfoDialog(message: String) {
        // When the fragment is detached, activity is null and every dialog call below is skipped.
        val dialog = activity?.let { Dialog(it) }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setContentView(R.layout.info_dialogue)

        dialog?.findViewById<TextView>(R.id.descriptionTextView)?.text = message
        dialog?.findViewById<Button>(R.id.actionOk)?.setOnClickListener {
            dialog.dismiss()
        }

        // A dialog built just above is never showing yet, so this check passes whenever a dialog
        // exists.
        if (dialog?.isShowing == false) {
            dialog.show()
        }
    }

    fun showErrorMessage(message: String) {
        // Uses the abnormal colour when a context is available, otherwise white.
        resolveColorResource(R.color.colorAbnormal)?.let {
            Utils.showSnackbarDefault(coordinatorLayout, message, it)
        } ?: run {
            Utils.showSnackbarDefault(coordinatorLayout, message, Color.WHITE)
        }
    }

    fun hideLightText() {
        lightText?.visibility = View.GONE
    }

    fun showLightText(text: String) {
        lightText?.apply {
            visibility = View.VISIBLE
            this.text = text
        }
    }

    /**
     * Called from onViewCreated each time the view is created. The result is added to
     * container_frag, so it must be a view without a parent.
     */
    abstract fun createContentView(): View

    // ---- Click Listeners ----

    private fun onSupportLoginClick(v: View) {
        // The event is tracked before the panel opens.
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.norvatra_support_login_event))
        showSupportPanel()
    }

    private fun onCloseSupportClick(v: View) {
        hideSupportPanel()
    }

    private fun dialSupport(v: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        intent.data = Uri.parse("tel:${getString(R.string.call_support_phone_number)}")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app can dial, so nothing opens.
        }
    }

    private fun onBackClick(v: View) {
        // Goes through the dispatcher so any registered back callbacks run.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun onSupportLayoutClick(v: View) {
        // Tapping anywhere on the open panel closes it, the same as the close button.
        hideSupportPanel()
    }
}
