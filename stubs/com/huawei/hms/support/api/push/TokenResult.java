// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): the answer to getToken; the
// token itself reaches the app's PushReceiver.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
