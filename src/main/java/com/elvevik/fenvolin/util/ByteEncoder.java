/*
 * Turns bytes into one line of Base64 text; NO_WRAP keeps out the line breaks that would split a
 * form value.
 */
package com.elvevik.fenvolin.util;

import android.util.Base64;

/**
 * Binary form fields go as Base64 text.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
