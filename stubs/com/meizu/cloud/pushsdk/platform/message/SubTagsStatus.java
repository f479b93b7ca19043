// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): a status type the
// receiver's callbacks name; nothing is read from it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
