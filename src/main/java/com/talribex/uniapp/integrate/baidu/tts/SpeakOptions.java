package com.talribex.uniapp.integrate.baidu.tts;

/**
 * Attribute names of the options of the speak method
 *
 * getValue: get the mapped string value
 */
public enum SpeakOptions {
    /**
     * These are keys in the JavaScript options object. Without TEXT, speakAction reports invalid
     * options.
     */
    TEXT("text"),
    SPEAKER("speaker"),
    VOLUME("volume"),
    SPEED("speed"),
    PITCH("pitch"),
    // When present with any value, the previous speech settings are reused.
    REUSE_SETTINGS("reuseSettings");

    final String value;
    SpeakOptions(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
