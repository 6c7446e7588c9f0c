// Stand-in for the plugin booter's string utilities: blank checks.
package com.torrotro.deployit.booter.local.utils;

public class Strings {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
