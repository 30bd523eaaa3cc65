/*
 * Stand-in for the uni-app host's JavaScript callback, which the host implements and hands in.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
