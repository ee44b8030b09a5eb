/*
 * Retrofit interface for the backend: each method becomes an HTTP request relative to the Retrofit
 * base URL and returns a Call, run synchronously or enqueued, whose reply Gson maps into Arowser
 * or AppDetail types.
 */
package com.nordevel.preplay.rest;

import com.nordevel.preplay.structure.AppDetail;
import com.nordevel.preplay.structure.Arowser;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NordevelService {

    @GET("login/token")
    Call<Arowser.TokenResponse> getToken();

    @POST("myfavorite/")
    Call<ArrayList<AppDetail>> getFavorite();

    /**
     * The action fills the path and the ids go as query parameters, e.g. action "add" with ids 3
     * and 7 posts to myfavorite/add/?app_type=...&history_app_id=3&current_app_id=7, while body is
     * sent as the request body under the form content type.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @POST("myfavorite/{action}/")
    Call<Arowser.FavoriteResponse> postFavorite(@Path("action") String action,
                                                @Query("app_type") String appType,
                                                @Query("history_app_id") int historyId,
                                                @Query("current_app_id") int currentId,
                                                @Body String body);

    @GET("sdk/arowser")
    Call<Arowser.SdkResponse> getSdk(@Query("current_app_id") int current,
                                     @Query("locale") String locale,
                                     @Query("resolution") String resolution,
                                     @Query("package_name") String packageName,
                                     @Query("developer_key") String developerKey);

    /**
     * The three init overloads call the same endpoint and differ only in the query parameters they
     * attach; Retrofit leaves out any query parameter whose value is null.
     */
    @GET("action/init")
    Call<Arowser.InitResponse> init(@Query("access_key") String key);

    @GET("action/init")
    Call<Arowser.InitResponse> init(@Query("access_key") String key,
                                    @Query("device_id") String deviceID);

    @GET("action/init")
    Call<Arowser.InitResponse> init(@Query("access_key") String key,
                                    @Query("token") String token,
                                    @Query("isFavorite") String isFavorite);

    /**
     * The leading slash resolves this path against the host root, not the base URL's path.
     */
    @GET("/")
    Call<Object> root();

    @GET("action/close")
    Call<Arowser.CloseResponse> close(@Query("access_key") String key);

    @POST("action/set_clipboard")
    Call<Arowser.InitResponse> setClipboard(@Query("access_key") String key,
                                            @Query("data") String data);

    @GET("action/sync")
    Call<Arowser.InitResponse> sync();
    
}
