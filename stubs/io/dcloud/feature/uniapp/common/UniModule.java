/*
 * Stand-in for the uni-app host's module base class: the host hands each module its
 * instance and forwards the page's permission results to it.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
