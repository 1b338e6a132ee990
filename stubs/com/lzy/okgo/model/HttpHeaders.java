/*
 * Stand-in for OkGo 2.x's HttpHeaders (com.lzy.okgo.model), written for this app.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request headers by name. A null name or value is left out.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
