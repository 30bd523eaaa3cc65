/*
 * Stand-in for Baidu's speech synthesis SDK error: it holds its message.
 */
package com.baidu.tts.aop.tts;

public class TtsError {
    private final String message;

    public TtsError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
