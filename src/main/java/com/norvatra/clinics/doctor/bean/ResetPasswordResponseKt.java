/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package com.norvatra.clinics.doctor.bean;

public final class ResetPasswordResponseKt {
}
