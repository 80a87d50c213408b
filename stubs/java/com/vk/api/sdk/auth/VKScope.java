// Stand-in for the VK SDK: the access rights a login asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    WALL, PHOTOS, GROUPS
}
