/*
 * Shows an intro screen whose buttons either slide in a hint panel or open RegisterClinicActivity.
 * The phone number and token arrive as arguments in onCreate and are passed on unchanged as intent
 * extras. Building the view also replaces the session's user with an empty UserBean. Showing the
 * hint and tapping the register button each log an analytics event.
 */
package com.norvatra.clinics.doctor.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.UserBean
import com.norvatra.clinics.doctor.ui.register.RegisterClinicActivity
import app.support.AnalyticsTracker
import app.support.UserSession

class NewClinicIntroFragment : Fragment() {

    private var existingClinicBtn: TextView? = null
    private var closeAddClinicHint: ImageView? = null
    var addNewClinicHintLl: LinearLayout? = null
    private var addNewClinic: Button? = null
    private var phoneNumber: String? = null
    private var token: String? = null

    /**
     * Arguments are read once here. When they are absent, phoneNumber and token stay null and are
     * forwarded as null extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            phoneNumber = args.getString("phoneNumber")
            token = args.getString("token")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_new_clinic_intro, container, false)

        existingClinicBtn = view.findViewById(R.id.existingClinicBtn)
        closeAddClinicHint = view.findViewById(R.id.closeAddClinicHint)
        addNewClinicHintLl = view.findViewById(R.id.addNewClinicHintLl)
        addNewClinic = view.findViewById(R.id.addNewClinic)

        existingClinicBtn!!.setOnClickListener {
            showHint()
        }

        // Runs on every view creation, so any user already stored in the session is replaced by a
        // blank UserBean.
        UserSession.obtain().setUserBean(UserBean())

        closeAddClinicHint!!.setOnClickListener {
            hideHint()
        }

        addNewClinic!!.setOnClickListener {
            openRegisterClinic()
        }

        return view
    }

    /**
     * The panel is made visible as the bottom_up animation starts on it, and the event is logged
     * each time the hint is shown.
     */
    private fun showHint() {
        val slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
        addNewClinicHintLl!!.startAnimation(slideDownAnimation)
        addNewClinicHintLl!!.visibility = View.VISIBLE
        AnalyticsTracker.getInstance().logEvent(getString(R.string.already_partof_clinic_event))
    }

    /**
     * The panel stays visible while bottom_down plays and is set to GONE only in onAnimationEnd,
     * so the slide can be seen before the panel disappears.
     */
    private fun hideHint() {
        val slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down)
        addNewClinicHintLl!!.startAnimation(slideDownAnimation)
        slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                addNewClinicHintLl!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * The analytics event is logged even when the fragment has no activity; in that case nothing
     * is started.
     */
    private fun openRegisterClinic() {
        AnalyticsTracker.getInstance().logEvent(getString(R.string.add_new_clinic_event))
        activity?.let {
            val intent = Intent(it, RegisterClinicActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber)
            intent.putExtra("token", token)
            startActivity(intent)
        }
    }
}
