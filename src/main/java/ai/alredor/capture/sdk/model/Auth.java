/*
 * Gson-mapped holder for a server reply that can carry a token, an upload URL, file and attachment
 * identifiers, and status or error details. Every field is a public String, and any key absent
 * from the JSON leaves its field null.
 */
package ai.alredor.capture.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Auth {

    @SerializedName("jwt")
    public String jwt;
    @SerializedName("uploadURL")
    public String uploadURL;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("self")
    public String self;
    @SerializedName("id")
    public String id;
    @SerializedName("attachmentId")
    public String attachmentId;
    @SerializedName("key")
    public String key;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("error")
    public String error;
    @SerializedName("responseCode")
    public String responseCode;
    @SerializedName("requestPath")
    public String requestPath;
    @SerializedName("path")
    public String path;
    @SerializedName("timestamp")
    public String timestamp;
}
