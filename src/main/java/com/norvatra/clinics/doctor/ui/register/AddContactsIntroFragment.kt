/*
 * Shows the clinic's name beside a team label and offers two ways to leave registration: adding
 * team members in ContactsBaseActivity or skipping to EcgListActivity. onCreateView binds the
 * views first and only then attaches click listeners, because the listeners dereference the bound
 * buttons with !!. Both exits start the target activity with CLEAR_TASK and NEW_TASK, so the
 * registration screens are no longer on the back stack afterwards.
 */
package com.norvatra.clinics.doctor.ui.register

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.prefs.SessionPrefs
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.ui.contacts.ContactsBaseActivity
import com.norvatra.clinics.doctor.ui.ecgList.EcgListActivity

class AddContactsIntroFragment : Fragment() {
    //@formatter:off
    val viewCache = mutableMapOf<Int, View?>()
    //@formatter:on
    //@formatter:off
    private var addTeamMembersButton: TextView? = null
    private var skipButton: TextView? = null
    private var clinicNameText: TextView? = null
    //@formatter:on

    private fun setClickListeners() {
        addTeamMembersButton!!.setOnClickListener { view -> openContacts(view) }
        skipButton!!.setOnClickListener { view -> openEcgList(view) }
    }

    private fun openContacts(view: View) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let { act ->
            val openContacts = Intent(act, ContactsBaseActivity::class.java).also {
                it.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                // Tells ContactsBaseActivity that it was opened from registration.
                it.putExtra("isComingFromRegister", true)
            }
            startActivity(openContacts)
        }
    }

    private fun openEcgList(view: View) {
        activity?.let { act ->
            val openEcgListActivity = Intent(act, EcgListActivity::class.java).apply {
                // Replacing the whole task means Back from the ECG list cannot return here.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("doResumeUsbReader", true)
                putExtra("doUploadPendingECGs", true)
            }
            startActivity(openEcgListActivity)
        }
    }

    private fun bindViews(view: View) {
        addTeamMembersButton = view.findViewById(R.id.addTeamMembersBtn)
        skipButton = view.findViewById(R.id.skipBtn)
        clinicNameText = view.findViewById(R.id.clinicNameText)
        val user = SessionPrefs.getUser()
        // Requires a user in SessionPrefs; ClinicVerificationFragment stores one in
        // successResponse before it navigates here, and a missing user throws at this !!. The
        // centre name and the label are joined by a single space.
        val clinicName = user!!.centerName + " " +  getString(R.string.label_team)
        clinicNameText?.text = clinicName
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_contacts_intro, container, false)
        bindViews(view)
        setClickListeners()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
