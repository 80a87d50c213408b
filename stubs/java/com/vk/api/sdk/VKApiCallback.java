// Stand-in for the VK SDK: the answer to an API call.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
