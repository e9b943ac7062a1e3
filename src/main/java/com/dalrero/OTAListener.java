/*
 * Callbacks OTAAndroid uses to report failure, percent progress and completion.
 */
package com.dalrero;

/** 固件升级回调 */
public interface OTAListener {

    void otaFail();

    void otaProgress(String device_id, long percent);

    void otaEnd(String device_id);
}
