// Stand-in for the Facebook SDK's shared link.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Uri contentUrl, ShareHashtag shareHashtag) {
        super(contentUrl, shareHashtag);
    }

    /**
     * Unlike the SDK's builder, this one has no setQuote.
     */
    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, shareHashtag);
        }
    }
}
