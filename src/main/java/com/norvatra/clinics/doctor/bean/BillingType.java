/*
 * Lists three billing kinds as bare constants with no values or behaviour attached.
 */
package com.norvatra.clinics.doctor.bean;

public enum BillingType {

    PREPAID(), POSTPAID(), NON_BILLABLE()
}
