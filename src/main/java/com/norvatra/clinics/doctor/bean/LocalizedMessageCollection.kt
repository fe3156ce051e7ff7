/*
 * Builds notification text in the device language from string resources. The message builder forms
 * a sentence from the patient id and center name, and for reports also a relative acquisition
 * time. It falls back to the message already in the data when fields are missing or the category
 * is not handled. The title helper swaps a leading English severity word for its localized
 * resource.
 */
package com.norvatra.clinics.doctor.bean

import android.content.Context

import com.norvatra.clinics.doctor.R

import app.upload.NotificationCategory

import app.support.DateUtil

object LocalizedMessageCollection {


   fun getLocalizedNotificationMessage(context: Context, notificationData: NotificationData):String?{

       // Every composed sentence needs all three fields. If the patient id or center name is null
       // or empty, or the category is null, the raw message is returned unchanged.
       return if(!notificationData.patientId.isNullOrEmpty() && !notificationData.centerName.isNullOrEmpty() && notificationData.category != null) {
           // Joins the patient id, four resource words, the center name and a closing resource
           // phrase, each separated by one space.
           if(notificationData.category == NotificationCategory.CASE_ARRIVAL) {
               StringBuilder().apply {
                   append(notificationData.patientId)
                   append(' ')
                   append(context.getString(R.string.text_is))
                   append(' ')
                   append(context.getString(R.string.text_now))
                   append(' ')
                   append(context.getString(R.string.text_available))
                   append(' ')
                   append(context.getString(R.string.text_at))
                   append(' ')
                   append(notificationData.centerName)
                   append(' ')
                   append(context.getString(R.string.text_please_take_necessary_action))
               }.toString()
           }else if(notificationData.category == NotificationCategory.ECG_DIAGNOSIS && notificationData.caseType.equals("ECHO", true)){
               // This branch covers reports whose caseType matches "ECHO" ignoring case, and a
               // null caseType does not match. It has the same lead-in as the general report
               // sentence but ends with the available word instead of the diagnosis.
               StringBuilder().apply {
                   append(context.getString(R.string.text_report_for_patient))
                   append(' ')
                   append(notificationData.patientId)
                   append(' ')
                   append(context.getString(R.string.text_from))
                   append(' ')
                   append(notificationData.centerName)
                   append(' ')
                   append(context.getString(R.string.text_at))
                   append(' ')
                   append(DateUtil.formatRelativeTimestamp(notificationData.acquiredOn, false))
                   append(' ')
                   append(context.getString(R.string.text_is))
                   append(' ')
                   append(context.getString(R.string.text_available))
               }.toString()
           }else if(notificationData.category == NotificationCategory.ECG_DIAGNOSIS){
               StringBuilder().apply {
                   append(context.getString(R.string.text_report_for_patient))
                   append(' ')
                   append(notificationData.patientId)
                   append(' ')
                   append(context.getString(R.string.text_from))
                   append(' ')
                   append(notificationData.centerName)
                   append(' ')
                   append(context.getString(R.string.text_at))
                   append(' ')
                   append(DateUtil.formatRelativeTimestamp(notificationData.acquiredOn, false))
                   append(' ')
                   append(context.getString(R.string.text_is))
                   append(' ')
                   append(notificationData.diagnosis)
               }.toString()
           }else{
                // Categories other than case arrival and report diagnosis are not localized.
                notificationData.message
           }
       }else{
           notificationData.message
       }
    }

 /**
  * Only the first matching prefix is used, in the order shown, but replace then swaps every
  * occurrence of that word. For example, "Normal rhythm" becomes the localized normal word plus "
  * rhythm". Titles with no listed prefix come back unchanged.
  */
 fun getLocalizedNotificationTitle(context: Context,title:String): String {
     if(title.startsWith("Critical")) {
         return title.replace(
             "Critical", context.getString(R.string.text_critical)
         )
     }else if(title.startsWith("Abnormal")){
         return title.replace(
             "Abnormal", context.getString(R.string.text_abnormal)
         )
     }else if(title.startsWith("Pacemaker")){
         return title.replace(
             "Pacemaker", context.getString(R.string.text_pacemaker)
         )
     }else if(title.startsWith("Normal")){
         return title.replace(
             "Normal", context.getString(R.string.text_normal)
         )
     }
     return title
 }

}
