package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's registration result (library not served by any
 * registry). Filled by XGPushBaseReceiver from a local broadcast.
 */
public class XGPushRegisterResult {

    String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
