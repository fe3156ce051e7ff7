/*
 * Holds a centre's billing snapshot: the plan type, expiry date and flags, and ECG quota figures.
 * Every field except isSuspended is boxed, so a getter returns null when its value was never set.
 * The quota appears twice, as the integer numberOfEcgLeft and as the string ecgQuotaLeft. The
 * class keeps no link between those two, nor with totalNumberOfEcg or ecgQuotaConsumedPercentage;
 * for example, 10 left of 40 is not turned into 75 percent here.
 */
package com.norvatra.clinics.doctor.bean;

public final class CentreBillingDetails {

    private Integer ecgQuotaConsumedPercentage;
    private String ecgQuotaLeft;
    /**
     * Boxed Boolean, so unboxing isPlanExpired() straight into a boolean throws
     * NullPointerException while it is unset.
     */
    private Boolean isPlanExpired;
    /**
     * Primitive, so an absent value reads as false rather than null.
     */
    private boolean isSuspended;
    private Integer numberOfEcgLeft;
    private String planExpireDate;
    /**
     * Plan whose label and event string come from BillingPlanType.
     */
    private BillingPlanType planType;
    private Boolean showExpiresSoon;
    private Integer totalNumberOfEcg;
    private Integer usageDaysLeft;

    public final Integer getEcgQuotaConsumedPercentage() {
        return this.ecgQuotaConsumedPercentage;
    }

    public final String getEcgQuotaLeft() {
        return this.ecgQuotaLeft;
    }

    public final Integer getNumberOfEcgLeft() {
        return this.numberOfEcgLeft;
    }

    public final String getPlanExpireDate() {
        return this.planExpireDate;
    }

    public final BillingPlanType getPlanType() {
        return this.planType;
    }

    public final Boolean getShowExpiresSoon() {
        return this.showExpiresSoon;
    }

    public final Integer getTotalNumberOfEcg() {
        return this.totalNumberOfEcg;
    }

    public final Integer getUsageDaysLeft() {
        return this.usageDaysLeft;
    }

    /**
     * The getter is named isPlanExpired while the setter is setPlanExpired; both read or write the
     * same field.
     */
    public final Boolean isPlanExpired() {
        return this.isPlanExpired;
    }

    public final boolean isSuspended() {
        return this.isSuspended;
    }

    public final void setEcgQuotaConsumedPercentage( Integer ecgQuotaConsumedPercentage ) {
        this.ecgQuotaConsumedPercentage = ecgQuotaConsumedPercentage;
    }

    public final void setEcgQuotaLeft( String ecgQuotaLeft ) {
        this.ecgQuotaLeft = ecgQuotaLeft;
    }

    public final void setNumberOfEcgLeft( Integer numberOfEcgLeft ) {
        this.numberOfEcgLeft = numberOfEcgLeft;
    }

    public final void setPlanExpireDate( String planExpireDate ) {
        this.planExpireDate = planExpireDate;
    }

    public final void setPlanExpired( Boolean isPlanExpired ) {
        this.isPlanExpired = isPlanExpired;
    }

    public final void setPlanType( BillingPlanType planType ) {
        this.planType = planType;
    }

    public final void setShowExpiresSoon( Boolean showExpiresSoon ) {
        this.showExpiresSoon = showExpiresSoon;
    }

    public final void setSuspended( boolean isSuspended ) {
        this.isSuspended = isSuspended;
    }

    public final void setTotalNumberOfEcg( Integer totalNumberOfEcg ) {
        this.totalNumberOfEcg = totalNumberOfEcg;
    }

    public final void setUsageDaysLeft( Integer usageDaysLeft ) {
        this.usageDaysLeft = usageDaysLeft;
    }
}
