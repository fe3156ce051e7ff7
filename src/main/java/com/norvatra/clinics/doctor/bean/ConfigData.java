/*
 * Gathers centre configuration: name, status, bill plan, three feature flags, two key strings and
 * a nested Filter that holds a list of filter case names. The three flags are boxed Booleans and
 * may be null. suspended is a primitive int that defaults to 0.
 */
package com.norvatra.clinics.doctor.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ConfigData {

    /**
     * The JSON key centerBillplan has a lower-case p that differs from the field name. Renaming
     * the field keeps Gson mapping intact, but editing the annotation breaks it.
     */
    @SerializedName("centerBillplan")
    private String centerBillPlan;
    private String centerName;
    private Filter filter;
    private Boolean isManagedByMq;
    private Boolean isOrderCreationCustomer;
    private Boolean isWifiConfigRequired;
    private String salesIqAccessKey;
    private String salesIqAppKey;
    private String status;
    /**
     * Numeric, unlike the Boolean flags above, and 0 when never set.
     */
    private int suspended;

    /**
     * Non-static inner class, so each Filter instance is bound to an enclosing ConfigData
     * instance.
     */
    public final class Filter {

        /**
         * Null until set. The getter returns this same list, so changes a caller makes are seen
         * here.
         */
        private ArrayList<String> filterCases;

        public final ArrayList<String> getFilterCases() {
            return this.filterCases;
        }

        public final void setFilterCases( ArrayList<String> filterCases ) {
            this.filterCases = filterCases;
        }
    }

    public final String getCenterBillPlan() {
        return this.centerBillPlan;
    }

    public final String getCenterName() {
        return this.centerName;
    }

    public final Filter getFilter() {
        return this.filter;
    }

    public final String getSalesIqAccessKey() {
        return this.salesIqAccessKey;
    }

    public final String getSalesIqAppKey() {
        return this.salesIqAppKey;
    }

    public final String getStatus() {
        return this.status;
    }

    public final int getSuspended() {
        return this.suspended;
    }

    /**
     * Returns the boxed value, and null means the flag was never set; the other two flag getters
     * behave the same way.
     */
    public final Boolean isManagedByMq() {
        return this.isManagedByMq;
    }

    public final Boolean isOrderCreationCustomer() {
        return this.isOrderCreationCustomer;
    }

    public final Boolean isWifiConfigRequired() {
        return this.isWifiConfigRequired;
    }

    public final void setCenterBillPlan( String centerBillPlan ) {
        this.centerBillPlan = centerBillPlan;
    }

    public final void setCenterName( String centerName ) {
        this.centerName = centerName;
    }

    public final void setFilter( Filter filter ) {
        this.filter = filter;
    }

    public final void setManagedByMq( Boolean isManagedByMq ) {
        this.isManagedByMq = isManagedByMq;
    }

    public final void setOrderCreationCustomer( Boolean isOrderCreationCustomer ) {
        this.isOrderCreationCustomer = isOrderCreationCustomer;
    }

    public final void setSalesIqAccessKey( String salesIqAccessKey ) {
        this.salesIqAccessKey = salesIqAccessKey;
    }

    public final void setSalesIqAppKey( String salesIqAppKey ) {
        this.salesIqAppKey = salesIqAppKey;
    }

    public final void setStatus( String status ) {
        this.status = status;
    }

    public final void setSuspended( int suspended ) {
        this.suspended = suspended;
    }

    public final void setWifiConfigRequired( Boolean isWifiConfigRequired ) {
        this.isWifiConfigRequired = isWifiConfigRequired;
    }
}
