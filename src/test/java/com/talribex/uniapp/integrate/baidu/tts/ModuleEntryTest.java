/*
 * Tests the speech module under Robolectric against the SDK stub. Each test builds a fresh
 * Activity, hands the module a UniSDKInstance on it and calls the module's page-facing methods
 * with recording callbacks. It then checks two things: what reached the callbacks, and what the
 * stub wrote under the "SpeechSynthesizer" log tag. INFO lines ("speak …", "playback stopped")
 * stand for playback, and DEBUG lines stand for the SDK's own logging. Tests call
 * ShadowLog.clear() where lines from earlier calls in the same test would otherwise be counted.
 */
package com.talribex.uniapp.integrate.baidu.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talribex.app.wxapi.WXEntryActivity;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModuleEntryTest {
    /**
     * The stub prints its parameters from a TreeMap, so options with speaker 1, volume 9, speed 5
     * and pitch 6 come out sorted by key as pitch=6, speaker=1, speed=5, volume=9, followed by the
     * mode.
     */
    static final String PARAMS = " {pitch=6, speaker=1, speed=5, volume=9} (ONLINE)";

    /** Records what the module hands to a JavaScript callback, kept alive or once. */
    static class Recorder implements UniJSCallback {
        final List<Object> kept = new ArrayList<>(), once = new ArrayList<>();

        public void invoke(Object data) { once.add(data); }

        public void invokeAndKeepAlive(Object data) { kept.add(data); }
    }

    Activity activity;
    ModuleEntry module;
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty recorder.
     */
    Recorder result = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ModuleEntry();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    static Object json(String text) {
        return JSON.parse(text);
    }

    /**
     * The numbers are given as JSON integers, so the module has to turn them into the strings the
     * stub logs.
     */
    static JSONObject options(String text) {
        return JSON.parseObject("{speaker:1, volume:9, speed:5, pitch:6}").fluentPut("text", text);
    }

    /**
     * Filtering by priority keeps the stub's DEBUG lines (LoggerProxy) apart from its INFO
     * playback lines.
     */
    static List<String> logs(int priority) {
        return ShadowLog.getLogsForTag("SpeechSynthesizer").stream()
                .filter(item -> item.type == priority).map(item -> item.msg).collect(Collectors.toList());
    }

    static List<String> played(String... lines) {
        List<String> messages = new ArrayList<>();
        for (String line : lines) messages.add("speak " + line + PARAMS);
        return messages;
    }

    @Test
    public void setLoggerCallbackHandsOverTheLog() {
        Recorder first = new Recorder(), second = new Recorder();
        module.setLoggerCallback(first);
        module.setLoggerCallback(second);
        module.setBaiduSDKLoggingToggle(false);

        // Each logger first receives {type:0} and then a type 1 entry naming the call. Once it is
        // replaced, the first logger gets nothing more.
        assertEquals(List.of(json("{type:0}"), json("{type:1, content:'setLoggerCallback'}")), first.kept);
        assertEquals(List.of(json("{type:0}"), json("{type:1, content:'setBaiduSDKLoggingToggle'}")), second.kept);
        assertTrue(first.once.isEmpty() && second.once.isEmpty());
    }

    @Test
    public void baiduSDKLoggingToggleSwitchesTheSDKDebugLines() {
        module.setBaiduSDKLoggingToggle(true);
        module.speak(options("一"), result);
        assertTrue(logs(Log.DEBUG).contains("setParam speaker=1"));

        // LoggerProxy's switch is static, so switching it off must take effect for later calls.
        // The clear drops the DEBUG lines from the first speak.
        module.setBaiduSDKLoggingToggle(false);
        ShadowLog.clear();
        module.speak(options("二"), result);
        assertEquals(List.of(), logs(Log.DEBUG));
        assertEquals(played("二"), logs(Log.INFO));
    }

    @Test
    public void speakPlaysTheLinesInOrder() {
        // The first text is 42 characters and stays one line despite its inner "，". The total of
        // 63 characters is broken after the "。".
        String first = "甲".repeat(20) + "，" + "乙".repeat(20) + "。", second = "丙".repeat(20) + "！";
        module.speak(options(first + second), result);
        // A null options object and options without a text both fail with type 300, and neither
        // plays anything.
        module.speak(null, result);
        module.speak(new JSONObject().fluentPut("speaker", 1), result);

        assertEquals(played(first, second), logs(Log.INFO));
        Object invalid = json("{status:false, type:300}");
        assertEquals(List.of(json("{status:true}"), invalid, invalid), result.once);
    }

    @Test
    public void speakRequirePermissionsSpeaksOnlyForTheLatestRequest() {
        module.speakRequirePermissions(options("一"), result);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(module.permissions, request.requestedPermissions);
        // The all-zero grant array below means every permission is granted, because
        // PERMISSION_GRANTED is 0.
        assertEquals(7, request.requestedPermissions.length);
        assertEquals(module.latestRequestCode, request.requestCode);
        assertEquals(List.of(), logs(Log.INFO));

        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[7]);
        assertEquals(played("一"), logs(Log.INFO));
        assertEquals(List.of(json("{status:true}")), result.once);

        Recorder stale = new Recorder();
        ShadowLog.clear();
        module.speakRequirePermissions(options("二"), stale);
        // This answers with the old request code after a newer request. Nothing is played, and the
        // newer request's callback gets type 200.
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[7]);
        assertEquals(List.of(), logs(Log.INFO));
        assertEquals(List.of(json("{status:false, type:200}")), stale.once);
    }

    @Test
    public void stopStopsThePlayback() {
        module.stop();
        module.speak(options("一"), result);
        module.stop();

        // Only one "playback stopped" line is expected, so a stop before anything was spoken must
        // not reach the synthesizer.
        assertEquals(List.of("speak 一" + PARAMS, "playback stopped"), logs(Log.INFO));
    }

    @Test
    public void aMissingCredentialIsReportedAndSpeakingGoesOn() {
        // This removes the secret from the manifest meta-data that Robolectric serves to the
        // module. The stub's speak ignores credentials, so playback still shows up.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove(ConfigurationItems.API_SECRET.getValue());
        Recorder logger = new Recorder();
        module.setLoggerCallback(logger);
        module.speak(options("一"), result);
        module.speak(options("二"), result);

        assertTrue(logger.kept.stream().anyMatch(item -> ((JSONObject) item).getIntValue("type") == 100));
        assertEquals(played("一", "二"), logs(Log.INFO));
    }

    @Test
    public void dumpReportsTheRefusedAuthorization() {
        JSONObject options = options("一");
        module.speak(options, result);

        String refusal = "the ONLINE authorization server is not reachable";
        // The stub's auth always refuses, so all three flags are false and both error strings
        // carry the refusal message. latestOptions is the object passed to speak.
        assertEquals(new JSONObject().fluentPut("version", "1.0.1").fluentPut("latestOptions", options)
                .fluentPut("status", new JSONObject().fluentPut("context", true).fluentPut("instance", true)
                        .fluentPut("sdkAuth", new JSONObject().fluentPut("isSuccess", false)
                                .fluentPut("isOnlineSuccess", false).fluentPut("getOnlineResult", false)
                                .fluentPut("getTtsError", refusal).fluentPut("getOnlineTtsError", refusal))),
                module.dump());
    }

    @Test
    public void wxEntryActivityTakesTheCallbackAndCloses() {
        Intent intent = new Intent().setComponent(new ComponentName("com.talribex.app", "com.talribex.app.wxapi.WXEntryActivity"));
        ActivityInfo info = activity.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertTrue(info.exported);

        // The stub base class finishes in onCreate, so the activity is already finishing after
        // setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void splitterBreaksAtFullWidthMarksWithinTheLimit() {
        // The expectations below encode the break rule: 62 CJK characters break after the "，" at
        // character 31. Eighty characters with a mark every 10 break after the fourth mark (40
        // characters), not at the fifth, which ends exactly at character 50. ASCII "," and "." are
        // not break points, so that text is cut every 50 characters: 50, 50 and 21.
        String sentence = "丁".repeat(9) + "，", merged = sentence.repeat(4);
        module.speak(options("甲".repeat(30) + "，" + "乙".repeat(30) + "。"), result);
        module.speak(options(merged + merged), result);
        module.speak(options("a".repeat(30) + "," + "b".repeat(89) + "."), result);

        assertEquals(played("甲".repeat(30) + "，", "乙".repeat(30) + "。", merged, merged,
                "a".repeat(30) + "," + "b".repeat(19), "b".repeat(50), "b".repeat(20) + "."), logs(Log.INFO));
    }

    @Test
    public void blankTextPlaysNothingAndSucceeds() {
        // Empty or whitespace-only text reports success without playing, unlike a missing text,
        // which fails with type 300.
        module.speak(options(""), result);
        module.speak(options("   "), result);

        assertEquals(List.of(), logs(Log.INFO));
        assertEquals(List.of(json("{status:true}"), json("{status:true}")), result.once);
    }

    @Test
    public void reuseSettingsKeepsThePreviousParameters() {
        module.speak(options("一"), result);
        module.speak(new JSONObject().fluentPut("text", "二").fluentPut("speaker", 3).fluentPut("reuseSettings", true), result);

        // Both lines carry PARAMS with speaker=1, so with reuseSettings the given speaker 3 is not
        // applied.
        assertEquals(played("一", "二"), logs(Log.INFO));
    }
}
