/*
 * Reads the app's own signing certificates from the package manager, hashes each with SHA-1 and
 * accepts when any one matches the expected colon-separated hex text, ignoring case. Every failure
 * path answers false, including an exception during the lookup.
 */
package com.weather.spt.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Compares the SHA-1 of the APK signing certificate with the expected one ("AA:BB:..").
 * It stays in force: any other certificate, or none, fails.
 */
public class SignatureChecker {
    private final Context context;
    private final String expectedSha1;

    public SignatureChecker(Context context, String expectedSha1) {
        this.context = context;
        this.expectedSha1 = expectedSha1;
    }

    public boolean verify() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // No certificate list counts as failure, not success.
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                if (sha1(signature.toByteArray()).equalsIgnoreCase(expectedSha1)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("SignatureChecker", "no signature: " + e);
        }
        return false;
    }

    static String sha1(byte[] cert) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) sb.append(':');
            // Upper-case pairs joined by colons, so a 20-byte digest gives 59 characters: 40
            // digits and 19 colons.
            sb.append(String.format("%02X", digest[i] & 0xff));
        }
        return sb.toString();
    }
}
