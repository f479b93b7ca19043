/*
 * Takes the service's pending records, joins them into one JSON array and posts it in a single
 * HTTP request. Whenever the post does not get a 200, the batch goes back to the front of the
 * service's list, so no record is lost and their order holds for the next try. Returns true only
 * on a 200 answer.
 */
package com.netease.cloud.nos.android.monitor;

import com.netease.cloud.nos.android.service.MonitorService;
import com.netease.cloud.nos.android.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts the monitor records that MonitorService holds, as a JSON array, to the monitor host.
 */
public class MonitorReporter {

    public static boolean postMonitorData(MonitorService service, String host) {
        List<String> records = service.takeRecords();
        // With nothing to send or no host known, the possibly empty batch is put back at once and
        // no connection is opened.
        if (records.isEmpty() || host == null) {
            service.putBack(records);
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + host + "/monitor").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            // Each record must already be a JSON object; records a, b and c are sent as "[a,b,c]".
            out.write(("[" + android.text.TextUtils.join(",", records) + "]").getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (Exception e) {
            Logger.log(MonitorService.TAG, "postMonitorData failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        service.putBack(records);
        return false;
    }
}
