package com.lf.commons.http;

import com.lf.commons.util.ItemMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * Static HTTP helpers.
 */
public class HttpClient {
    private HttpClient() {
    }

    /**
     * Posts the body to the URL with the given request headers and returns the response body.
     *
     * @throws IOException if the server answers with an error status (400 or above); the message
     *         holds the status and the server's answer.
     */
    public static byte[] post(String url, byte[] body, ItemMap headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (headers != null) {
                for (Enumeration<Object> keys = headers.keys(); keys.hasMoreElements();) {
                    Object key = keys.nextElement();
                    connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                if (status >= 400) throw new IOException("HTTP " + status + ": " + new String(answer, StandardCharsets.UTF_8));
                return answer;
            }
        } finally {
            connection.disconnect();
        }
    }
}
