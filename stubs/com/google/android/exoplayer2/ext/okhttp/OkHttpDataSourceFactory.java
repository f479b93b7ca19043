/*
 * Stand-in for ExoPlayer's extension-okhttp OkHttpDataSourceFactory, which is not served on Maven
 * Central. It hands on to the served DefaultHttpDataSource, with the user agent and the connect and
 * read timeouts of the given OkHttpClient.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        factory.setUserAgent(userAgent).setTransferListener(listener);
        // Any other Call.Factory is ignored, unlike the extension, which sends every request
        // through the given factory.
        if (callFactory instanceof OkHttpClient) {
            OkHttpClient client = (OkHttpClient) callFactory;
            factory.setConnectTimeoutMs(client.connectTimeoutMillis()).setReadTimeoutMs(client.readTimeoutMillis());
        }
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
