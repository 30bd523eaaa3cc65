/*
 * Stand-in for Baidu's speech synthesis SDK modes.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
