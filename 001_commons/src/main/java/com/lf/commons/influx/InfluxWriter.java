/*
 * Static helper that writes one InfluxDB v2 line-protocol point over HTTP. The constructor refuses
 * instantiation outside design time, so only write is used. write checks its arguments, builds
 * "measurement[,tags] fields timestamp" from the records string and the two ItemMaps, and POSTs it
 * with a token header via HttpClient. It prints the response and returns true, or prints the
 * exception and returns false.
 */
package com.lf.commons.influx;

import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.http.HttpClient;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class InfluxWriter {

    public InfluxWriter() throws InstantiationException {
        if (!java.beans.Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    public static boolean write(String url, String bucket, final String organization, final String token, final String records, final ItemMap tagEntityMap,
                                final ItemMap valueEntityMap) {
        // These checks run before the try block, so missing arguments throw to the caller instead
        // of returning false.
        if (url == null) {
            throw new NullPointerException();
        }
        if (bucket == null) {
            throw new NullPointerException();
        }
        if (organization == null) {
            throw new NullPointerException();
        }
        if (token == null) {
            throw new NullPointerException();
        }
        if (valueEntityMap == null || valueEntityMap.isEmpty()) {
            throw new IllegalArgumentException("Specify at least one field");
        }
        try {
            String urlString = url + "/api/v2/write?org=" + organization + "&bucket=" + bucket + "&precision=ns";
            
            // Construct the LineProtocol string
            StringBuilder tmpcbr = new StringBuilder();
            tmpcbr.append(records);
            if (tagEntityMap != null && !tagEntityMap.isEmpty()) {
                // Each tag adds a leading comma, e.g. records "cpu" with host=a gives
                // "cpu,host=a"; values are cast to String.
                tagEntityMap.getKeyVector().forEach(key -> {tmpcbr.append(",");tmpcbr.append(key + "=" + (String) tagEntityMap.get(key));});
            }
            StringBuilder vbr = new StringBuilder();
            // A comma goes only before the second and later fields, so v=1 and w=2 give "v=1,w=2".
            valueEntityMap.getKeyVector().forEach(key -> {if (vbr.length() >= 1) {vbr.append(",");} vbr.append(key + "=" + valueEntityMap.get(key));});
            // Converts the millisecond clock to the ns precision in the URL by appending six
            // zeros, e.g. 1234 ms becomes "1234000000".
            String nanosString = new Date().getTime() + "000000";
            // Joined with single spaces, e.g. "cpu,host=a v=1 1234000000".
            String lineProtocolSting = StringUtils.join(new String[] {tmpcbr.toString(), vbr.toString(), nanosString}, " ");
            
            // Send request
            ItemMap propertiesMap = new ItemMap();
            propertiesMap.put("Authorization", "Token " + token);
            propertiesMap.put("Content-Type", "text/plain; charset=utf-8");
            propertiesMap.put("Accept", "application/json");
            byte[] bytes = HttpClient.post(urlString, lineProtocolSting.getBytes(StandardCharsets.UTF_8), propertiesMap);
            System.out.println(new String(bytes, StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
