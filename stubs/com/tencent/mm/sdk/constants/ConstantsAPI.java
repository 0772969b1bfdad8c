// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI (the SDK is not served).
package com.tencent.mm.sdk.constants;

/**
 * Command types of requests and replies (the stand-in's "command" extra).
 */
public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
