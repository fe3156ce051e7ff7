/*
 * Mutable holder for one order record; only centerId can be null, and the other fields start
 * empty.
 */
package com.norvatra.clinics.doctor.bean

class Order {
    var centerId: Int? = null
    var orderId: String = ""
    var addedOn: String = ""
    var centerName: String = ""
    var accepted: String = ""
}
