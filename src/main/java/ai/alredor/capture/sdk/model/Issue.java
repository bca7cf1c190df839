/*
 * Gson-mapped issue report combining ticket text (project, summary, description, labels, status),
 * attachment names, log lines, and page, browser, device and app details. Most fields are public
 * and also have setters. The device and app fields are private and reached only through setters,
 * and appName is the single one with a getter. IssueModelHolder keeps one shared instance of this
 * class.
 */
package ai.alredor.capture.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Issue {

    @SerializedName("project")
    public String project;
    @SerializedName("summary")
    public String summary;
    @SerializedName("description")
    public String description;
    @SerializedName("newAttachments")
    public List<String> newAttachments = new ArrayList<>();
    @SerializedName("titleOfThePage")
    public String titleOfThePage;
    @SerializedName("pageURL")
    public String pageURL;
    /**
     * Dimensions are Strings here, unlike the Integer fields of Diagnostics, so callers convert
     * numbers before setting them.
     */
    @SerializedName("tabWidth")
    public String tabWidth;
    @SerializedName("tabHeight")
    public String tabHeight;
    @SerializedName("logs")
    public List<String> logs = new ArrayList<>();
    @SerializedName("browserName")
    public String browserName;
    @SerializedName("browserVersion")
    public String browserVersion;
    @SerializedName("operatingSystemName")
    public String operatingSystemName;
    @SerializedName("operatingSystemVersion")
    public String operatingSystemVersion;
    @SerializedName("userAgent")
    public String userAgent;
    @SerializedName("screenWidth")
    public String screenWidth;
    @SerializedName("screenHeight")
    public String screenHeight;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("model")
    private String model;
    @SerializedName("device")
    private String device;
    @SerializedName("brand")
    private String brand;
    @SerializedName("product")
    private String product;
    @SerializedName("type")
    private String type;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("appPackage")
    private String appPackage;
    @SerializedName("appName")
    private String appName;
    @SerializedName("status")
    private String status;
    @SerializedName("labels")
    private List<String> labels;


    public void setProject(String project) {
        this.project = project;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNewAttachments(List<String> newAttachments) {
        // Stores the caller's list reference, so later changes to that list show up in this Issue.
        this.newAttachments = newAttachments;
    }

    public void setTitleOfThePage(String titleOfThePage) {
        this.titleOfThePage = titleOfThePage;
    }

    public void setLogs(List<String> logs) {
        // Replaces the default empty list with the caller's list itself.
        this.logs = logs;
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

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * The only getter in the class; every other private value can be written from Java code but
     * not read back.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
