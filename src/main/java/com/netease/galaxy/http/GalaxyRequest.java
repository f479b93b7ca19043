/*
 * Turns a RequestInfo into one OkHttp call and returns its status, body text and headers as a
 * RequestConfig. The constructor builds a trace id once. execute sends that id as a header and
 * builds the body through buildBody, which logs the plain payload and then may wrap it in gzip. It
 * runs the call on the shared client, or on a copy that uses the request's own timeouts. Every
 * execute writes a summary log in its finally block, whether the call succeeded or threw.
 */
package com.netease.galaxy.http;

import android.text.TextUtils;

import com.netease.cm.core.log.LogUtil;
import com.netease.galaxy.Analytics;
import com.netease.galaxy.DeviceInfo;
import com.netease.galaxy.GalaxyProvider;
import com.netease.galaxy.Tracker;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

class GalaxyRequest implements Transport {

	private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Bodies of 10 × 1024 × 1024 = 10485760 bytes or more are left out of the request log.
	 */
	private static int maxLogBytes = 10 * 1024 * 1024;
	private RequestInfo params;
	private String traceId = "";
	GalaxyRequest(RequestInfo values) {
		params = values;
		// Current time, this object's hash code and the device id, joined by underscores, give
		// each request object its own id.
		traceId = buildTraceId(String.valueOf(this.hashCode()));
	}

	/*
	 * 构造body
	 * 
	 * 
	 * @return RequestBody 构造好的body
	 */
	private RequestBody buildBody()  {
		if (params == null) {
			return null;
		}
		RequestBody body = null;
		// Raw body bytes take precedence; only without them does the headers map become form
		// fields.
		if (params.getBody() != null) {
			body = RequestBody.create(FORM_MEDIA_TYPE, params.getBody());
		} else if (params.getHeaders() != null && params.getHeaders().size() > 0) {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
				if (entry != null) {
					builder.add(entry.getKey(), entry.getValue());
				}
			}
			body = builder.build();
		}
		if (body != null) {
			// Logging happens before compression, so the log shows readable text.
			logRequest(body);
			if (params.isGzip()) {
				return gzipBody(body);
			}
			return body;
		} else {
			return null;
		}
	}

	private RequestBody gzipBody(final RequestBody body) {
		if (body == null) {
			return null;
		}
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// Closing the gzip sink writes the gzip trailer; without it the compressed stream
				// would be incomplete.
				BufferedSink bufferedSink = Okio.buffer(new GzipSink(sink));
				body.writeTo(bufferedSink);
				bufferedSink.close();
			}

			@Override
			public long contentLength() {
				// A length of -1 means unknown, so OkHttp streams the body in chunks because the
				// compressed size is not known in advance.
				return -1;
			}
		};
	}

	/**
	 * 执行发送请求
	 * 
	 * @return 返回数据
	 */
	@Override
	public RequestConfig execute() throws Throwable {
		if (params == null) {
			return null;
		}
		Request.Builder builder = new Request.Builder().url(params.getUrl())
				.method(params.isGet() ? "GET" : "POST", params.isGet() ? null : buildBody());
		if (params.isGzip()) {
			builder.header("Content-Encoding", "gzip");
			builder.addHeader("Transfer-Encoding", "chunked");
		}
		if (!TextUtils.isEmpty(Tracker.getUserAgent())) {
			builder.addHeader("User-Agent", Tracker.getUserAgent());
		}
		// When the upload address uses an IP literal as its host, a named Host header is sent
		// instead of the IP.
		if (GalaxyProvider.isIpHost()) {
			builder.addHeader("Host", "stats-collector.example");
		}
		builder.header("X-NR-Trace-Id", traceId);
		StringBuilder sb = new StringBuilder();
		sb.append("Response url:").append(params.getUrl()).append("\n");
		try {
			OkHttpClient client = HttpClientHolder.getClient();
			if (params.getTimeout() > 0) {
				// newBuilder derives a client that shares the base client's connection pool but
				// uses the request's timeout, such as the 30000 ms set by GalaxyProvider.
				client = client.newBuilder().connectTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
						.writeTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
						.readTimeout(params.getTimeout(), TimeUnit.MILLISECONDS).build();
			}
			Request request = builder.build();
			sb.append(" request headers:").append(request.headers()).append("\n");
			Response resp = client.newCall(request).execute();
			// The body is read into a string once here, and that read also closes it.
			String respStr = resp.body().string();
			sb.append(" ; StatusCode:").append(resp.code()).append("\n")
					.append(resp.headers()).append(respStr);
			Map<String, String> headers = new HashMap<String, String>();
			if (resp != null) {
				Headers respHeaders = resp.headers();
				if (respHeaders != null) {
					int size = respHeaders.size();
					for (int i = 0; i < size; i++) {
						headers.put(respHeaders.name(i), respHeaders.value(i));
					}
				}
			}
			return new RequestConfig(resp.code(), respStr, headers);
		} catch (Throwable e) {
			sb.append("\nException:" + e);
			// The failure is added to the log summary and rethrown unchanged to the caller.
			throw e;
		} finally {
			LogUtil.verbose("GalaxyVolleyRequest", sb.toString());
		}
	}

	private String buildTraceId(String hashCode) {
		return System.currentTimeMillis() + "_"
				+ hashCode
				+ "_" + DeviceInfo.getDeviceId(Analytics.getContext());
	}

	private void logRequest(RequestBody body) {
		if (body != null) {
			StringBuilder sb = new StringBuilder();

			try {
				sb.append("----> mTraceId=").append(traceId).append("\n");
				Buffer buffer = new Buffer();
				body.writeTo(buffer);
				Charset charset = UTF8;
				MediaType contentType = body.contentType();
				if (contentType != null) {
					// A charset declared in the content type is used, and UTF-8 otherwise.
					charset = contentType.charset(UTF8);
				}
				if (buffer.size() < maxLogBytes) {
					sb.append(buffer.readString(charset)).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				LogUtil.verbose("GalaxyVolleyRequest", sb.toString());
			}
		}
	}
}
