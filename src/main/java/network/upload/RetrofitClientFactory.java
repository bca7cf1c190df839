/*
 * Builds Retrofit clients for two targets: the API client adds auth and origin headers through an
 * interceptor, and the upload client points at the host of the stored presigned upload URL without
 * those headers. Both share the same OkHttp settings and add body logging only when
 * FeatureFlags.ENABLED is set. The static jwtToken links them to IssueUploader, which sets it
 * after authentication.
 */
package network.upload;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.support.FeatureFlags;
import app.util.AlredorUtils;
import app.util.SecurePreferences;
import app.util.StringUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory for creating Retrofit instances configured for API communication and file uploads.
 */
public class RetrofitClientFactory {

    /**
     * Starts empty and is read when each request is sent, not when the client is built, so a token
     * set after createApiClient still reaches clients already created.
     */
    public static String jwtToken = "";
    public static SecurePreferences sdkConfig;

    public static void setJwtToken(String token) {
        jwtToken = token;
    }

    /** Creates a Retrofit client with JWT auth, origin headers, and optional debug logging. */
    public static Retrofit createApiClient(String siteOrigin) {
        OkHttpClient.Builder httpClient = createHttpClientBuilder();

        Interceptor authInterceptor = chain -> {
            Request original = chain.request();
            // The origin header and, below, the default base URL both switch on the same flag
            // between the dev and production hosts.
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("Authorization", jwtToken)
                    .addHeader("alredor-client-id", "YOUR_CLIENT_ID")
                    .addHeader("alredor-client-version", "1.0")
                    .addHeader("site-origin", siteOrigin)
                    .addHeader("origin",
                            FeatureFlags.ENABLED
                                    ? "https://dev.acme.example"
                                    : "https://app.acme.example");
            return chain.proceed(requestBuilder.build());
        };
        httpClient.addInterceptor(authInterceptor);

        boolean enabled = FeatureFlags.ENABLED;
        if (enabled) {
            httpClient.addInterceptor(createLoggingInterceptor());
        }

        // The "alredor.api.url" system property points the client at another backend.
        String baseUrl = System.getProperty("alredor.api.url",
                enabled ? "https://api.dev.acme.example/" : "https://api.acme.example/");
        // Retrofit requires the base URL to end in a slash; both defaults do, and an override
        // through the property must too.
        return buildRetrofit(baseUrl, httpClient);
    }

    public static Retrofit createUploadClient(Context context) {
        ensureInitialized(context);
        String uploadUrlString = sdkConfig.getUploadUrl();

        // Keeps only the authority, so host and port survive while path and query are dropped, and
        // the scheme is always forced to https.
        String baseURL = null;
        try {
            Uri uri = Uri.parse(uploadUrlString);
            baseURL = "https://" + uri.getAuthority();
        } catch (Exception ex) {
            AlredorUtils.showToast("Something went wrong");
            Log.e(
                "NetworkManagerSDK",
                StringUtils.isBlank(ex.getMessage())
                    ? "Exception message is empty"
                    : ex.getMessage(), 
                ex
            );
        }

        OkHttpClient.Builder httpClient = createHttpClientBuilder();

        if (FeatureFlags.ENABLED) {
            httpClient.addInterceptor(createLoggingInterceptor());
        }

        return buildRetrofit(baseURL, httpClient);
    }

    /**
     * Creates the shared SecurePreferences once; later calls ignore their context.
     */
    public static void ensureInitialized(Context context) {
        if (sdkConfig == null) {
            sdkConfig = new SecurePreferences(context);
        }
    }

    /**
     * BODY level logs headers and full request and response bodies.
     */
    public static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the JWT out of the logs
        interceptor.redactHeader("Authorization");
        return interceptor;
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        int timeoutSeconds = 60;
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // Allowing only MODERN_TLS leaves out cleartext, so OkHttp refuses plain http URLs.
        builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS));
        return builder;
    }

    /**
     * Each call builds a new OkHttpClient, so every upload client created per file has its own
     * connection pool.
     */
    public static Retrofit buildRetrofit(String baseURL, OkHttpClient.Builder httpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
    }
}
