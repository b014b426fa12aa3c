/*
 * Regex and length checks for user input. An email needs a dotted domain ending in at least two
 * letters, a password 5 to 20 characters, and a phone number 6 to 15 digits with an optional
 * leading plus.
 */
package com.weldeno.utils;

import java.util.regex.Pattern;

public class VerifyFormatUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    public static boolean verifyEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    public static boolean verifyPassWord(String pwd) {
        return pwd.length() >= 5 && pwd.length() <= 20;
    }

    public static boolean isPhoneNum(String str) {
        return PHONE.matcher(str).matches();
    }
}
