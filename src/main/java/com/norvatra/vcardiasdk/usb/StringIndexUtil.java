/*
 * Appends the decimal form of i to prefix, so "L" and 3 give "L3".
 */
package com.norvatra.vcardiasdk.usb;

public final class StringIndexUtil {
    
    public static String appendIndex(String prefix, final int i) {
        return new StringBuilder(prefix)
            .append(i)
            .toString();
    }
}
