package com.gs.android.base.net.model;

import java.util.Map;

/**
 * The answer to a NetworkUtil request, on the main thread.
 */
public interface BasicHttpCallback {

    /**
     * @param data the answer's data, for code 0
     */
    void onRequestSuccess(Map<String, Object> data);

    /**
     * @param code the answer's code, or -1 for a network or parse error (data is then null)
     */
    void onRequestFailed(int code, String message, Map<String, Object> data);
}
