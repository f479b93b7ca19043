/*
 * Reads the whole body as UTF-8 and returns it untouched when text is wanted. Otherwise it parses
 * the body twice: once as a JSON tree to find a refusal, then with Gson into the wanted type.
 * findBizError runs only the refusal check. Failures map onto URSException: an unreadable stream
 * through from, malformed JSON as IO 1023, and a refusal as a business error.
 */
package com.netease.loginapi.http.reader;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.urs.android.http.HttpResponse;

import java.io.IOException;

/**
 * Reads the account server's JSON replies into the builder's result type (text when it is
 * String). A refusal becomes a business URSException with the server's code, tagged with the
 * refusal: a SmsUnlockCode when it carries an unlock code.
 */
public class DefaultResponseReader implements ResponseReader {
    /**
     * Gson keeps no per-call state, so one static instance serves every reader.
     */
    private static final Gson GSON = new Gson();

    @Override
    public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {
        return read(response, builder.getResultType());
    }

    protected Object read(HttpResponse response, Class<?> type) throws URSException {
        String body = readBody(response);
        // Text results skip the refusal check, so a refusal body reaches the caller as a plain
        // string.
        if (type == null || type == String.class) {
            return body;
        }
        // Checked before parsing into the wanted type, so a refused reply never reaches the caller
        // as a half-filled result.
        URSBaseResponse refusal = refusal(body);
        if (refusal != null) {
            throw URSException.ofBisuness(refusal.getRetCode(), refusal.getMessage()).setTag(refusal);
        }
        try {
            return GSON.fromJson(body, type);
        } catch (RuntimeException e) {
            throw URSException.ofIO(1023, "解析返回数据失败:" + e.getMessage());
        }
    }

    @Override
    public Object findBizError(HttpResponse response) throws URSException {
        return refusal(readBody(response));
    }

    private static String readBody(HttpResponse response) throws URSException {
        try {
            return response.readString("utf-8");
        } catch (IOException e) {
            // An IOException here becomes IO 2001 through URSException.from.
            throw URSException.from(e);
        }
    }

    private static URSBaseResponse refusal(String body) throws URSException {
        JsonObject json;
        try {
            // A top-level array or primitive fails getAsJsonObject and lands here too, giving IO
            // 1023.
            json = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw URSException.ofIO(1023, "解析返回数据失败:" + e.getMessage());
        }
        // The unlockCode key alone decides the class. A reply carrying it is read as
        // SmsUnlockCode, so the thrown error's tag holds the number and the code to text.
        URSBaseResponse base = GSON.fromJson(json, json.has("unlockCode") ? SmsUnlockCode.class : URSBaseResponse.class);
        // Any retCode other than OK counts as a refusal.
        return base.getRetCode() == URSBaseResponse.OK ? null : base;
    }
}
