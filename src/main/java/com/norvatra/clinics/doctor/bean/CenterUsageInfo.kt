/*
 * Mutable data holder whose five usage fields all default to null.
 */
package com.norvatra.clinics.doctor.bean

data class CenterUsageInfo(var prepaid:Int ?= null, var startDate : String ?= null,
                           var expiryDate: String ?= null, var numberOfEcgs: Int ?= null ,
                           var countOfEcg : Int ?= null)
