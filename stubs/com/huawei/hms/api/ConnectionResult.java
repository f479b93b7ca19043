// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): a failed connection's result.
package com.huawei.hms.api;

public class ConnectionResult {
}
