package com.norvatra.clinics.doctor.bean

class VerifyOTPResponse {
    var token: String = ""
    var isNewUser: Boolean = false
    var mobile: String = ""
    /**
     * Unlike mobile, this may be null, though it defaults to empty.
     */
    var email: String? = ""

    /**
     * List of center which doctor associated with
     */
    var centers: ArrayList<UserBean>? = null

    /**
     * Order details of center
     */
    var orderDetails: ArrayList<Order>? = null
}
