// Stand-in for the Facebook SDK's share dialog: starts the Facebook share activity for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
    /** The SDK's request code for sharing: its default offset 0xface plus the Share slot. */
    public static final int REQUEST_CODE = 0xface + 1;
    /** A result carrying this extra (the error type) is a failed share. */
    public static final String ERROR_TYPE = "com.facebook.platform.status.ERROR_TYPE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(ERROR_TYPE))
                callback.onError(new FacebookException(data.getStringExtra(ERROR_TYPE)));
            else if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            else
                callback.onCancel();
            return true;
        });
    }

    /** Throws FacebookException when no installed activity takes the share. */
    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getContentUrl() != null)
            intent.putExtra("link", content.getContentUrl().toString());
        if (content.getShareHashtag() != null)
            intent.putExtra("hashtag", content.getShareHashtag().getHashtag());
        if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos())
                bitmaps.add(photo.getBitmap());
            intent.putParcelableArrayListExtra("photos", bitmaps);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            throw new FacebookException("The Facebook app is not installed");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
