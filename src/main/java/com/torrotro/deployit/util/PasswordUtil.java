package com.torrotro.deployit.util;

public class PasswordUtil {

    /**
     * True for keys that hold a password, that is keys ending with "password" in any case.
     */
    public static boolean isCustomPassword(String key) {
        return key.toLowerCase().endsWith("password");
    }
}
