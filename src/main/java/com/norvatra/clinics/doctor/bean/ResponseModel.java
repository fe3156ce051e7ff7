package com.norvatra.clinics.doctor.bean;

/**
 * A server reply that carries only a message to show (forgot-password).
 */
public class ResponseModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
