package com.renvatro.android.smartpanicsNG.networking.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Requests to any url; the JSON answer is read into plain Gson objects.
 */
public interface GenericService {

    @GET
    Call<Object> getJson(@Url String url);

    @PUT
    Call<Object> putJson(@Url String url, @Body RequestBody body);

    @POST
    Call<Object> postJson(@Url String url, @Body RequestBody body);

    @DELETE
    Call<Object> deleteJson(@Url String url);
}
