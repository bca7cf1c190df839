/*
 * Immutable carrier of four strings (file name, summary, description and issue type), set once in
 * the constructor and read back through getters. No value is checked, so any of them may be null.
 */
package ai.alredor.capture.sdk.model;

public class IssueContent {
    private final String fileName;
    private final String summaryText;
    private final String descriptionText;
    private final String issueType;

    public IssueContent(String fileName, String summaryText, String descriptionText, String issueType) {
        this.fileName = fileName;
        this.summaryText = summaryText;
        this.descriptionText = descriptionText;
        this.issueType = issueType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getIssueType() {
        return issueType;
    }
}
