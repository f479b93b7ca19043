package com.netease.loginapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpGet;

import java.net.ConnectException;

import org.junit.Test;

/** Which failed requests go to a backup host: only those of the account server's own hosts. */
public class HttpRetryHelperTest {

    private static HttpRetryHelper helper() {
        return new HttpRetryHelper("main.example", new String[]{"backup.example", "192.0.2.1"});
    }

    @Test
    public void aConnectFailureOfTheMainHostGoesToEachBackupInTurn() throws Exception {
        HttpRetryHelper helper = helper();
        HttpGet get = new HttpGet("https://main.example/mob/init?a=1");
        assertTrue(helper.canRetry(get, new ConnectException()));
        assertEquals("https://backup.example/mob/init?a=1", get.getUrl().toString());
        assertTrue(helper.canRetry(get, new ConnectException()));
        assertEquals("192.0.2.1", get.getUrl().getHost());
        assertFalse(helper.canRetry(get, new ConnectException()));
    }

    @Test
    public void otherHostsAndAnsweredRequestsAreNotRetried() throws Exception {
        HttpGet local = new HttpGet("http://127.0.0.1:8080/mob/init");
        assertFalse(helper().canRetry(local, new ConnectException()));
        assertEquals("127.0.0.1", local.getUrl().getHost());
        assertFalse(helper().canRetry(new HttpGet("https://main.example/mob/init"), URSException.ofIO(2016, "[500]")));
    }
}
