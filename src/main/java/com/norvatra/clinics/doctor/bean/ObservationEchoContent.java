/*
 * Holds one set of echo observation findings as nullable strings, read and written only through
 * plain getters and setters, with nothing validated or copied. Under Gson's default naming, each
 * field without SerializedName binds to a JSON key spelled exactly like the field. Renaming such a
 * field, for example AV or Pericardium, therefore changes the key it reads and writes. Every field
 * starts as null and stays null when its key is absent from the parsed JSON.
 */
package com.norvatra.clinics.doctor.bean;

import com.google.gson.annotations.SerializedName;

public final class ObservationEchoContent {
    /**
     * The SerializedName strings hold a space or slash that a Java field name cannot contain, so they differ
     * from the field names below.
     */
    @SerializedName("AO Dissection")
    private String AO_Dissection;
    /**
     * The accessors keep the underscore form, getASD_VSD and setASD_VSD, so callers never handle
     * the slash that appears only in the JSON key.
     */
    @SerializedName("ASD/VSD")
    private String ASD_VSD;
    /**
     * Fields without SerializedName have no second name in this class; each name appears only here and in its
     * getter and setter.
     */
    private String AV;
    private String Coarctation;
    private String IVC;
    private String LA;
    private String LV;
    private String MV;
    private String Mass;
    private String PA;
    private String PV;
    private String Pericardium;
    private String RA;
    private String RV;
    private String Rhythm;
    /**
     * Same pattern: the SerializedName string has a space where the field has an underscore.
     */
    @SerializedName("Study Quality")
    private String Study_Quality;
    private String TV;
    private String Thrombus;

    /**
     * Each getter returns the last value set or deserialized, or null if neither happened, since
     * no field has an initial value.
     */
    public final String getAO_Dissection() {
        return this.AO_Dissection;
    }

    public final String getASD_VSD() {
        return this.ASD_VSD;
    }

    public final String getAV() {
        return this.AV;
    }

    public final String getCoarctation() {
        return this.Coarctation;
    }

    public final String getIVC() {
        return this.IVC;
    }

    public final String getLA() {
        return this.LA;
    }

    public final String getLV() {
        return this.LV;
    }

    public final String getMV() {
        return this.MV;
    }

    public final String getMass() {
        return this.Mass;
    }

    public final String getPA() {
        return this.PA;
    }

    public final String getPV() {
        return this.PV;
    }

    public final String getPericardium() {
        return this.Pericardium;
    }

    public final String getRA() {
        return this.RA;
    }

    public final String getRV() {
        return this.RV;
    }

    public final String getRhythm() {
        return this.Rhythm;
    }

    /**
     * Returns the field bound to the key "Study Quality", not to a key spelled with an underscore.
     */
    public final String getStudy_Quality() {
        return this.Study_Quality;
    }

    public final String getTV() {
        return this.TV;
    }

    public final String getThrombus() {
        return this.Thrombus;
    }

    /**
     * Setters store the given reference as is, including null; Gson fills fields directly and does
     * not go through these methods.
     */
    public final void setAO_Dissection(String value) {
        this.AO_Dissection = value;
    }

    public final void setASD_VSD(String value) {
        this.ASD_VSD = value;
    }

    public final void setAV(String value) {
        this.AV = value;
    }

    public final void setCoarctation(String value) {
        this.Coarctation = value;
    }

    public final void setIVC(String value) {
        this.IVC = value;
    }

    public final void setLA(String value) {
        this.LA = value;
    }

    public final void setLV(String value) {
        this.LV = value;
    }

    public final void setMV(String value) {
        this.MV = value;
    }

    public final void setMass(String value) {
        this.Mass = value;
    }

    public final void setPA(String value) {
        this.PA = value;
    }

    public final void setPV(String value) {
        this.PV = value;
    }

    public final void setPericardium(String value) {
        this.Pericardium = value;
    }

    public final void setRA(String value) {
        this.RA = value;
    }

    public final void setRV(String value) {
        this.RV = value;
    }

    public final void setRhythm(String value) {
        this.Rhythm = value;
    }

    public final void setStudy_Quality(String value) {
        this.Study_Quality = value;
    }

    public final void setTV(String value) {
        this.TV = value;
    }

    public final void setThrombus(String value) {
        this.Thrombus = value;
    }
}
