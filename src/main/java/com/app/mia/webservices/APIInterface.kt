/*
 * Declares the server endpoints, relative to Constants.BASE_URL, as Retrofit calls. FormUrlEncoded
 * methods send their map as form fields. Body methods send a prepared RequestBody, whose own
 * content type is used. GET methods put their parameters in the query string. Most methods pass
 * the token straight into the Authorization header, so the caller must supply any prefix. Each
 * method returns a Call that must be executed or enqueued, and a single Call can run only once.
 */
package com.app.mia.webservices

import com.app.arteills.model.ArtListResData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.model.CategoryListResData
import com.app.arteills.model.FriendListResData
import com.app.arteills.model.FriendResData
import com.app.arteills.model.GetFrameItModel
import com.app.arteills.model.GetFrameModel
import com.app.arteills.model.LogoutModel
import com.app.arteills.model.NotificationCountModel
import com.app.arteills.model.NotificationListResData
import com.app.arteills.model.NotificationResData
import com.app.arteills.model.PaintingListResData
import com.app.arteills.model.UserListResData
import com.app.arteills.model.message.FrameItModel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface APIInterface {

    /**
     * Login, SocialApi, ForgotApi and SignupApi send no Authorization header. Their map entries
     * become form fields.
     */
    @FormUrlEncoded
    @POST("LoginApi")
    fun LoginApi(@FieldMap params: HashMap<String, String>): Call<AuthData>

    @FormUrlEncoded
    @POST("SocialApi")
    fun SocialApi(@FieldMap params: HashMap<String, String>): Call<AuthData>

    /**
     * The body goes out as given, so a multipart body built by the caller keeps its boundary and
     * parts.
     */
    @POST("UpdateProfileApi")
    fun UpdateProfileApi(@Body body: RequestBody, @Header("Authorization") token: String): Call<AuthData>

    @FormUrlEncoded
    @POST("ForgotApi")
    fun ForgotApi(@FieldMap params: HashMap<String, String>): Call<AuthData>

    @FormUrlEncoded
    @POST("SignupApi")
    fun SignupApi(@FieldMap params: HashMap<String, String>): Call<AuthData>

    @FormUrlEncoded
    @POST("reportToAdminApi")
    fun reportToAdminApi(@FieldMap params: HashMap<String, String>, @Header("Authorization") token: String): Call<AuthData>

    /**
     * category_id is appended to the query, e.g. "5" gives GetMyArtListApi?category_id=5.
     */
    @GET("GetMyArtListApi")
    fun GetMyArtListApi(@Header("Authorization") token: String, @Query("category_id") category_id: String): Call<ArtListResData>

    @GET("GetUserArtListApi")
    fun GetUserArtListApi(@Header("Authorization") token: String, @Query("category_id") category_id: String): Call<ArtListResData>

    @GET("GetFrameListApi")
    fun GetFrameListApi(@Header("Authorization") token: String): Call<GetFrameModel>

    @GET("notificationCount")
    fun notificationCount(@Header("Authorization") token: String): Call<NotificationCountModel>

    /**
     * The two category endpoints differ only by a trailing s in the path. Both responses parse
     * into CategoryListResData.
     */
    @GET("GetCategoryListApis")
    fun GetCategoryListApis(@Header("Authorization") token: String): Call<CategoryListResData>

    @GET("GetCategoryListApi")
    fun GetCategoryListApi(@Header("Authorization") token: String): Call<CategoryListResData>

    @GET("GetPaintingSizeListApi")
    fun GetPaintingSizeListApi(@Header("Authorization") token: String): Call<PaintingListResData>

    @POST("AddArtApi")
    fun AddArtApi(@Body body: RequestBody, @Header("Authorization") token: String): Call<ArtResData>

    @POST("EditArtApi")
    fun EditArtApi(@Body body: RequestBody, @Header("Authorization") token: String): Call<ArtResData>

    /**
     * Deletion goes through a GET with art_id in the query. Unlike blockUserApi, art_id comes
     * before the token.
     */
    @GET("DeleteArtApi")
    fun DeleteArtApi(@Query("art_id") art_id: String, @Header("Authorization") token: String): Call<ArtResData>

    /**
     * FrameIt is overloaded on one path. The GET with only a token returns GetFrameItModel, and
     * the POST with a body returns FrameItModel.
     */
    @GET("FrameIt")
    fun FrameIt(@Header("Authorization") token: String): Call<GetFrameItModel>

    @POST("FrameIt")
    fun FrameIt(@Body body: RequestBody, @Header("Authorization") token: String): Call<FrameItModel>

    @GET("GetProfile")
    fun GetProfile(@Header("Authorization") token: String): Call<AuthData>

    /**
     * This overload adds user_id to the query. The one-argument form sends no user_id.
     */
    @GET("GetProfile")
    fun GetProfile(@Header("Authorization") token: String, @Query("user_id") user_id: String): Call<AuthData>

    @GET("getBlockedUserListApi")
    fun getBlockedUserListApi(@Header("Authorization") token: String): Call<UserListResData>

    @GET("GetUserListApi")
    fun GetUserListApi(@Header("Authorization") token: String): Call<UserListResData>

    /**
     * unblockUserApi takes user_id first, while blockUserApi takes the token first. Both
     * parameters are Strings, so swapped arguments still compile.
     */
    @GET("unblockUserApi")
    fun unblockUserApi(@Query("user_id") user_id: String, @Header("Authorization") token: String): Call<ArtResData>

    @GET("blockUserApi")
    fun blockUserApi(@Header("Authorization") token: String, @Query("user_id") user_id: String): Call<ArtResData>

    /**
     * Retrofit rejects a null field map, or a null key or value inside it, with
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("GetRequestListApi")
    fun GetRequestListApi(@FieldMap params: HashMap<String?, String?>?, @Header("Authorization") token: String): Call<FriendListResData>

    @FormUrlEncoded
    @POST("sendRequestApi")
    fun sendRequestApi(@FieldMap params: HashMap<String, String>, @Header("Authorization") token: String): Call<FriendResData>

    @FormUrlEncoded
    @POST("respondRequestApi")
    fun respondRequestApi(@FieldMap params: HashMap<String, String>, @Header("Authorization") token: String): Call<FriendResData>

    /**
     * Coordinates go into the query as strings, e.g. ?latitude=12.5&longitude=77.6.
     */
    @GET("GetMapListApi")
    fun GetMapListApi(@Query("latitude") latitude: String, @Query("longitude") longitude: String, @Header("Authorization") token: String): Call<UserListResData>

    /**
     * Form fields plus the token. The response parses into LogoutModel.
     */
    @FormUrlEncoded
    @POST("Logout")
    fun Logout(@FieldMap params: HashMap<String, String>, @Header("Authorization") token: String): Call<LogoutModel>

    @FormUrlEncoded
    @POST("ChangeApi")
    fun ChangeApi(@FieldMap params: HashMap<String, String>, @Header("Authorization") token: String): Call<AuthData>

    @GET("GetNotificationListApi")
    fun GetNotificationListApi(@Header("Authorization") token: String): Call<NotificationListResData>

    @GET("DeleteAllNotificationApi")
    fun DeleteAllNotificationApi(@Header("Authorization") token: String): Call<NotificationResData>

    /**
     * notification_id goes in the query. DeleteAllNotificationApi takes only the token.
     */
    @GET("DeleteNotificationApi")
    fun DeleteNotificationApi(@Query("notification_id") notification_id: String, @Header("Authorization") token: String): Call<NotificationResData>
}
