package app.clinic.ui

import com.norvatra.clinics.doctor.bean.BillingPlanType

/** Told which plan's card was tapped (ProfileFragment offers a recharge for it). */
interface CentreBillingItemClickListener {
    fun onPlanSelected(planType: BillingPlanType?)
}
