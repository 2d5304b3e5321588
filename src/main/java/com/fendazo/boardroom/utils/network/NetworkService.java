/*
 * Declares the Retrofit POST endpoints the device uses to talk to its server. Every method returns
 * a Call of raw ResponseBody, so callers parse replies themselves. Most send form-encoded fields,
 * and many share one .aspx endpoint while passing a caller-supplied operate value. Paths that
 * begin with a slash resolve against the host root, while those without one resolve under the base
 * URL's path.
 */
package com.fendazo.boardroom.utils.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface NetworkService {

    @FormUrlEncoded
    @POST("controller/infoscreenlogin.aspx")
    Call<ResponseBody> deviceLogin(@Field("operate") String operate
            , @Field("deviceId") String code);

    @FormUrlEncoded
    @POST("controller/login.aspx")
    Call<ResponseBody> doLogin(@Field("operate") String operate
            , @Field("account") String name, @Field("password") String pwd);

    /**
     * Has no parameters and is not form-encoded, so it posts an empty body.
     */
    @POST("/controller/opmsettings.aspx")
    Call<ResponseBody> getWebSocketUrl();

    /**
     * Overloads getNotificationList: this version posts deviceId and an Integer sent as status to
     * guard.aspx, and the one-argument version posts to notification.aspx; a null Integer leaves
     * the status field out.
     */
    @FormUrlEncoded
    @POST("/controllerpad/guard.aspx")
    Call<ResponseBody> getNotificationList(@Field("deviceId") String deviceId, @Field("status") Integer oneNoticeId);

    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> postInfo(@Field("operate") String operate
            , @Field("deviceId") String code
            , @Field("content") String content
            , @Field("time") String time
            , @Field("version") String version
            , @Field("type")Integer type);
    
    @FormUrlEncoded
    @POST("/controllerpad/notification.aspx")
    Call<ResponseBody> getNotificationList(@Field("deviceId") String deviceId);
    

     /**
      * This relative path resolves under the base URL's path, unlike the slash-prefixed
      * roomreserve.aspx entries; the two forms reach the same URL only when the base URL has no
      * path.
      */
     @FormUrlEncoded
     @POST("controllerpad/roomreserve.aspx")
     Call<ResponseBody> getPadRooms(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("Date") String date
     
     );

    @FormUrlEncoded
    @POST("/controllerpad/rooms.aspx")
    Call<ResponseBody> getRoomBaseInfo(@Field("operate") String operate, @Field("deviceId") String deviceId);

 

    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> doUserSubscribe(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("type") String type
            , @Field("mobile") String mobile
            , @Field("password") String password
            , @Field("startDate") String startDate
            , @Field("startTime") String startTime
            , @Field("endTime") String endTime);

    // 人脸签注
    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> doFaceSubscribe(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("type") String type
            , @Field("userID") String userID
            , @Field("startDate") String startDate
            , @Field("startTime") String startTime
            , @Field("endTime") String endTime);


    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> doSignIn(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("id") Integer id
            , @Field("type") String type);

    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> doFinish(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("id") Integer id
            , @Field("userID") String userID);

    /**
     * Same path and fields as doFinish, so the two requests differ only in the operate value the
     * caller passes.
     */
    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> doEntend(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("id") Integer id
            , @Field("userID") String userID);

    /**
     * sort is a primitive int, so it is always sent, unlike Integer fields, which are omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> getAllRooms(@Field("operate") String operate
            , @Field("sort") int sort
            , @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/controllerpad/rooms.aspx")
    Call<ResponseBody> getPadBottomPicture(@Field("operate") String operate, @Field("deviceId") String devdeviceId);

    @FormUrlEncoded
    @POST("/controllerpad/otp.aspx")
    Call<ResponseBody> getLoginQrCode(@Field("operate") String operate
            , @Field("deviceId") String deviceId);
    
    @FormUrlEncoded
    @POST("/controllerpad/otp.aspx")
    Call<ResponseBody> getQrExit(@Field("operate") String operate
            , @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/controllerpad/otp.aspx")
    Call<ResponseBody> getQrLoginInfo(@Field("operate") String operate
            , @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> getFaceInfo(@Field("operate")String operate);

    /**
     * The base64 text is percent-encoded again by the form encoding, so characters such as + and /
     * grow in the body.
     */
    @FormUrlEncoded
    @POST("/controllerpad/roomreserve.aspx")
    Call<ResponseBody> getFaceSearchInfo(@Field("operate") String operate, @Field("base64") String base64) ;


    /**
     * Multipart request: operate and deviceId are named parts, while the file part takes its name
     * and filename from the MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("/controllerpad/device.aspx")
    Call<ResponseBody> uploadOneFile(@Part("operate") RequestBody operate, @Part("deviceId") RequestBody deviceId, @Part MultipartBody.Part file);

    /**
     * A null roomID is omitted; ScreenSize is sent with that exact capitalized field name.
     */
    @FormUrlEncoded
    @POST("controllerpad/rooms.aspx")
    Call<ResponseBody> registerDevice(@Field("operate") String operate
            , @Field("deviceId") String deviceId
            , @Field("roomID") Integer roomID
            
            , @Field("url") String url
            , @Field("ip") String ip
            , @Field("ScreenSize") String screenSize);
    
    @FormUrlEncoded
    @POST("/controllerpad/rooms.aspx")
    Call<ResponseBody> getSystemTime(@Field("operate") String operate);


    /**
     * start and end are sent as decimal strings of the Long values and are omitted when null.
     */
    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> getPadBottomBarStatus(@Field("operate") String operate, @Field("deviceId") String deviceId, @Field("start") Long start, @Field("end") Long end);

    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> sendStatus(@Field("operate") String operate, @Field("deviceId") String deviceId, @Field("status") int status);
    
    //下载新版本
    @FormUrlEncoded
    @POST("controllerpad/roomreserve.aspx")
    Call<ResponseBody> update(@Field("operate") String method,
                              @Field("deviceId") String id);

    /**
     * Posts to controller/ instead of controllerpad/, and roomIDs goes out as one field holding a
     * single string.
     */
    @FormUrlEncoded
    @POST("controller/rooms.aspx")
    Call<ResponseBody> getRooms(@Field("operate") String method, @Field("roomIDs") String ids);
    

}
