/*
 * Declares the Retrofit endpoints of the clip and member server. ConnectServer.getEltevelApi turns
 * it into a working implementation bound to its base URL and Gson converter. Each method returns a
 * Call that the caller must enqueue or execute. Because every path begins with "/", it resolves
 * against the host root. Query parameters passed as null are left out of the URL by Retrofit.
 * Bodies and responses are mapped by the Gson converter, which skips final, transient and static
 * fields.
 */
package com.velritro.android.network.eltevel;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;
import com.velritro.android.Structure.GetClipgazine;
import com.velritro.android.Structure.GetLastNoticeID;
import com.velritro.android.Structure.GetLoveByVelriTroID;
import com.velritro.android.Structure.GetProfile;
import com.velritro.android.Structure.Register;
import com.velritro.android.Structure.UserLogin;
import com.velritro.android.Structure.UserMobi;
import com.velritro.android.Structure.UserRegister;
import com.velritro.android.Structure.UserSocial;
import com.velritro.android.Structure.allClipContent.GetClipContentAll;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface EltevelAPIService {
    /**
     * Fetches every clip; EltevelAPI stores the allClips list from this response in the view
     * model.
     */
    @GET("/VelriTro/GetVelriTroContentAll")
    Call<GetClipContentAll> getclipcardcontentAll();

    @GET("/VelriTro/GetVelriTroContentGroup")
    Call<GetVelriTroContentGroup> getclipcontentgroup();



    /**
     * Pages through love entries for one item, from lastLoveID onward, with amount as the page
     * size.
     */
    @GET("/VelriTro/GetLoveByVelriTroID")
    Call<List<GetLoveByVelriTroID>> getlovebyclipcardid(@Query("velritroID") Integer velritroID,
                                                        @Query("AccessKey") String AccessKey,
                                                        @Query("lastLoveID") Integer lastLoveID,
                                                        @Query("amount") Integer amount);
    @GET("/VelriTro/GetLastNoticeID")
    Call<GetLastNoticeID> getlastnoticeid(@Query("lastNoticeID") Integer lastNoticeID);

    /**
     * Sends tokenID and CustomerID as form fields, while appID and plateform stay fixed in the
     * path's query string.
     */
    @FormUrlEncoded
    @POST("/VelriTro/UpdateDeviceToken?appID=velritro&plateform=android")
    Call<ResponseBody> updateDeviceToken(@Field("tokenID") String tokenID,
                                         @Field("CustomerID") int CustomerID);


    @GET("/VelriTro/GetClipgazine?")
    Call<GetClipgazine> getClipgazine(@Query("clipID") Integer clipID,
                                      @Query("AccessKey") String AccessKey);

    @GET("/VelriTro/LoveClip?")
    Call<List<String>> sendLoveClip(@Query("velritroID") Integer velritroID,
                                    @Query("CustomerID") Integer CustomerID,
                                    @Query("AccessKey") String AccessKey);




    @GET("/hitrecord/hitpage?")
    Call<ResponseBody> hitpage(@Query("CustomerID") Integer CustomerID,
                               @Query("CookiesID") String CookiesID,
                               @Query("PageHost") String PageHost,
                               @Query("PageName") String PageName,
                               @Query("PageUrl") String PageUrl,
                               @Query("token") String token);

    /**
     * Each argument is a ready-built multipart part, so the caller chooses the part names and
     * content types.
     */
    @Multipart
    @POST("/SignIn/ChangeProfilePicture")
    Call<ResponseBody> postImage(@Part MultipartBody.Part image, @Part MultipartBody.Part filename,
                                 @Part MultipartBody.Part CustomerID);

    @GET("/SignIn/LoginFb?")
    Call<UserMobi> signinFB(@Query("Graph") String Graph,
                            @Query("AccessToken") String AccessToken,
                            @Query("AccessKey") String AccessKey);

    @GET("/SignIn/Login?")
    Call<UserMobi> signinACC(@Query("userName") String userName,
                             @Query("password") String password,
                             @Query("AccessKey") String AccessKey);

    /**
     * The credentials and profile fields travel as query parameters; the static headers apply to
     * this call only.
     */
    @Headers({"Content-Type: application/json"
            , "Accept: application/json"})
    @GET("/SignIn/Register?")
    Call<Register> register(@Query("filename") String filename,
                            @Query("userName") String userName,
                            @Query("password") String password,
                            @Query("email") String email,
                            @Query("Ismale") Boolean Ismale,
                            @Query("birthDay") String birthDay,
                            @Query("mobileTel") String mobileTel,
                            @Query("AccessKey") String AccessKey);


    /**
     * These /api endpoints carry a Signature header; the annotated object becomes the JSON request
     * body.
     */
    @POST("/api/social")
    Call<UserSocial> signInSocial(@Header("Signature") String signature, @Body UserSocial userSocial);

    /**
     * Sends no body; both values go only as the Authorize and Signature headers.
     */
    @POST("/api/GetProfile")
    Call<GetProfile> getProfile(@Header("Authorize") String Authorize,
                                @Header("Signature") String Signature);

    @POST("/api/SignUp")
    Call<UserRegister> signup(@Header("Signature") String signature, @Body UserRegister userRegister);

    @POST("/api/SignIn")
    Call<UserLogin> signin(@Header("Signature") String signature, @Body UserLogin userLogin);

}
