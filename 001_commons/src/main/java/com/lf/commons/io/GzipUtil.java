/*
 * Turns raw bytes into printable ASCII bytes and back; decode undoes encode step by step, so only
 * output of encode (or the same format) decodes.
 */
package com.lf.commons.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs byte arrays into text-safe form: gzip compressed, then Base64 encoded.
 */
public class GzipUtil {
    private GzipUtil() {
    }

    public static byte[] encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream must be closed before reading the buffer, because closing writes the
        // final compressed block and trailer; reading earlier would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return Base64.getEncoder().encode(out.toByteArray());
    }

    public static byte[] decode(byte[] data) throws IOException {
        // Input that is not Base64 makes the decoder throw IllegalArgumentException, while Base64
        // text that is not gzip data fails with an IOException here.
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return gzip.readAllBytes();
        }
    }
}
