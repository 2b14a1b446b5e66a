package com.drabedex.tiktok.vigo.devcops.videostatus.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit client for a base URL, with Gson and callbacks on the main thread. The system
 * property SERVER_PROPERTY (for example http://127.0.0.1:8080) sends every base URL to that
 * server, keeping its path; unset, the URL stands.
 */
public class RetrofitClient {

    public static final String SERVER_PROPERTY = "videostatus.server";

    public Retrofit getRetrofitClient(String baseUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl to = HttpUrl.get(server);
            baseUrl = HttpUrl.get(baseUrl).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
