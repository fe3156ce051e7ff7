/*
 * Carries an error message with a numeric statusCode and apiId. Both numbers are boxed Integers,
 * so callers must check for null before unboxing, and should compare them with equals rather than
 * ==.
 */
package com.norvatra.clinics.doctor.bean;

public final class ErrorResponse {

    private Integer apiId;
    private String message;
    private Integer statusCode;

    public final Integer getApiId() {
        return this.apiId;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final void setApiId( Integer apiId ) {
        this.apiId = apiId;
    }

    public final void setMessage( String message ) {
        this.message = message;
    }

    public final void setStatusCode( Integer statusCode ) {
        this.statusCode = statusCode;
    }
}
