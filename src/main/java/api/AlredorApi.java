package api;

import ai.alredor.capture.sdk.model.Auth;
import ai.alredor.capture.sdk.model.Issue;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AlredorApi {

    /**
     * This API is used to get authentication data
     */
    @POST("widget/authentication")
    Call<Auth> authenticate(@Body JsonObject jsonObject);


    /**
     * This api is used to request presigned url for upload file
     *
     * @param id         where id is the widget id
     * @param attachment where attachment is filename
     */

    @GET("external/widgets/{id}/files/presignedurl?")
    Call<Auth> requestPresignedUrl(
            @Path("id") String id,
            @Query("fileName") String attachment);
    /**
     * The URL is absolute and replaces the base URL, so it can hold the presigned upload URL
     * returned by requestPresignedUrl.
     */
    @PUT
    Call<ResponseBody> uploadFile(@Url String url, @Body RequestBody body);

    /**
     * The widget id fills the {id} path segment, and the issue object is sent as the request body.
     */
    @POST("external/widgets/{id}/issues")
    Call<Auth> submitIssue(@Path("id") String id, @Body Issue issue);
}
