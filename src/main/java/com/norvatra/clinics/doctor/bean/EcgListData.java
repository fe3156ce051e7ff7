/*
 * Pairs an Ecg with an int type code. The class gives type no fixed values, and it defaults to 0.
 */
package com.norvatra.clinics.doctor.bean;

public final class EcgListData {

    private Ecg ecg;
    private int type;

    public final Ecg getEcg() {
        return this.ecg;
    }

    public final int getType() {
        return this.type;
    }

    public final void setEcg( Ecg ecg ) {
        this.ecg = ecg;
    }

    public final void setType( int type ) {
        this.type = type;
    }
}
