/*
 * Declares the Retrofit endpoints called against the base URL built by APIClientEltevel: sign-up
 * and several sign-in routes, profile lookup and picture upload, content and notice fetches, love
 * reactions, device-token registration and page-hit recording. Endpoints under /SignIn and
 * /VelriTro pass credentials and the AccessKey as query parameters. The /api endpoints instead
 * send a Gson-serialised JSON body with a Signature header. Each path starts with "/", so Retrofit
 * resolves it from the host root and drops any path segment in the base URL.
 */
package com.velritro.android.Client;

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
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {
    @GET("/SignIn/Register?")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Register> register(
            @Query("filename")String filename,
            @Query("userName")String username,
            @Query("password")String password,
            @Query("email")String email,
            @Query("Ismale")Boolean ismale,
            @Query("birthDay")String birthday,
            @Query("mobileTel")String mobiletel,
            @Query("AccessKey")String AccessKey
    );

    @Multipart
    @POST("/SignIn/ChangeProfilePicture")
    Call<ResponseBody> postImage(
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part UserKey,
            @Part MultipartBody.Part AccessKey);

    @GET("/VelriTro/GetVelriTroContentAll")
    Call<GetClipContentAll> getclipcardcontentAll();

    @GET("/VelriTro/GetVelriTroContentGroup")
    Call<GetVelriTroContentGroup> getclipcontentgroup();

    /**
     * A null noticeid leaves lastNoticeID out of the query entirely.
     */
    @GET("/VelriTro/GetLastNoticeID")
    Call<GetLastNoticeID> getlastnoticeid(
            @Query("lastNoticeID")Integer noticeid
    );

    @GET("/VelriTro/GetClipgazine?")
    Call<GetClipgazine> getClipgazine(
            @Query("clipID")Integer clipid,
            @Query("AccessKey")String AccessKey
    );

    @GET("/SignIn/Login?")
    Call<UserMobi> signinACC(
            @Query("userName") String username,
            @Query("password") String password,
            @Query("AccessKey")String AccessKey
    );

    @GET("/SignIn/LoginFb?")
    Call<UserMobi> signinFB(
            @Query("Graph")String Graph,
            @Query("AccessToken") String AccessToken,
            @Query("AccessKey")String AccessKey
    );

    /**
     * Gson parses the response body as a JSON array of strings.
     */
    @GET("/VelriTro/LoveClip?")
    Call<List<String>> sendLoveClip(
            @Query("velritroID")Integer clipid,
            @Query("CustomerID")Integer CustomerID,
            @Query("AccessKey")String AccessKey
    );

    /**
     * lastLoveID and amount are sent exactly as given, and a null one is omitted from the query.
     */
    @GET("/VelriTro/GetLoveByVelriTroID")
    Call<List<GetLoveByVelriTroID>> getlovebyclipcardid(
            @Query("velritroID")Integer clipid,
            @Query("AccessKey")String AccessKey,
            @Query("lastLoveID")Integer lastLoveID,
            @Query("amount") Integer amount
            );

    /**
     * The same UserRegister type is serialised as the request body and parsed from the response.
     */
    @POST("/api/SignUp")
    Call<UserRegister> signup(@Header("Signature") String Signature, @Body UserRegister userRegister);

    @POST("/api/social")
    Call<UserSocial> signInSocial(@Header("Signature") String Signature, @Body UserSocial userSocial);

    @POST("/api/SignIn")
    Call<UserLogin> signin(@Header("Signature") String Signature,@Body UserLogin userLogin);

    /**
     * The sign-in of HostConnect: path is the saved "signinPath" (empty by default) appended to
     * /api/SignIn, and the Signature header carries the app's package name.
     */
    @POST("/api/SignIn{path}")
    Call<UserLogin> getUserLogin(@Path(value = "path", encoded = true) String path, @Header("Signature") String packageName, @Body UserLogin userLogin);

    /**
     * Sends no body, only the Authorize and Signature headers.
     */
    @POST("/api/GetProfile")
    Call<GetProfile> getProfile(@Header("Authorize") String Authorize,@Header("Signature") String Signature);

    /**
     * tokenID and CustomerID go as form fields in the request body, while appID and plateform are
     * fixed in the query string of the path itself.
     */
    @FormUrlEncoded
    @POST("/VelriTro/UpdateDeviceToken?appID=velritro&plateform=android")
    Call<ResponseBody> updateDeviceToken(@Field("tokenID") String tokenID, @Field("CustomerID") int CustomerID);

    /**
     * The raw ResponseBody is returned unparsed, so the caller has to close it to release the
     * connection.
     */
    @GET("/hitrecord/hitpage?")
    Call<ResponseBody> hitpage(
            @Query("CustomerID")Integer customerID,
            @Query("CookiesID") String CookiesID,
            @Query("PageHost") String PageHost,
            @Query("PageName") String PageName,
            @Query("PageUrl") String PageUrl,
            @Query("token")String token
    );

}
