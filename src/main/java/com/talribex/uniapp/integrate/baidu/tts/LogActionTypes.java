/*
 * Numeric codes that tag each log event of the speech module; getValue supplies the integer that
 * ModuleEntry puts under "type" in the logger callback payloads.
 */
package com.talribex.uniapp.integrate.baidu.tts;

/**
 * Log action types
 *
 * getValue: get the mapped int value
 */
public enum LogActionTypes {
    ACTION_LOGGER_SET(0),
    ACTION_INVOKED(1),
    ACTION_INITIALIZE_START(2),
    ACTION_INITIALIZE_COMPLETE(3),
    ACTION_REQUIRE_PERMISSIONS_START(4),
    ACTION_REQUIRE_PERMISSIONS_COMPLETE(5),
    ACTION_SET_TTS_PARAM(6),
    ACTION_SPEAK_INVOKED(7),
    ACTION_SPEAK_CALL_API(8),
    ACTION_SPEAK_COMPLETE(9),
    ACTION_SPEAK_SPLIT_LINES(10),

    /**
     * Failure codes start at 100, and ModuleEntry also sends them as the result callback's "type"
     * when a call fails.
     */
    EXCEPTION_INITIALIZE_INVALID_CONFIGURATION(100),
    EXCEPTION_REQUEST_CODE_MISMATCH(200),
    EXCEPTION_SPEAK_INVALID_OPTIONS(300);

    final int value;
    LogActionTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
