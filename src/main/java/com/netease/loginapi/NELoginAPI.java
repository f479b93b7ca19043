/*
 * Each public method fills a Params form and sends it through URSHttp's async builder, with a
 * Relay as the callback. Every call but init first runs InitTask, which does a blocking init when
 * NEConfig has no id. Init is signed over product plus timestamp, and InitReader stores the
 * server's id and key only after their signature verifies. Relay stores a login's token in
 * NEConfig before the callback hears of the success.
 */
package com.netease.loginapi;

import android.util.Base64;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.TaskItem;
import com.netease.loginapi.http.TaskResultListener;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.impl.DefaultHttpComms;
import com.netease.loginapi.http.impl.DefaultUrlBuilder;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The INELoginAPI URSdk builds. Requests are form posts to the account server; the replies are
 * JSON (see URSBaseResponse). Init is signed with the app's private key, and the server's answer,
 * signed with its private key, is checked with the server's public key.
 */
final class NELoginAPI implements INELoginAPI {
    /**
     * PATH_INIT is reached two ways: through the explicit init call and through the blocking init
     * inside InitTask.
     */
    static final String PATH_INIT = "/mob/init";
    static final String PATH_SMS_ACQUIRE = "/mob/sms/acquire";
    static final String PATH_SMS_VERIFY = "/mob/sms/verify";
    static final String PATH_TOKEN_CHECK = "/mob/token/check";
    static final String PATH_OAUTH_EXCHANGE = "/mob/oauth/exchange";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * May be null; Relay then still stores tokens and dispatches errors, but tells no caller.
     */
    private final URSAPICallback callback;

    NELoginAPI(URSAPICallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestInitMobApp() {
        // No InitTask here, since this call is the init. InitReader checks the signature and fills
        // NEConfig before Relay sees the result.
        URSHttp.async(new Relay(null)).setFrom(URSAPI.SDK_INIT.code).setResponseReader(new InitReader())
                .want(InitResult.class).post(PATH_INIT, initParams());
    }

    @Override
    public void requestCheckToken() {
        Params params = new Params();
        // The stored token, null before any login; a null field is left out of the form.
        params.token = NEConfig.getToken();
        send(URSAPI.CHECK_TOKEN, PATH_TOKEN_CHECK, params, URSAccount.class, null, new Relay(null));
    }

    @Override
    public void aquireSmsCode(String mobile) {
        Params params = new Params();
        params.mobile = mobile;
        send(URSAPI.AQUIRE_SMS_CODE, PATH_SMS_ACQUIRE, params, URSBaseResponse.class, null, new Relay(null));
    }

    @Override
    public void vertifySmsCode(String mobile, String code, Object tag) {
        Params params = new Params();
        params.mobile = mobile;
        params.code = code;
        // The tag travels with the request and comes back in the callback, so the caller can match
        // answers to calls.
        send(URSAPI.VERTIFY_SMS_CODE, PATH_SMS_VERIFY, params, URSAccount.class, tag, new Relay(null));
    }

    @Override
    public void exchangeOAuthToken(int channel, AuthAccessToken token) {
        // an authorization that failed carries its error instead of the vendor's token
        if (token != null && token.getOauthTokenObject() instanceof URSException) {
            // No request is made. The error goes through Relay, so the global handlers and the
            // callback see it under the channel's API code.
            new Relay(null).onError((URSException) token.getOauthTokenObject(), null, authApi(channel).code, null);
            return;
        }
        Params params = new Params();
        params.channel = String.valueOf(channel);
        params.accessToken = token == null ? null : token.getAccessToken();
        params.openId = token == null ? null : token.getOpenId();
        // The vendor's token object rides in the Relay, so onSuccess can attach it to the
        // OauthToken.
        send(authApi(channel), PATH_OAUTH_EXCHANGE, params, OauthToken.class, null,
                new Relay(token == null ? null : token.getOauthTokenObject()));
    }

    private static URSAPI authApi(int channel) {
        // Maps the channel number to the API code used in callbacks. 0 and 103 share one constant,
        // and an unlisted number gives URSAPI.UNKNOWN while the request is still sent.
        switch (channel) {
            case 1:
                return URSAPI.AUTH_QQ;
            case 29:
                return URSAPI.AUTH_QQ_UNIONID;
            case 13:
                return URSAPI.AUTH_WX;
            case 3:
                return URSAPI.AUTH_SINA_WEIBO;
            case 0:
            case 103:
                return URSAPI.AUTH_ALIPAY;
            default:
                return URSAPI.UNKNOWN;
        }
    }

    private void send(URSAPI api, String path, Params params, Class<?> resultType, Object tag, Relay relay) {
        // InitTask's result is keyed "id", the only key Params.applyTaskResult takes, which is how
        // the form can carry the id.
        URSHttp.async(relay).setFrom(api.code).setTag(tag).addPretask(new InitTask())
                .want(resultType).post(path, params);
    }

    private static Params initParams() {
        Params params = new Params();
        params.product = NEConfig.getProduct();
        params.ts = String.valueOf(System.currentTimeMillis());
        // The signed text is the product followed by the millisecond timestamp: product "p" with
        // ts "123" signs "p123".
        params.sign = sign(params.product + params.ts);
        return params;
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // Expects NEConfig's client key as Base64 of a PKCS#8 RSA private key; the signature
            // comes out as Base64 with no line breaks.
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(NEConfig.getClientPriKey(), Base64.DEFAULT))));
            signature.update(data.getBytes(UTF8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // an unusable key leaves the request unsigned, and the server refuses it
            return null;
        }
    }

    private static boolean verify(String data, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The server key is Base64 of an X.509 public key. Any decode, key or signature error,
            // or a null signature, answers false, so InitReader rejects the answer.
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(NEConfig.getServerPubKey(), Base64.DEFAULT))));
            signature.update(data.getBytes(UTF8));
            return sign != null && signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands an outcome to the callback, on the main thread, after the global error handlers for an
     * error. A login's token lands in NEConfig first.
     */
    private final class Relay implements AsyncHttpComms.AsyncCommsCallback {
        /**
         * The vendor token object from exchangeOAuthToken, or null for every other call.
         */
        private final Object oauthTokenObject;

        Relay(Object oauthTokenObject) {
            this.oauthTokenObject = oauthTokenObject;
        }

        @Override
        public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
            // from is the API code set on the builder, turned back into its URSAPI constant for
            // the callback.
            URSAPI api = URSAPI.from(from);
            if (result instanceof OauthToken) {
                // An OAuth exchange attaches the vendor object before its token is stored.
                NEConfig.setToken(((OauthToken) result).setOauthTokenObject(oauthTokenObject).getToken());
            } else if (result instanceof URSAccount && api == URSAPI.VERTIFY_SMS_CODE) {
                NEConfig.setToken(((URSAccount) result).getToken());
            }
            if (callback != null) {
                callback.onSuccess(api, result, tag);
            }
        }

        @Override
        public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
            URSAPI api = URSAPI.from(from);
            // a refusal the server explained is handed on as it is, anything else as its message (or code)
            Object result = e.getTag() instanceof URSBaseResponse ? e.getTag()
                    : e.getMessage() != null ? e.getMessage() : String.valueOf(e.getCode());
            URSdk.dispatchError(api, e, result);
            if (callback != null) {
                // Type and code come straight from the exception. result is the body, message or
                // code chosen above: an exception with no message and code 500 gives "500".
                callback.onError(api, e.getType(), e.getCode(), result, tag);
            }
        }
    }

    /**
     * Inits the SDK, in the request's thread, when no init has succeeded yet; gives the id.
     */
    private static final class InitTask implements TaskItem {

        @Override
        public Object execute() throws URSException {
            // Runs synchronously on the request's thread through DefaultHttpComms, so the real
            // request waits for init. A failed or unsigned init throws URSException out of the
            // pretask.
            if (NEConfig.getId() == null) {
                URSHttp.AsyncCommsBuilder builder = URSHttp.async(null).setFrom(URSAPI.SDK_INIT.code)
                        .setResponseReader(new InitReader());
                new DefaultHttpComms(builder).read(HttpMethod.POST, new DefaultUrlBuilder().getHttpsURL(PATH_INIT), initParams());
            }
            // Reads the id back from NEConfig, where InitReader put it.
            return NEConfig.getId();
        }

        @Override
        public String getKey() {
            // Must match the key Params.applyTaskResult checks for.
            return "id";
        }
    }

    /**
     * Reads the init answer and, when the server's signature holds, puts its id and key in NEConfig.
     */
    private static final class InitReader extends DefaultResponseReader {

        @Override
        public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {
            // Parses the body with the default reader, then checks the signature before anything
            // is stored.
            InitResult result = (InitResult) read(response, InitResult.class);
            if (!result.vertify()) {
                // An unsigned or forged answer fails as a business error, and NEConfig keeps no id
                // or key.
                throw URSException.ofBisuness(1024, "init answer not signed by the server");
            }
            NEConfig.setInit(result.id, result.key);
            return result;
        }
    }

    private static final class InitResult extends URSBaseResponse implements Verifiable {
        private String id;
        private String key;
        private String sign;

        @Override
        public boolean vertify() {
            // The signed text is the id followed by the key: id "a1" and key "k9" verify against
            // "a1k9". A missing id or key fails before any crypto runs.
            return id != null && key != null && verify(id + key, sign);
        }
    }

    /**
     * The form of every request; fields left null are not sent.
     */
    private static final class Params implements NullValuePolicy, TaskResultListener {
        /**
         * Never set by hand; it arrives from InitTask through applyTaskResult.
         */
        private String id;
        private String product;
        private String ts;
        private String sign;
        private String mobile;
        private String code;
        private String token;
        private String channel;
        private String accessToken;
        private String openId;

        @Override
        public boolean addNullValue() {
            // false tells the form builder to drop null fields, which lets one class serve every
            // request.
            return false;
        }

        @Override
        public void applyTaskResult(String key, Object result) {
            if ("id".equals(key)) {
                // Other keys are ignored; the cast relies on InitTask returning a String.
                id = (String) result;
            }
        }
    }
}
