/*
 * Outermost wrapper: Voucher holds VoucherData, which holds VoucherDetails, so reaching the
 * details takes two gets that may each return null.
 */
package com.norvatra.clinics.doctor.bean;

public final class Voucher {
    private VoucherData jsonData;

    public final VoucherData getJsonData() {
        return this.jsonData;
    }

    public final void setJsonData(VoucherData voucherData) {
        this.jsonData = voucherData;
    }
}
