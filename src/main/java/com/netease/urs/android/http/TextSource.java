/*
 * Supplies the text that StringEntity encodes as its body.
 */
package com.netease.urs.android.http;

public interface TextSource {

    public String getText();

}
