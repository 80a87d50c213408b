/*
 * Builds a Retrofit REST adapter for one base URL on an OkHttp client with 45-second connect and
 * read timeouts and full request logging, and exposes the single VKService proxy created in the
 * constructor.
 */
package com.garbevan.guessword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class VKRestService {

    private RestAdapter restAdapter;
    private VKService apiService;


    public VKRestService(String restApiUrl) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(45, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(45, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(restApiUrl)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        apiService = restAdapter.create(VKService.class);
    }

    public VKService getService() {
        return apiService;
    }
}
