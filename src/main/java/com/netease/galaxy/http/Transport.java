/*
 * A prepared request whose execute returns the response or throws its failure.
 */
package com.netease.galaxy.http;

public interface Transport {

	public RequestConfig execute() throws Throwable;
}
