/*
 * Chooses which ResponseReader reads a given reply for a given builder.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpResponse;

public interface ResponseReaderPicker {

    ResponseReader pick(URSHttp.HttpCommsBuilder commsBuilder, HttpResponse resp);
}
