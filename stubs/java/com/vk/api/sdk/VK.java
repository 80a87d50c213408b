// Stand-in for the VK SDK: login through an activity result, then API calls posted to the address
// in the system property guessword.vk (default: guessword.server + "vk/").
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class VK {
    /** The login activity gets this action with the extra "scope" (comma-separated scopes). */
    public static final String LOGIN_ACTION = "com.vk.api.sdk.action.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 282;

    private static VKAccessToken token;

    public static void logout() {
        token = null;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        String scope = scopes.stream().map(s -> s.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining(","));
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("scope", scope), LOGIN_REQUEST_CODE);
    }

    /**
     * A RESULT_OK carrying the extra "access_token" logs in; any other result of the login fails.
     * Returns false for results of other requests.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            token = new VKAccessToken(accessToken);
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(new VKAuthException("login ended with result " + resultCode));
        }
        return true;
    }

    /**
     * Posts the request in the background; the callback runs on the main looper. An answer with
     * "error" fails with its error_code, otherwise the request parses the whole answer.
     */
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        VKAccessToken current = token;
        if (current == null) {
            main.post(() -> callback.fail(new VKApiExecutionException(5, "User authorization failed: no access_token passed.")));
            return;
        }
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(post(request, current.getAccessToken()));
                JSONObject error = answer.optJSONObject("error");
                if (error != null) {
                    VKApiExecutionException e = new VKApiExecutionException(error.getInt("error_code"), error.optString("error_msg"));
                    main.post(() -> callback.fail(e));
                } else {
                    T result = request.parse(answer);
                    main.post(() -> callback.success(result));
                }
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        }).start();
    }

    private static String post(VKRequest<?> request, String accessToken) throws IOException {
        StringBuilder form = new StringBuilder("access_token=" + URLEncoder.encode(accessToken, "UTF-8"));
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        String api = System.getProperty("guessword.vk", System.getProperty("guessword.server") + "vk/");
        HttpURLConnection connection = (HttpURLConnection) new URL(api + request.getMethod()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
