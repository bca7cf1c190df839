/*
 * Gson-mapped record of page, browser, operating system, screen and time details, plus lists of
 * logs, cookies and storage entries. Setters cover only some fields. The rest, such as pageURL,
 * tabWidth or the lists, have no setter here and change only through Gson reflection when JSON is
 * read.
 */
package ai.alredor.capture.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Diagnostics {
    @SerializedName("titleOfThePage")
    private String titleOfThePage;
    @SerializedName("pageURL")
    private String pageURL;
    @SerializedName("browserName")
    private String browserName;
    @SerializedName("browserVersion")
    private String browserVersion;
    @SerializedName("operatingSystemName")
    private String operatingSystemName;
    @SerializedName("operatingSystemVersion")
    private String operatingSystemVersion;
    @SerializedName("userAgent")
    private String userAgent;
    /**
     * Numeric fields use boxed Integer so an unset value stays null and is omitted from output
     * instead of being written as 0.
     */
    @SerializedName("tabWidth")
    private Integer tabWidth;
    @SerializedName("tabHeight")
    private Integer tabHeight;
    @SerializedName("utcTime")
    private String utcTime;
    @SerializedName("maxConsoleIndex")
    private Integer maxConsoleIndex;
    /**
     * The list fields start null rather than empty, so under Gson's default settings they are left
     * out of serialized JSON until deserialization fills them.
     */
    @SerializedName("networkLogs")
    private List<Object> networkLogs = null;
    @SerializedName("logs")
    private List<Object> logs = null;
    @SerializedName("cookies")
    private List<Object> cookies = null;
    @SerializedName("localStorage")
    private List<String> localStorage = null;
    @SerializedName("indexedDB")
    private List<Object> indexedDB = null;
    @SerializedName("screenWidth")
    private Integer screenWidth;
    @SerializedName("screenHeight")
    private Integer screenHeight;
    @SerializedName("devicePixelRatio")
    private Integer devicePixelRatio;
    @SerializedName("contentId")
    private String contentId;
    @SerializedName("contentType")
    private String contentType;

    public void setTitleOfThePage(String titleOfThePage) {
        this.titleOfThePage = titleOfThePage;
    }

    public void setBrowserName(String browserName) {
        this.browserName = browserName;
    }

    public void setOperatingSystemName(String operatingSystemName) {
        this.operatingSystemName = operatingSystemName;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Takes the time as an already formatted string; no formatting or time zone conversion happens
     * here.
     */
    public void setUtcTime(String utcTime) {
        this.utcTime = utcTime;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDevicePixelRatio(Integer devicePixelRatio) {
        this.devicePixelRatio = devicePixelRatio;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

}
