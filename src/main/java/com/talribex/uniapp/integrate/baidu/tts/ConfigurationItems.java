package com.talribex.uniapp.integrate.baidu.tts;

/**
 * Baidu SDK Configuration Items
 *
 * getValue: get the mapped string value
 */
public enum ConfigurationItems {
    /**
     * These are manifest meta-data names that initialize reads, so renaming one breaks the
     * credential lookup.
     */
    APP_ID("talribex_uniapp_integrate_baidu_tts_appId"),
    API_KEY("talribex_uniapp_integrate_baidu_tts_apiKey"),
    API_SECRET("talribex_uniapp_integrate_baidu_tts_apiSecret");

    final String key;
    ConfigurationItems(String key) {
        this.key = key;
    }

    public String getValue() {
        return key;
    }
}
