/*
 * Holds an expiry date as text and two ECG counts as boxed Integers. Nothing here relates the two
 * counts or checks the date.
 */
package com.norvatra.clinics.doctor.bean;

public final class VoucherDetails {
    private String expiryDate;
    /**
     * Integer rather than int, so an absent count stays null; unboxing a null count into an int
     * throws NullPointerException.
     */
    private Integer numberOfEcgs;
    private Integer remainingEcgs;

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    public final Integer getNumberOfEcgs() {
        return this.numberOfEcgs;
    }

    public final Integer getRemainingEcgs() {
        return this.remainingEcgs;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final void setNumberOfEcgs(Integer numberOfEcgs) {
        this.numberOfEcgs = numberOfEcgs;
    }

    public final void setRemainingEcgs(Integer remainingEcgs) {
        this.remainingEcgs = remainingEcgs;
    }
}
