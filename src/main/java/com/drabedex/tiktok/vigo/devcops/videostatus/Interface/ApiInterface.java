/*
 * Declares the Retrofit endpoints the app calls. GET requests fetch video listings and searches,
 * and their relative paths resolve against the base URL the client is built with. Form-encoded
 * POSTs go to PHP scripts for ads. Each method returns an unstarted Call that the caller enqueues
 * or executes. The Next variants repeat a request with a pageToken added, so results can be
 * fetched page by page.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Interface;

import com.drabedex.tiktok.vigo.devcops.videostatus.Model.AdsModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAds;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsClickModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.VideoModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Lists a playlist's items instead of searching, so it takes a playlist ID where the search
     * methods take a channel ID and a sort order.
     */
    @GET("playlistItems")
    Call<VideoModel> getLatestVideo(@Query("playlistId") String playlistId, @Query("key") String key,
                                    @Query("part") String part, @Query("maxResults") int maxResult);

    /**
     * The same search as getPopularVideo, plus publishedBefore, which limits results to videos
     * published before that time.
     */
    @GET("search")
    Call<VideoModel> getDevotionalVideo(@Query("key") String key, @Query("channelId") String channelId,
                                        @Query("part") String part, @Query("order") String order,
                                        @Query("maxResults") int maxResult, @Query("publishedBefore") String publishedBefore);

    /**
     * Retrofit drops a query parameter whose value is null, so a null token sends the same request
     * as the first page.
     */
    @GET("search")
    Call<VideoModel> getNextDevotionalVideo(@Query("key") String key, @Query("channelId") String channelId,
                                            @Query("part") String part, @Query("order") String order,
                                            @Query("maxResults") int maxResult, @Query("publishedBefore") String publishedBefore, @Query("pageToken") String nextPageToken);

    @GET("search")
    Call<VideoModel> getPopularVideo(@Query("key") String key, @Query("channelId") String channelId,
                                     @Query("part") String part, @Query("order") String order,
                                     @Query("maxResults") int maxResult);

    @GET("playlistItems")
    Call<VideoModel> getNextLatestVideo(@Query("playlistId") String playlistId, @Query("key") String key,
                                        @Query("part") String part, @Query("maxResults") int maxResult, @Query("pageToken") String nextPageToken);

    @GET("search")
    Call<VideoModel> getNextPopularVideo(@Query("key") String key, @Query("channelId") String channelId,
                                         @Query("part") String part, @Query("order") String order,
                                         @Query("maxResults") int maxResult, @Query("pageToken") String nextPageToken);

    /**
     * q carries the search text; results are still limited to the given channel and sorted by the
     * given order.
     */
    @GET("search")
    Call<VideoModel> searchVideo(@Query("key") String key, @Query("channelId") String channelId, @Query("q") String query,
                                 @Query("part") String part, @Query("order") String order,
                                 @Query("maxResults") int maxResult);

    @GET("search")
    Call<VideoModel> searchNextVideo(@Query("key") String key, @Query("channelId") String channelId, @Query("q") String query,
                                     @Query("part") String part, @Query("order") String order,
                                     @Query("maxResults") int maxResult, @Query("pageToken") String nextPageToken);


    @FormUrlEncoded
    @POST("AdMob.php")
    Call<AdsModel> getAds(@Field("Package-Name") String pName);

    @FormUrlEncoded
    @POST("AdApi.php")
    Call<CustomAds> getCustomAds(@Field("TYPE") String type,
                                 @Field("PAGE") String Page);

    /**
     * Posts to the same script as getCustomAds and differs only in the form fields it sends.
     */
    @FormUrlEncoded
    @POST("AdApi.php")
    Call<CustomAdsClickModel> registerAds(@Field("AD-ID") String adId,
                                          @Field("INTERACTION") String interaction);

}
