// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): a result delivered later.
package com.huawei.hms.support.api.client;

public interface PendingResult<T> {
    void setResultCallback(ResultCallback<T> callback);
}
