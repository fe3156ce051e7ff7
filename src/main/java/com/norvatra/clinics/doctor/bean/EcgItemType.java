/*
 * Two boxed Integer item-type constants: Post is 1, Header is 2.
 */
package com.norvatra.clinics.doctor.bean;

/**
 * Provides item type.
 */
public class EcgItemType {
    public static final Integer Post = 1;
    public static final Integer Header = 2;
}
