// Stand-in for the VK SDK: an API error with its code (5 authorization, 15 access denied, ...).
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends Exception {
    private final int code;

    public VKApiExecutionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
