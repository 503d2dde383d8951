/*
 * Builds, once per process, the Retrofit implementation of INewsDeckClient on an OkHttp client
 * with three interceptors and a Gson that uses custom deserializers. Outgoing requests get the API
 * key and, for an authenticated user, the stored token. A token header on a response replaces the
 * stored token through AuthManager. Responses with a 404 or 401 code are reported to the static
 * error listener as string resource ids, while the response itself still reaches the caller.
 */
package com.ixrinor.newsdeck.ws;

import android.text.TextUtils;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.bo.realm.RealmLong;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.deserializer.DateDeserializer;
import com.ixrinor.newsdeck.ws.deserializer.HomeDeserializer;
import com.ixrinor.newsdeck.ws.deserializer.RealmLongDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smartnsoft.droid4me.app.Smartable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public final class NewsDeckClient {

    /**
     * Static, so the last listener registered serves all requests of the shared client.
     */
    private static OnAPIRequestErrorListener errorListener;

    private final static String HEADER_API_KEY = "X-VDM-Api-Key";
    /**
     * The token header name is used both to send the token and to read a new one from responses.
     */
    private final static String HEADER_API_TOKEN = "X-VDM-Api-Token";

    public interface OnAPIRequestErrorListener {
        void onReceiveError(int errorId);
    }

    /**
     * The reference of the unique instance of the WebService client.
     */
    private static volatile INewsDeckClient instance = null;

    /**
     * @return a singleton reference of the NewsDeck WebService client
     */
    public static INewsDeckClient getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // building one.
        if (instance == null) {
            synchronized (NewsDeckClient.class) {
                if (instance == null) {
                    final OkHttpClient httpClient = getHttpClient();
                    final Gson gson = getGson();

                    final Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("newsdeck.api.url", "https://api.host.example/"))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .client(httpClient)
                            .build();

                    instance = retrofit.create(INewsDeckClient.class);
                }
            }
        }
        return instance;
    }

    public static Gson getGson() {
        return getGson(null);
    }

    public static Gson getGson(final Class<?> destinationClassIfXmlOrNullIfJson) {
        // Each call builds a new Gson in which Date, Home and RealmLong values are read by their
        // own deserializers; the same setup backs the Retrofit converter.
        final GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Home.class, new HomeDeserializer())
                .registerTypeAdapter(RealmLong.class, new RealmLongDeserializer());
        return gsonBuilder.create();
    }

    public static void setAPIErrorListener(OnAPIRequestErrorListener listener) {
        errorListener = listener;
    }

    private static OkHttpClient getHttpClient() {
        final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added on the way out and in reverse on the way
        // back. The token interceptor therefore reads the response after the error interceptor has
        // rebuilt its body.
        okHttpBuilder.addInterceptor(addHeadersInterceptor());
        okHttpBuilder.addInterceptor(retrieveTokenInterceptor());
        okHttpBuilder.addInterceptor(errorInterceptor());
        // Both reading and connecting time out after 30 seconds.
        okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);

        return okHttpBuilder.build();
    }

    private static Interceptor addHeadersInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request originalRequest = chain.request();
                final Request.Builder builder = originalRequest.newBuilder();

                // The key header goes on every request, whether or not a user is authenticated.
                builder.addHeader(HEADER_API_KEY, "YOUR_API_KEY");
                // The token header is added only for an authenticated user whose stored token is
                // non-empty.
                if (AuthManager.isAuthenticated()) {
                    final String token = AuthManager.getApiToken();
                    if (!TextUtils.isEmpty(token)) {
                        builder.addHeader(HEADER_API_TOKEN, token);
                    }
                }
                final Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        };
    }

    private static Interceptor retrieveTokenInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (Smartable.log.isDebugEnabled()) {
                    Smartable.log.debug("Request: " + chain.request());
                }
                // Getting the token
                final Response response = chain.proceed(chain.request());
                // Only the first value of the token header is kept. A response without that header
                // leaves the stored token unchanged.
                if (!response.headers(HEADER_API_TOKEN).isEmpty()) {
                    final List<String> headers = response.headers(HEADER_API_TOKEN);
                    if (headers.size() > 0) {
                        final String token = headers.get(0);
                        AuthManager.setApiToken(token);
                    }
                }

                if (Smartable.log.isDebugEnabled()) {
                    Smartable.log.debug("Response code :" + response.code());
                }
                return response;
            }
        };
    }

    public static Interceptor errorInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();

                final Response response = chain.proceed(request);

                // string() consumes the body, which can be read only once, so a fresh body with
                // the same content type and text is built below for the caller.
                final String rawJson = response.body().string();
                // Only 404 and 401 reach the listener; other codes pass through unreported, and
                // the response is returned in every case.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        errorListener.onReceiveError(R.string.error);
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        errorListener.onReceiveError(R.string.error_login);
                        break;
                }

                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), rawJson))
                        .build();
            }
        };
    }

    /**
     * Constructor made private in order to create a singleton out of this class.
     */
    private NewsDeckClient() {
        // this is never executed
    }
}
