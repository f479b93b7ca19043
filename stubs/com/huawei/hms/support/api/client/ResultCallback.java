// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): hears a PendingResult.
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {
    void onResult(T result);
}
