/*
 * Retrofit interface with one multipart POST of a "photo" file part to the endpoint root, whose
 * result is delivered asynchronously through the callback.
 */
package com.garbevan.guessword;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface VKService {
    @Multipart
    @POST("/")
    void UploadFile(@Part("photo") TypedFile photo, Callback<VKPhotoResult> cb);
}
