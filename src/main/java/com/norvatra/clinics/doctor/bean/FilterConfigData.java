/*
 * Mutable configuration holder for a center: its name, status, suspension count, SalesIQ keys, an
 * optional Wi-Fi requirement and a nested filter list. It has plain getters and setters with no
 * checks, so every reference field may be null.
 */
package com.norvatra.clinics.doctor.bean;

import java.util.ArrayList;

public final class FilterConfigData {
    private String centerName;

    private Filter filter;
    /**
     * The SalesIQ field names match the preference keys that Boron.initSalesIq reads.
     */
    private String salesIqAccessKey;
    private String salesIqAppKey;
    private String status;
    /**
     * Primitive int, so it is 0 until set.
     */
    private int suspended;

    /**
     * Boxed, so it has three states: true, false, or null when never set.
     */
    private Boolean isWifiConfigRequired;

    /**
     * An inner, non-static class, so a Filter can only be created through an enclosing
     * FilterConfigData instance. Its list is null until setFilterCases is called.
     */
    public final class Filter {

        public final ArrayList<String> getFilterCases() {
            return filterCases;
        }

        public final void setFilterCases(ArrayList<String> arrayList) {
            filterCases = arrayList;
        }

        private ArrayList<String> filterCases;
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

    public final Boolean isWifiConfigRequired() {
        return this.isWifiConfigRequired;
    }

    public final void setCenterName(String str) {
        this.centerName = str;
    }

    public final void setFilter(Filter filter) {
        this.filter = filter;
    }

    public final void setSalesIqAccessKey(String str) {
        this.salesIqAccessKey = str;
    }

    public final void setSalesIqAppKey(String str) {
        this.salesIqAppKey = str;
    }

    public final void setStatus(String str) {
        this.status = str;
    }

    public final void setSuspended(int suspended) {
        this.suspended = suspended;
    }

    public final void setWifiConfigRequired(Boolean bool) {
        this.isWifiConfigRequired = bool;
    }
}
