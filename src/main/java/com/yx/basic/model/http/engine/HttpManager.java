/*
 * create gives the base URL a trailing slash, then takes the cached Retrofit for it or builds one
 * whose adapter lookup starts at IoMainCallAdapterFactory and ends at the synchronous RxJava
 * adapter. The shared client is built lazily under a lock on first use.
 */
package com.yx.basic.model.http.engine;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.interceptor.TokenInterceptor;
import com.yx.basic.model.http.engine.interceptor.XlogInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the API proxies of the loaders: one Retrofit per base URL, all on one OkHttpClient with
 * the app's interceptors. Each call's Observable runs the request on Schedulers.io() and delivers
 * on the main thread, so callers subscribe without schedulers.
 */
public final class HttpManager {

    private static final Map<String, Retrofit> RETROFITS = new ConcurrentHashMap<>();

    private static OkHttpClient client;

    private HttpManager() {
    }

    public static <S> S create(Class<S> api, String baseUrl) {
        // Retrofit rejects a base URL without a trailing slash, so one is added, and a base ending
        // in /v1 then shares its entry with one ending in /v1/. A null baseUrl throws here.
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // computeIfAbsent builds at most one Retrofit per key even when calls race.
        return RETROFITS.computeIfAbsent(url, HttpManager::buildRetrofit).create(api);
    }

    /**
     * Synchronized so racing first calls build a single client, which every Retrofit then shares.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            // Application interceptors run in the order added: a request passes TokenInterceptor
            // before XlogInterceptor, and the response returns in reverse.
            client = new OkHttpClient.Builder()
                    .addInterceptor(new TokenInterceptor())
                    .addInterceptor(new XlogInterceptor())
                    .build();
        }
        return client;
    }

    private static Retrofit buildRetrofit(String baseUrl) {
        // Retrofit asks adapter factories in the order added, so IoMain must come first; the
        // synchronous RxJava adapter runs the call on the subscribing thread, which
        // subscribeOn(io) makes a background one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create(SingleManager.getGson()))
                .addCallAdapterFactory(new IoMainCallAdapterFactory())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .build();
    }

    /**
     * Wraps the RxJava adapter's Observable in subscribeOn(io) and observeOn(main). The schedulers
     * are looked up per call, so RxJavaPlugins handlers set later (as tests do) apply.
     */
    private static class IoMainCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Other return types, such as Single, are declined and reach later factories without
            // the scheduler wrapping.
            if (getRawType(returnType) != Observable.class) {
                return null;
            }
            // nextCallAdapter starts after this factory, so the delegate is the RxJava adapter
            // rather than this one again.
            @SuppressWarnings("unchecked")
            CallAdapter<Object, Observable<?>> delegate =
                    (CallAdapter<Object, Observable<?>>) retrofit.nextCallAdapter(this, returnType, annotations);
            return new CallAdapter<Object, Observable<?>>() {
                @Override
                public Type responseType() {
                    // Passing on the delegate's type lets the Gson converter parse the body into
                    // the Observable's element type.
                    return delegate.responseType();
                }

                @Override
                public Observable<?> adapt(Call<Object> call) {
                    return delegate.adapt(call)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
    }
}
