/*
 * Converts a string to its UTF-8 bytes. A null string throws NullPointerException.
 */
package com.ralnevio.facesdk.api;

import java.nio.charset.StandardCharsets;

public abstract class Utf8Encoder {

    public static byte[] toUtf8Bytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
