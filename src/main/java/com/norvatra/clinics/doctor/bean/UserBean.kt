package com.norvatra.clinics.doctor.bean

/**
 * User bean class is used to encapsulate the information about user
 * This class Holds the details of center of the doctor
 */
class UserBean {
    /**
     * contain center status
     */
    var status: String = ""
    var suspended = 0
    var type: String = ""
    var spokeCount = 0
    var deviceId: String? = null

    /**
     * Address line 1 of center
     */
    var address1: String? = null

    /**
     * Address line 2 of center
     */
    var address2: String? = null

    /**
     * City of center
     */
    var city: String? = null

    /**
     * state of center
     */
    var state: String? = null

    /**
     * pincode of center
     */
    var pincode: String? = null
    var token: String? = null
    /**
     * Defaults to 0, so an unset order id reads the same as an id of 0.
     */
    var orderId: Int = 0
    /**
     * Nullable, unlike orderId, so a missing center id stays null rather than 0.
     */
    var centerId: Int? = null

    /**
     * Center name
     */
    var centerName: String = ""
    var doctorId: String? = null

    /**
     * Doctor Name
     */
    var doctorName: String = ""

    /**
     * Mobile number of center
     */
    var mobile: String = ""
    var email: String? = null
    var isPrimary: Int? = null
    /**
     * Off unless set.
     */
    var isTakeECGEnabled: Boolean = false
    var DeploymentDate: String = ""

    /**
     * Land mark information of the center
     */
    var landmark: String = ""
}
