/*
 * Builds a Retrofit REST adapter on OkHttp with 45-second connect and read timeouts, pointed at
 * Constant.ServerLink, and exposes the generated AppsService proxy.
 */
package com.garbevan.guessword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {

	    private AppsService apiService;
	    private RestAdapter restAdapter;

	    public RestService() {
		    OkHttpClient httpclient = new OkHttpClient();
		    int timeout = 45;
		    httpclient.setReadTimeout(timeout, TimeUnit.SECONDS);
		    httpclient.setConnectTimeout(timeout, TimeUnit.SECONDS);


		    // FULL log level writes the headers and bodies of every request and response to the
		    // log.
		    restAdapter = new RestAdapter.Builder().setEndpoint(Constant.ServerLink)
				    .setClient(new OkClient(httpclient))
				    .setLogLevel(RestAdapter.LogLevel.FULL).build();
		    apiService = restAdapter.create(AppsService.class);
	    }

	    public AppsService getService() {
	        return apiService;
	    }

}
