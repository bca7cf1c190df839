/*
 * Lazily creates one Issue and hands that same object to every caller.
 */
package ai.alredor.capture.sdk.model;

public class IssueModelHolder {

    private static Issue instance;

    public static Issue getInstance() {
        if (instance == null) {
            instance = new Issue();
        }
        return instance;
    }
}
