package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

/**
 * Turns a reply into the result handed to the caller.
 */
public interface ResponseReader {

    /**
     * @throws URSException when the reply cannot be read or is a refusal
     */
    Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException;

    /**
     * @return the server's refusal in the reply, or null when there is none
     */
    Object findBizError(HttpResponse response) throws URSException;
}
