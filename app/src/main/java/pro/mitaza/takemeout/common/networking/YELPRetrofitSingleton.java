/*
 * Holds the Retrofit used for the Yelp API. An OkHttp interceptor adds a Bearer Authorization
 * header to every request, and a Gson converter parses replies. The constructor builds the client,
 * sets 20-second timeouts, and only then builds the Retrofit, which captures that client.
 */
package pro.mitaza.takemeout.common.networking;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YELPRetrofitSingleton
{
    private final Retrofit retrofit;
    public OkHttpClient client;
    /**
     * newBuilder keeps the interceptor and copies the rest of the settings. The result replaces
     * only the public field, so a call after construction does not change the client the Retrofit
     * already holds.
     */
    public void setTimeouts(long seconds)
    {
        client = client.newBuilder()
                .readTimeout(seconds, TimeUnit.SECONDS)
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }
    private YELPRetrofitSingleton() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The token is read from DatabaseConstantVariable on each request, so
                            // a token that changes later is picked up without rebuilding the
                            // client. header() replaces any Authorization header already on the
                            // request, and the method and body are carried over unchanged.
                            Request original = chain.request();

                            // Request customization: add request headers

                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Authorization", "Bearer "+DatabaseConstantVariable.getInstance().getYelpToken())
                                    .method(original.method(), original.body());

                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    })
                    .build();

        setTimeouts(20);
        retrofit = new Retrofit.Builder()
                .baseUrl(ServerHost.url("https://api.yelp.com/v3/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

     private static YELPRetrofitSingleton instance;

        public static YELPRetrofitSingleton getInstance(){
            if (instance == null){
                instance = new YELPRetrofitSingleton();
            }
            return instance;
        }

        public Retrofit getRetrofit(){
            return retrofit;
        }
}
