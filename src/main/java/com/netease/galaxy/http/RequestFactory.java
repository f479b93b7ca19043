package com.netease.galaxy.http;

public class RequestFactory {

    /**
     * 创建Request
     *
     * @param params 发送相关参数
     * @return Transport 返回可执行请求
     */
    public static Transport createRequest(RequestInfo params) {
        // Each call returns a new GalaxyRequest with its own trace id.
        return new GalaxyRequest(params);
    }
}
