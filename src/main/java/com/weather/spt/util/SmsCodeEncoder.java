/*
 * Turns an SMS code into Base64 of its UTF-8 bytes.
 */
package com.weather.spt.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SMS code as the password reset request carries it: Base64 of its UTF-8 text.
 */
public class SmsCodeEncoder {

    public static String encode(String smsCode) {
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(smsCode.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
