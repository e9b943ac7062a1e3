package net.obdatix.obdatix.request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the cloud API. The base URL is the system property
 * "obdatix.api.url" (default https://lights.example/) and must end in '/'.
 */
public class RetrofitManager {

    private static volatile RetrofitManager mInstance = null;

    private IObdaTixApi obdaTixApi;

    private RetrofitManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("obdatix.api.url", "https://lights.example/"))
                .addConverterFactory(GsonConverterFactory.create())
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
