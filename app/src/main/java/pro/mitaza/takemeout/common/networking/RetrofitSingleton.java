/*
 * Lazily creates one shared holder whose Retrofit targets the backend base URL through
 * ServerHost.url. It uses a Gson converter and an OkHttp client with 20-second read and connect
 * timeouts.
 */
package pro.mitaza.takemeout.common.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSingleton {


    public OkHttpClient buildHttpClient(long seconds)
    {
        return new OkHttpClient.Builder()
                .readTimeout(seconds, TimeUnit.SECONDS)
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    private RetrofitSingleton() {

    }

    /**
     * This field initializer runs inside the private constructor, so getInstance builds the client
     * and Retrofit once. Calling buildHttpClient later returns a new client that this Retrofit
     * does not use.
     */
    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ServerHost.url("https://backend.example/TMOBackend/index.php/SWITCH/SWITCHBOARD/"))
            .client(buildHttpClient(20))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static RetrofitSingleton instance;

    public static RetrofitSingleton getInstance() {
        if (instance == null) {
            instance = new RetrofitSingleton();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
