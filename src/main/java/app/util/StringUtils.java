/*
 * True for null, empty or whitespace-only text such as " \t".
 */
package app.util;

public class StringUtils {
    public static boolean isBlank(String stringToCheck) {
        return stringToCheck == null || stringToCheck.trim().isEmpty();
    }
}
