/*
 * Middle layer of the voucher nesting; getData returns the VoucherDetails it holds, or null if
 * none was set.
 */
package com.norvatra.clinics.doctor.bean;

public final class VoucherData {
    private VoucherDetails data;

    public final VoucherDetails getData() {
        return this.data;
    }

    public final void setData(VoucherDetails voucherDetails) {
        this.data = voucherDetails;
    }
}
