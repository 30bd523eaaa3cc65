/*
 * Stand-in for Baidu's speech synthesis SDK authorization result: an online result, or the
 * error that kept it from being had.
 */
package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {
    private final Object onlineResult;
    private final TtsError error;

    public AuthInfo(Object onlineResult, TtsError error) {
        this.onlineResult = onlineResult;
        this.error = error;
    }

    public boolean isSuccess() {
        return isOnlineSuccess();
    }

    public boolean isOnlineSuccess() {
        return onlineResult != null;
    }

    public Object getOnlineResult() {
        return onlineResult;
    }

    public TtsError getTtsError() {
        return error;
    }

    public TtsError getOnlineTtsError() {
        return error;
    }
}
