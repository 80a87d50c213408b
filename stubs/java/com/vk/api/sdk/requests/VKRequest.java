// Stand-in for the VK SDK: an API method with its parameters.
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method, String requestApiVersion) {
        this.method = method;
        params.put("v", requestApiVersion);
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** Turns the API's answer into the result; a plain request gives the whole answer. */
    @SuppressWarnings("unchecked")
    public T parse(JSONObject answer) {
        return (T) answer;
    }
}
