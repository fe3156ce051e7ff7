/*
 * Turns a failure reported by the server, given as an error code and an optional message, into
 * text for the user. The caller sets the two fields before calling getLocalizedMessage, which
 * reads them and looks up the app's string resources through the given Context. A recognized code
 * always wins over the server's message; the message is only a fallback.
 */
package com.norvatra.clinics.doctor.network

import android.content.Context
import com.norvatra.clinics.doctor.R

class NetworkFailureMessage {
    /**
     * Compared exactly and case-sensitively against the codes listed in getLocalizedMessage; null
     * or any unlisted value matches none of them.
     */
    var errorCode: String? = null
    /**
     * Text from the server, returned only when errorCode is not one of the recognized codes.
     */
    var message: String? = null

    /**
     * Picks the resource string for a recognized code and otherwise falls back to message. For
     * example, errorCode "TOKEN_MISSING" with message "x" returns the error_token_missing resource
     * and drops "x", while errorCode "SOMETHING_ELSE" with message "x" returns "x". Strings are
     * resolved through context, so the result follows that context's configuration, including its
     * locale.
     */
    fun getLocalizedMessage(context: Context): String {
        // A null message becomes a single space rather than null, so when the code is unrecognized
        // and no message was sent, the caller still gets a non-null one-space string.
        var msg = message ?: " "
        // Several codes share one resource: FORBIDDEN and UNAUTHORIZED, INVALID_TOKEN and
        // TOKEN_MISSING, NO_FILE and MISSING_FILE, MISSING_CASE_ID and MISSING_CASEID each map to
        // the same text. Each spelling must match the server's code exactly; changing one makes
        // that code fall into the empty else branch and show the raw message instead.
        when (errorCode) {
            "INVALID_REQUEST" -> msg = context.getString(R.string.error_invalid_request)
            "FORBIDDEN" -> msg = context.getString(R.string.error_unauthorized_access)
            "UNAUTHORIZED" -> msg = context.getString(R.string.error_unauthorized_access)
            "MISSING_PARAMETER" -> msg = context.getString(R.string.error_parameter_missing)
            "EMPTY_CHECKSUM" -> msg = context.getString(R.string.error_checksum_missing)
            "INVALID_PASSWORD_LENGTH" -> msg = context.getString(R.string.error_password_length)
            "MISSING_PARTICIPANT_USERID" -> msg = context.getString(R.string.error_no_participant_usedid)
            "INVALID_USER" -> msg = context.getString(R.string.error_invalid_user)
            "DUPLICATE_CASE_PARTICIPANTS" -> msg = context.getString(R.string.error_already_present)
            "INVALID_TOKEN" -> msg = context.getString(R.string.error_token_missing)
            "TOKEN_MISSING" -> msg = context.getString(R.string.error_token_missing)
            "INVALID_CHECKSUM" -> msg = context.getString(R.string.error_invalid_checksum)
            "OTP_MISSING" -> msg = context.getString(R.string.error_missing_otp)
            "INTERNAL_SERVER_ERROR" -> msg = context.getString(R.string.error_internal_server)
            "INVAILD_USERNAME_PASSWORD" -> msg = context.getString(R.string.error_invalid_username_password)
            "MISSING_EMAIL" -> msg = context.getString(R.string.error_missing_email)
            "MISSING_ADDED_CENTERID" -> msg = context.getString(R.string.error_missing_added_centerid)
            "FORBIDDEN_USER_NOT_COORIDINATOR" -> msg = context.getString(R.string.error_no_coordinator)
            "FORBIDDEN_USER_PARTICIPANT_NOT_BELONG_TO_HIS_CENTER" -> msg = context.getString(R.string.error_self_center_remove_users)
            "INVALID_PARTICIPANT_ID" -> msg = context.getString(R.string.error_unauthorized_participant_removal)
            "FORBIDDEN_USER_REMOVE_PARTICIPANT" -> msg = context.getString(R.string.error_owner_removal)
            "FORBIDDEN_USER_NOT_CASE_OWNER" -> msg = context.getString(R.string.error_unauthorized_case_updation)
            "FORBIDDEN_USER_CASE_OWNER" -> msg = context.getString(R.string.error_owner_self_removal)
            "FORBIDDEN_USER_CASE" -> msg = context.getString(R.string.error_unauthorized_case_access)
            "NO_FILE" -> msg = context.getString(R.string.error_no_file)
            "DUPLICATE_CASE" -> msg = context.getString(R.string.error_case_exists)
            "MISSING_USERID_TEAMID" -> msg = context.getString(R.string.error_userid_or_teamid_missing)
            "INVALID_REQUEST_BOTH_TEAMID_USERID" -> msg = context.getString(R.string.error_teamid_userid_present)
            "MISSING_CENTERID" -> msg = context.getString(R.string.error_missing_centerid)
            "INVALID_PHONE_NUMBER" -> msg = context.getString(R.string.error_invalid_phone_number)
            "MISSING_EMAIL_PASSWORD" -> msg = context.getString(R.string.error_missing_email_and_password)
            "INVALID_OTP" -> msg = context.getString(R.string.error_invalid_otp)
            "INVALID_URL" -> msg = context.getString(R.string.error_invalid_url)
            "PAITIENT_ID_MISSING" -> msg = context.getString(R.string.error_patient_id_missing)
            "PHONE_NUMBER_MISSING" -> msg = context.getString(R.string.error_phone_number_missing)
            "PHONE_NUMBER_NOT_EXISTS" -> msg = context.getString(R.string.error_phone_number_exists)
            "OTP_EXPIRIED" -> msg = context.getString(R.string.error_expired_otp)
            "MISSING_FILE" -> msg = context.getString(R.string.error_no_file)
            "MISSING_AGE_GENDER" -> msg = context.getString(R.string.error_missing_age_or_gender)
            "ACQ_FAILURE" -> msg = context.getString(R.string.error_acq_failure)
            "MISSING_NOTIFICATIONID_OS" -> msg = context.getString(R.string.error_notification_id_os_missing)
            "MISSING_CASE_ID" -> msg = context.getString(R.string.error_missing_caseid)
            "MISSING_CASEID" -> msg = context.getString(R.string.error_missing_caseid)
            "MISSING_CASE_ID_CENTER_ID" -> msg = context.getString(R.string.error_missing_centerid_or_caseid)
            "INV_COMPRESSION" -> msg = context.getString(R.string.error_compression_version)
            "ECG_ALREADY_UPLOAD" -> msg = context.getString(R.string.error_ecg_already_uploaded)
            "MISSING_CURRENT_PASSWORD" -> msg = context.getString(R.string.error_missing_current_password)
            "INVALID_CURRENT_PASSWORD" -> msg = context.getString(R.string.error_invalid_current_password)
            "MISSING_NEW_PASSWORD"  -> msg = context.getString(R.string.error_missing_new_password)
            "INVALID_PASSWORD_AS_SAME_OLD" -> msg = context.getString(R.string.error_same_new_password)
            "USER_SELF_DELETE" -> msg = context.getString(R.string.error_user_self_delete)
            "USERID_MISSMATCH" -> msg = context.getString(R.string.error_mismatch_userid)
            "MISSMATCH_DATATYPE" -> msg = context.getString(R.string.error_mismatch_datatype)
            "MISSING_REASON" -> msg = context.getString(R.string.error_no_reason)
            "USER_ACTION_FORBIDDEN" -> msg = context.getString(R.string.error_forbidden_action)
            "USER_NAME_UNIQUE" -> msg = context.getString(R.string.error_username_unique)
            "INVALID_EMAIL_PASSWORD" -> msg = context.getString(R.string.error_invalid_email_password)
            "INVALID_EMAIL" -> msg = context.getString(R.string.error_invalid_email)
            "INVALID_URL_AS_EXPIRED" -> msg = context.getString(R.string.error_used_password_link)
            "ACTIVATION_CODE_MISSING" -> msg = context.getString(R.string.error_activation_code_missing)
            "INVALID_REFERRAL_CODE" -> msg = context.getString(R.string.error_invalid_referral)
            "CLINIC_NAME_UNIQUE" -> msg = context.getString(R.string.error_clinic_name_unique)
            "INVALID_ORDER" -> msg = context.getString(R.string.error_invalid_order)
            "INVALID_TEAM_ID" -> msg = context.getString(R.string.error_invalid_team_id)
            "INVALID_CLINIC" -> msg = context.getString(R.string.error_invalid_clinic)
            else -> {
            }
        }
        // At this point msg holds either the resource text for a recognized code or the fallback
        // taken from message.
        return msg
    }
}
