/*
 * Retrofit 1 turns each annotated method into an HTTP POST to the path in its annotation. Each
 * method returns void and takes a Callback, so the call does not block the caller, and the parsed
 * result or the failure arrives later through that callback.
 */
package com.garbevan.guessword;

import com.garbevan.guessword.dbClasses.RestoreProgressInfo;
import com.garbevan.guessword.dbClasses.RestoreProgressResult;
import com.garbevan.guessword.dbClasses.SaveProgressInfo;
import com.garbevan.guessword.dbClasses.SaveProgressResult;
import com.garbevan.guessword.dbClasses.SimpleResult;
import com.garbevan.guessword.dbClasses.WriteToUsInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The game server's calls. Each sends its info as a JSON body and answers through the callback.
 */
public interface AppsService {
    @POST("/LoadAndroidAdvert")
    void LoadAndroidAdvert(@Body AndroidPromoInfo info, Callback<AndroidPromoResult> callback);

    @POST("/WriteToUs")
    void WriteToUs(@Body WriteToUsInfo info, Callback<SimpleResult> callback);

    /**
     * The uniq_code in the answer is the one RestoreProgress takes later to fetch this save back.
     */
    @POST("/SaveProgress")
    void SaveProgress(@Body SaveProgressInfo info, Callback<SaveProgressResult> callback);

    @POST("/RestoreProgress")
    void RestoreProgress(@Body RestoreProgressInfo info, Callback<RestoreProgressResult> callback);
}
