/*
 * Chooses the reader for a response: the builder's own reader when set, otherwise a new default
 * reader. The response itself is not consulted, matching DefaultHttpComms.pickReader.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.ResponseReaderPicker;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.urs.android.http.HttpResponse;

public class URSRespReaderPicker implements ResponseReaderPicker {
    @Override
    public ResponseReader pick(URSHttp.HttpCommsBuilder commsBuilder, HttpResponse resp) {
        return commsBuilder.getReader()==null?new DefaultResponseReader():commsBuilder.getReader();
    }
}
