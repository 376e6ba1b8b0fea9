package com.pelvero.connect.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.pelvero.connect.activities.DebugSplashActivty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for one request. A non-empty token goes out as a bearer
 * Authorization header, and callbacks run on the main thread.
 */
public class RetrofitClientInstance {

    /**
     * Writes a Map body as form fields, each value as its text.
     */
    private static final Converter.Factory FORM_FIELDS = new Converter.Factory() {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != Map.class) {
                return null;
            }
            Converter<Map<?, ?>, RequestBody> converter = map -> {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                return form.build();
            };
            return converter;
        }
    };

    public Retrofit getRetrofitInstance(String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    if (!token.isEmpty()) {
                        request.header("Authorization", "Bearer " + token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Scalars comes first so the text parts of a multipart request go out as plain text,
        // not as quoted JSON strings; map bodies go out as form fields, before Gson takes the rest.
        return new Retrofit.Builder()
                .baseUrl(DebugSplashActivty.base)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(FORM_FIELDS)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
