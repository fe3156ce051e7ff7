/*
 * Holds one lifestyle string, the single-value counterpart of LifeStyleData.
 */
package com.norvatra.clinics.doctor.bean;

public class LifeStyleEditData {

    private String lifeStyle;

    public String getLifeStyle() {
        return this.lifeStyle;
    }

    public void setLifeStyle( String lifeStyle ) {
        this.lifeStyle = lifeStyle;
    }
}
