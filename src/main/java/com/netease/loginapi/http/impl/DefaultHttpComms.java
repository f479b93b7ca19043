/*
 * Synchronous HTTP layer: read() turns the parameter into either a query list or a request entity
 * and dispatches to get or post. Those build the request and send it through execute(), after
 * which a response reader converts the body into the result. execute() retries failed attempts
 * while the retry helper allows, treats any non-2xx status as a failure, and logs retry outcomes.
 * Header entries carried by a HeaderHolder parameter are split two ways. Names with a special
 * prefix are attached to the response before reading, and the rest go into the builder's headers
 * that execute() sends.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HeaderHolder;
import com.netease.loginapi.http.HostRecorder;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.http.tool.UrlQueryBuilder;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.NetworkUtils;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpClient;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.RequestConfig;
import com.netease.urs.android.http.TextSource;
import com.netease.urs.android.http.entity.ByteArrayEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.content.ContentInfo;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步网络通信基础实现
 */
public class DefaultHttpComms implements HttpComms {

	/**重试时的最大次数*/
	private final static int MAX_RETRY_COUNT = 10;
	/**重试日志*/
	private final static String RETRY_LOG_TAG = "HTTP_RETRY";

	private HttpClient httpExecutor;
	/**
	 * execute, post and read use this without a null check, so those paths need a builder; the
	 * no-argument constructor leaves it null.
	 */
	private URSHttp.HttpCommsBuilder commsBuilder;

	public DefaultHttpComms() {
		this(null, null);
	}
	public DefaultHttpComms(URSHttp.HttpCommsBuilder commsBuilder) {
		this(null,commsBuilder);
	}
	public DefaultHttpComms(RequestConfig defaultConfig, URSHttp.HttpCommsBuilder commsBuilder) {
		this.httpExecutor = new HttpClient(defaultConfig);
		this.commsBuilder = commsBuilder;
	}

	/**
	 * 获取{@link ResponseReader}
	 */
	private ResponseReader pickReader(HttpResponse resp, URSHttp.HttpCommsBuilder commsBuilder) {
		return commsBuilder.getReader() == null ? new DefaultResponseReader() : commsBuilder.getReader();
	}

	private List<NameValuePair> filterLhnpHeaders(Object param) {
		List<NameValuePair> headers = new ArrayList<NameValuePair>(8);
		if (commsBuilder != null) {
			if (param instanceof HeaderHolder) {
				for (NameValuePair header : ((HeaderHolder) param).getHeaders()) {
					if (header.getName() != null) {
						// Prefixed headers are kept aside and later copied onto the response, so
						// the reader can see them; they are never sent with the request.
						if (header.getName().startsWith("#*URS_LHNP*#")) {
							headers.add(header);
						} else {
							//否则,添加到通用头中
							commsBuilder.addHeader(header.getName(), header.getValue());
						}
					}
				}
			}
		}
		return headers;
	}

	private void applyHeaders(List<NameValuePair> headers, HttpResponse resp) {
		for (NameValuePair lhnpHeader : headers) {
			resp.addHeader(lhnpHeader.getName(), lhnpHeader.getValue());
		}
	}

	/**
	 * 执行一个http请求
	 */
	@Override
	public HttpResponse execute(HttpRequest req) throws URSException {
		// The helper decides per failure whether another attempt is allowed, and its retry result
		// and toString() feed the logging in the finally block.
		HttpRetryHelper retryHelper = new HttpRetryHelper("api2.login.example", new String[]{"api.login.example", "10.165.124.34"});
		int retryCnt = 0;
		HttpResponse resp = null;
		try {
			// Post-increment makes retryCnt 1 during the first attempt, so at most MAX_RETRY_COUNT
			// (10) attempts are made.
			while(retryCnt++ < MAX_RETRY_COUNT) {
				try {
					//发出URS_API请求时,检查网络是否可用
					Context context = URSdk.getContext();
					// With no context available the network check is skipped and the request is
					// attempted anyway.
					if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
						throw URSException.ofRuntime(2002, "网络不可用");
					}
					if (Trace.isLogoutEnabled(5, null)) {
						Trace.p(this.getClass(), "请求[%s(%s)]", req.getUrl(), Commons.getHostIP(req.getUrl().getHost()));
					}
					resp = getHttpExecutor().addHeaders(commsBuilder.getHeaders()).execute(req.enableDebug());
					final ContentInfo contentInfo = resp.getContentInfo();
					// Only statuses 200 to 299 pass. A 302 or 500 closes the response and raises
					// code 2016 tagged with the status, which canRetry then judges like any other
					// failure.
					if (!(contentInfo.getStatusCode() >= HttpURLConnection.HTTP_OK && contentInfo.getStatusCode() < HttpURLConnection.HTTP_MULT_CHOICE)) {
						resp.close();
						throw URSException.ofIO(2016, "[" + contentInfo.getStatusCode() + "]" + contentInfo.getReasonPhrase()).setTag(contentInfo.getStatusCode());
					}
					HostRecorder.record(req.getUrl().getHost());
					//成功,跳出重试
					return resp;
				} catch (Exception e) {
					URSException urse = URSException.from(e);
					if (retryHelper.canRetry(req, e)) {
						// The raw exception is logged only on the first failed attempt; later
						// retryable failures log just the converted exception.
						if (retryCnt==1) {
							SdkLogger.e(DefaultHttpComms.class, -21, e);
						}
						SdkLogger.e("API FAIL", urse);
					} else {
						throw urse;
					}
				}
			}
		} finally {
			// retryCnt above 1 means at least one retry happened.
			if(retryCnt > 1 && retryHelper.getRetryResult()) {
				SdkLogger.e(DefaultHttpComms.class, -22, "RetrySuccess");
			}
			// Errors while logging are swallowed so they cannot replace the returned response or
			// the exception in flight.
			try {
				String retryLog = retryHelper.toString();
				if(!TextUtils.isEmpty(retryLog)) {
					Trace.p(getClass(), "重试日志：%s", retryLog);
					SdkLogger.e(RETRY_LOG_TAG, -20, retryLog);
				}
			} catch (Throwable e) {
			}
		}
		// Reached only when every attempt failed and each failure was judged retryable.
		return null;
	}

	@Override
	public HttpResponse get(String url, List<NamedValue> query) throws URSException {
		try {
			return execute(new HttpGet(UrlQueryBuilder.build(url, query)));
		} catch (Exception e) {
			// The return below is reached only if throwError returns normally.
			URSException.throwError(e);
			return null;
		}
	}

	@Override
	public HttpClient getHttpExecutor() {
		return httpExecutor;
	}

	@Override
	public HttpResponse post(String url, HttpEntity entity) throws URSException {
		try {
			HttpPost post = new HttpPost(url);
			if(entity instanceof ByteArrayEntity) {
				// Only byte array entities get the builder's compressor; other entity types are
				// sent unchanged.
				if (commsBuilder.getCompress() != null) {
					((ByteArrayEntity)entity).setCompressor(commsBuilder.getCompress());
				}
				post.setEntity(entity);
			} else {
				post.setEntity(entity);
			}
			return this.execute(post);
		} catch (Exception e) {
			URSException.throwError(e);
			return null;
		}
	}
	@Override
	public <T> T read(HttpMethod method, String url, Object param) throws URSException {
		HttpResponse resp = null;
		T result = null;
		//HTTP请求来源
		URSAPI from = URSAPI.from(commsBuilder.getFrom());
		Trace.p(getClass(), "Requesting[%s]", from);
		//处理LHNP请求头
		List<NameValuePair> lhnpHeaders = filterLhnpHeaders(param);
		try {
			//处理参数
			if (param != null){
				// A NullValuePolicy is serialized, a TextSource becomes a StringEntity, and null
				// becomes an empty list. A list is checked only by its first element, so a mixed
				// list passes. Example: GET with a TextSource fails below with code 1003.
				if (param instanceof NullValuePolicy) {
					param = ParameterSerializer.serialize((NullValuePolicy) param);
				} else if (param instanceof List) {
					if (((List<?>) param).size() == 0) {
						param = new ArrayList<NamedValue>(0);
					} else if (!(((List<?>) param).get(0) instanceof NamedValue)) {
						throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
					}
				} else if (param instanceof TextSource) {
					param = new StringEntity((TextSource) param);
				}
			} else {
				param = new ArrayList<NamedValue>(0);
			}
			// Methods other than GET and POST leave resp null, so read() returns null without
			// reading.
			switch (method) {
				case GET:
					if (!(param instanceof List)) {
						throw URSException.ofIO(1003, "Invalid parameter for GET");
					}
					resp = get(url, (List) param);
					break;
				case POST:
					HttpEntity entity;
					if (param instanceof List) {
						// Form fields are encoded with the charset from the client's current
						// config.
						entity = new UrlEncodedFormEntity((List) param, httpExecutor.getConfig().getCharset());
					} else if (param instanceof HttpEntity) {
						entity = ((HttpEntity) param);
					} else {
						throw URSException.ofIO(1003, "Invalid parameter for POST");
					}
					resp = post(url, entity);
					break;
			}

			if (resp != null) {
				//处理特殊头
				applyHeaders(lhnpHeaders, resp);
				//开始读取并转换
				result = (T)pickReader(resp, commsBuilder).read(commsBuilder, resp);

				// A result that fails its own vertify() check is rejected with code 1023 even
				// though the HTTP call succeeded.
				if (result instanceof Verifiable && !((Verifiable) result).vertify()) {
					throw URSException.ofIO(1023, "解析返回数据失败");
				}
				if (result instanceof URSBaseResponse) {
					((URSBaseResponse) result).setResponseHeaders(resp.getAllHeaders());
				}
			}
		} catch (final Exception e) {
			URSException ex = URSException.from(e);
			// Exceptions of the one excluded type are rethrown without an error log.
			if (ex.getType() != 1610612736) {
				//打印错误日志
				SdkLogger.e("API FAIL", ex.getCode(), from.toString() + ":" + e.getMessage());
			}
			throw ex;
		} finally {
			//释放请求
			if (resp != null) {
				// The response is closed here after reading, so the reader must finish with the
				// body inside read().
				resp.close();
			}
		}
		return result;
	}
	@Override
	public void setHttpConfig(RequestConfig config) {
		this.httpExecutor.setConfig(config);
	}
	
}
