/*
 * Tests InfluxWriter against a stub InfluxDB server that is started before and stopped after each
 * test. Points are written through InfluxWriter.write and read back with a plain HTTP request to
 * the stub. The read checks the line it stored, or that nothing was stored after a refused write.
 */
package com.lf.commons.influx;

import com.lf.commons.util.ItemMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stub.influxdb.InfluxDbServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InfluxWriterTest {
    private InfluxDbServer server;
    private String url;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 leaves the choice of port to the stub, so the URL is built from getPort; s3cret
        // is the token the stub accepts.
        server = new InfluxDbServer(0, "s3cret");
        server.start();
        url = "http://localhost:" + server.getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void writtenPointIsReadBack() throws Exception {
        ItemMap tags = new ItemMap();
        tags.put("battery", "B12");
        tags.put("cell", "1");
        ItemMap fields = new ItemMap();
        fields.put("voltage", 3.71);
        fields.put("current", -0.5);

        // The point goes to bucket cells of org lf, the same pair that read uses below.
        assertTrue(InfluxWriter.write(url, "cells", "lf", "s3cret", "measurement", tags, fields));

        String points = read("lf", "cells");
        // The stored line keeps the tags and fields in the order they were put and ends with a
        // 19-digit timestamp, e.g. measurement,battery=B12,cell=1 voltage=3.71,current=-0.5
        // followed by the time.
        assertTrue(points.matches("measurement,battery=B12,cell=1 voltage=3\\.71,current=-0\\.5 [0-9]{19}\n"), points);
    }

    @Test
    void writeIsRefusedWithoutFieldsOrWithAWrongToken() throws Exception {
        ItemMap fields = new ItemMap();
        // An empty field map throws, while null tags are allowed, as the next write shows.
        assertThrows(IllegalArgumentException.class, () -> InfluxWriter.write(url, "cells", "lf", "s3cret", "measurement", null, fields));
        fields.put("voltage", 3.71);
        // A wrong token makes write return false instead of throwing.
        assertFalse(InfluxWriter.write(url, "cells", "lf", "wrong", "measurement", null, fields));
        // Neither refused write left a point in the bucket, so the read body is empty.
        assertEquals("", read("lf", "cells"));
    }

    private String read(String org, String bucket) throws Exception {
        // read always sends the right token and fails the test unless the stub answers 200.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/api/v2/points?org=" + org + "&bucket=" + bucket))
                .header("Authorization", "Token s3cret").build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return response.body();
    }
}
