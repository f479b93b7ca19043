/*
 * Base for HTTP requests: it holds the target URL and headers, and openConnection turns them into
 * a configured HttpURLConnection. The connection is opened by scheme and given the subclass's
 * method. The overridable configureConnection then applies RequestConfig timeouts, caching,
 * redirects and TLS settings, and every header is copied on. The opened connection stays in a
 * field for the debug printout, and writeEntity runs afterwards for requests with a body.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import com.netease.urs.android.http.message.AbstractHttpMessage;

/**
 * http请求
 */
public abstract class HttpRequest extends AbstractHttpMessage {
    private URL url;
    /**
     * Set by openConnection and read by printRequestHeaders; it stays null until the first
     * openConnection call.
     */
    private HttpURLConnection connection;

    /**
     * Starts true; headers are printed only when both this flag and the config's debug flag are
     * set.
     */
    private boolean debugEnabled = true;

    public HttpRequest() {

    }

    public HttpRequest(String url) throws MalformedURLException {

        // Throws MalformedURLException at construction for text java.net.URL cannot parse, such as
        // a string without a scheme.
        this.url = new URL(url);

    }

    /**
     * 获取请求方法
     */
    public abstract HttpMethod getMethod();

    /**
     * 打开连接
     */
    public HttpURLConnection openConnection(RequestConfig config) throws IOException {

        // A request built with the no-argument constructor needs setUrl before this is called.
        if (this.url == null) {
            throw new RequestException("url is empty");
        }

        // A null config falls back to the defaults, for example a 5 s read timeout and a 3 s
        // connect timeout.
        if (config == null) {
            config = new RequestConfig();
        }

        try {
            // toURI checks the URL against URI syntax, and its URISyntaxException is rethrown
            // below as RequestException.
            URI uri = this.url.toURI();
            String scheme = uri.getScheme();
            // Only http and https are accepted, compared case-insensitively. For example, an ftp
            // URL throws UnsupportedOperationException before any connection is opened.
            if ("https".equalsIgnoreCase(scheme)) {
                this.connection = (HttpsURLConnection) url.openConnection();
            } else if ("http".equalsIgnoreCase(scheme)) {
                this.connection = (HttpURLConnection) url.openConnection();
            } else {
                throw new UnsupportedOperationException("Unsupported http scheme:" + url);
            }
            // setRequestMethod must run before the connection connects, which is why it comes
            // before any body is written.
            this.connection.setRequestMethod(getMethod().name);

            // Subclasses hook in here; HttpPost adds output and a streaming mode on top of these
            // settings.
            configureConnection(connection, config);

            // Headers are applied after configureConnection, so setRequestProperty replaces a
            // same-named header set there, such as Connection. Among request headers with one
            // name, the last one wins.
            List<NameValuePair> headers = getAllHeaders();

            if (headers != null) {
                for (NameValuePair header : headers) {
                    this.connection.setRequestProperty(header.getName(), header.getValue());
                }
            }

            if (config.isDebug()) printRequestHeaders();

            return this.connection;
        } catch (URISyntaxException e) {
            throw new RequestException("url is invalid:" + url, e);
        }
    }

    public void writeEntity(OutputStream outputStream) throws IOException {
        // Requests without a body write nothing, since the base getEntity returns null.
        if (getEntity() != null) getEntity().writeTo(outputStream);
    }

    protected void configureConnection(final HttpURLConnection connection, RequestConfig config) {
        if (config != null) {
            // Redirect handling is set on this connection alone; the process default stays.
            connection.setInstanceFollowRedirects(config.isFollowRedirects());
            // Both timeouts are in milliseconds, and HttpURLConnection treats 0 as no limit.
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setUseCaches(config.isUseCaches());

            // Custom TLS setup runs only for https connections with a configured TrustManager;
            // otherwise the platform defaults stay.
            if (connection instanceof HttpsURLConnection && config.getTrustManager() != null) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // Null key managers and a null random source make SSLContext use its defaults,
                    // while trust decisions come only from the configured TrustManager.
                    sc.init(null, new TrustManager[]{config.getTrustManager()}, null);
                    httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());

                    // The default verifier is captured before it is replaced, so the HostVerifier
                    // can delegate to the connection's own check.
                    final HostnameVerifier defaultVerifier = httpsURLConnection.getHostnameVerifier();

                    final HostVerifier verifier = config.getVerifier();
                    // A HostVerifier is installed only inside this TrustManager branch, so setting
                    // one without a TrustManager changes nothing.
                    if (verifier != null) {
                        httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return verifier.verify(defaultVerifier, hostname, session);
                            }
                        });
                    }


                } catch (NoSuchAlgorithmException e) {
                    // Both checked TLS setup failures are wrapped in SslException.
                    throw new SslException(e);
                } catch (KeyManagementException e) {
                    throw new SslException(e);
                }
            }

            // addRequestProperty appends to, rather than replaces, any Connection value already on
            // the connection.
            if (config.isKeepAlive()) {
                connection.addRequestProperty("Connection", "keep-alive");
            }
        }

    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void addHeaders(List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                addHeader(header);
            }
        }
    }

    public HttpEntity getEntity() {
        return null;
    }

    public URL getUrl() {
        return url;
    }

    public HttpRequest enableDebug() {
        this.debugEnabled = true;
        return this;
    }

    /**
     * Package-private debug hook that runs after the headers are set and writes them to standard
     * output.
     */
    void printRequestHeaders() {
        if (!this.debugEnabled) {
            return;
        }
        // Reads the properties of the connection from the latest openConnection call.
        Map<String, List<String>> map = connection.getRequestProperties();

        PrintStream out = System.out;
        if (map == null) {
            out.println("No Request Headers");
        } else {
            Set<Map.Entry<String, List<String>>> requestHeaders = map.entrySet();

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, List<String>> requestHeader : requestHeaders) {
                // Each value list prints in List.toString form, for example Accept=[text/html].
                sb.append(requestHeader.getKey())
                  .append("=")
                  .append(requestHeader.getValue() == null ? "" : requestHeader.getValue())
                  .append("\n");
            }
            out.println(sb.toString());
        }

    }

    @Override
    public String toString() {
        // The method prints through its toString, followed directly by the URL.
        return "[" + getMethod() + "]" + url;
    }
}
