package com.talribex.uniapp.integrate.baidu.tts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The uni-app module definition.
 * This module is used for integrating Baidu Speech Synthesis SDK.
 * <p>
 * Method list:
 * <ul>
 * <li>setBaiduSDKLoggingToggle: turn on/off logging functionalities of Baidu Speech Synthesis SDK</li>
 * <li>setLoggerCallback: setup callback method registration for receiving this SDK wrapper module logs</li>
 * <li>speak: request uni-app Android platform to speak with Baidu Speech Synthesis SDK, without requesting permissions</li>
 * <li>speakRequirePermissions: request uni-app Android platform to speak with Baidu Speech Synthesis SDK, after requesting the permissions in {@link #permissions}</li>
 * <li>stop: stop the playback</li>
 * <li>dump: dump Baidu Speech Synthesis SDK authentication status</li>
 * </ul>
 */
public class ModuleEntry extends UniModule {
    /**
     * dump reports this version.
     */
    static String version = "1.0.1";

    /**
     * initialize sets this before it reads the configuration, so a failed read is never retried
     * for this module instance.
     */
    boolean initialized = false;
    Context context;
    JSONObject latestOptions;
    /**
     * Only a permission result carrying this exact code goes on to speak. A newer speak call
     * replaces it, so an older pending result is reported as a mismatch.
     */
    int latestRequestCode;
    UniJSCallback latestLoggerCallback;
    UniJSCallback latestResultCallback;
    SpeechSynthesizer instance;
    String appId;
    String apiKey;
    String apiSecret;
    final Random randomizer = new Random();
    String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Lines built from words stay at or below limit - 1, for example at most 49 characters. Slices
     * of an over-long word can be exactly the limit.
     */
    int splitterPerLineLimit = 50;
    /**
     * Only these full-width punctuation marks split text; ASCII punctuation does not. Each mark
     * stays at the end of its line.
     */
    HashMap<Character, Boolean> splitterKeywords = new HashMap<Character, Boolean>() {{
        put('，', true);
        put('。', true);
        put('；', true);
        put('？', true);
        put('！', true);
    }};

    /**
     * A null callback is ignored. A once-only callback is released by invoke, while
     * invokeAndKeepAlive lets the logger callback fire many times.
     */
    void triggerCallback(boolean callbackOnce, UniJSCallback callback, Object data) {
        if (callback == null) return;

        if (callbackOnce)
            callback.invoke(data);
        else
            callback.invokeAndKeepAlive(data);
    }

    void triggerLogCallback(int actionType) {
        triggerLogCallback(actionType, null);
    }

    /**
     * The payload is {type} or {type, content}. It goes to whichever logger callback is registered
     * at the moment of the call.
     */
    void triggerLogCallback(int actionType, Object extendedContent) {
        JSONObject data = new JSONObject();
        data.put("type", actionType);
        if (extendedContent != null)
            data.put("content", extendedContent);

        triggerCallback(false, this.latestLoggerCallback, data);
    }

    void triggerResultCallback(boolean success) {
        triggerResultCallback(success, null, null);
    }

    /**
     * The payload is {status, type?, text?}. The result callback is consumed by this call.
     */
    void triggerResultCallback(boolean success, Integer errorCode, String reason) {
        JSONObject data = new JSONObject();
        data.put("status", success);
        if (errorCode != null)
            data.put("type", errorCode);
        if (reason != null)
            data.put("text", reason);

        triggerCallback(true, this.latestResultCallback, data);
    }

    /**
     * Converts and appends the trimmed {@link StringBuilder#toString} output of builder to lines, if not empty
     *
     * @param lines the list of string to be appended
     * @param builder the StringBuilder to be converted and appended to lines
     */
    void splitterAppendToList(ArrayList<String> lines, StringBuilder builder) { splitterAppendToList(lines, builder.toString()); }
    /**
     * Lines that are empty or whitespace-only after trimming are dropped.
     */
    void splitterAppendToList(ArrayList<String> lines, String line) {
        String s = line.trim();
        if (s.length() > 0) lines.add(s);
    }

    /**
     * Splits the given lengthy text paragraph into several lines
     * Each line splitting should be considered as a suspend checkpoint
     *
     * Algorithm: (linebuilder = "", wordbuilder = "") for each character:
     * - case: the given character is a keyword or the last character:
     *     - case: "length-of-linebuilder + length-of-wordbuilder + 1 reaches the per-line limit":
     *         - append the non-empty content in linebuilder to the result lines
     *         - case: "length-of-wordbuilder + 1 still reaches the per-line limit":
     *             - append the given character to the wordbuilder
     *             - slice wordbuilder into chunks of the per-line limit and append them to the result lines
     *             - start a fresh linebuilder
     *           otherwise:
     *             - append the given character to the wordbuilder, which becomes the new linebuilder
     *     - otherwise:
     *         - merge the wordbuilder into linebuilder, and append the given character to linebuilder
     *     - start a fresh wordbuilder
     * - otherwise:
     *     - append it to the wordbuilder
     *
     * @param line the lengthy text paragraph to be broken down
     * @return the lines broken down from the original paragraph
     */
    String[] splitter(String line) {
        // An empty string gives no lines at all. The last character always closes the current
        // word, so no word is left over after the loop.
        ArrayList<String> lines = new ArrayList<String>();
        StringBuilder linebuilder = new StringBuilder(), wordbuilder = new StringBuilder();
        int size = line.length();
        for (int i = 0; i < size; i++) {
            char c = line.charAt(i);
            if (!(splitterKeywords.containsKey(c) || i == size - 1)) {
                wordbuilder.append(c);
                continue;
            }

            // Example with limit 50: a 30-char line, a 20-char word and '，' give 51 >= 50. The
            // 30-char line is flushed and the new line is 21 chars long.
            if (wordbuilder.length() + linebuilder.length() + 1 >= this.splitterPerLineLimit) {
                // The current line is flushed before any slices, so the spoken order stays the
                // same.
                if (linebuilder.length() > 0)
                    splitterAppendToList(lines, linebuilder);
                // The word alone reaches the per-line limit, slice it into chunks
                if (wordbuilder.length() + 1 >= this.splitterPerLineLimit) {
                    wordbuilder.append(c);
                    // Example: a 120-char word plus '。' is 121 chars and becomes slices of 50, 50
                    // and 21. A slice may end in the middle of a word.
                    for (int j = 0, l, r; wordbuilder.length() > j * this.splitterPerLineLimit; j++) {
                        l = j * this.splitterPerLineLimit;
                        r = (j + 1) * this.splitterPerLineLimit;
                        splitterAppendToList(lines, wordbuilder.substring(l, r));
                        if (wordbuilder.length() <= (j + 2) * this.splitterPerLineLimit) {
                            if (wordbuilder.length() > r) splitterAppendToList(lines, wordbuilder.substring(r));
                            break;
                        }
                    }
                    linebuilder = new StringBuilder();
                }
                // The word fits within the limit, start a new line with it
                else {
                    // linebuilder now refers to the same object as wordbuilder. The fresh
                    // wordbuilder below keeps later characters out of this line.
                    linebuilder = wordbuilder;
                    linebuilder.append(c);
                }
            } else {
                linebuilder.append(wordbuilder);
                linebuilder.append(c);
            }

            // This must be a new builder, not a reset of the old one, because linebuilder may
            // point to the old one.
            wordbuilder = new StringBuilder();
        }
        // Flushes the last line. It is dropped if empty.
        splitterAppendToList(lines, linebuilder);
        return lines.toArray(new String[0]);
    }

    void initialize() {
        if (initialized) return;

        triggerLogCallback(LogActionTypes.ACTION_INITIALIZE_START.getValue());

        // This is set before the configuration is read. The SDK is still initialized below even if
        // reading the configuration failed.
        initialized = true;
        // speakCaller later casts this context to Activity.
        this.context = mUniSDKInstance.getContext();

        // get configurations
        try {
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data entry fails its toString call, and is reported like a missing
            // package.
            this.appId = ai.metaData.get(ConfigurationItems.APP_ID.getValue()).toString();
            this.apiKey = ai.metaData.get(ConfigurationItems.API_KEY.getValue()).toString();
            this.apiSecret = ai.metaData.get(ConfigurationItems.API_SECRET.getValue()).toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // This result callback is whichever one was stored earlier, because speakCaller stores
            // the new one only after initialize.
            triggerLogCallback(LogActionTypes.EXCEPTION_INITIALIZE_INVALID_CONFIGURATION.getValue(), e.toString());
            triggerResultCallback(false, LogActionTypes.EXCEPTION_INITIALIZE_INVALID_CONFIGURATION.getValue(),
                e.toString());
        }

        // init tts
        this.instance = SpeechSynthesizer.getInstance();
        this.instance.setContext(this.context);
        this.instance.setAppId(this.appId);
        this.instance.setApiKey(this.apiKey, this.apiSecret);
        // Only online mode is used, and dump authenticates with the same mode.
        this.instance.initTts(TtsMode.ONLINE);

        triggerLogCallback(LogActionTypes.ACTION_INITIALIZE_COMPLETE.getValue());
    }

    /**
     * turn on/off logging functionalities of Baidu Speech Synthesis SDK
     *
     * @param value usually false value is fine when you finished development
     */
    @UniJSMethod(uiThread = false)
    public void setBaiduSDKLoggingToggle(boolean value) {
        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "setBaiduSDKLoggingToggle");
        // This switches SDK logging for the whole process, not just for this module.
        LoggerProxy.printable(value);
    }

    /**
     * When you want to log the JavaScript module calling and ensure the modules works,
     * pass a valid callback function.
     *
     * @param callback the callback function
     */
    @UniJSMethod(uiThread = false)
    public void setLoggerCallback(final UniJSCallback callback) {
        // This entry goes to the previous logger callback, if any. ACTION_LOGGER_SET below goes to
        // the new one.
        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "setLoggerCallback");

        this.latestLoggerCallback = callback;
        triggerLogCallback(LogActionTypes.ACTION_LOGGER_SET.getValue());
    }

    /**
     * The actual behavior handling the speaking behaviors came after
     * declaring whether the permissions should be requested first
     */
    void speakCaller(boolean requirePermission, JSONObject options, UniJSCallback callback) {
        // initialize if necessary
        initialize();

        // Each speak call gets a fresh code, and only the latest one is honored.
        this.latestRequestCode = Math.abs(this.randomizer.nextInt());
        // Options and callback are overwritten on every call. Only the latest request is spoken
        // and answered.
        this.latestOptions = options;
        this.latestResultCallback = callback;
        if (requirePermission) {
            // The permission request returns asynchronously, and speaking then continues in
            // onRequestPermissionsResult.
            PermissionControler.requestPermissions((Activity) this.context, this.permissions, this.latestRequestCode);
            triggerLogCallback(LogActionTypes.ACTION_REQUIRE_PERMISSIONS_START.getValue());
        } else
            this.speakAction();
    }

    /**
     * The speech playback behavior
     * This method does not request any permission
     *
     * @param options the options for speech playback, see {@link com.talribex.uniapp.integrate.baidu.tts.SpeakOptions}
     * @param callback the result callback
     */
    @UniJSMethod
    public void speak(JSONObject options, UniJSCallback callback) {
        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "speak");

        speakCaller(false, options, callback);
    }

    /**
     * The speech playback behavior
     * This method requests the permissions in {@link #permissions} before speaking
     *
     * @param options the options for speech playback, see {@link com.talribex.uniapp.integrate.baidu.tts.SpeakOptions}
     * @param callback the result callback
     */
    @UniJSMethod
    public void speakRequirePermissions(JSONObject options, UniJSCallback callback) {
        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "speakRequirePermissions");

        speakCaller(true, options, callback);
    }

    /**
     * When initiated the speech playback behaviors with
     * {@link #speakRequirePermissions(JSONObject, UniJSCallback)} and the permission request finished,
     * this method will get called and continue the rest of the behaviors
     *
     * @param requestCode the permission request code
     * @param permissions the requested permissions, passed to super
     * @param grantResults the grant results, passed to super
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        triggerLogCallback(LogActionTypes.ACTION_REQUIRE_PERMISSIONS_COMPLETE.getValue());

        // Speaking depends only on the request code. grantResults are only passed to super.
        if (requestCode == this.latestRequestCode)
            this.speakAction();
        else
            triggerResultCallback(false, LogActionTypes.EXCEPTION_REQUEST_CODE_MISMATCH.getValue(), null);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set Baidu SDK TTS parameter to the matching options' key-value tuples
     *
     * @param options the options that contains the property to be set to the SDK
     * @param propertyMap pairs of SDK parameter name and option key
     */
    void setTTSParams(JSONObject options, String[][] propertyMap) {
        // Each pair is {SDK parameter name, option key}. A missing option key is passed to
        // setParam as null.
        for (String[] property : propertyMap) {
            Object val = options.get(property[1]);
            triggerLogCallback(LogActionTypes.ACTION_SET_TTS_PARAM.getValue(),
                String.format("%1$s, %2$s", property[1], val == null ? "#null#" : val.toString()));
            this.instance.setParam(property[0], val == null ? null : val.toString());
        }
    }

    /**
     * Do the actual speech playback, set the TTS parameters when {@link SpeakOptions#REUSE_SETTINGS} is absent
     */
    void speakAction() {
        triggerLogCallback(LogActionTypes.ACTION_SPEAK_INVOKED.getValue());

        if (this.latestOptions == null || this.latestOptions.get(SpeakOptions.TEXT.getValue()) == null) {
            triggerLogCallback(LogActionTypes.EXCEPTION_SPEAK_INVALID_OPTIONS.getValue());
            triggerResultCallback(false, LogActionTypes.EXCEPTION_SPEAK_INVALID_OPTIONS.getValue(),
                null);
            return;
        }

        // TEXT is present, as checked above.
        final String text = this.latestOptions.get(SpeakOptions.TEXT.getValue()).toString();
        // check if reuseSettings is set
        if (this.latestOptions.get(SpeakOptions.REUSE_SETTINGS.getValue()) == null)
            setTTSParams(this.latestOptions, new String[][]{
                new String[]{SpeechSynthesizer.PARAM_SPEAKER, SpeakOptions.SPEAKER.getValue()},
                new String[]{SpeechSynthesizer.PARAM_VOLUME, SpeakOptions.VOLUME.getValue()},
                new String[]{SpeechSynthesizer.PARAM_SPEED, SpeakOptions.SPEED.getValue()},
                new String[]{SpeechSynthesizer.PARAM_PITCH, SpeakOptions.PITCH.getValue()}
            });

        final String[] lines = this.splitter(text);
        triggerLogCallback(LogActionTypes.ACTION_SPEAK_SPLIT_LINES.getValue(), new JSONObject(){{
           put("text", text);
           put("lines", lines);
        }});
        // Lines are handed to speak one by one, in order.
        for (String line : lines) {
            triggerLogCallback(LogActionTypes.ACTION_SPEAK_CALL_API.getValue(), line);
            this.instance.speak(line);
        }

        triggerLogCallback(LogActionTypes.ACTION_SPEAK_COMPLETE.getValue());
        // Success is reported once every line has been passed to speak. This also happens when the
        // text produced no lines.
        triggerResultCallback(true);
    }

    /**
     * Stop the on-going speech playback
     */
    @UniJSMethod
    public void stop() {
        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "stop");

        // instance exists only after speak, speakRequirePermissions or dump has run initialize;
        // before that there is nothing to stop.
        if (this.instance != null)
            this.instance.stop();
    }

    /**
     * Dump Baidu Speech Synthesis SDK authentication status,
     * calling {@link #initialize()} first if necessary
     *
     * @return the dump content, including the module version and the authentication status
     */
    @UniJSMethod(uiThread = false)
    public JSONObject dump() {
        // On the first call, the initialize log entries come before the "dump" entry.
        initialize();

        triggerLogCallback(LogActionTypes.ACTION_INVOKED.getValue(), "dump");

        JSONObject result = new JSONObject();
        result.put("version", ModuleEntry.version);

        JSONObject status = new JSONObject();
        // sdkAuth is an object when auth returns info, false when auth returns null, and null when
        // there is no instance.
        status.put("context", this.context != null);
        status.put("instance", this.instance != null);
        if (this.instance != null) {
            AuthInfo authInfo = this.instance.auth(TtsMode.ONLINE);

            JSONObject jAuthInfo = new JSONObject();
            if (authInfo != null) {
                jAuthInfo.put("isSuccess", authInfo.isSuccess());
                jAuthInfo.put("isOnlineSuccess", authInfo.isOnlineSuccess());
                // Only whether an online result exists is reported, not its content.
                jAuthInfo.put("getOnlineResult", authInfo.getOnlineResult() != null);
                TtsError err;
                jAuthInfo.put("getTtsError", ((err = authInfo.getTtsError()) != null) ? err.toString() : null);
                jAuthInfo.put("getOnlineTtsError", ((err = authInfo.getOnlineTtsError()) != null) ? err.toString() : null);
                status.put("sdkAuth", jAuthInfo);
            } else
                status.put("sdkAuth", false);
        } else
            status.put("sdkAuth", null);
        result.put("status", status);

        // These are the last options as passed in, including the text.
        result.put("latestOptions", this.latestOptions);

        return result;
    }
}
