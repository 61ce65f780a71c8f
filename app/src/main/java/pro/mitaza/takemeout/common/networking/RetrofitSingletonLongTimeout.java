/*
 * Uses the same backend base URL and Gson converter as RetrofitSingleton, but its own OkHttp
 * client waits 45 seconds for connect and read. The two holders share neither the client nor its
 * connection pool.
 */
package pro.mitaza.takemeout.common.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSingletonLongTimeout {

    /**
     * Each call builds a fresh client; only the one made while the retrofit field is initialised
     * is used by that Retrofit.
     */
    public OkHttpClient buildHttpClient(long seconds)
    {
        return new OkHttpClient.Builder()
                .readTimeout(seconds, TimeUnit.SECONDS)
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    private RetrofitSingletonLongTimeout() {

    }

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ServerHost.url("https://backend.example/TMOBackend/index.php/SWITCH/SWITCHBOARD/"))
            .client(buildHttpClient(45))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static RetrofitSingletonLongTimeout instance;

    public static RetrofitSingletonLongTimeout getInstance() {
        if (instance == null) {
            instance = new RetrofitSingletonLongTimeout();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
