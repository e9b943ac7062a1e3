package net.obdatix.obdatix.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the cloud API. The base URL is the system property
 * "obdatix.api.url" (default https://lights.example/) and must end in '/'. Replies are handed to
 * the main thread, as Retrofit does by itself on a phone.
 */
public class RetrofitManager {

    private static volatile RetrofitManager mInstance = null;

    private IObdaTixApi obdaTixApi;

    private RetrofitManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("obdatix.api.url", "https://lights.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
        obdaTixApi = retrofit.create(IObdaTixApi.class);
    }

    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    public IObdaTixApi obdaTixApi() {
        return obdaTixApi;
    }
}
