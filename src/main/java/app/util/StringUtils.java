package app.util;

public class StringUtils {
    public static boolean isBlank(String stringToCheck) {
        boolean result = false;
        // Treats null, empty and whitespace-only strings as blank.
        if(stringToCheck == null || stringToCheck.trim().isEmpty()){
            result = true;
        }
        return result;
    }
}
