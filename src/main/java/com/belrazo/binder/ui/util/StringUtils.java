/*
 * Treats null and zero-length strings as empty; whitespace is not.
 */
package com.belrazo.binder.ui.util;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
