package com.talribex.uniapp.integrate.baidu.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the uni-app host's part under Robolectric and no more. It builds the page's
 * Activity, hands the module its instance on it, calls the module as page JavaScript would and
 * prints each callback payload and return value. Run with
 * {@code mvn -q test -Dtest=HostExample -Dtext="..."}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** The page's JavaScript callback: prints what it is handed. */
    static UniJSCallback printer(String name) {
        return new UniJSCallback() {
            public void invoke(Object data) { System.out.println(name + ": " + JSON.toJSONString(data)); }

            public void invokeAndKeepAlive(Object data) { invoke(data); }
        };
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleEntry module = new ModuleEntry();
        module.mUniSDKInstance = new UniSDKInstance(page);

        JSONObject options = new JSONObject().fluentPut("text", System.getProperty("text", "你好，欢迎使用语音合成。"))
                .fluentPut("speaker", 0).fluentPut("volume", 5).fluentPut("speed", 5).fluentPut("pitch", 5);
        module.setLoggerCallback(printer("log"));
        module.setBaiduSDKLoggingToggle(true);
        module.speak(options, printer("speak"));
        module.speakRequirePermissions(options, printer("speakRequirePermissions"));
        PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        System.out.println("dump: " + JSON.toJSONString(module.dump()));
        module.stop();
    }
}
