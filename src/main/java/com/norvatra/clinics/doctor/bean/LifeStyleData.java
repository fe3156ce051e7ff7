/*
 * Holds an array of lifestyle strings. The getter returns the stored array itself.
 */
package com.norvatra.clinics.doctor.bean;

public class LifeStyleData {

    private String[] lifeStyles;

    public String[] getLifeStyles() {
        return this.lifeStyles;
    }

    public void setLifeStyles( String[] lifeStyles ) {
        this.lifeStyles = lifeStyles;
    }
}
