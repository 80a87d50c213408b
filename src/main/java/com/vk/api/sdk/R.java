package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131886653;
        public static final int vk_confirm = 2131886654;
        public static final int vk_message_login_error = 2131886655;
        public static final int vk_retry = 2131886656;

        private string() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131558815;

        private layout() {
        }
    }

    public static final class id {
        public static final int progress = 2131362938;
        public static final int webView = 2131363156;

        private id() {
        }
    }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled = 2131034115;

        private bool() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131952067;

        private style() {
        }
    }
}
