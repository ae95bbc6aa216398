/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes, always 32 characters long.
 */
package com.tortelin.extremely.util;

import java.security.MessageDigest;

public class Times {

    /** 小写十六进制的 md5 */
    public static String md5(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes sign-extending, so each byte prints as
                // exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
