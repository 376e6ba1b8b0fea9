package com.pelvero.connect.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * The backend calls. Every url is absolute (base + "api/" + path), and every body comes back
 * untyped, so Gson gives maps, lists and Doubles.
 */
public interface RetroFotAPIInterface {

    /**
     * POSTs the map as form fields (RetrofitClientInstance turns a Map body into a form body).
     * The map is raw: callers pass String-valued, Object-valued and raw HashMaps, and @FieldMap
     * takes no wildcard.
     */
    @POST
    Call<Object> HashMpaDetails(@Url String url, @Body Map params);

    /**
     * POSTs the map as text parts and the files as they were built. The last argument only tags
     * the request; nothing of it is sent.
     */
    @Multipart
    @POST
    Call<Object> HashMpaDetailsFiles(@Url String url, @PartMap Map<String, String> params, @Part List<MultipartBody.Part> files, @Tag String tag);

    @GET
    Call<Object> Get(@Url String url);

    @FormUrlEncoded
    @POST
    Call<Object> mealUpdateToEmployee(@Url String url, @FieldMap Map<String, String> params);
}
