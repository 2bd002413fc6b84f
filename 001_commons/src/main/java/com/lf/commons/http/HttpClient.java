package com.lf.commons.http;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;

import com.lf.commons.update.UpdateResponse;
import com.lf.commons.util.ItemMap;

/**
 * Static HTTP helpers: fetching a server's answer and posting a request body.
 */
public class HttpClient {
    /**
     * Used for both the connect and the read timeout, so each may take up to 30 s.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private HttpClient() {
    }

    /**
     * Fetches the answer at the URL, a text of properties whose entry CONTENT names its kind, and
     * returns it as the accepted class of that (simple) name.
     *
     * @throws IOException if the answer cannot be had or is of no accepted kind.
     */
    public static UpdateResponse fetch(URL url, String[] acceptedClasses) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        Properties properties = new Properties();
        try (InputStream in = connection.getInputStream()) {
            properties.load(in);
        }
        // A missing CONTENT entry matches no class, so the call ends in an IOException.
        String content = properties.getProperty("CONTENT", "");
        for (String className : acceptedClasses) {
            // A simple name matches the end of a full name: "VersionInfo" matches
            // "a.b.VersionInfo". The first match in the array wins.
            if (className.equals(content) || className.endsWith("." + content)) {
                try {
                    // The class needs a public constructor that takes the Properties.
                    return (UpdateResponse) Class.forName(className).getConstructor(Properties.class).newInstance(properties);
                } catch (ReflectiveOperationException e) {
                    throw new IOException("The answer " + content + " cannot be read", e);
                }
            }
        }
        throw new IOException("The answer of " + url + " is of no accepted kind: " + content);
    }

    /**
     * Posts the map's entries as a form (application/x-www-form-urlencoded, UTF-8) and returns the
     * answer's body.
     *
     * @throws IOException if the request fails or the server answers with an error.
     */
    public static byte[] post(URL url, ItemMap form) throws IOException {
        StringBuilder body = new StringBuilder();
        // URLEncoder writes a space as '+', as form encoding expects. For example, "a b&c" becomes
        // "a+b%26c". Pairs are joined by '&' in the map's key order.
        for (Enumeration<Object> keys = form.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(form.get(key)), StandardCharsets.UTF_8));
        }
        ItemMap headers = new ItemMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return post(url.toString(), body.toString().getBytes(StandardCharsets.UTF_8), headers);
    }

    /**
     * Posts the body as an XML request (with the SOAP action, and basic authentication where a
     * user is given) and returns the answer's body.
     *
     * @param parent the component that waits for the answer (unused by the request itself)
     * @throws IOException if the request fails or the server answers with an error.
     */
    public static byte[] post(String url, byte[] body, String user, String password, Component parent, String soapAction) throws IOException {
        ItemMap headers = new ItemMap();
        headers.put("Content-Type", "text/xml");
        if (soapAction != null) headers.put("SOAPAction", soapAction);
        if (user != null) {
            // A null password is sent as empty, giving "user:" before encoding.
            String credentials = user + ":" + (password != null ? password : "");
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return post(url, body, headers);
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
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            // Required before getOutputStream can write the body.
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
            // Error answers come on the error stream, which may be null when there is no body;
            // this is read as empty.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                if (status >= 400) throw new IOException("HTTP " + status + ": " + new String(answer, StandardCharsets.UTF_8));
                return answer;
            }
        } finally {
            // Disconnects on every path, including failures.
            connection.disconnect();
        }
    }
}
