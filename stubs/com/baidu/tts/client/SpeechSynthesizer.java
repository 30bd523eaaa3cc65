/*
 * Stand-in for Baidu's speech synthesis SDK, its online synthesis and authorization servers and
 * the speaker, none of which can be had here. Playback is a line written to android.util.Log
 * with the text and the parameters in force; authorization always refuses.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.Map;
import java.util.TreeMap;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    private static final String TAG = "SpeechSynthesizer";
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Map<String, String> params = new TreeMap<>();
    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        LoggerProxy.d(TAG, "initTts " + mode + " for " + (context == null ? null : context.getPackageName()));
        return 0;
    }

    public int setParam(String name, String value) {
        if (value == null) params.remove(name);
        else params.put(name, value);
        LoggerProxy.d(TAG, "setParam " + name + "=" + value);
        return 0;
    }

    /**
     * This always returns 0 and only writes a log line. The real SDK synthesizes and plays the
     * text, and returns a nonzero error code when it cannot start.
     */
    public int speak(String text) {
        Log.i(TAG, "speak " + text + " " + params + " (" + mode + ")");
        return 0;
    }

    public int stop() {
        Log.i(TAG, "playback stopped");
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        String reason = isEmpty(appId) ? "appId is empty"
                : isEmpty(apiKey) ? "apiKey is empty"
                : isEmpty(secretKey) ? "secretKey is empty"
                : "the " + mode + " authorization server is not reachable";
        LoggerProxy.d(TAG, "auth " + mode + ": " + reason);
        return new AuthInfo(null, new TtsError(reason));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
